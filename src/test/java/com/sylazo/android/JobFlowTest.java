/*
 * Drives the job screens end to end under Robolectric against StubServers, started afresh for each
 * test. Helpers build MainActivity, follow each started Intent into the next activity and wait on
 * conditions. Each test then checks what the user would see after taps, keyboard actions, wheel
 * drags and web view callbacks. The tests rely on the stub servers' fixed data, such as 14 jobs
 * for one keyword, 3 for the company and jk001 as the first job.
 */
package com.sylazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylazo.android.adapter.JobDetailInfoViewBuilder;
import com.sylazo.android.type.JobInfo;
import com.sylazo.android.type.JobResult;
import com.sylazo.android.util.ApplicationUtil;
import com.sylazo.android.util.PreferencesUtil;
import com.sylazo.stub.StubServers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Search, job list, job, job page, sort order, recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class JobFlowTest {

	@Before
	public void setUp() throws Exception {
		TestUtil.freshProcess();
		StubServers.start();
		// Not the first run: no guide on top of the search screen.
		ApplicationUtil.isFirstRun();
		PreferencesUtil.setFirstFindJob(false);
	}

	private static Intent started(Activity from) throws Exception {
		// A one-element array lets the lambda keep the Intent it finds, since a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the Intent it returns, so each Intent is seen once and a
		// later call waits for a new start.
		TestUtil.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Waits for the next started activity and fails unless it targets cls, returning the Intent
	 * for checks on its extras.
	 */
	private static Intent next(Activity from, Class<?> cls) throws Exception {
		Intent next = started(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) throws Exception {
		// Builds the target from the very Intent the app started, so its extras are the ones the
		// app sent; setup brings it to resumed and visible.
		return Robolectric.buildActivity(cls, next(from, cls)).setup();
	}

	private static ActivityController<JobListActivity> search(String keyword) throws Exception {
		// A new MainActivity for each search: the keyword is typed and the button clicked, then
		// the list opens from the resulting Intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.search_job_keyword)).setText(keyword);
		main.findViewById(R.id.search_btn).performClick();
		return open(main, JobListActivity.class);
	}

	/** The first job of the keyword's list, tapped. */
	private static JobDetailInfoActivity detail(String keyword) throws Exception {
		JobListActivity list = search(keyword).get();
		// ListView position 1 is list-adapter item 0 (position 14 later opens POSITION 13), so one
		// row comes before the jobs.
		list.getListView().performItemClick(null, 1, 0);
		return open(list, JobDetailInfoActivity.class).get();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static JobInfo job(JobListActivity list, int index) {
		return (JobInfo) list.getListAdapter().getItem(index);
	}

	private static void waitForToast(final String text) throws Exception {
		// Polls until the newest toast has exactly this text; an earlier toast with the same text
		// satisfies it at once.
		TestUtil.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types the address into the save dialog, presses save. */
	private static void enter(AlertDialog dialog, String email) {
		((EditText) shadowOf(dialog).getView()).setText(email);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestUtil.idle();
	}

	/**
	 * Counts the stub servers' saves of jk001 for this address, so tests compare before and after
	 * instead of assuming an empty store.
	 */
	private static int saved(String email) {
		int n = 0;
		for (Object o : StubServers.savedJobs()) {
			Map<?, ?> m = (Map<?, ?>) o;
			n += email.equals(m.get("email")) && "jk001".equals(m.get("jobkey")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void searchOpensTheListWhichPagesAndOpensAJob() throws Exception {
		JobListActivity list = search("互联网").get();
		assertEquals("互联网", text(list, R.id.title));
		// The first page holds 10 of the 14 jobs the stub servers have for this keyword.
		assertEquals(10, list.getListAdapter().getCount());
		ListView lv = list.getListView();
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("Java工程师", text(row, R.id.text1));
		assertEquals("北京云途科技有限公司", text(row, R.id.text2));

		// The last ListView row carries the load-more footer.
		View more = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.foot);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The second page appends the remaining 4, with jk031 last.
		TestUtil.waitFor(() -> list.getListAdapter().getCount() == 14);
		assertEquals("jk031", job(list, 13).getJobkey());
		// All 14 loaded.
		assertEquals(View.GONE, more.getVisibility());

		// Position 14 is job index 13, and the detail Intent carries that index and the whole
		// result, so the detail screen can turn through the jobs.
		lv.performItemClick(null, 14, 0);
		Intent detail = next(list, JobDetailInfoActivity.class);
		assertEquals(13, detail.getIntExtra("POSITION", -1));
		assertEquals("jk031", ((JobResult) detail.getSerializableExtra("JOB_RESULT")).getJobInfos().get(13).getJobkey());
	}

	@Test
	public void keyboardActionSearchesUnlessEmptyAndNoResultToasts() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText keyword = (EditText) main.findViewById(R.id.search_job_keyword);
		keyword.setText("Java");
		// The keyboard's search action starts the same search as the button.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent list = next(main, JobListActivity.class);
		assertEquals("Java", list.getStringExtra("KEYWORD_STRING"));
		// The list Intent already carries the result, 7 jobs for Java, fetched before the list
		// opened.
		assertEquals(7, ((JobResult) list.getSerializableExtra("JOB_RESULT")).getTotalResults());

		// Waits for that search's busy dialog to close, then keeps it to show that no later dialog
		// appears.
		TestUtil.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Object busy = ShadowDialog.getLatestDialog();
		keyword.setText("  ");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A blank keyword opens no new dialog, so no search starts.
		assertSame(busy, ShadowDialog.getLatestDialog());

		keyword.setText("没有这种职位");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A keyword with no jobs ends in the no-result toast rather than in a list.
		waitForToast(main.getString(R.string.search_job_no_result));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void detailShowsTheJobAndTurnsBetweenJobsOfTheList() throws Exception {
		JobDetailInfoActivity a = detail("北京云途科技有限公司");
		assertEquals("Java工程师", text(a, R.id.job_title_text));
		assertEquals("北京云途科技有限公司", text(a, R.id.job_company_text));
		assertEquals("北京", text(a, R.id.address_text));
		assertEquals(a.getString(R.string.job_source) + " 智联招聘", text(a, R.id.source_text));
		// jk001 is read from the same result the screen was filled from, so the date check does
		// not hardcode a date.
		JobInfo jk001 = ((JobResult) a.getIntent().getSerializableExtra("JOB_RESULT")).getJobInfos().get(0);
		// Parses the GMT date text with a US locale so the day and month names match, then formats
		// the same instant as yyyy-MM-dd, still in GMT.
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = f.parse(jk001.getDate());
		f.applyPattern("yyyy-MM-dd");
		assertEquals(f.format(date), text(a, R.id.published_time_text));
		// The list's snippet is cut; the full description follows from apigetjobs.
		TestUtil.waitFor(() -> a.findViewById(R.id.progress).getVisibility() == View.GONE);
		assertTrue(text(a, R.id.description_text).endsWith("3年以上经验。"));
		// A builder made from the job alone fills and fetches it the same way.
		JobDetailInfoViewBuilder builder = new JobDetailInfoViewBuilder(a, jk001);
		View view = builder.create();
		builder.setJobInfo(jk001);
		// The builder's own progress view also hides once its load ends.
		TestUtil.waitFor(() -> view.findViewById(R.id.progress).getVisibility() == View.GONE);

		View left = a.findViewById(R.id.turn_left), right = a.findViewById(R.id.turn_right);
		// At the first job the left arrow is off; this keyword has three jobs, so two right turns
		// reach the end and turn the right arrow off.
		assertFalse(left.isEnabled());
		right.performClick();
		assertEquals("Android开发工程师", text(a, R.id.job_title_text));
		assertTrue(left.isEnabled());
		right.performClick();
		assertEquals("Java开发实习生", text(a, R.id.job_title_text));
		assertFalse(right.isEnabled());
		left.performClick();
		assertEquals("Android开发工程师", text(a, R.id.job_title_text));
		assertTrue(right.isEnabled());
	}

	@Test
	public void shareBySmsHasTheShortUrlAndToSnsAChooser() throws Exception {
		JobDetailInfoActivity a = detail("Java工程师");
		a.findViewById(R.id.share_via_sms_view).performClick();
		// Waits for the SMS Intent, whose body needs the short url from the stub servers.
		Intent sms = started(a);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		// The body joins title, company and place, then the short url; only the url's prefix is
		// fixed, so the check stops there.
		assertTrue(body, body.startsWith("推荐一个职位：Java工程师，北京云途科技有限公司，北京。详情：" + StubServers.SHORT_URL_PREFIX));

		a.findViewById(R.id.share_via_sns_view).performClick();
		// The SNS share starts without waiting: a chooser whose EXTRA_INTENT is an ACTION_SEND
		// with the full job page link.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(StubServers.JOB_PAGE_PREFIX + "jk001"));
	}

	@Test
	public void searchWithTitleOrCompanyOpensTheirList() throws Exception {
		JobDetailInfoActivity a = detail("Java工程师");
		// Both buttons open a job list keyed by the title or by the company; the company search
		// finds 3 jobs.
		a.findViewById(R.id.position_relation_view).performClick();
		assertEquals("Java工程师", next(a, JobListActivity.class).getStringExtra("KEYWORD_STRING"));
		a.findViewById(R.id.company_relation_view).performClick();
		Intent list = next(a, JobListActivity.class);
		assertEquals("北京云途科技有限公司", list.getStringExtra("KEYWORD_STRING"));
		assertEquals(3, ((JobResult) list.getSerializableExtra("JOB_RESULT")).getTotalResults());
	}

	@Test
	public void saveAsksForAGoodEmailOnceAndThenUsesIt() throws Exception {
		JobDetailInfoActivity a = detail("Java工程师");
		String email = "flow@example.com";
		// Saves already recorded for this address are counted first.
		int before = saved(email);
		a.findViewById(R.id.save_job_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.save_to_email), shadowOf(dialog).getTitle());
		// flow@example fails the email pattern, so a toast appears, nothing is stored and no save
		// is sent.
		enter(dialog, "flow@example");
		assertEquals(a.getString(R.string.invalid_email_address_format), ShadowToast.getTextOfLatestToast());
		assertEquals("", PreferencesUtil.getJobEmail());

		// The dialog stays for another try.
		enter(dialog, email);
		waitForToast(a.getString(R.string.send_to_email_ok, email));
		// The accepted address is kept in preferences, and one save of jk001 is recorded for it.
		assertEquals(email, PreferencesUtil.getJobEmail());
		assertEquals(before + 1, saved(email));

		a.findViewById(R.id.save_job_btn).performClick();
		// Stored now: no question.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		TestUtil.waitFor(() -> saved(email) == before + 2);
	}

	@Test
	public void jobPageLoadsTheJobAndItsSaveChecksTheAddress() throws Exception {
		JobDetailInfoActivity detail = detail("Java工程师");
		detail.findViewById(R.id.show_detail_view).performClick();
		JobDetailInfoWebViewActivity page = open(detail, JobDetailInfoWebViewActivity.class).get();
		// The job page loads the click-through url built from jobkey jk001, with atk left empty.
		assertEquals("http://www.indeed.com/rc/clk?jk=jk001&atk=", shadowOf(page.getWebView()).getLastLoadedUrl());

		page.findViewById(R.id.title_right_button).performClick();
		// The page's own save uses the same address check, and text without @ gets the format
		// toast.
		enter(ShadowAlertDialog.getLatestAlertDialog(), "no address");
		assertEquals(page.getString(R.string.invalid_email_address_format), ShadowToast.getTextOfLatestToast());
	}

	private static void drag(View wheel, int items) {
		// The target lies the given number of rows above the start, at 40 dp a row as in
		// WheelView, so drag(wheel, 1) moves exactly one row up and selects the next item.
		float y = 100, to = y - items * 40 * wheel.getResources().getDisplayMetrics().density;
		// All events share one timestamp; WheelView reads only their action and position.
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, to, 0));
		// The up event at the same spot rounds the travel to whole rows and ends the scroll.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
	}

	@Test
	public void sortOrderSetFromTheListReloadsItNewestFirst() throws Exception {
		ActivityController<JobListActivity> c = search("销售代表");
		JobListActivity list = c.get();
		// By relevance, jk005 comes first for this keyword.
		assertEquals("jk005", job(list, 0).getJobkey());
		// Coming back with the order unchanged reloads nothing.
		Object busy = ShadowDialog.getLatestDialog();
		// Pause and resume with the order unchanged; the same latest dialog shows that no reload
		// began.
		c.pause().resume();
		assertSame(busy, ShadowDialog.getLatestDialog());

		list.findViewById(R.id.title_right_button).performClick();
		JobSettingActivity settings = open(list, JobSettingActivity.class).get();
		settings.findViewById(R.id.order_setting_view).performClick();
		// One row down the order wheel is item 1, date, which is stored at once.
		drag(settings.findViewById(R.id.order_wheel), 1);
		assertEquals("date", PreferencesUtil.getOrderString());
		assertEquals(settings.getString(R.string.order_by_date), text(settings, R.id.selected_order_text));

		// Resuming after the order changed reloads the list by date: jk010 leads and 4 jobs come
		// back.
		c.pause().resume();
		TestUtil.waitFor(() -> "jk010".equals(job(list, 0).getJobkey()));
		assertEquals(4, list.getListAdapter().getCount());
	}

	@Test
	public void recommendedAppsLoadForAndroidDownloadWalkBackAndClose() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen's title-bar action opens settings, and the recommended apps page opens
		// from there.
		main.findViewById(R.id.title_right_action).performClick();
		JobSettingActivity settings = open(main, JobSettingActivity.class).get();
		settings.findViewById(R.id.recommend_app_setting_view).performClick();
		RecommendAppActivity a = open(settings, RecommendAppActivity.class).get();
		WebView web = a.getWebView();
		ShadowWebView shadow = shadowOf(web);
		// The apps page asks for the android list through its source query parameter.
		assertEquals("http://c.recommend.example/service/tzb_android_apps?source=android", shadow.getLastLoadedUrl());

		String app = "http://c.recommend.example/apps/1";
		// The client takes over app links and loads them in this web view itself, so
		// shouldOverrideUrlLoading returns true and the loaded url changes.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, app));
		assertEquals(app, shadow.getLastLoadedUrl());
		// A download hands the file url to the system as an ACTION_VIEW Intent.
		shadow.getDownloadListener().onDownloadStart(app + ".apk", "", "", "", 1);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(app + ".apk", view.getDataString());

		// Two history entries give the web view a page to go back to, so the back key goes back in
		// the page and the activity stays.
		shadow.pushEntryToHistory(app + "/0");
		shadow.pushEntryToHistory(app);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(a.isFinishing());

		// The back2client url makes the activity finish.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "zazzer://service/back2client");
		assertTrue(a.isFinishing());
	}
}
