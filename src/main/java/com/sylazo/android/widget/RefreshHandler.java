/*
 * Implemented by the activity a RefreshableActivityController drives; onRefresh reports failure by
 * throwing, and the controller hands that exception to onRefreshFailed.
 */
package com.sylazo.android.widget;

import com.sylazo.android.error.FoxflyException;

/**
 * The steps of a refresh run by a refreshable controller: onPreRefresh, onRefreshOk and
 * onRefreshFailed on the UI thread, onRefresh in the background.
 */
public interface RefreshHandler {

	public void onPreRefresh();

	public void onRefresh() throws FoxflyException;

	public void onRefreshOk();

	public void onRefreshFailed(FoxflyException fe);
}
