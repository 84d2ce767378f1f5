/*
 * Robolectric tests of the app's service provider, its HTTP managers and the search screen's
 * keyword suggestions and industry wheels, run against the servers that StubServers.start() brings
 * up. Every test first calls TestUtil.freshProcess() and starts the servers. The UI tests then
 * build MainActivity, act on its views and use TestUtil.waitFor until background work shows up in
 * preferences, DataUtil or a started intent. The other tests call FoxflyServiceProvider or an HTTP
 * manager directly and check the typed result, or which exception class a failure turns into.
 * SubscriptionTest imports email() and service() from here, and this class imports its ids().
 */
package com.sylazo.android;

import static com.sylazo.android.SubscriptionTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.sylazo.android.error.ErrorCodeException;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.error.NetworkException;
import com.sylazo.android.error.PlainException;
import com.sylazo.android.http.JacksonPlainHttpManager;
import com.sylazo.android.service.FoxflyServiceProvider;
import com.sylazo.android.service.ServiceUtil;
import com.sylazo.android.type.CheckSubscribe;
import com.sylazo.android.type.JobInfo;
import com.sylazo.android.type.JobResult;
import com.sylazo.android.type.RegisterInfo;
import com.sylazo.android.type.ShortUrlResponse;
import com.sylazo.android.type.SubscribeInfo;
import com.sylazo.android.http.JacksonPlainHttpManagerProviderV1;
import com.sylazo.android.type.IndustryInfo;
import com.sylazo.android.util.DataUtil;
import com.sylazo.android.util.DateUtil;
import com.sylazo.android.util.ParserUtil;
import com.sylazo.android.util.PreferencesUtil;
import com.sylazo.android.util.TextUtil;
import com.sylazo.stub.StubServers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.type.TypeReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Suggestions, industries, and the service calls and their errors through the app's provider. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	/**
	 * One day in milliseconds, 86,400,000. The 24L makes DAY a long, so 7 * DAY and 8 * DAY below
	 * are computed in long arithmetic.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@Before
	public void freshProcess() throws Exception {
		// Called before every test by @Before, so the test does not begin from the preferences or
		// cached data an earlier test left behind.
		TestUtil.freshProcess();
		StubServers.start();
	}

	/**
	 * Package-private so that SubscriptionTest can import it statically. The provider is fetched
	 * from Application on every call instead of being kept in a field.
	 */
	static FoxflyServiceProvider service() {
		return Application.getServiceProvider();
	}

	private static MainActivity start() {
		// setup() takes the activity through create, start and resume, so any work it launches
		// there has already begun when the test reads its views.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField only sees fields declared on the runtime class itself, not inherited
		// ones, and throws NoSuchFieldException when the name is absent. setAccessible lets the
		// test read private fields such as fetchIndustryInfosTask and httpManager.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void drag(View wheel, int items) {
		// The finger moves up by items × 40 dp, converted to pixels with the screen density. At
		// density 1.0 with 3 items it goes from y = 300 to y = 180.
		float y = 300, to = y - items * 40 * wheel.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// DOWN, MOVE and UP share one timestamp, so the wheel sees a single drag and no elapsed
		// time.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
	}

	/** The first started activity of that class, skipping others (the guide). */
	private static Intent started(Activity a, Class<?> cls) {
		// getNextStartedActivity removes each intent from the shadow's queue, so intents skipped
		// here cannot be read again. The loop ends with null once the queue is empty.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			if (i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		return null;
	}

	static String email() {
		// The first 12 characters of a UUID string are 8 hex digits, a dash and 3 more hex digits.
		// This gives each call its own address, so accounts registered by different tests on the
		// same server never share an email.
		return "u" + UUID.randomUUID().toString().substring(0, 12) + "@example.com";
	}

	@Test
	public void suggestionsShowWhileTypingAndPickingOneSearches() throws Exception {
		// "No limit" education adds no word to the search.
		PreferencesUtil.setEduLevel(TextUtil.NO_LIMIT_STRING);
		final MainActivity a = start();
		final AutoCompleteTextView keyword = (AutoCompleteTextView) a.findViewById(R.id.search_job_keyword);
		// Setting the text starts the suggestion lookup. The test waits for the popup because the
		// suggestions appear only later.
		keyword.setText("java");
		TestUtil.waitFor(() -> keyword.isPopupShowing());
		ListAdapter suggestions = keyword.getAdapter();
		List<String> titles = new ArrayList<String>();
		// Every suggestion must contain the typed word regardless of case. For example, "Java工程师"
		// lowercased contains "java".
		for (int i = 0; i < suggestions.getCount(); i++) {
			titles.add((String) suggestions.getItem(i));
			assertTrue(titles.get(i), titles.get(i).toLowerCase().contains("java"));
		}
		assertTrue(titles.contains("Java工程师"));

		// The item is clicked by its index in the adapter. The click both fills the field and
		// starts the search, so the test then waits for the JobListActivity intent.
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(titles.indexOf("Java开发实习生"));
		assertEquals("Java开发实习生", keyword.getText().toString());
		final Intent[] list = new Intent[1];
		// A one-element array lets the lambda hand back the intent it found, because a lambda may
		// only capture effectively final locals.
		TestUtil.waitFor(() -> (list[0] = started(a, JobListActivity.class)) != null);
		assertEquals("Java开发实习生", list[0].getStringExtra("KEYWORD_STRING"));
		// The intent carries the first result page as a serializable extra, along with the chosen
		// keyword.
		JobResult result = (JobResult) list[0].getSerializableExtra("JOB_RESULT");
		assertEquals("jk006", result.getJobInfos().get(0).getJobkey());
	}

	@Test
	public void industryPickerShowsIndustryAllInTwoLevelsCachedForAWeek() throws Exception {
		MainActivity a = start();
		// The picker is opened only once the industry list has been fetched into DataUtil, so that
		// the wheels have rows to show.
		TestUtil.waitFor(() -> DataUtil.getIndustryInfos() != null);
		a.findViewById(R.id.industry_setting_view).performClick();
		// A three-item drag on the first wheel selects the industry three rows further down, and
		// the name is stored in preferences at once.
		drag(a.findViewById(R.id.first_industry), 3);
		assertEquals("房地产/建筑", PreferencesUtil.getIndustry());
		// The second wheel now holds the third industry's children.
		drag(a.findViewById(R.id.second_industry), 2);
		// The child pick overwrites the stored name and also stores the child's search parameter
		// and numeric code.
		assertEquals("物业管理", PreferencesUtil.getIndustry());
		assertEquals("物业", PreferencesUtil.getIndustryParam());
		assertEquals(303, PreferencesUtil.getIndustryCode());

		// This is the time stored with the fetched list. A second start straight after must not
		// create a refresh task, so the field is still null.
		final long fetched = PreferencesUtil.getLastUpdateTime();
		assertNull(field(start(), "fetchIndustryInfosTask"));
		// This moves the stored time to one millisecond past seven days (fetched − 604,800,001
		// ms). The next start then treats the list as stale and creates the task.
		PreferencesUtil.setLastUpdateTime(fetched - 7 * DAY - 1);
		assertNotNull(field(start(), "fetchIndustryInfosTask"));
		// The refresh task stores a new update time no earlier than the previous one.
		TestUtil.waitFor(() -> PreferencesUtil.getLastUpdateTime() >= fetched);
	}

	@Test
	public void searchPagesThroughFilteredJobsAndJobsAreFetchedAndSavedByKey() throws Exception {
		// Baseline total before the publish-time and site filters apply. The filtered total must
		// fall below it.
		int unfiltered = service().getJobResult("", "", 0, "date", "").getTotalResults();
		PreferencesUtil.setPublishTime(7);
		JobResult first = service().getJobResult("", "", 0, "date", "jobsite");
		JobResult second = service().getJobResult("", "", 1, "date", "jobsite");
		int total = first.getTotalResults();
		// A total above ten guarantees a second page, and a total below the baseline shows the
		// filters narrowed the result.
		assertTrue(total > 10 && total < unfiltered);
		assertEquals(10, first.getJobInfos().size());
		// Pages hold ten jobs, and the second page holds the remainder up to ten. A total of 14
		// gives 4, and a total of 25 gives 10.
		assertEquals(Math.min(10, total - 10), second.getJobInfos().size());
		List<JobInfo> jobs = new ArrayList<JobInfo>(first.getJobInfos());
		jobs.addAll(second.getJobInfos());
		Set<String> keys = new HashSet<String>();
		// Sorting by "date" must yield non-increasing dates. previous starts at Long.MAX_VALUE so
		// the first job always passes. The oldest bound allows one day of slack beyond the
		// seven-day filter.
		long previous = Long.MAX_VALUE, oldest = new Date().getTime() - 8 * DAY;
		for (JobInfo job : jobs) {
			// HashSet.add returns false for a key already present, which catches a job repeated
			// across the two pages.
			assertTrue(keys.add(job.getJobkey()));
			long date = DateUtil.getDateFromFormatGMT(job.getDate()).getTime();
			assertTrue(date <= previous && date > oldest);
			previous = date;
		}

		JobInfo job = service().getOneJobResult("jk007").getJobInfos().get(0);
		assertEquals("Java工程师", job.getJobtitle());
		assertEquals("上海智汇软件有限公司", job.getCompany());
		assertEquals("全职，本科，行业：互联网/软件。负责金融业务系统Java开发，熟悉分布式与消息队列。", job.getSnippet());

		String email = email();
		// Error code 0 means saved. The server's saved list is then searched by this test's unique
		// email, and the last match is kept.
		assertEquals(0, service().saveJob(email, "jk007").getErrorCode());
		Map<?, ?> saved = null;
		for (Object o : StubServers.savedJobs()) {
			if (email.equals(((Map<?, ?>) o).get("email"))) {
				saved = (Map<?, ?>) o;
			}
		}
		assertEquals("jk007", saved.get("jobkey"));
	}

	@Test
	public void registeredUserLogsInAndKeepsSubscriptionsOnTheServer() throws Exception {
		String email = email();
		RegisterInfo registered = service().userRegister(email, "secret");
		RegisterInfo login = service().userLogin(email, "secret");
		// Logging in with the registered credentials must return the same token and identity as
		// the registration did.
		assertEquals(registered.getAuthToken(), login.getAuthToken());
		assertEquals(registered.getIdentityId(), login.getIdentityId());

		// Only the stored token identifies the user. The industry code and education used by
		// subscribe also come from preferences, not from its arguments.
		PreferencesUtil.setToken(login.getAuthToken());
		PreferencesUtil.setIndustryCode(101);
		PreferencesUtil.setEduLevel("本科");
		SubscribeInfo java = service().subscribe("Java", "北京", "jobsite", "fulltime");
		assertEquals(Arrays.asList("Java", "北京", "jobsite", "fulltime", "本科"), Arrays.asList(java.getQuery(),
				java.getLocation(), java.getSiteType(), java.getJobType(), java.getEducation()));
		assertEquals(101, java.getIndustryCode());
		// A null last-checked value asks for the full list, which comes back in getAll.
		CheckSubscribe all = service().checkSubscribeInfo(null);
		assertEquals(Arrays.asList(java.getId()), ids(all.getAll()));

		// No industry and no education limit are left out of the request.
		PreferencesUtil.setIndustryCode(0);
		PreferencesUtil.setEduLevel(TextUtil.NO_LIMIT_STRING);
		SubscribeInfo sales = service().subscribe("销售", "", "", "");
		assertEquals("", sales.getEducation());
		service().unSubscribe(java.getId());
		// Passing the earlier lastChecked returns only the changes since then. getAll is null, new
		// subscriptions are in getSub, cancelled ids are in getUnsub, and lastChecked moves
		// forward.
		CheckSubscribe changes = service().checkSubscribeInfo(all.getLastChecked());
		assertNull(changes.getAll());
		assertEquals(Arrays.asList(sales.getId()), ids(changes.getSub()));
		assertEquals(Arrays.asList(java.getId()), changes.getUnsub());
		assertTrue(Long.parseLong(changes.getLastChecked()) > Long.parseLong(all.getLastChecked()));
	}

	private static void assertNotLoggedIn(FoxflyException e) {
		// Any other FoxflyException subclass fails the cast with ClassCastException. The error
		// must carry 401, the server's message and the show flag.
		ErrorCodeException error = (ErrorCodeException) e;
		assertEquals(401, error.getErrorInfo().getErrorCode());
		assertEquals("请先登录", error.getErrorInfo().getErrorMessage());
		assertTrue(error.getErrorInfo().isShow());
	}

	@Test
	public void errorAnswersBecomeExceptions() throws Exception {
		// The provider's private manager is read so that raw GET and POST calls can be made
		// without the provider's typed wrappers.
		JacksonPlainHttpManager http = (JacksonPlainHttpManager) field(service(), "httpManager");
		try {
			// No login happens in this test, so subscribing gets the server's 401 answer.
			service().subscribe("Java", "", "", "");
			fail();
		} catch (ErrorCodeException e) {
			assertNotLoggedIn(e);
		}
		try {
			http.httpGet("http://api.service.example/subscribe/update/check", null);
			fail();
		} catch (ErrorCodeException e) {
			assertNotLoggedIn(e);
		}
		try {
			// An unknown path is reported with the app's own connection_error text, not with
			// anything from the server.
			http.httpGet("http://api.service.example/no/such/path", null);
			fail();
		} catch (PlainException e) {
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connection_error), e.getMessage());
		}
		// A text answer comes back as the text, not parsed.
		Object page = http.httpGet("http://api.service.example/job/jk007", null, new TypeReference<JobResult>() {
		});
		assertTrue(((String) page).contains("上海智汇软件有限公司"));
		try {
			// Nothing normally listens on port 1 of the loopback address. The connection fails
			// before any answer arrives and surfaces as NetworkException.
			http.httpPost("http://127.0.0.1:1/register", null);
			fail();
		} catch (NetworkException expected) {
		}
		// The typed calls report the failure too, and map a typed POST's answer.
		try {
			service().checkSubscribeInfo(null);
			fail();
		} catch (ErrorCodeException e) {
			assertNotLoggedIn(e);
		}
		try {
			// An empty long URL is refused, and the server's message is carried into the exception
			// text.
			service().getShortUrlResponse("");
			fail();
		} catch (PlainException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("url_long is required"));
		}
		// ServiceUtil.httpsPost with a TypeReference maps the POST answer into ShortUrlResponse.
		// The short link begins with the prefix the servers hand out.
		ShortUrlResponse posted = ServiceUtil.httpsPost(http, SHORTEN, longUrl(), new TypeReference<ShortUrlResponse>() {
		});
		assertTrue(posted.getUrls().get(0).getUrlShort().startsWith(StubServers.SHORT_URL_PREFIX));
	}

	/**
	 * The HTTPS endpoint used for both the typed GET and the POST calls in the two HTTP manager
	 * tests.
	 */
	private static final String SHORTEN = "https://api.weibo.com/2/short_url/shorten.json";

	private static List<BasicNameValuePair> longUrl() {
		// The single url_long parameter sent with each shortening call.
		return Arrays.asList(new BasicNameValuePair("url_long", "http://www.indeed.com/viewjob?jk=jk007"));
	}

	@Test
	public void olderPlatformsManagerParsesAndMapsErrors() throws Exception {
		// Built directly rather than taken from the provider, so this manager's own parsing and
		// error mapping are what is exercised.
		JacksonPlainHttpManagerProviderV1 http = new JacksonPlainHttpManagerProviderV1();
		// With a TypeReference, the JSON array maps into IndustryInfo elements rather than maps.
		List<?> industries = (List<?>) http.httpGet("http://api.service.example/industry/all", null,
				new TypeReference<List<IndustryInfo>>() {
				});
		assertTrue(industries.get(0) instanceof IndustryInfo);
		try {
			http.httpGet("http://api.service.example/no/such/path", null);
			fail();
		} catch (PlainException e) {
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connection_error), e.getMessage());
		}
		try {
			// This manager reports the 401 answer as a NetworkException whose message contains the
			// status code, not as an ErrorCodeException.
			http.httpGet("http://api.service.example/subscribe/update/check", null);
			fail();
		} catch (NetworkException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("401"));
		}
		assertTrue(http.httpsGet(SHORTEN, longUrl(), new TypeReference<ShortUrlResponse>() {
		}) instanceof ShortUrlResponse);
		// Without a TypeReference, the JSON body comes back as a Map, which here has the "urls"
		// key.
		assertTrue(((Map<?, ?>) http.httpsPost(SHORTEN, longUrl())).containsKey("urls"));
		// 501 carries its reason, also as JSON.
		BasicHttpResponse notImplemented = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_NOT_IMPLEMENTED, "Not Implemented");
		// The charset argument encodes the body as UTF-8, which keeps the non-ASCII message intact
		// for the parser.
		StringEntity body = new StringEntity("{\"msg\":\"暂不支持\"}", "UTF-8");
		body.setContentType("application/json");
		notImplemented.setEntity(body);
		try {
			ParserUtil.extractValue(notImplemented);
			fail();
		} catch (PlainException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("暂不支持"));
		}
	}
}
