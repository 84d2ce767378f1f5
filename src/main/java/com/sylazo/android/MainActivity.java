/*
 * Drives the job-search screen: the user sets search filters (region, work type, site, publish
 * time, industry, education) on scrolling wheels, types, dictates or picks a suggested keyword,
 * then searches by button, keyboard action, suggestion tap or a phone shake. Each wheel's scroll
 * listener writes its choice to PreferencesUtil, and onResume reads those preferences back to
 * re-position the wheels and labels, so preferences are the shared state between the two. Network
 * work runs as task subclasses whose onExecuteOk callbacks update the UI or preferences, and every
 * started task is handed to taskManager so onDestroy can cancel it. A broadcast receiver pair
 * shows and hides a banner about unread subscription items.
 */
package com.sylazo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixbetec.halo.push.PushManager;
import com.ixbetec.halo.push.PushPreferences;
import com.ixbetec.halo.push.PushService;
import com.sylazo.android.adapter.ArrayWheelAdapter;
import com.sylazo.android.animation.Rotate3dAnimation;
import com.sylazo.android.media.AudioManager;
import com.sylazo.android.task.FetchCurrentCityTask;
import com.sylazo.android.task.FetchIndustryInfosTask;
import com.sylazo.android.task.FetchJobResultTask;
import com.sylazo.android.task.FetchMoreSubscribeTask;
import com.sylazo.android.task.FetchSuggestionInfoTask;
import com.sylazo.android.task.PushRegisterTask;
import com.sylazo.android.task.TaskManager;
import com.sylazo.android.type.IndustryInfo;
import com.sylazo.android.type.UnreadSubscribeInfo;
import com.sylazo.android.util.ActivityUtil;
import com.sylazo.android.util.AppRater;
import com.sylazo.android.util.ApplicationUtil;
import com.sylazo.android.util.DataUtil;
import com.sylazo.android.util.PreferencesUtil;
import com.sylazo.android.util.ResourceUtil;
import com.sylazo.android.util.ShakeDetector;
import com.sylazo.android.util.TextUtil;
import com.sylazo.android.util.Utils;
import com.sylazo.android.util.WidgetUtil;
import com.sylazo.android.widget.OnWheelScrollListener;
import com.sylazo.android.widget.WheelView;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends FoxflyActivity implements
		RecognizerDialogListener {
	/**
	 * Two distinct markers for which face of the flipping container is showing; only their
	 * inequality matters, as displayFlag toggles between them.
	 */
	private static final int ADVANCED_VIEW_FLAG = -1;
	private static final int SIMPLE_VIEW_FLAG = -2;

	/**
	 * Seven days in milliseconds: 7 * 24 * 60 * 60 * 1000 = 604,800,000, which fits in an int
	 * before the widening to long.
	 */
	private static final long ONE_WEEK_TIME = 7 * 24 * 60 * 60 * 1000;

	/**
	 * Collects every task this screen starts so onDestroy can cancel them together with
	 * cancelAll().
	 */
	private TaskManager taskManager = new TaskManager();

	private LinearLayout citySettingView;
	private LinearLayout workTypeView;
	private ImageView titleImageView;
	private ImageView leftButton;
	private ImageView rightButton;
	private ViewSwitcher container;
	private ViewSwitcher iconSwitcher;
	private WheelView workTypeWheelView;
	private WheelView publishTimeWheelView;
	private LinearLayout cityLayout;
	private LinearLayout worktypeLayout;
	private LinearLayout webTypeLayout;
	private Button justSearchButton;
	private TextView citySelectedTextView;
	private TextView workTypeSelectedTextView;
	private WheelView province;
	private WheelView city;
	private LinearLayout webSettingView;
	private WheelView webTypeWheelView;
	private TextView webTypeSelectedTextView;
	private TextView publishTimeSelectedTextView;
	private LinearLayout publishTimeSettingView;
	private LinearLayout publishTimeLayout;
	private LinearLayout industrySettingView;
	private LinearLayout industryLayout;
	private ImageView godOfWealthImageView;
	private ImageView godOfWealthBgImageView;
	private LinearLayout notiView;
	private TextView notiTextView;

	private WheelView firstIndustryView;
	private WheelView secondIndustryView;
	private TextView industrySelectedTextView;

	private LinearLayout eduSettingView;
	private LinearLayout eduLayout;
	private TextView eduSelectedTextView;
	private WheelView eduView;
	private ImageView recordImageView;

	private AutoCompleteTextView keyWordEditText;

	private FetchCurrentCityTask fetchCurrentCityTask;
	private PushRegisterTask pushRegisterTask;
	private FetchIndustryInfosTask fetchIndustryInfosTask;
	private FetchSuggestionInfoTask fetchSuggestionInfoTask;
	private FetchJobResultTask fetchJobResultTask;
	private FetchMoreSubscribeTask fetchMoreSubscribeTask;

	private RecognizerDialog iatDialog;

	/**
	 * Needs the view fields bound by the time super.onCreate returns, because keyWordEditText,
	 * godOfWealthBgImageView, notiView and the wheels are used straight after it; the receivers
	 * registered here are unregistered in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// add feedback
		UmengUpdateAgent.update(this);
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);

		// The speech dialog is built once here and reused by showIatDialog; results come back
		// through onResults because this activity is its listener.
		iatDialog = new RecognizerDialog(this, "appid="
				+ getString(R.string.app_id));
		iatDialog.setListener(this);

		// Both receivers stay registered for the whole activity lifetime and are removed in
		// onDestroy; registering twice or skipping the unregister would leak them.
		registerReceiver(onReceiveNotiBroadcastReceiver, new IntentFilter(
				"INTENT_RECEIVE_NOTI"));
		registerReceiver(onDeleteSubscribeBroadcastReceiver, new IntentFilter(
				"INTENT_DELETE_SUBSCRIBE"));

		// The guide screen is opened on top of this one for a first run or a first job search,
		// while this activity still finishes its own setup below.
		if (ApplicationUtil.isFirstRun() || PreferencesUtil.isFirstFindJob()) {
			ActivityUtil.startActivity(this, GuideActivity.class);
		}

		// On a 320x480 screen the keyword drop-down is narrowed from the 450 set in ensureUi to
		// 304 and its offset moved from -60 to -42.
		if (ApplicationUtil.getScreenResolution().equals("320x480")) {
			keyWordEditText.setDropDownWidth(304);
			keyWordEditText.setDropDownHorizontalOffset(-42);
		}

		// The detector is started in onStart and onResume and stopped in onPause and onDestroy;
		// its listener is onShakeListener.
		detector = new ShakeDetector(this);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		detector.setOnShakeListener(onShakeListener);

		// The background swings from 0 to 20 degrees about its own centre and back, 1 s each way,
		// forever.
		RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 20.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.REVERSE);
		rotateAnimation.setDuration(1000);
		godOfWealthBgImageView.startAnimation(rotateAnimation);

		// Only starts a lookup when no city is stored yet, so later launches reuse the saved
		// value.
		getCurrentCity();

		AppRater.app_launched(this);

		// Starting the sound clock now means a shake in the first 800 ms after creation vibrates
		// and searches but plays no sound.
		lastShakeSoundTime = System.currentTimeMillis();

		// Shows the unread-subscription banner at start when data is already held, formatting the
		// title and unread count into the tip string.
		if (DataUtil.getUnreadSubscribeInfo() != null) {
			notiView.setVisibility(View.VISIBLE);
			notiTextView.setText(String.format(
					getString(R.string.subscribe_noti_tip), DataUtil
							.getUnreadSubscribeInfo().getTitle(), DataUtil
							.getUnreadSubscribeInfo().getUnreadNum()));
		}

		// Push registration only happens for a signed-in user, judged by a non-empty stored token.
		if (!TextUtils.isEmpty(PreferencesUtil.getToken())) {
			if ((pushRegisterTask != null)
					&& (pushRegisterTask.getStatus() == AsyncTask.Status.RUNNING)) {
				return;
			}

			// The IMEI is read from the device once and cached in preferences, so later launches
			// register with the stored value.
			if (TextUtils.isEmpty(PreferencesUtil.getImei())) {
				String imei = ApplicationUtil.getImei(this);
				PreferencesUtil.setImei(imei);
			}

			// On success the response's identity id and auth token become the push connection's
			// username and password before the push service is started; the service would
			// otherwise start without credentials.
			pushRegisterTask = new PushRegisterTask(this,
					PreferencesUtil.getImei()) {
				@Override
				protected void onExecuteOk() {
					super.onExecuteOk();
					PushPreferences prefs = PushManager.shared().getPreferences();
					prefs.setXmppUsername(String.valueOf(getResponseInfo().getIdentityId()));
					prefs.setXmppPassword(getResponseInfo().getAuthToken());
					startService(new Intent(MainActivity.this, PushService.class));
				}
			};
			// The task is added to taskManager in finally, so it is tracked for cancellation even
			// when execute throws.
			try {
				pushRegisterTask.execute();
			} catch (Exception ignored) {

			} finally {
				taskManager.addTask(pushRegisterTask);
			}
		}

		// Finds the province index for the stored city. A stored value of "P C" or "P-C" is cut to
		// "P" at the first space or dash; a value with neither is compared whole.
		String[] proString = ResourceUtil
				.getStringArray(TextUtil.PROVINCE[0]);
		int arrayLength = proString.length;
		String locaString = PreferencesUtil.getCity();
		if (!TextUtils.isEmpty(locaString)) {
			if (locaString.indexOf(" ") != -1) {
				locaString = locaString.substring(0, locaString.indexOf(" "));
			} else if (locaString.indexOf("-") != -1) {
				locaString = locaString.substring(0, locaString.indexOf("-"));
			}
		}
		// The loop keeps the last matching index and falls back to 0 when nothing matches, so an
		// unknown city opens the first province's cities.
		int currentItem = 0;
		for (int i = 0; i < arrayLength; i++) {
			if (proString[i].equals(locaString)) {
				currentItem = i;
			}
		}
		// The province wheel lists TextUtil.PROVINCE[0]; the city wheel starts with the city array
		// at the matched province index, which onResume later replaces with the exact city.
		province.setViewAdapter(new ArrayWheelAdapter<String>(this, ResourceUtil
				.getStringArray(TextUtil.PROVINCE[0])));
		city.setViewAdapter(new ArrayWheelAdapter<String>(this, ResourceUtil
				.getStringArray(TextUtil.CITY[currentItem])));

		// Both listeners share the same label and both wheels, so a scroll on either rewrites the
		// displayed and stored city.
		province.addScrollingListener(new ProvinceScrollListener(this,
				citySelectedTextView, province, city));
		city.addScrollingListener(new CityScrollListener(this,
				citySelectedTextView, province, city));

		// The work type wheel's items and TextUtil.WORK_TYPE_PARAM are indexed in parallel by
		// onWorkTypeScrollListener.
		workTypeWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this,
				ResourceUtil.getStringArray(TextUtil.WORK_TYPE[0])));
		workTypeWheelView.addScrollingListener(onWorkTypeScrollListener);

		publishTimeWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this,
				ResourceUtil.getStringArray(TextUtil.PUBLISH_TIME[0])));
		publishTimeWheelView.addScrollingListener(onPublishTimeScrollListener);

		// Unlike the other wheels, the site wheel takes its labels straight from TextUtil.WEB_TYPE
		// rather than from a string resource.
		webTypeWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this,
				TextUtil.WEB_TYPE));
		webTypeWheelView.addScrollingListener(onWebTypeScrollListener);

		// Fills the industry wheels from cache or from the network; with neither available they
		// stay empty until a fetch succeeds.
		getIndustryInfos();

		// Education choices come from a resource array; onEduScrollListener stores the chosen
		// label itself, not an index or code.
		String[] eduString = ResourceUtil.getStringArray(TextUtil.EDU_LEVEL[0]);
		eduView.setViewAdapter(new ArrayWheelAdapter<String>(this, eduString));
		eduView.addScrollingListener(onEduScrollListener);

	}

	/**
	 * Back closes the first open picker panel in a fixed order (city, work type, site, publish
	 * time, industry, education) and finishes the activity only when none is open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (cityLayout.getVisibility() == View.VISIBLE) {
				cityLayout.setVisibility(View.GONE);
			} else if (worktypeLayout.getVisibility() == View.VISIBLE) {
				worktypeLayout.setVisibility(View.GONE);
			} else if (webTypeLayout.getVisibility() == View.VISIBLE) {
				webTypeLayout.setVisibility(View.GONE);
			} else if (publishTimeLayout.getVisibility() == View.VISIBLE) {
				publishTimeLayout.setVisibility(View.GONE);
			} else if (industryLayout.getVisibility() == View.VISIBLE) {
				industryLayout.setVisibility(View.GONE);
			} else if (eduLayout.getVisibility() == View.VISIBLE) {
				eduLayout.setVisibility(View.GONE);
			} else {
				finish();
			}
			// Every back press, whether it closes a panel or finishes, resets the form to the top.
			scrollView.scrollTo(0, 0);
		}
		return false;
	}

	/**
	 * Skips the lookup when a city is already stored or a lookup is still running; a task that
	 * finished or failed is replaced with a new one.
	 */
	private void getCurrentCity() {
		if (TextUtils.isEmpty(PreferencesUtil.getCity())) {
			if ((fetchCurrentCityTask == null)
					|| (fetchCurrentCityTask.getStatus() != AsyncTask.Status.RUNNING)) {
				fetchCurrentCityTask = new FetchCurrentCityTask(this) {
					@Override
					protected void onExecuteOk() {
						super.onExecuteOk();
						// With no location nothing is saved, so the lookup runs again on the next
						// creation.
						if (getLocation() != null) {
							try {
								// Reverse-geocodes with the China locale and asks for at most one
								// address; its locality becomes the stored city, and an empty list
								// leaves the preference unchanged.
								Geocoder gc = new Geocoder(MainActivity.this,
										Locale.CHINA);
								List<Address> lstAddress = gc.getFromLocation(
										getLocation().getLatitude(),
										getLocation().getLongitude(), 1);
								if (!Utils.isEmpty(lstAddress)) {
									Address adsLocation = lstAddress.get(0);
									PreferencesUtil.setCity(adsLocation
											.getLocality());
								}
							} catch (Exception e) {
								// 获取不到就是中国

								PreferencesUtil
										.setCity(getString(R.string.china));
								e.printStackTrace();
							}
						}
					}
				};
				try {
					fetchCurrentCityTask.execute();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					taskManager.addTask(fetchCurrentCityTask);
				}
			}
		}
	}

	/**
	 * Joins the text of every result in the batch in order; isLast is not consulted, so each batch
	 * is appended as it arrives.
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// 获取识别结果
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}

		// Full-width sentence punctuation is stripped so spoken input becomes a plain keyword, for
		// example a recognised sentence ending in a full stop loses that mark.
		String record = builder.toString().replace("。", "").replace("？", "")
				.replace("！", "");

		// Dictated text is added after anything already typed, and the cursor is moved to the end
		// so further typing continues after it.
		keyWordEditText.append(record);
		keyWordEditText.setSelection(keyWordEditText.length());
	}

	/**
	 * The detector and vibrator are created in onCreate; lifecycle methods start and stop them, so
	 * they must not be used before onCreate.
	 */
	private ShakeDetector detector;
	private Vibrator vibrator;
	/**
	 * Set when a shake starts a search and cleared when that search fails or finds nothing, and in
	 * onResume; while set, further shakes only play the sound.
	 */
	private boolean isShaked;
	private long lastShakeSoundTime;

	/**
	 * A shake plays a sound, vibrates once and runs a job search built from the keyword and the
	 * stored filters; only the first shake per search does the vibration and search.
	 */
	private ShakeDetector.OnShakeListener onShakeListener = new ShakeDetector.OnShakeListener() {
		@Override
		public void onShake() {
			// 首先播放声音
			if ((System.currentTimeMillis() - lastShakeSoundTime) > 800) {
				Application.getAudioManager().playSound(
						MainActivity.this,
						1,
						Application.getAudioManager().getSysVolume());
				lastShakeSoundTime = System.currentTimeMillis();
			}

			if (!isShaked) {
				isShaked = true;
				vibrator.vibrate(PATTERN, -1);// 震动

				// A stored work type equal to the full-time string or to the no-limit string adds
				// nothing to the keyword.
				String workTypeString = PreferencesUtil.getWorkType();
				if (getString(R.string.full_time).equals(workTypeString)
						|| TextUtil.NO_LIMIT_STRING.equals(workTypeString)) {
					workTypeString = "";
				}

				String eduString = PreferencesUtil.getEduLevel();
				if (TextUtil.NO_LIMIT_STRING.equals(eduString)) {
					eduString = "";
				}

				// The search keyword is the typed text, work type, industry param and education
				// level, joined with single spaces and then trimmed. Empty parts leave inner
				// double spaces. For example, "java", "", "p", "" becomes "java  p".
				String keyWord = keyWordEditText.getText().toString().trim()
						+ " " + workTypeString + " "
						+ PreferencesUtil.getIndustryParam() + " "
						+ eduString;
				keyWord = keyWord.trim();

				// A new search starts only when no search task exists or the last one is no longer
				// running; a shake during a running search does nothing further.
				if ((fetchJobResultTask == null)
						|| (fetchJobResultTask.getStatus() != AsyncTask.Status.RUNNING)) {
					fetchJobResultTask = new FetchJobResultTask(
							MainActivity.this, keyWord) {
						@Override
						protected void onExecuteOk() {
							super.onExecuteOk();

							// A result with jobs plays the shake sound and opens the list with the
							// typed keyword alone, not the joined search string; isShaked stays
							// set until onResume.
							if ((getJobResult() != null)
									&& !Utils.isEmpty(getJobResult()
											.getJobInfos())) {
								Application.getAudioManager().playSound(
										MainActivity.this,
										AudioManager.SOUND_SHAKE,
										Application.getAudioManager()
												.getSysVolume());
								ActivityUtil
										.startJobListActivity(
												MainActivity.this,
												getJobResult(),
												keyWordEditText.getText()
														.toString().trim());

							} else {
								// Clearing the gate on an empty result lets the user shake again
								// straight away.
								isShaked = false;
								WidgetUtil
										.ToastMessage(
												MainActivity.this,
												R.string.search_job_no_result,
												true);
							}
						}

						@Override
						protected void onExecuteFailed() {
							super.onExecuteFailed();
							// A failed request also reopens the gate, so a network error does not
							// block later shakes.
							isShaked = false;
						}
					};
					try {
						fetchJobResultTask.execute();
					} catch (Exception ignored) {
					} finally {
						taskManager.addTask(fetchJobResultTask);
					}
				}

			}

		}
	};

	/**
	 * Stops any vibration still running when the screen leaves view.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		vibrator.cancel();
	}

	/**
	 * Stopping the detector here means shakes on other screens do not trigger searches; all six
	 * picker panels are closed so the form comes back collapsed.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		detector.stop();
		worktypeLayout.setVisibility(View.GONE);
		webTypeLayout.setVisibility(View.GONE);
		cityLayout.setVisibility(View.GONE);
		industryLayout.setVisibility(View.GONE);
		eduLayout.setVisibility(View.GONE);
		publishTimeLayout.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds every label and wheel position from preferences, so changes made on other screens
	 * (settings, guide) show up on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Clearing the shake gate here re-enables shake search after returning from the job list.
		isShaked = false;
		detector.start();
		String locaString = PreferencesUtil.getCity();
		citySelectedTextView.setText(locaString);
		String[] proString = ResourceUtil
				.getStringArray(TextUtil.PROVINCE[0]);
		int arrayLength = proString.length;

		// Splits the stored city at the first space or dash; "P C" gives province "P" and city
		// "C". Without a separator both parts hold the whole string.
		String locaPro = locaString;
		String locaCity = locaString;
		if (!TextUtils.isEmpty(locaString)) {
			if (locaString.indexOf(" ") != -1) {
				locaPro = locaString.substring(0, locaString.indexOf(" "));
				locaCity = locaString.substring(locaString.indexOf(" ") + 1);
			} else if (locaString.indexOf("-") != -1) {
				locaPro = locaString.substring(0, locaString.indexOf("-"));
				locaCity = locaString.substring(locaString.indexOf("-") + 1);
			}
		}
		// Last match wins and no match gives index 0, the same rule as in onCreate.
		int currentItem = 0;
		for (int i = 0; i < arrayLength; i++) {
			if (proString[i].equals(locaPro)) {
				currentItem = i;
			}
		}

		// Any match here depends on the separator format written by CityScrollListener; a city not
		// found in the array leaves the wheel at index 0.
		String[] cityString = ResourceUtil.getStringArray(TextUtil.CITY[currentItem]);

		int cityArrayLength = cityString.length;

		int currentCityItem = 0;
		for (int i = 0; i < cityArrayLength; i++) {
			if (cityString[i].equals(locaCity)) {
				currentCityItem = i;
			}
		}
		// The province is set first, then the city wheel gets the matching array before its index
		// is set, so the index refers to the right list.
		province.setCurrentItem(currentItem);
		city.setViewAdapter(new ArrayWheelAdapter<String>(this, cityString));
		city.setCurrentItem(currentCityItem);

		// An empty stored work type shows the no-limit text and leaves the wheel where it is;
		// otherwise the last matching label's index is selected.
		String worktypeString = PreferencesUtil.getWorkType();
		if (!TextUtils.isEmpty(worktypeString)) {
			workTypeSelectedTextView.setText(worktypeString);
			String[] workTypeString = ResourceUtil
					.getStringArray(TextUtil.WORK_TYPE[0]);
			int len = workTypeString.length;
			int currentWorkType = 0;
			for (int i = 0; i < len; i++) {
				if (workTypeString[i].equals(worktypeString)) {
					currentWorkType = i;
				}
			}

			workTypeWheelView.setCurrentItem(currentWorkType);
		} else {
			workTypeSelectedTextView.setText(TextUtil.NO_LIMIT_STRING);
		}

		// Only rebuilds the industry wheels when an industry list is already held; otherwise the
		// fetch callback builds them later.
		if (!Utils.isEmpty(DataUtil.industryInfos)) {
			setIndustryWheelView(DataUtil.industryInfos);
		}

		// Maps the stored publish-time parameter back to its index; with no match the index stays
		// 5, so both PUBLISH_TIME_PARAM and the label array need at least six entries.
		int[] publishTimeParamInt = TextUtil.PUBLISH_TIME_PARAM;
		int publishTimeLength = publishTimeParamInt.length;
		int currentPublishTime = 5;
		int piPublishTime = PreferencesUtil.getPublishTime();
		for (int i = 0; i < publishTimeLength; i++) {
			if (publishTimeParamInt[i] == piPublishTime)
				currentPublishTime = i;
		}
		publishTimeSelectedTextView.setText(ResourceUtil
				.getStringArray(TextUtil.PUBLISH_TIME[0])[currentPublishTime]);
		publishTimeWheelView.setCurrentItem(currentPublishTime);

		// An empty stored education shows the no-limit text and selects item 0; otherwise the last
		// label equal to the stored one is selected.
		String eduString = PreferencesUtil.getEduLevel();
		int currentEduItem = 0;
		if (TextUtils.isEmpty(eduString)) {
			eduSelectedTextView.setText(TextUtil.NO_LIMIT_STRING);
		} else {
			String[] eduStringArray = ResourceUtil
					.getStringArray(TextUtil.EDU_LEVEL[0]);

			eduSelectedTextView.setText(eduString);
			int eduLevelLen = eduStringArray.length;
			for (int i = 0; i < eduLevelLen; i++) {
				if (eduStringArray[i].equals(eduString))
					currentEduItem = i;
			}
		}

		eduView.setCurrentItem(currentEduItem);

		// The stored site value is a parameter, not a label, so it is looked up in WEB_TYPE_PARAM
		// and its index used for both label and wheel; no match gives index 0.
		String[] webTypeParamString = TextUtil.WEB_TYPE_PARAM;
		int size = webTypeParamString.length;
		int currentWebType = 0;
		String psWebTypeString = PreferencesUtil.getWebType();
		for (int i = 0; i < size; i++) {
			if (webTypeParamString[i].equals(psWebTypeString)) {
				currentWebType = i;
			}
		}
		webTypeSelectedTextView.setText(TextUtil.WEB_TYPE[currentWebType]);
		webTypeWheelView.setCurrentItem(currentWebType);

		// For a signed-in user, asks for subscription changes since the stored last-checked value,
		// unless such a request is still running.
		if (!TextUtils.isEmpty(PreferencesUtil.getToken())) {
			if ((fetchMoreSubscribeTask == null)
					|| (fetchMoreSubscribeTask.getStatus() != AsyncTask.Status.RUNNING)) {
				fetchMoreSubscribeTask = new FetchMoreSubscribeTask(this,
						PreferencesUtil.getLastChecked()) {
					@Override
					protected void onExecuteOk() {
						super.onExecuteOk();

						// The response's own last-checked value is saved first, so the next resume
						// only asks for newer changes.
						if (getCheckSubscribe() != null) {
							PreferencesUtil.setLastChecked(getCheckSubscribe()
									.getLastChecked());
							// A full list replaces both the subscription and unread stores;
							// otherwise new subscriptions are added and removed ones deleted from
							// both stores, leaving the rest untouched.
							if (getCheckSubscribe().getAll() != null) {
								Application.getSubscribeProvider().clear();
								Application.getUnreadSubscribeProvider()
										.clear();
								Application
										.getSubscribeProvider()
										.addSubscribes(
												getCheckSubscribe().getAll());
							} else {
								if (!Utils.isEmpty(getCheckSubscribe().getSub())) {
									Application
											.getSubscribeProvider()
											.addSubscribes(
													getCheckSubscribe()
															.getSub());
								}

								if (!Utils
										.isEmpty(getCheckSubscribe().getUnsub())) {
									Application
											.getSubscribeProvider()
											.deleteItems(
													getCheckSubscribe()
															.getUnsub());
									Application
											.getUnreadSubscribeProvider()
											.deleteItems(
													getCheckSubscribe()
															.getUnsub());
								}
							}
						}
					}
				};
				try {
					fetchMoreSubscribeTask.execute();
				} catch (Exception ignored) {

				} finally {
					taskManager.addTask(fetchMoreSubscribeTask);
				}
			}
		}

	}

	/**
	 * Sound ids are registered on every start before the detector starts, so a shake never plays
	 * an unregistered id.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Sound 1 is the one played on each shake.
		Application.getAudioManager().registerSound(AudioManager.SOUND_SHAKE, R.raw.shake);
		// The laugh sound is the one played when the figure is tapped; AudioManager.SOUND_SHAKE
		// plays after a shake search succeeds.
		Application.getAudioManager().registerSound(AudioManager.SOUND_LAUGH, R.raw.girl_laugh);
		Application.getAudioManager().registerSound(1, R.raw.shake_sound_male);
		detector.start();
	}

	/**
	 * Cancels all tracked tasks so no callback updates this destroyed screen, then removes both
	 * receivers registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		detector.stop();
		taskManager.cancelAll();

		unregisterReceiver(onReceiveNotiBroadcastReceiver);
		unregisterReceiver(onDeleteSubscribeBroadcastReceiver);
	}

	/**
	 * Binds every view and click listener; onCreate relies on these fields being set before its
	 * own code runs.
	 */
	@Override
	protected void ensureUi() {
		leftButton = (ImageView) findViewById(R.id.title_left_action);
		leftButton.setOnClickListener(onGuideClickListener);
		rightButton = (ImageView) findViewById(R.id.title_right_action);
		rightButton.setOnClickListener(onSettingClickListener);

		keyWordEditText = (AutoCompleteTextView) findViewById(R.id.search_job_keyword);
		// Suggestions are requested from the first typed character; width and offset here are the
		// defaults that onCreate narrows on 320x480 screens.
		keyWordEditText.setThreshold(1);
		keyWordEditText.setDropDownWidth(450);
		keyWordEditText.setDropDownHorizontalOffset(-60);
		keyWordEditText.addTextChangedListener(onKeyWordTextWatcher);
		keyWordEditText.setDropDownBackgroundResource(R.drawable.dropdown_bg);
		keyWordEditText.setOnEditorActionListener(onKeyWordEditorActionListener);

		godOfWealthBgImageView = (ImageView) findViewById(R.id.god_of_wealth_bg);
		godOfWealthImageView = (ImageView) findViewById(R.id.god_of_wealth);
		godOfWealthImageView.setOnClickListener(onWealthClickListener);

		notiView = (LinearLayout) findViewById(R.id.noti_view);
		notiView.setOnClickListener(onNotiClickListener);
		notiTextView = (TextView) findViewById(R.id.noti_text);

		recordImageView = (ImageView) findViewById(R.id.record);
		recordImageView.setOnClickListener(onRecordClickListener);

		titleImageView = (ImageView) findViewById(R.id.find_job_title_view);
		container = (ViewSwitcher) findViewById(R.id.container);
		// Both switchers keep their drawing cache for animations, which the 3D flips in
		// applyRotation and applyIconRotation use.
		container.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		iconSwitcher = (ViewSwitcher) findViewById(R.id.icon_switch);
		iconSwitcher.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		iconSwitcher.setOnClickListener(onViewChangedClickListener);
		citySettingView = (LinearLayout) findViewById(R.id.city_setting_view);
		citySettingView.setOnClickListener(onCitySettingClickListener);
		citySelectedTextView = (TextView) findViewById(R.id.selected_city_text);
		workTypeView = (LinearLayout) findViewById(R.id.position_setting_view);
		workTypeView.setOnClickListener(onWorkTypeClickListener);
		workTypeSelectedTextView = (TextView) findViewById(R.id.selected_work_type_text);

		cityLayout = (LinearLayout) findViewById(R.id.region_wheel);
		worktypeLayout = (LinearLayout) findViewById(R.id.work_type_wheel);

		workTypeWheelView = (WheelView) findViewById(R.id.work_type);

		webTypeWheelView = (WheelView) findViewById(R.id.web_type);
		webTypeLayout = (LinearLayout) findViewById(R.id.web_type_wheel);
		webSettingView = (LinearLayout) findViewById(R.id.web_type_setting_view);
		webSettingView.setOnClickListener(onWebSettingClickListener);
		webTypeSelectedTextView = (TextView) findViewById(R.id.selected_web_type_text);

		province = (WheelView) findViewById(R.id.province);

		city = (WheelView) findViewById(R.id.city);

		publishTimeSelectedTextView = (TextView) findViewById(R.id.selected_publish_time_text);
		publishTimeSettingView = (LinearLayout) findViewById(R.id.publish_time_setting_view);
		publishTimeSettingView.setOnClickListener(onPublishTimeClickListener);
		publishTimeLayout = (LinearLayout) findViewById(R.id.publish_time_view);
		publishTimeWheelView = (WheelView) findViewById(R.id.publish_time_wheel);

		industryLayout = (LinearLayout) findViewById(R.id.industry_wheel);
		firstIndustryView = (WheelView) findViewById(R.id.first_industry);
		secondIndustryView = (WheelView) findViewById(R.id.second_industry);
		industrySettingView = (LinearLayout) findViewById(R.id.industry_setting_view);
		industrySettingView.setOnClickListener(onIndustryClickListener);
		industrySelectedTextView = (TextView) findViewById(R.id.selected_industry_text);

		eduLayout = (LinearLayout) findViewById(R.id.education_view);
		eduSelectedTextView = (TextView) findViewById(R.id.selected_edu_text);
		eduSettingView = (LinearLayout) findViewById(R.id.edu_setting_view);
		eduSettingView.setOnClickListener(onEduClickListener);
		eduView = (WheelView) findViewById(R.id.education_wheel);

		justSearchButton = (Button) findViewById(R.id.search_btn);
		justSearchButton.setOnClickListener(onSearchClickListener);

		scrollView = (ScrollView) findViewById(R.id.scroll_view);
	}

	@Override
	protected int getLayout() {
		return R.layout.job_search_activity;
	}

	/**
	 * Returning null gives this screen no title text from the base activity.
	 */
	@Override
	protected String getActivityTitle() {
		return null;
	}

	/**
	 * Nothing is done when recognition ends; text is handled only in onResults.
	 */
	@Override
	public void onEnd(SpeechError error) {
	}

	/**
	 * Each show resets the engine and a 16 kHz sample rate on the shared dialog before displaying
	 * it.
	 */
	public void showIatDialog() {

		iatDialog.setEngine("sms", null, null);// 默认识别普通短信

		iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);

		iatDialog.show();

	}

	/**
	 * Shows the unread banner for a pushed subscription update unless the subscription list screen
	 * is open. The intent must carry an UnreadSubscribeInfo under "UNREAD_SUBSCRIBEINFO".
	 */
	private BroadcastReceiver onReceiveNotiBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (SubscribeListActivity.instance == null) {
				UnreadSubscribeInfo unreadSubscribeInfo = (UnreadSubscribeInfo) intent
						.getSerializableExtra("UNREAD_SUBSCRIBEINFO");
				notiView.setVisibility(View.VISIBLE);
				notiTextView.setText(String.format(
						getString(R.string.subscribe_noti_tip),
						unreadSubscribeInfo.getTitle(),
						unreadSubscribeInfo.getUnreadNum()));
			}
		}
	};

	/**
	 * SubscribeListActivity broadcasts a cancelled subscription; the banner goes when the unread
	 * info it shows was that subscription's and has been cleared.
	 */
	private BroadcastReceiver onDeleteSubscribeBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DataUtil.getUnreadSubscribeInfo() == null) {
				notiView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Opens the job settings screen; changes made there reach this form through preferences in
	 * onResume.
	 */
	private View.OnClickListener onSettingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityUtil.startActivity(MainActivity.this,
					JobSettingActivity.class);
		}
	};

	private View.OnClickListener onGuideClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityUtil
					.startActivity(MainActivity.this, GuideActivity.class);
		}
	};

	/**
	 * Each picker opener closes the keyboard and the five other panels before showing its own, so
	 * at most one panel is visible at a time.
	 */
	private View.OnClickListener onCitySettingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideSoftInput();
			worktypeLayout.setVisibility(View.GONE);
			webTypeLayout.setVisibility(View.GONE);
			publishTimeLayout.setVisibility(View.GONE);
			industryLayout.setVisibility(View.GONE);
			eduLayout.setVisibility(View.GONE);
			cityLayout.setVisibility(View.VISIBLE);
		}
	};

	private View.OnClickListener onWorkTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideSoftInput();
			cityLayout.setVisibility(View.GONE);
			webTypeLayout.setVisibility(View.GONE);
			publishTimeLayout.setVisibility(View.GONE);
			industryLayout.setVisibility(View.GONE);
			eduLayout.setVisibility(View.GONE);
			worktypeLayout.setVisibility(View.VISIBLE);
		}
	};

	private View.OnClickListener onRecordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showIatDialog();
		}
	};

	private View.OnClickListener onWebSettingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideSoftInput();
			worktypeLayout.setVisibility(View.GONE);
			cityLayout.setVisibility(View.GONE);
			publishTimeLayout.setVisibility(View.GONE);
			industryLayout.setVisibility(View.GONE);
			eduLayout.setVisibility(View.GONE);
			webTypeLayout.setVisibility(View.VISIBLE);
			// Scrolls the form down 120 pixels so the site panel near the bottom comes into view.
			scrollView.scrollTo(0, 120);
		}
	};

	/**
	 * Stores the chosen label and the parameter at the same index of WORK_TYPE_PARAM; the two
	 * arrays must stay the same length and order.
	 */
	private OnWheelScrollListener onWorkTypeScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			int currentItem = wheel.getCurrentItem();
			String resultString = ResourceUtil
					.getStringArray(TextUtil.WORK_TYPE[0])[currentItem];
			PreferencesUtil.setWorkType(resultString);
			PreferencesUtil
					.setWorkTypeParam(TextUtil.WORK_TYPE_PARAM[currentItem]);
			workTypeSelectedTextView.setText(resultString);
		}
	};

	/**
	 * Only the parameter is stored; onResume turns it back into an index and label through
	 * WEB_TYPE_PARAM.
	 */
	private OnWheelScrollListener onWebTypeScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			int currentItem = wheel.getCurrentItem();
			String resultString = TextUtil.WEB_TYPE[currentItem];
			PreferencesUtil.setWebType(TextUtil.WEB_TYPE_PARAM[currentItem]);
			webTypeSelectedTextView.setText(resultString);
		}
	};

	/**
	 * Stores the integer parameter for the chosen index; onResume maps it back, with index 5 as
	 * the fallback.
	 */
	private OnWheelScrollListener onPublishTimeScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			int currentItem = wheel.getCurrentItem();
			String publishTime = ResourceUtil
					.getStringArray(TextUtil.PUBLISH_TIME[0])[currentItem];
			publishTimeSelectedTextView.setText(publishTime);
			PreferencesUtil.setPublishTime(TextUtil.PUBLISH_TIME_PARAM[currentItem]);
		}
	};

	/**
	 * Stores the chosen label itself; a no-limit choice is removed only when the search keyword is
	 * built.
	 */
	private OnWheelScrollListener onEduScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			int currentItem = wheel.getCurrentItem();
			String eduString = ResourceUtil
					.getStringArray(TextUtil.EDU_LEVEL[0])[currentItem];
			eduSelectedTextView.setText(eduString);
			PreferencesUtil.setEduLevel(eduString);
		}
	};

	/**
	 * Scrolling the province wheel swaps in that province's cities, resets the city wheel to its
	 * first item and stores just the province name as the city.
	 */
	class ProvinceScrollListener implements OnWheelScrollListener {
		private TextView textView;
		private WheelView provinceWheel;
		private WheelView cityWheel;

		public ProvinceScrollListener() {
		}

		public ProvinceScrollListener(Context context, TextView textView,
				WheelView provinceWheel, WheelView cityWheel) {
			this.textView = textView;
			this.provinceWheel = provinceWheel;
			this.cityWheel = cityWheel;
		}

		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(
					MainActivity.this, ResourceUtil
							.getStringArray(TextUtil.CITY[provinceWheel
									.getCurrentItem()])));
			cityWheel.setCurrentItem(0);

			String proString = ResourceUtil
					.getStringArray(TextUtil.PROVINCE[0])[provinceWheel
					.getCurrentItem()];

			textView.setText(proString);
			// Storing the province alone matches the form CityScrollListener writes for city index
			// 0.
			PreferencesUtil.setCity(proString);
		}

	}

	/**
	 * Builds the stored city from both wheels: index 0 on the city wheel gives the province alone,
	 * any other index gives "province city" with one space, which onResume splits back.
	 */
	class CityScrollListener implements OnWheelScrollListener {
		private TextView textView;
		private WheelView provinceWheel;
		private WheelView cityWheel;

		public CityScrollListener() {
		}

		public CityScrollListener(Context context, TextView textView,
				WheelView provinceWheel, WheelView cityWheel) {
			this.textView = textView;
			this.provinceWheel = provinceWheel;
			this.cityWheel = cityWheel;
		}

		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			String proString = ResourceUtil
					.getStringArray(TextUtil.PROVINCE[0])[provinceWheel
					.getCurrentItem()];

			String cityString = null;
			// If the city index is beyond the current province's list, the lookup is skipped and
			// the city stays null.
			try {
				cityString = ResourceUtil.getStringArray(TextUtil.CITY[provinceWheel
						.getCurrentItem()])[cityWheel.getCurrentItem()];
			} catch (ArrayIndexOutOfBoundsException ignored) {

			}

			String resultString;
			// Item 0 is treated as the whole province, so only later items add a city part.
			if (cityWheel.getCurrentItem() == 0) {
				resultString = proString;
			} else {
				resultString = proString + " " + cityString;
			}
			textView.setText(resultString);
			PreferencesUtil.setCity(resultString);
		}
	}

	/**
	 * First half of the container flip: turns it from 0 to 90 degrees about its centre in 500 ms,
	 * accelerating, and keeps the end state so the edge-on view stays hidden.
	 */
	private void applyRotation() {

		// Find the center of the container
		final float centerX = container.getWidth() / 2.0f;
		final float centerY = container.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90,
				centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// When this half ends, DisplayNextView posts SwapViews, which swaps the face and plays the
		// second half; the full flip takes 1 s.
		rotation.setAnimationListener(new DisplayNextView());

		container.startAnimation(rotation);
	}

	/**
	 * Same two-step flip as applyRotation, applied to the icon switcher and chained through
	 * DisplayNextIcon and SwapIcons.
	 */
	private void applyIconRotation() {

		// Find the center of the container
		final float centerX = iconSwitcher.getWidth() / 2.0f;
		final float centerY = iconSwitcher.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90,
				centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextIcon());
		iconSwitcher.startAnimation(rotation);
	}

	/**
	 * Starts on ADVANCED_VIEW_FLAG and toggles on each flip.
	 */
	private int displayFlag = ADVANCED_VIEW_FLAG;

	/**
	 * Flips the form and the icon together, closes all picker panels, toggles displayFlag and sets
	 * the matching title image, then logs an analytics event.
	 */
	private View.OnClickListener onViewChangedClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			applyRotation();
			applyIconRotation();
			worktypeLayout.setVisibility(View.GONE);
			webTypeLayout.setVisibility(View.GONE);
			cityLayout.setVisibility(View.GONE);
			industryLayout.setVisibility(View.GONE);
			eduLayout.setVisibility(View.GONE);
			publishTimeLayout.setVisibility(View.GONE);
			// Each tap alternates the flag, so after an even number of taps the advanced flag and
			// first title image are back.
			if (displayFlag == ADVANCED_VIEW_FLAG) {
				displayFlag = SIMPLE_VIEW_FLAG;
				titleImageView.setImageResource(R.drawable.find_job_title1);
			} else {
				displayFlag = ADVANCED_VIEW_FLAG;
				titleImageView.setImageResource(R.drawable.find_job_title);
			}
			MobclickAgent.onEvent(MainActivity.this, "MainActivityViewChange");
		}
	};

	/**
	 * This class listens for the end of the first half of the animation. It
	 * then posts a new action that effectively swaps the views when the
	 * container is rotated 90 degrees and thus invisible.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posting defers the swap to the container's message queue instead of running it
			// inside the animation callback.
			container.post(new SwapViews());
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Icon counterpart of DisplayNextView, posting SwapIcons to the icon switcher.
	 */
	private final class DisplayNextIcon implements Animation.AnimationListener {

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			iconSwitcher.post(new SwapIcons());
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * This class is responsible for swapping the views and start the second
	 * half of the animation.
	 */
	private final class SwapViews implements Runnable {

		/**
		 * The centre is read again here because the container size may differ by the time this
		 * runs.
		 */
		public void run() {
			final float centerX = container.getWidth() / 2.0f;
			final float centerY = container.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			// The face is swapped while edge-on at 90 degrees, then the second half turns from -90
			// back to 0, decelerating, over 500 ms.
			container.showNext();

			rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f,
					false);

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			container.startAnimation(rotation);

		}
	}

	/**
	 * Icon counterpart of SwapViews: swaps the icon at 90 degrees and turns the new one in from
	 * -90 to 0.
	 */
	private final class SwapIcons implements Runnable {

		public void run() {
			final float centerX = iconSwitcher.getWidth() / 2.0f;
			final float centerY = iconSwitcher.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			iconSwitcher.showNext();

			rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f,
					false);

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			iconSwitcher.startAnimation(rotation);

		}
	}

	/**
	 * Vibration pattern passed with repeat -1: wait 100 ms, vibrate 400 ms, no repeat.
	 */
	private static final long[] PATTERN = { 100, 400 };

	private View.OnClickListener onPublishTimeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideSoftInput();
			worktypeLayout.setVisibility(View.GONE);
			webTypeLayout.setVisibility(View.GONE);
			cityLayout.setVisibility(View.GONE);
			industryLayout.setVisibility(View.GONE);
			eduLayout.setVisibility(View.GONE);
			publishTimeLayout.setVisibility(View.VISIBLE);
		}
	};

	private View.OnClickListener onIndustryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideSoftInput();
			worktypeLayout.setVisibility(View.GONE);
			webTypeLayout.setVisibility(View.GONE);
			cityLayout.setVisibility(View.GONE);
			publishTimeLayout.setVisibility(View.GONE);
			eduLayout.setVisibility(View.GONE);
			industryLayout.setVisibility(View.VISIBLE);
		}
	};

	private View.OnClickListener onEduClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideSoftInput();
			worktypeLayout.setVisibility(View.GONE);
			webTypeLayout.setVisibility(View.GONE);
			cityLayout.setVisibility(View.GONE);
			publishTimeLayout.setVisibility(View.GONE);
			industryLayout.setVisibility(View.GONE);
			eduLayout.setVisibility(View.VISIBLE);
			// Scrolls the form down 80 pixels so the education panel is in view.
			scrollView.scrollTo(0, 80);
		}
	};

	/**
	 * Searches even with an empty keyword, in which case the filters alone make up the search
	 * string; no sound plays and isShaked is not touched.
	 */
	private View.OnClickListener onSearchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String keywordString = keyWordEditText.getText().toString().trim();
			String workTypeString = PreferencesUtil.getWorkType();
			String eduString = PreferencesUtil.getEduLevel();

			// Same keyword rule as a shake: full-time and no-limit work types and a no-limit
			// education are dropped. For example keyword "java", work type no-limit, industry
			// param "p" and education no-limit give "java  p".
			if (getString(R.string.full_time).equals(workTypeString)
					|| TextUtil.NO_LIMIT_STRING.equals(workTypeString)) {
				workTypeString = "";
			}

			if (TextUtil.NO_LIMIT_STRING.equals(eduString)) {
				eduString = "";
			}

			String keyWord = keywordString + " " + workTypeString + " "
					+ PreferencesUtil.getIndustryParam() + " " + eduString;

			keyWord = keyWord.trim();

			// A click while a search is running is ignored rather than queued.
			if ((fetchJobResultTask == null)
					|| (fetchJobResultTask.getStatus() != AsyncTask.Status.RUNNING)) {
				fetchJobResultTask = new FetchJobResultTask(
						MainActivity.this, keyWord) {
					@Override
					protected void onExecuteOk() {
						super.onExecuteOk();

						if ((getJobResult() != null)
								&& !Utils.isEmpty(getJobResult().getJobInfos())) {
							ActivityUtil.startJobListActivity(
									MainActivity.this, getJobResult(),
									keyWordEditText.getText().toString().trim());

						} else {

							WidgetUtil.ToastMessage(MainActivity.this,
									R.string.search_job_no_result);
						}
					}
				};
				try {
					fetchJobResultTask.execute();
				} catch (Exception ignored) {
				} finally {
					taskManager.addTask(fetchJobResultTask);
				}
			}

		}
	};

	/**
	 * Unlike the button, the keyboard action searches only when the trimmed keyword is non-empty;
	 * filters are applied the same way.
	 */
	private TextView.OnEditorActionListener onKeyWordEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			String keywordString = keyWordEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(keywordString)) {
				String workTypeString = PreferencesUtil.getWorkType();
				String eduString = PreferencesUtil.getEduLevel();

				if (getString(R.string.full_time).equals(workTypeString)
						|| TextUtil.NO_LIMIT_STRING.equals(workTypeString)) {
					workTypeString = "";
				}

				if (TextUtil.NO_LIMIT_STRING.equals(eduString)) {
					eduString = "";
				}

				String keyWord = keywordString + " " + workTypeString + " "
						+ PreferencesUtil.getIndustryParam() + " " + eduString;

				keyWord = keyWord.trim();

				if ((fetchJobResultTask == null)
						|| (fetchJobResultTask.getStatus() != AsyncTask.Status.RUNNING)) {
					fetchJobResultTask = new FetchJobResultTask(
							MainActivity.this, keyWord) {
						@Override
						protected void onExecuteOk() {
							super.onExecuteOk();

							if ((getJobResult() != null)
									&& !Utils.isEmpty(getJobResult().getJobInfos())) {
								ActivityUtil.startJobListActivity(
										MainActivity.this, getJobResult(),
										keyWordEditText.getText().toString().trim());

							} else {

								WidgetUtil.ToastMessage(MainActivity.this,
										R.string.search_job_no_result);
							}
						}
					};
					try {
						fetchJobResultTask.execute();
					} catch (Exception ignored) {
					} finally {
						taskManager.addTask(fetchJobResultTask);
					}
				}
			}
			// Returning false leaves the editor action unconsumed.
			return false;
		}
	};

	/**
	 * Requests suggestions for each change to a non-empty keyword and fills the drop-down with the
	 * suggestion names; tapping a suggestion starts a search.
	 */
	private TextWatcher onKeyWordTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String keyword = keyWordEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(keyword)) {
				// A new suggestion request starts when none exists, the last one is not running,
				// or it was cancelled; changes while one runs send no new request.
				if ((fetchSuggestionInfoTask == null)
						|| (fetchSuggestionInfoTask.getStatus() != AsyncTask.Status.RUNNING)
						|| (fetchSuggestionInfoTask.isCancelled())) {
					fetchSuggestionInfoTask = new FetchSuggestionInfoTask(
							MainActivity.this, keyword) {
						@Override
						protected void onExecuteOk() {
							super.onExecuteOk();
							if (!Utils.isEmpty(getInfos())) {
								int size = getInfos().size();
								List<String> args = new ArrayList<String>();
								for (int i = 0; i < size; i++) {
									args.add(getInfos().get(i).getName());
								}
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(
										MainActivity.this,
										android.R.layout.simple_dropdown_item_1line,
										args);
								keyWordEditText.setAdapter(adapter);
								keyWordEditText.showDropDown();
								keyWordEditText
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// Cancels the suggestion request before searching so
												// it does not reopen the drop-down over the search;
												// the keyword is the field text, which now holds the
												// tapped suggestion.
												fetchSuggestionInfoTask.cancel(true);
												String workTypeString = PreferencesUtil
														.getWorkType();
												if (getString(
														R.string.full_time)
														.equals(workTypeString)
														|| TextUtil.NO_LIMIT_STRING
																.equals(workTypeString)) {
													workTypeString = "";
												}
												String eduString = PreferencesUtil
														.getEduLevel();
												if (TextUtil.NO_LIMIT_STRING
														.equals(eduString)) {
													eduString = "";
												}

												String keyWord = keyWordEditText
														.getText().toString()
														.trim()
														+ " "
														+ workTypeString
														+ " "
														+ PreferencesUtil
																.getIndustryParam()
														+ " "
														+ eduString;
												keyWord = keyWord.trim();

												if ((fetchJobResultTask == null)
														|| (fetchJobResultTask
																.getStatus() != AsyncTask.Status.RUNNING)) {
													fetchJobResultTask = new FetchJobResultTask(
															MainActivity.this,
															keyWord) {
														@Override
														protected void onExecuteOk() {
															super.onExecuteOk();

															if ((getJobResult() != null)
																	&& !Utils
																			.isEmpty(getJobResult()
																					.getJobInfos())) {
																ActivityUtil
																		.startJobListActivity(
																				MainActivity.this,
																				getJobResult(),
																				keyWordEditText
																						.getText()
																						.toString()
																						.trim());

															} else {

																WidgetUtil
																		.ToastMessage(
																				MainActivity.this,
																				R.string.search_job_no_result);
															}
														}
													};
													try {
														fetchJobResultTask
																.execute();
													} catch (Exception ignored) {
													} finally {
														taskManager
																.addTask(fetchJobResultTask);
													}
												}
											}
										});
							}
						}
					};
					try {
						fetchSuggestionInfoTask.execute();
					} catch (Exception ignored) {
					} finally {
						taskManager.addTask(fetchSuggestionInfoTask);
					}
				}
			} else {
				// Clearing the field cancels any suggestion request so no stale list is shown.
				if (fetchSuggestionInfoTask != null) {
					fetchSuggestionInfoTask.cancel(true);
				}
			}
		}

		// Typing closes all six picker panels so the keyboard and drop-down are not covered.
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			worktypeLayout.setVisibility(View.GONE);
			webTypeLayout.setVisibility(View.GONE);
			cityLayout.setVisibility(View.GONE);
			industryLayout.setVisibility(View.GONE);
			eduLayout.setVisibility(View.GONE);
			publishTimeLayout.setVisibility(View.GONE);
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Plays the laugh sound and wobbles the figure with four rotations about its centre.
	 */
	private View.OnClickListener onWealthClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Application.getAudioManager().playSound(
					MainActivity.this,
					AudioManager.SOUND_LAUGH,
					Application.getAudioManager().getSysVolume());
			// The set runs the four rotations at once with durations 800, 1600, 3200 and 6400 ms;
			// their final angles add to -16 + 32 - 24 + 8 = 0, so the figure ends upright.
			AnimationSet set = new AnimationSet(true);
			RotateAnimation rotateAnimation = new RotateAnimation(0.0f, -16.0f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(800);
			rotateAnimation.setFillEnabled(true);
			rotateAnimation.setFillAfter(true);
			set.addAnimation(rotateAnimation);

			rotateAnimation = new RotateAnimation(0.0f, 32.0f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(1600);
			rotateAnimation.setFillEnabled(true);
			rotateAnimation.setFillAfter(true);
			set.addAnimation(rotateAnimation);

			rotateAnimation = new RotateAnimation(0.0f, -24.0f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(3200);
			rotateAnimation.setFillEnabled(true);
			rotateAnimation.setFillAfter(true);
			set.addAnimation(rotateAnimation);

			rotateAnimation = new RotateAnimation(0.0f, 8.0f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(6400);
			rotateAnimation.setFillEnabled(true);
			rotateAnimation.setFillAfter(true);
			set.addAnimation(rotateAnimation);

			godOfWealthImageView.startAnimation(set);
		}
	};

	/**
	 * Opens the subscription list, hides the banner and calls DataUtil.clear(); onCreate shows the
	 * banner only while DataUtil.getUnreadSubscribeInfo() is non-null.
	 */
	private View.OnClickListener onNotiClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityUtil.startActivity(MainActivity.this,
					SubscribeListActivity.class);
			notiView.setVisibility(View.GONE);
			DataUtil.clear();
		}
	};

	/**
	 * Groups the flat industry list into top-level entries and their children, selects the stored
	 * industry on both wheels, and attaches scroll listeners that share the grouping.
	 */
	private void setIndustryWheelView(List<IndustryInfo> industryInfos) {
		List<IndustryInfo> firstIndustryInfos = new ArrayList<IndustryInfo>();
		List<String> firstIndustryString = new ArrayList<String>();
		// Index 0 on the first wheel is a no-limit entry with no children; the listeners and the
		// selection code treat index 0 as no industry.
		firstIndustryString.add(TextUtil.NO_LIMIT_STRING);
		firstIndustryInfos.add(new IndustryInfo(TextUtil.NO_LIMIT_STRING));
		HashMap<Integer, List<IndustryInfo>> industryInfoHashMap = new HashMap<Integer, List<IndustryInfo>>();
		int len = industryInfos.size();
		for (int i = 0; i < len; i++) {
			IndustryInfo industryInfo = industryInfos.get(i);
			// A parent code of 0 marks a top-level entry; every top-level entry gets a group,
			// empty if it has no children, so later lookups by its code never return null.
			if (industryInfo.getProCode() == 0) {
				// A child that came first has already created this group.
				if (industryInfoHashMap.get(industryInfo.getCode()) == null) {
					industryInfoHashMap.put(industryInfo.getCode(),
							new ArrayList<IndustryInfo>());
				}
				firstIndustryInfos.add(industryInfo);
			} else {
				int key = industryInfo.getProCode();
				if (industryInfoHashMap.get(key) == null) {
					industryInfoHashMap.put(key, new ArrayList<IndustryInfo>());
				}
				industryInfoHashMap.get(key).add(industryInfo);
			}
		}

		// The stored industry is a child name or a top-level name; the label shows it as stored,
		// or the no-limit text when empty.
		String industry = PreferencesUtil.getIndustry();

		if (TextUtils.isEmpty(industry)) {
			industrySelectedTextView.setText(TextUtil.NO_LIMIT_STRING);
		} else {
			industrySelectedTextView.setText(industry);
		}

		int firstIndustryLen = firstIndustryInfos.size();
		int firstIndustryItem = 0;
		int secondIndustryItem = 0;
		List<IndustryInfo> secondIndustryInfos;
		// Starts at 1 to skip the no-limit entry, which has no group, while adding each top-level
		// name to the first wheel's labels.
		for (int i = 1; i < firstIndustryLen; i++) {
			IndustryInfo industryInfo = firstIndustryInfos.get(i);
			firstIndustryString.add(industryInfo.getName());
			secondIndustryInfos = industryInfoHashMap.get(industryInfo
					.getCode());

			int secondIndustryLength = secondIndustryInfos.size();
			for (int j = 0; j < secondIndustryLength; j++) {
				String currentSecondIndustryString = secondIndustryInfos.get(j)
						.getName();
				// Only child names are matched, and the last match wins; a stored top-level name
				// leaves both indexes at 0.
				if (currentSecondIndustryString.equals(industry)) {
					firstIndustryItem = i;
					secondIndustryItem = j;
				}
			}

		}
		firstIndustryView.setViewAdapter(new ArrayWheelAdapter<String>(this,
				firstIndustryString));
		// A matched child shows its siblings on the second wheel with the child selected;
		// otherwise the second wheel holds one empty item.
		if (firstIndustryItem > 0) {
			List<String> secondIndustryListStrings = new ArrayList<String>();
			IndustryInfo industryInfo = firstIndustryInfos.get(firstIndustryItem);
			secondIndustryInfos = industryInfoHashMap.get(industryInfo
					.getCode());

			int size = secondIndustryInfos.size();
			for (int i = 0; i < size; i++) {
				secondIndustryListStrings.add(secondIndustryInfos.get(i)
						.getName());
			}
			secondIndustryView.setViewAdapter(new ArrayWheelAdapter<String>(
					this, secondIndustryListStrings));
			secondIndustryView.setCurrentItem(secondIndustryItem);
		} else {
			secondIndustryView.setViewAdapter(new ArrayWheelAdapter<String>(
					this, new String[] { "" }));
		}

		firstIndustryView.setCurrentItem(firstIndustryItem);

		// Each call adds a new pair of listeners, built with this call's lists.
		firstIndustryView
				.addScrollingListener(new FirstIndustryScrollListener(this,
						industrySelectedTextView, firstIndustryView,
						secondIndustryView, firstIndustryInfos,
						industryInfoHashMap));
		secondIndustryView
				.addScrollingListener(new SecondIndustryScrollListener(this,
						industrySelectedTextView, firstIndustryView,
						secondIndustryView, firstIndustryInfos,
						industryInfoHashMap));

	}

	/**
	 * Picking a top-level entry fills the second wheel with its children at index 0 and stores the
	 * top-level name, value and code; index 0 stores no-limit, an empty param and code 0.
	 */
	class FirstIndustryScrollListener implements OnWheelScrollListener {
		private TextView textView;
		private WheelView firstIndustryWheel;
		private WheelView secondIndustryWheel;

		private List<IndustryInfo> firstIndustryInfos;
		private HashMap<Integer, List<IndustryInfo>> industryInfoHashMap;

		public FirstIndustryScrollListener(Context context, TextView textView,
				WheelView firstIndustryWheel, WheelView secondIndustryWheel,
				List<IndustryInfo> firstIndustryInfos,
				HashMap<Integer, List<IndustryInfo>> industryHashMap) {
			this.textView = textView;
			this.firstIndustryWheel = firstIndustryWheel;
			this.secondIndustryWheel = secondIndustryWheel;
			this.firstIndustryInfos = firstIndustryInfos;
			this.industryInfoHashMap = industryHashMap;
		}

		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			int currentItem = firstIndustryWheel.getCurrentItem();
			String industry;
			String industryParam;
			int code;
			if (currentItem > 0) {
				List<IndustryInfo> secondIndustryInfos = industryInfoHashMap
						.get(firstIndustryInfos.get(currentItem).getCode());
				List<String> secondIndustryStrings = new ArrayList<String>();
				int size = secondIndustryInfos.size();
				for (int i = 0; i < size; i++) {
					IndustryInfo industryInfo = secondIndustryInfos.get(i);
					secondIndustryStrings.add(industryInfo.getName());
				}
				secondIndustryWheel
						.setViewAdapter(new ArrayWheelAdapter<String>(
								MainActivity.this, secondIndustryStrings));
				secondIndustryWheel.setCurrentItem(0);

				IndustryInfo currentIndustryInfo = firstIndustryInfos
						.get(currentItem);
				industry = currentIndustryInfo.getName();
				industryParam = currentIndustryInfo.getValue();
				code = currentIndustryInfo.getCode();
			} else {
				secondIndustryWheel
						.setViewAdapter(new ArrayWheelAdapter<String>(
								MainActivity.this, new String[] { "" }));

				industry = TextUtil.NO_LIMIT_STRING;
				industryParam = "";
				code = 0;
			}

			textView.setText(industry);
			PreferencesUtil.setIndustry(industry);
			PreferencesUtil.setIndustryParam(industryParam);
			PreferencesUtil.setIndustryCode(code);
		}
	}

	/**
	 * Only acts when a real top-level entry is chosen; it stores the chosen child's name, value
	 * and code in place of the top-level values stored by the first wheel.
	 */
	class SecondIndustryScrollListener implements OnWheelScrollListener {
		private TextView textView;
		private WheelView firstIndustryWheel;
		private WheelView secondIndustryWheel;
		private List<IndustryInfo> firstIndustryInfos;
		private HashMap<Integer, List<IndustryInfo>> industryInfoHashMap;

		public SecondIndustryScrollListener(Context context, TextView textView,
				WheelView firstIndustryWheel, WheelView secondIndustryWheel,
				List<IndustryInfo> firstIndustryInfos,
				HashMap<Integer, List<IndustryInfo>> industryHashMap) {
			this.textView = textView;
			this.firstIndustryWheel = firstIndustryWheel;
			this.secondIndustryWheel = secondIndustryWheel;
			this.firstIndustryInfos = firstIndustryInfos;
			this.industryInfoHashMap = industryHashMap;
		}

		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			int currentItem = firstIndustryWheel.getCurrentItem();
			if (currentItem > 0) {
				List<IndustryInfo> secondIndustryInfos = industryInfoHashMap
						.get(firstIndustryInfos.get(currentItem).getCode());
				IndustryInfo currentIndustryInfo = null;
				try {
					currentIndustryInfo = secondIndustryInfos
							.get(secondIndustryWheel.getCurrentItem());
				} catch (IndexOutOfBoundsException ignored) {
					// A first-level industry without children leaves nothing to store.
					return;
				}
				textView.setText(currentIndustryInfo.getName());
				PreferencesUtil.setIndustry(currentIndustryInfo.getName());
				PreferencesUtil
						.setIndustryParam(currentIndustryInfo.getValue());
				PreferencesUtil.setIndustryCode(currentIndustryInfo.getCode());
			}
		}
	}

	/**
	 * Hides the keyboard opened for the keyword field, using that field's window token.
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keyWordEditText.getWindowToken(), 0);
	}

	/**
	 * Uses the cached list when it is non-empty and the last update was under a week ago; for
	 * example 6 days gives 518,400,000 < 604,800,000, so no request is made.
	 */
	private void getIndustryInfos() {
		// cached industry list is reused for a week
		if (((System.currentTimeMillis() - PreferencesUtil.getLastUpdateTime()) < ONE_WEEK_TIME)
				&& (!Utils.isEmpty(DataUtil.getIndustryInfos()))) {
			setIndustryWheelView(DataUtil.getIndustryInfos());
		} else {
			if ((fetchIndustryInfosTask == null)
					|| (fetchIndustryInfosTask.getStatus() != AsyncTask.Status.RUNNING)) {
				fetchIndustryInfosTask = new FetchIndustryInfosTask(
						this) {
					@Override
					protected void onExecuteOk() {
						super.onExecuteOk();

						// An empty response is ignored, leaving the cache and its timestamp as
						// they were so the next launch tries again.
						if (!Utils.isEmpty(getIndustryInfos())) {
							DataUtil.setIndustryInfos(getIndustryInfos());
							PreferencesUtil.setLastUpdateTime(System
									.currentTimeMillis());
							setIndustryWheelView(getIndustryInfos());
						}
					}
				};
				try {
					fetchIndustryInfosTask.execute();
				} catch (Exception ignored) {
				} finally {
					taskManager.addTask(fetchIndustryInfosTask);
				}
			}
		}
	}

	/**
	 * Set in ensureUi; scrolled by the back key and the site and education pickers.
	 */
	private ScrollView scrollView;
}
