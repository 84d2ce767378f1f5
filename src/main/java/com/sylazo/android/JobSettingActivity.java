/*
 * Builds the settings screen: a back button, an order row that toggles a wheel picker, and rows
 * that open the subscription list and the recommended apps page. The picker starts on the stored
 * order. Each finished scroll writes the chosen ORDER_TYPE_PARAM value to PreferencesUtil at once,
 * with no confirm step, and FetchJobResultTask later reads that value. The back key hides an open
 * picker before it can close the screen.
 */
package com.sylazo.android;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylazo.android.adapter.ArrayWheelAdapter;
import com.sylazo.android.util.ActivityUtil;
import com.sylazo.android.util.PreferencesUtil;
import com.sylazo.android.util.TextUtil;
import com.sylazo.android.widget.OnWheelScrollListener;
import com.sylazo.android.widget.WheelView;

/**
 * Settings: the sort order of the job lists, the way to the subscriptions and to the recommended
 * apps page. A job list reloads itself when it finds the stored order changed.
 */
public class JobSettingActivity extends FoxflyActivity {

	/**
	 * Holds the wheel; the order row shows and hides it, and the back key hides it.
	 */
	private LinearLayout orderLayout;
	private TextView orderSelectedTextView;
	private WheelView orderWheelView;

	/**
	 * Labels in ORDER_TYPE_PARAM's order.
	 */
	private String[] orderStrings;

	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener onOrderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles, so one tap on the order row opens the picker and the next closes it;
			// choosing an item does not hide it.
			orderLayout.setVisibility(orderLayout.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
		}
	};

	private OnWheelScrollListener onOrderScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			int currentItem = wheel.getCurrentItem();
			// The wheel position indexes both ORDER_TYPE_PARAM and orderStrings, so the two arrays
			// must match in order and length; position 1 stores ORDER_TYPE_PARAM[1] and shows the
			// second label.
			String orderString = TextUtil.ORDER_TYPE_PARAM[currentItem];
			orderSelectedTextView.setText(orderStrings[currentItem]);
			PreferencesUtil.setOrderString(orderString);
		}
	};

	private View.OnClickListener onSubscribeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityUtil.startActivity(JobSettingActivity.this, SubscribeListActivity.class);
		}
	};

	private View.OnClickListener onRecommendAppClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityUtil.startActivity(JobSettingActivity.this, RecommendAppActivity.class);
		}
	};

	@Override
	protected void ensureUi() {
		Button backButton = (Button) findViewById(R.id.title_left_button);
		backButton.setOnClickListener(onBackClickListener);

		orderStrings = new String[] { getString(R.string.order_by_relation),
				getString(R.string.order_by_date) };
		// Falls back to the first entry when the stored order matches none, for example when
		// nothing has been stored yet. The loop has no break, so if two entries matched, the last
		// one would win.
		int currentItem = 0;
		for (int i = 0; i < TextUtil.ORDER_TYPE_PARAM.length; i++) {
			if (TextUtil.ORDER_TYPE_PARAM[i].equals(PreferencesUtil.getOrderString())) {
				currentItem = i;
			}
		}
		findViewById(R.id.order_setting_view).setOnClickListener(onOrderClickListener);
		orderSelectedTextView = (TextView) findViewById(R.id.selected_order_text);
		orderSelectedTextView.setText(orderStrings[currentItem]);
		orderLayout = (LinearLayout) findViewById(R.id.order_view);
		orderWheelView = (WheelView) findViewById(R.id.order_wheel);
		orderWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this, orderStrings));
		orderWheelView.setCurrentItem(currentItem);
		orderWheelView.addScrollingListener(onOrderScrollListener);

		findViewById(R.id.subscribe_setting_view).setOnClickListener(onSubscribeClickListener);
		findViewById(R.id.recommend_app_setting_view).setOnClickListener(
				onRecommendAppClickListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the open picker first.
		if (keyCode == KeyEvent.KEYCODE_BACK && orderLayout.getVisibility() == View.VISIBLE) {
			orderLayout.setVisibility(View.GONE);
			// Returning true consumes the key, so the activity stays open until a second back
			// press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int getLayout() {
		return R.layout.job_setting_activity;
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.settings);
	}
}
