/*
 * Opens each screen with the intent extras it needs and checks that one key view exists, so a
 * layout missing an id the code looks up fails here. Every test starts from a reset process. The
 * job screens get a real result fetched from the stub servers.
 */
package com.sylazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sylazo.android.type.JobResult;
import com.sylazo.android.util.PreferencesUtil;
import com.sylazo.stub.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen opens under Robolectric with the views its code finds. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void freshProcess() throws Exception {
		TestUtil.freshProcess();
	}

	/**
	 * Points the intent at screen, runs it through setup, and fails with the screen's simple name
	 * when keyView is missing.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent, int keyView) {
		T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
				.setup().get();
		assertNotNull(screen.getSimpleName(), activity.findViewById(keyView));
		return activity;
	}

	@Test
	public void theLauncherOpensTheSearchScreenWithTheGuideOnTop() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		MainActivity main = open(MainActivity.class, launcher, R.id.search_job_keyword);
		assertNotNull(main.findViewById(R.id.noti_view));
		// On a first run the search screen starts the guide on top of itself.
		assertEquals(GuideActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void everyScreenOpensWithItsViews() throws Exception {
		StubServers.start();
		// A real result from the stub servers supplies the serialized JOB_RESULT and JOB_INFO
		// extras the job screens read.
		JobResult result = Application.getServiceProvider().getJobResult("Java", "", 0,
				PreferencesUtil.getOrderString(), "");
		assertFalse(result.getJobInfos().isEmpty());

		open(GuideActivity.class, new Intent(), R.id.startBtn);
		open(SubscribeListActivity.class, new Intent(), android.R.id.list);
		open(JobSettingActivity.class, new Intent().putExtra("NEED_REFRESH", false), R.id.order_wheel);
		open(RecommendAppActivity.class, new Intent(), R.id.web);
		open(JobDetailInfoWebViewActivity.class, new Intent().putExtra("JOB_INFO", result.getJobInfos().get(0)),
				R.id.web);
		JobListActivity list = open(JobListActivity.class,
				new Intent().putExtra("JOB_RESULT", result).putExtra("KEYWORD_STRING", "Java"), android.R.id.list);
		// The subscribe text is looked up inside the list view rather than the activity's content.
		assertNotNull(list.getListView().findViewById(R.id.subscribe_text));
		open(JobDetailInfoActivity.class, new Intent().putExtra("JOB_RESULT", result).putExtra("POSITION", 0),
				R.id.job_title_text);
	}
}
