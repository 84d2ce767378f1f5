/*
 * Template base for the app's plain screens: subclasses supply the layout, the title and the view
 * wiring, and every screen reports resume, pause and errors to the Umeng analytics agent.
 */
package com.sylazo.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * Base screen: onCreate sets getLayout() as the content view and then calls ensureUi, so
 * subclasses can use their views right after super.onCreate. A non-null getActivityTitle() is
 * shown in the title view.
 */
public abstract class FoxflyActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(getLayout());
		String activityTitle = getActivityTitle();
		// With a non-null title the layout must contain R.id.title, or the cast call throws
		// NullPointerException.
		if (activityTitle != null) {
			((TextView) findViewById(R.id.title)).setText(activityTitle);
		}
		// ensureUi runs last, after the content view exists, so its findViewById calls succeed.
		ensureUi();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected abstract int getLayout();

	protected abstract void ensureUi();

	protected abstract String getActivityTitle();
}
