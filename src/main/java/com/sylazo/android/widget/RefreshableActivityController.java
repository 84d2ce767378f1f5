/*
 * Drives each refresh of an activity that is also a RefreshHandler through one AsyncTask. The
 * refreshing flag is set before the task starts and cleared when its result arrives.
 * setProgressVisible is the hook subclasses override.
 */
package com.sylazo.android.widget;

import android.app.Activity;
import android.os.AsyncTask;

import com.sylazo.android.error.FoxflyException;

/**
 * Runs an activity's refresh: onPreRefresh on the UI thread, onRefresh in the background, then
 * onRefreshOk or onRefreshFailed on the UI thread. The window's indeterminate progress shows
 * while it runs. A refresh asked for while one is running is ignored.
 */
public class RefreshableActivityController<T extends Activity & RefreshHandler> {

	protected T activity;
	/**
	 * Touched only in refresh and onPostExecute, both on the UI thread.
	 */
	private boolean refreshing;

	public RefreshableActivityController(T activity) {
		this.activity = activity;
	}

	public void refresh() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		new RefreshTask().execute();
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	protected void setProgressVisible(boolean visible) {
		activity.setProgressBarIndeterminateVisibility(visible);
	}

	private class RefreshTask extends AsyncTask<Void, Void, FoxflyException> {

		@Override
		protected void onPreExecute() {
			setProgressVisible(true);
			activity.onPreRefresh();
		}

		@Override
		protected FoxflyException doInBackground(Void... params) {
			// A FoxflyException is returned as the result rather than thrown, so it reaches the UI
			// thread; other exceptions are not caught here.
			try {
				activity.onRefresh();
				return null;
			} catch (FoxflyException e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(FoxflyException e) {
			// Cleared before the callbacks run, so onRefreshOk or onRefreshFailed may start the
			// next refresh.
			refreshing = false;
			setProgressVisible(false);
			if (e == null) {
				activity.onRefreshOk();
			} else {
				activity.onRefreshFailed(e);
			}
		}
	}
}
