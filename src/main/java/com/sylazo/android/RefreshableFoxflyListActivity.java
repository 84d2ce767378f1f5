/*
 * Base list activity that fills its list from a subclass's adapter and runs refresh through a
 * RefreshableListActivityController. During a refresh it switches the list holder between loading,
 * results and an empty message. The list_holder layout keeps the list or loading view as child 0
 * and at most one empty view as child 1. setEmptyView hides child 0 and swaps in a fresh child 1,
 * while setLoadingView removes child 1 and shows or hides child 0. Subclasses supply the empty
 * text, the image and its click listener.
 */
package com.sylazo.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.util.Refreshable;
import com.sylazo.android.widget.RefreshHandler;
import com.sylazo.android.widget.RefreshableListActivityController;

public abstract class RefreshableFoxflyListActivity extends FoxflyListActivity implements RefreshHandler, Refreshable {

	private RefreshableListActivityController<RefreshableFoxflyListActivity> refreshController = new RefreshableListActivityController<RefreshableFoxflyListActivity>(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is set once here; refreshListAdapter can be called again later to swap in a
		// new one.
		refreshListAdapter();
	}

	protected abstract ListAdapter getAdapter();

	public void refreshListAdapter() {
		setListAdapter(getAdapter());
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
		setLoadingView(true);
		setTitleProgressBarVisible(true);
		setRightActionVisible(false);
	}

	@Override
	public void onRefreshFailed(FoxflyException fe) {
		setEmptyView(getEmptyInfo());
		setTitleProgressBarVisible(false);
		setRightActionVisible(true);
	}

	/**
	 * Null means no message: a failed refresh shows an empty view with no text, and an empty
	 * success just hides the loading view.
	 */
	protected String getEmptyInfo() {
		return null;
	}

	@Override
	public void onRefreshOk() {
		setTitleProgressBarVisible(false);
		setRightActionVisible(true);
		ListAdapter la = getListAdapter();

		// For example, a refresh with zero rows and getEmptyInfo returning "No jobs" shows that
		// text, while null or "" simply hides child 0.
		if (la.getCount() == 0) {
			String err = getEmptyInfo();
			if (!TextUtils.isEmpty(err)) {
				setEmptyView(err);
			} else {
				setLoadingView(false);
			}
		}
		// Only BaseAdapter exposes notifyDataSetChanged, so other adapter types are not told that
		// the data changed.
		if (la instanceof BaseAdapter) {
			((BaseAdapter) la).notifyDataSetChanged();
		}
	}

	private ViewGroup emptyView;

	protected void setEmptyView(String text) {
		// A new view is inflated on every call, and it replaces the one that setEmptyVisible
		// toggles.
		emptyView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.empty_view, null);
    if (emptyView !=null) {
      emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
      
      TextView tv = (TextView) emptyView.findViewById(R.id.empty_text);

        
      ImageView iv = (ImageView) emptyView.findViewById(R.id.empty_image);
      // Zero means no image, so the image view keeps its layout default and gets no click
      // listener.
      if (getEmptyImageSrc() != 0) {
        iv.setImageResource(getEmptyImageSrc());
        iv.setOnClickListener(getOnClickListener());
      }
      tv.setText(text);

      // Hide the list and replace any previous empty view
      LinearLayout ll = (LinearLayout) findViewById(R.id.list_holder);
      ll.getChildAt(0).setVisibility(View.GONE);
      if (ll.getChildCount() > 1) ll.removeViewAt(1);
      ll.addView(emptyView);

    }
		
	}

	protected void setEmptyVisible(boolean visible) {
		// Toggles the view from the last setEmptyView call, inflating a new one if none exists
		// yet.
		if (emptyView == null) emptyView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.empty_view, null);
		emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected void setLoadingView(boolean show) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.list_holder);
		if (ll != null) {

			// Removing child 1 drops any empty view, so only the list or loading view remains.
			if (ll.getChildCount() > 1) ll.removeViewAt(1);
			ll.getChildAt(0).setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	protected int getEmptyImageSrc() {
		return 0;
	}
	
	protected View.OnClickListener getOnClickListener() {
		return null;
	}
}
