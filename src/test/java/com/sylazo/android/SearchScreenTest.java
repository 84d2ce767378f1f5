/*
 * Exercises the search screen, MainActivity, as launched. It covers the first-run guide, the wheel
 * pickers and how their choices persist, flipping, voice input, shake-to-search, the current-city
 * lookup and the rating prompt. Each test starts from a reset process, with the Geocoder shadow's
 * static answer cleared. Touches, sensor readings and location fixes are fed through Robolectric
 * shadows, and results are read back from views, preferences, dialogs, started intents and the
 * sound pool. Tests that rely on background work poll with waitFor or sleep first, because the
 * screen's timers and tasks run on real time.
 */
package com.sylazo.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.sylazo.android.media.AudioManager;
import com.sylazo.android.task.FetchCurrentCityTask;
import com.sylazo.android.task.TaskManager;
import com.sylazo.android.type.IndustryInfo;
import com.sylazo.android.type.JobResult;
import com.sylazo.android.util.DataUtil;
import com.sylazo.android.util.PreferencesUtil;
import com.sylazo.android.util.TextUtil;
import com.sylazo.android.widget.WheelView;
import com.sylazo.stub.StubServers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/** The search screen (MainActivity) as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

	/** The geocoder as the platform's service answers: a fixed address, or an I/O failure. */
	@Implements(Geocoder.class)
	public static class GeocoderService {
		/**
		 * Shared by every shadowed Geocoder and reset before each test so that no test sees
		 * another's answer.
		 */
		static List<Address> addresses;
		static IOException failure;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
			// A set failure takes precedence over any addresses; with neither set, the call
			// returns null.
			if (failure != null) {
				throw failure;
			}
			return addresses;
		}
	}

	@Before
	public void freshProcess() throws Exception {
		TestUtil.freshProcess();
		GeocoderService.addresses = null;
		GeocoderService.failure = null;
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void drag(View wheel, int items) {
		// Moves one pointer by items × 40 × density pixels, upward for positive items and downward
		// for negative ones. At density 1, items 2 ends at y 220 and items -2 at y 380. The down,
		// move and up events all share one timestamp.
		float y = 300, to = y - items * 40 * wheel.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int item(MainActivity a, int id) {
		return ((WheelView) a.findViewById(id)).getCurrentItem();
	}

	/**
	 * Reads the private soundPool of the application's AudioManager through reflection, then asks
	 * its shadow whether res was played.
	 */
	private static boolean played(int res) throws Exception {
		Field pool = AudioManager.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(Application.getAudioManager())).wasResourcePlayed(res);
	}

	private static boolean back(MainActivity a) {
		// Sends only the down event. True means back finished the screen rather than closing a
		// picker.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return a.isFinishing();
	}

	private static IndustryInfo industry(int code, int proCode, String name, String value) {
		IndustryInfo info = new IndustryInfo(name);
		info.setCode(code);
		info.setProCode(proCode);
		info.setValue(value);
		return info;
	}

	@Test
	public void guideOpensUntilItsStartButtonIsPressed() {
		// Starting the search screen launches the guide, and a second start without pressing the
		// start button still launches it. Only after startBtn is pressed does a new start launch
		// nothing.
		Intent guide = shadowOf(start()).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		// Leaving the guide another way does not end it.
		assertNotNull(shadowOf(start()).getNextStartedActivity());
		GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		guideActivity.findViewById(R.id.startBtn).performClick();
		assertTrue(guideActivity.isFinishing());
		assertNull(shadowOf(start()).getNextStartedActivity());
	}

	@Test
	public void pickersStoreTheChoiceAndBackClosesThemFirst() {
		// One parent, with code 1 and proCode 0, and two children whose proCode is 1.
		DataUtil.setIndustryInfos(Arrays.asList(industry(1, 0, "计算机", "it"),
				industry(11, 1, "软件", "software"), industry(12, 1, "硬件", "hardware")));
		PreferencesUtil.setLastUpdateTime(System.currentTimeMillis());
		MainActivity a = start();

		a.findViewById(R.id.city_setting_view).performClick();
		// Dragging the province wheel 18 steps and the city wheel 1 step gives the stored and
		// shown city. The first back only hides the region wheel.
		drag(a.findViewById(R.id.province), 18);
		drag(a.findViewById(R.id.city), 1);
		assertEquals("广东 广州", PreferencesUtil.getCity());
		assertEquals("广东 广州", text(a, R.id.selected_city_text));
		assertFalse(back(a));
		assertEquals(View.GONE, a.findViewById(R.id.region_wheel).getVisibility());

		a.findViewById(R.id.position_setting_view).performClick();
		drag(a.findViewById(R.id.work_type), 1);
		a.findViewById(R.id.publish_time_setting_view).performClick();
		// A negative count drags the publish time wheel the other way.
		drag(a.findViewById(R.id.publish_time_wheel), -2);
		a.findViewById(R.id.web_type_setting_view).performClick();
		drag(a.findViewById(R.id.web_type), 2);
		a.findViewById(R.id.industry_setting_view).performClick();
		drag(a.findViewById(R.id.first_industry), 1);
		drag(a.findViewById(R.id.second_industry), 1);
		a.findViewById(R.id.edu_setting_view).performClick();
		drag(a.findViewById(R.id.education_wheel), 2);

		// Each picker stores a shown label and, where it has one, a parameter or code in the
		// preferences.
		assertEquals("全职", PreferencesUtil.getWorkType());
		assertEquals("fulltime", PreferencesUtil.getWorkTypeParam());
		assertEquals(7, PreferencesUtil.getPublishTime());
		assertEquals("employer", PreferencesUtil.getWebType());
		assertEquals("硬件", PreferencesUtil.getIndustry());
		assertEquals("hardware", PreferencesUtil.getIndustryParam());
		assertEquals(12, PreferencesUtil.getIndustryCode());
		assertEquals("本科", PreferencesUtil.getEduLevel());
		assertFalse(back(a));
		assertEquals(View.GONE, a.findViewById(R.id.education_view).getVisibility());
		// With every picker closed, back finishes the screen.
		assertTrue(back(a));

		// A new screen reads the stored choices back into its labels and wheel positions.
		MainActivity b = start();
		assertEquals("广东 广州", text(b, R.id.selected_city_text));
		assertEquals(18, item(b, R.id.province));
		assertEquals(1, item(b, R.id.city));
		assertEquals("全职", text(b, R.id.selected_work_type_text));
		assertEquals("一周内", text(b, R.id.selected_publish_time_text));
		assertEquals(2, item(b, R.id.publish_time_wheel));
		assertEquals("公司网站", text(b, R.id.selected_web_type_text));
		assertEquals("硬件", text(b, R.id.selected_industry_text));
		assertEquals(1, item(b, R.id.second_industry));
		assertEquals("本科", text(b, R.id.selected_edu_text));
		assertEquals(2, item(b, R.id.education_wheel));
	}

	@Test
	public void industryChildrenBeforeTheirParentStayAndAParentWithoutChildrenIsPicked() {
		// Children listed before their parent are still grouped under it, so the stored child
		// selects position 1 on the first wheel. The childless parent, once picked, is stored with
		// its own name and code 2.
		DataUtil.setIndustryInfos(Arrays.asList(industry(11, 1, "软件", "software"), industry(1, 0, "计算机", "it"),
				industry(12, 1, "硬件", "hardware"), industry(2, 0, "其他", "other")));
		PreferencesUtil.setLastUpdateTime(System.currentTimeMillis());
		PreferencesUtil.setIndustry("软件");
		MainActivity a = start();
		assertEquals(1, item(a, R.id.first_industry));

		a.findViewById(R.id.industry_setting_view).performClick();
		drag(a.findViewById(R.id.first_industry), 1);
		drag(a.findViewById(R.id.second_industry), 1);
		assertEquals("其他", PreferencesUtil.getIndustry());
		assertEquals(2, PreferencesUtil.getIndustryCode());
	}

	@Test
	public void flipShowsTheOtherViewAndTheGodOfWealthLaughs() throws Exception {
		MainActivity a = start();
		ViewSwitcher container = (ViewSwitcher) a.findViewById(R.id.container);
		ViewSwitcher icons = (ViewSwitcher) a.findViewById(R.id.icon_switch);
		icons.performClick();
		// Two seconds of main-looper time let the switch run before the displayed children are
		// read.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(1, container.getDisplayedChild());
		assertEquals(1, icons.getDisplayedChild());
		ImageView title = (ImageView) a.findViewById(R.id.find_job_title_view);
		assertEquals(R.drawable.find_job_title1, shadowOf(title.getDrawable()).getCreatedFromResId());

		View god = a.findViewById(R.id.god_of_wealth);
		assertNull(god.getAnimation());
		god.performClick();
		assertTrue(played(R.raw.girl_laugh));
		assertTrue(god.getAnimation() instanceof AnimationSet);
	}

	@Test
	public void voiceInputAppendsTheWordsWithoutFullWidthPunctuation() {
		MainActivity a = start();
		EditText keyword = (EditText) a.findViewById(R.id.search_job_keyword);
		keyword.setText("高级");
		a.findViewById(R.id.record).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Java？工程师！。");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestUtil.idle();
		assertEquals("高级Java工程师", keyword.getText().toString());
	}

	@Test
	public void shakeSoundsVibratesAndSearches() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added before the screen opens so that the screen can register for
		// one.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		StubServers.start();
		// "No limit" education adds no word to the search.
		PreferencesUtil.setEduLevel(TextUtil.NO_LIMIT_STRING);
		PreferencesUtil.setFirstFindJob(false);
		MainActivity a = start();
		// The shake sound waits 800 ms (wall clock) after the screen opens.
		Thread.sleep(900);
		for (int i = 0; i < 5; i++) {
			// Five readings alternate between 25 and 0 on the x axis with rising timestamps,
			// forming the shake the listener detects.
			float g = i % 2 == 0 ? 25f : 0f;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { g, 0, 0 }).setTimestamp(i).build());
		}
		assertTrue(played(R.raw.shake_sound_male));
		Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates 100 ms then 400 ms, and a progress dialog with looking_for_job stays up until
		// the search ends.
		assertArrayEquals(new long[] { 100, 400 }, shadowOf(vibrator).getPattern());
		final Dialog busy = ShadowDialog.getLatestDialog();
		assertTrue(busy instanceof ProgressDialog);
		assertEquals(a.getString(R.string.looking_for_job), shadowOf((ProgressDialog) busy).getMessage());
		TestUtil.waitFor(() -> !busy.isShowing());
		JobResult found = (JobResult) shadowOf(a).getNextStartedActivity().getSerializableExtra("JOB_RESULT");
		// The started list carries the same total as an empty-keyword search with the stored city,
		// order and web type.
		assertEquals(Application.getServiceProvider().getJobResult("", PreferencesUtil.getCity(), 0,
				PreferencesUtil.getOrderString(), PreferencesUtil.getWebType()).getTotalResults(), found.getTotalResults());
	}

	private static void locate() {
		Address address = new Address(Locale.CHINA);
		address.setLocality("广州");
		GeocoderService.addresses = new ArrayList<Address>(Arrays.asList(address));
		// A fix reaches the app's location listener while it listens.
		Application.getLocationManager().requestLocationUpdate();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.26);
		LocationManager system = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The fix comes from the network provider and is delivered through the system manager's
		// shadow; idle then lets the listener handle it.
		shadowOf(system).simulateLocation(fix);
		TestUtil.idle();
	}

	@Test
	@Config(shadows = GeocoderService.class)
	public void currentCityComesFromTheLocationAndTheGeocoder() throws Exception {
		locate();
		start();
		// The city is empty until the lookup stores one, so the test waits for any value.
		TestUtil.waitFor(() -> !PreferencesUtil.getCity().isEmpty());
		assertEquals("广州", PreferencesUtil.getCity());
	}

	@Test
	@Config(shadows = GeocoderService.class)
	public void currentCityIsChinaWhenTheGeocoderFails() throws Exception {
		locate();
		// Set after locate, so the same fix now makes the geocoder throw, and the city falls back
		// to the china string.
		GeocoderService.failure = new IOException("service not available");
		MainActivity a = start();
		TestUtil.waitFor(() -> !PreferencesUtil.getCity().isEmpty());
		assertEquals(a.getString(R.string.china), PreferencesUtil.getCity());
	}

	@Test
	public void aCancelledCityLookupStopsListening() throws Exception {
		LocationManager system = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled so that the task starts listening. The task is added to
		// the manager after execute and then cancelled at once.
		shadowOf(system).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		FetchCurrentCityTask task = new FetchCurrentCityTask(RuntimeEnvironment.getApplication());
		TaskManager tasks = new TaskManager();
		task.execute();
		tasks.addTask(task);
		tasks.cancelAll();
		TestUtil.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(shadowOf(system).getLocationUpdateListeners().isEmpty());
	}

	/** Earlier launches as AppRater recorded them: how many, and how many days since the first. */
	private static void history(long launches, int days) {
		// Writes AppRater's two keys into its preference file. days * 24L keeps the arithmetic in
		// long, which matters from 25 days on: 25 × 86,400,000 = 2,160,000,000, which exceeds the
		// int maximum.
		RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
				.putLong("launch_count", launches)
				.putLong("date_firstlaunch", System.currentTimeMillis() - days * 24L * 3600 * 1000).commit();
	}

	private static AlertDialog launch() {
		// Opens a screen and returns the newest alert dialog, or null when none has been shown in
		// this test.
		start();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void ratePromptAppearsOnTheFifthLaunch() {
		// With three launches recorded four days back, the next launch shows nothing and the one
		// after shows the rating prompt.
		history(3, 4);
		assertNull(launch());
		AlertDialog prompt = launch();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rate_title), shadowOf(prompt).getTitle());
	}

	@Test
	public void ratePromptWaitsThreeDaysAndEndsOnRefusal() {
		// Ten launches over only two days show nothing; the same count over three days shows the
		// prompt.
		history(10, 2);
		assertNull(launch());
		history(10, 3);
		AlertDialog prompt = launch();
		assertNotNull(prompt);
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestUtil.idle();
		// After the negative button, the next launch shows no new dialog, so the latest dialog is
		// still the refused prompt.
		assertEquals(prompt, launch());
	}
}
