/*
 * Drives push end to end against the stub servers. Setup logs in and subscribes a unique query,
 * then opens the search screen and runs the PushService it starts until XMPP is authenticated.
 * Each test then publishes matching jobs and reads the result from the banner, the notification
 * manager's shadow and the subscription list's badge. Robolectric only records started services,
 * so every start of PushService, including one the heartbeat alarm causes, must be run by hand
 * through runStartedPushService. Push is shut down after each test.
 */
package com.sylazo.android;

import static com.sylazo.android.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbetec.client.xmpp.XmppClient;
import com.ixbetec.halo.push.PushService;
import com.ixbetec.halo.push.XmppPushManager;
import com.sylazo.android.service.FoxflyServiceProvider;
import com.sylazo.android.type.RegisterInfo;
import com.sylazo.android.type.SubscribeInfo;
import com.sylazo.android.util.DataUtil;
import com.sylazo.android.util.PreferencesUtil;
import com.sylazo.stub.StubServers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Push registration on start, the XMPP connection, its heartbeat, and what a push shows. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final android.app.Application app = RuntimeEnvironment.getApplication();
	private SubscribeInfo sub;
	private MainActivity main;

	/** Logged in and subscribed as the job list does; the search screen started and its push service connected. */
	@Before
	public void connected() throws Exception {
		// Process state is reset and the list screen's static instance cleared, so nothing left by
		// an earlier test remains. The stub servers must be running before the login call.
		TestUtil.freshProcess();
		SubscribeListActivity.instance = null;
		StubServers.start();
		FoxflyServiceProvider provider = Application.getServiceProvider();
		RegisterInfo account = provider.userLogin("test@example.com", "123456");
		PreferencesUtil.setToken(account.getAuthToken());
		PreferencesUtil.setFoxId(account.getIdentityId());
		// A query and a device id made unique with nanoTime keep this run's subscription and push
		// registration apart from earlier ones on the stub servers.
		sub = provider.subscribe("push" + System.nanoTime(), "", "", "");
		Application.getSubscribeProvider().addSubscribes(Collections.singletonList(sub));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei" + System.nanoTime());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		runStartedPushService();
		waitFor(() -> XmppClient.getInstance().isAuthenticated() && DataUtil.getIndustryInfos() != null);
	}

	@After
	public void shutdown() {
		// Shutting push down after each test makes the next test connect afresh.
		XmppPushManager.shared().shutdown();
	}

	private void runStartedPushService() throws Exception {
		Intent[] started = new Intent[1];
		// Waits for the intent the app started and checks that it targets PushService, then runs
		// create and startCommand itself, since Robolectric does not run started services.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals(PushService.class.getName(), started[0].getComponent().getClassName());
		Robolectric.buildService(PushService.class, started[0]).create().startCommand(0, 1);
	}

	private void publish() {
		Map<String, Object> job = new HashMap<String, Object>();
		// The title contains the subscription's query so that the published job matches it.
		job.put("jobtitle", sub.getQuery() + "工程师");
		job.put("company", "推送科技有限公司");
		job.put("city", "北京");
		job.put("text", "全职，本科。");
		StubServers.publish(job);
	}

	private String tip(int unread) {
		// The expected notification text is the subscribe_noti_tip string filled with the query
		// and the unread count.
		return app.getString(R.string.subscribe_noti_tip, sub.getQuery(), unread);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** The badge on the subscription's row, null when hidden. */
	private String badge(SubscribeListActivity list) {
		ListView view = list.getListView();
		ListAdapter adapter = view.getAdapter();
		// Starts at position 1, skipping position 0, and matches a row by its query text; a mark
		// counts as a badge only while it is visible.
		for (int i = 1; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, view);
			if (sub.getQuery().equals(((TextView) row.findViewById(R.id.query)).getText().toString())) {
				TextView mark = (TextView) row.findViewById(R.id.mark_text);
				return mark.getVisibility() == View.VISIBLE ? mark.getText().toString() : null;
			}
		}
		throw new AssertionError("no row for " + sub.getQuery());
	}

	private SubscribeListActivity list(Intent intent) throws Exception {
		SubscribeListActivity list = Robolectric.buildActivity(SubscribeListActivity.class, intent).setup().get();
		// Setup returns before the list has its adapter, so this waits for one.
		waitFor(() -> list.getListView().getAdapter() != null);
		return list;
	}

	@Test
	public void aPushShowsTheBannerTheNotificationAndTheBadgeAndTheBannerOpensTheList() throws Exception {
		publish();
		View banner = main.findViewById(R.id.noti_view);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals(tip(1), ((TextView) main.findViewById(R.id.noti_text)).getText().toString());
		assertEquals(1, notifications().size());
		assertEquals(tip(1), text(notifications().get(0)));

		// Earlier started activities are drained so that the next one read is the list the banner
		// opens.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the guide, started on first run
		}
		banner.performClick();
		assertEquals(View.GONE, banner.getVisibility());
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(SubscribeListActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", badge(list(opened)));
	}

	@Test
	public void withTheListInFrontPushesUpdateItsBadgeAndOneNotificationButShowNoBanner() throws Exception {
		SubscribeListActivity list = list(new Intent(app, SubscribeListActivity.class));
		// Two pushes while the list is in front raise its badge to 2 and replace the single
		// notification's text instead of adding a second notification.
		publish();
		publish();
		waitFor(() -> "2".equals(badge(list)));
		assertEquals(View.GONE, main.findViewById(R.id.noti_view).getVisibility());
		assertEquals(1, notifications().size());
		assertEquals(tip(2), text(notifications().get(0)));
	}

	@Test
	public void theHeartbeatIsScheduledAndReconnectsADroppedConnection() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The first scheduled alarm is taken to be the heartbeat that connecting set up: an
		// elapsed-realtime wakeup alarm every fifteen minutes, aimed at PushService.
		ShadowAlarmManager.ScheduledAlarm heartbeat = alarms.getScheduledAlarms().get(0);
		Intent beat = shadowOf(heartbeat.operation).getSavedIntent();
		assertEquals("com.ixbetec.halo.push.HEARTBEAT", beat.getAction());
		assertEquals(PushService.class.getName(), beat.getComponent().getClassName());
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, heartbeat.type);
		assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, heartbeat.interval);

		// Dropping the XMPP connection and then firing the alarm makes the app start PushService
		// again. This test runs that service by hand before a push can arrive.
		XmppClient.getInstance().shutdown();
		alarms.fireAlarm(heartbeat);
		runStartedPushService();
		waitFor(() -> XmppClient.getInstance().isAuthenticated());
		publish();
		waitFor(() -> main.findViewById(R.id.noti_view).getVisibility() == View.VISIBLE);

		// Stopping push stops the heartbeat too.
		XmppPushManager.shared().shutdown();
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
