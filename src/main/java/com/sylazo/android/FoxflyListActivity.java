/*
 * Base for the app's list screens, following the same template as FoxflyActivity and adding
 * handles to the title bar's loading indicator and right action, which subclasses toggle.
 */
package com.sylazo.android;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * ListActivity counterpart of FoxflyActivity. It also drives the title bar's loading view and
 * right action.
 */
public abstract class FoxflyListActivity extends ListActivity {

	private View loadingView;
	private View rightActionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(getLayout());
		// Both views are looked up before ensureUi, so subclasses may toggle them from it. A
		// layout without these ids leaves them null, and the setters below would then throw.
		loadingView = findViewById(R.id.title_loading_view);
		rightActionView = findViewById(R.id.title_right_action);
		String activityTitle = getActivityTitle();
		if (activityTitle != null) {
			((TextView) findViewById(R.id.title)).setText(activityTitle);
		}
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

	protected void setTitleProgressBarVisible(boolean isVisible) {
		loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	protected void setRightActionVisible(boolean isVisible) {
		// INVISIBLE rather than GONE keeps the right action's space, so the title does not shift
		// when it hides.
		rightActionView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	protected abstract int getLayout();

	protected abstract void ensureUi();

	protected abstract String getActivityTitle();
}
