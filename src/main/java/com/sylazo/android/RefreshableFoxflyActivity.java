/*
 * Base activity that hands refresh and its in-progress state to a RefreshableActivityController.
 * It leaves the pre-refresh, failure and success hooks empty for subclasses to override.
 */
package com.sylazo.android;

import android.os.Bundle;
import android.view.Window;

import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.util.Refreshable;
import com.sylazo.android.widget.RefreshHandler;
import com.sylazo.android.widget.RefreshableActivityController;

public abstract class RefreshableFoxflyActivity extends FoxflyActivity implements Refreshable, RefreshHandler {

	private RefreshableActivityController<RefreshableFoxflyActivity> refreshController = new RefreshableActivityController<RefreshableFoxflyActivity>(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call precedes
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
	}

	

	@Override
	public void refresh() {
		refreshController.refresh();
	}

	public boolean isRefreshing() {
		return refreshController.isRefreshing();
	}

	@Override
	public void onPreRefresh() {

	}

	@Override
	public void onRefreshFailed(FoxflyException fe) {

	}

	@Override
	public void onRefreshOk() {

	}

}
