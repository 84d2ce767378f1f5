/*
 * First-run guide screen: a ViewFlipper steps through pages on taps, and a start button records
 * that the guide was seen and closes it.
 */
package com.sylazo.android;

import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.sylazo.android.util.PreferencesUtil;

/**
 * First-run guide, opened by MainActivity on first run and by its left title action. A tap shows
 * the next page; the start button ends the guide for good.
 */
public class GuideActivity extends FoxflyActivity {

	private ViewFlipper pagesView;
	private Button startButton;

	private View.OnClickListener onPageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The last page stays until the start button is pressed.
			if (pagesView.getDisplayedChild() < pagesView.getChildCount() - 1) {
				// showNext would wrap back to the first page, so it is guarded. With 3 pages, taps
				// on pages 0 and 1 advance and taps on page 2 do nothing.
				pagesView.showNext();
			}
		}
	};

	/**
	 * The only place that clears the first-find-job flag, so MainActivity stops opening the guide.
	 */
	private View.OnClickListener onStartClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PreferencesUtil.setFirstFindJob(false);
			finish();
		}
	};

	@Override
	protected void ensureUi() {
		pagesView = (ViewFlipper) findViewById(R.id.ScrollLayout);
		pagesView.setOnClickListener(onPageClickListener);
		startButton = (Button) findViewById(R.id.startBtn);
		startButton.setOnClickListener(onStartClickListener);
	}

	@Override
	protected int getLayout() {
		return R.layout.guide;
	}

	@Override
	protected String getActivityTitle() {
		return null;
	}
}
