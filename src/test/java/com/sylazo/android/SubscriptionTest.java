/*
 * Robolectric tests of subscribing through the job list's dialog, by logging in or registering,
 * and of what happens to subscriptions after that. They cover how subscriptions are synced into
 * SubscribeProvider and UnreadSubscribeProvider when MainActivity resumes, and the rows, badges,
 * cancelling and opening on SubscribeListActivity. Each test starts from a fresh process with the
 * servers running, and makes accounts with ServiceTest.email() through ServiceTest.service().
 * ids() reduces either stored type to subscription ids, so local stores, server answers and
 * adapter contents can be compared as plain lists in the same order.
 */
package com.sylazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sylazo.android.ServiceTest.email;
import static com.sylazo.android.ServiceTest.service;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylazo.android.sqlite.SubscribeProvider;
import com.sylazo.android.sqlite.UnreadSubscribeProvider;
import com.sylazo.android.type.JobInfo;
import com.sylazo.android.type.JobResult;
import com.sylazo.android.type.SubscribeInfo;
import com.sylazo.android.type.UnreadSubscribeInfo;
import com.sylazo.android.util.DataUtil;
import com.sylazo.android.util.PreferencesUtil;
import com.sylazo.stub.StubServers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in or register and subscribe from the job list; the subscriptions: sync, list, badges, cancel, open. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

	@Before
	public void freshProcess() throws Exception {
		TestUtil.freshProcess();
		StubServers.start();
	}

	/** The list keeps itself in a static while resumed; the next process starts without it. */
	@After
	public void leaveTheList() {
		SubscribeListActivity.instance = null;
	}

	private static SubscribeProvider store() {
		return Application.getSubscribeProvider();
	}

	private static UnreadSubscribeProvider unread() {
		return Application.getUnreadSubscribeProvider();
	}

	/** A new account on the server whose token the app holds, as after a login. */
	private static void loggedIn() throws Exception {
		// Only the token is stored, and no other account data is. Each call creates a new account
		// with a unique email.
		PreferencesUtil.setToken(service().userRegister(email(), "secret").getAuthToken());
	}

	/**
	 * Mixed lists are allowed: SubscribeInfo contributes getId and UnreadSubscribeInfo contributes
	 * getSubId, so both map onto server subscription ids. Any other element type fails with
	 * ClassCastException.
	 */
	static List<Integer> ids(List<?> infos) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Object info : infos) {
			ids.add(info instanceof SubscribeInfo ? ((SubscribeInfo) info).getId() : ((UnreadSubscribeInfo) info).getSubId());
		}
		return ids;
	}

	private static void waitForToast(int id) throws Exception {
		// The resource text is resolved once, and the wait ends only when the latest toast shows
		// exactly that text. An earlier toast with other text does not count.
		final String text = RuntimeEnvironment.getApplication().getString(id);
		TestUtil.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The job list of a search for the keyword, its subscribe action pressed and the dialog filled in. */
	private static AlertDialog subscribeAsking(String keyword, String account, String password) {
		// An empty JobResult leaves the list without jobs. Only the keyword matters to the
		// subscribe action.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobListActivity.class)
				.putExtra("JOB_RESULT", new JobResult()).putExtra("KEYWORD_STRING", keyword);
		JobListActivity list = Robolectric.buildActivity(JobListActivity.class, intent).setup().get();
		// The list's first header view is the subscribe action. Clicking it opens the dialog that
		// is read back straight after. The positive button logs in and the neutral button
		// registers.
		shadowOf(list.getListView()).getHeaderViews().get(0).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.account)).setText(account);
		((EditText) dialog.findViewById(R.id.password)).setText(password);
		return dialog;
	}

	@Test
	public void loginFromTheSubscribeActionThenSubscribes() throws Exception {
		String email = email();
		// The account exists before the dialog is used, so the login succeeds and must store this
		// very token.
		String token = service().userRegister(email, "secret").getAuthToken();
		PreferencesUtil.setCity("北京");
		subscribeAsking("Java", email, "secret").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(R.string.subscribe_ok);
		assertEquals(token, PreferencesUtil.getToken());
		List<SubscribeInfo> stored = store().fetchAllSubscribeInfos();
		assertEquals(1, stored.size());
		assertEquals("Java", stored.get(0).getQuery());
		assertEquals("北京", stored.get(0).getLocation());
		// The local store and the server must hold the same subscription ids.
		assertEquals(ids(stored), ids(service().checkSubscribeInfo(null).getAll()));
	}

	@Test
	public void wrongPasswordShowsTheServersErrorAndStoresNoToken() throws Exception {
		String email = email();
		service().userRegister(email, "secret");
		subscribeAsking("Java", email, "wrong").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server's own error text is shown as the toast. The token stays the empty string and
		// nothing is stored.
		TestUtil.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", PreferencesUtil.getToken());
		assertEquals(0, store().getCount());
	}

	@Test
	public void registerFromTheSubscribeActionThenSubscribes() throws Exception {
		subscribeAsking("会计", email(), "secret").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitForToast(R.string.subscribe_ok);
		assertFalse(PreferencesUtil.getToken().isEmpty());
		// Registration stores both a token and a positive foxId.
		assertTrue(PreferencesUtil.getFoxId() > 0);
		assertEquals("会计", store().fetchAllSubscribeInfos().get(0).getQuery());
	}

	@Test
	public void resumeSyncsTheServersSubscriptionsIntoBothStores() throws Exception {
		loggedIn();
		SubscribeInfo java = service().subscribe("Java", "北京", "", "");
		SubscribeInfo accounting = service().subscribe("会计", "", "", "");
		// Left from an earlier account: the first sync replaces it.
		SubscribeInfo old = new SubscribeInfo();
		// Neither entry belongs to the new account, and the unread entry has sub id 0. The first
		// sync, with an empty lastChecked, must leave neither in the stores.
		store().addSubscribes(Collections.singletonList(old));
		unread().addUnreadSubscribeInfo(new UnreadSubscribeInfo(0, "旧", 1));

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// A non-empty lastChecked shows that the first sync has finished.
		TestUtil.waitFor(() -> !PreferencesUtil.getLastChecked().isEmpty());
		assertEquals(Arrays.asList(java.getId(), accounting.getId()), ids(store().fetchAllSubscribeInfos()));
		assertTrue(unread().fetchAllUnreadSubscribeInfos().isEmpty());

		// Both subscriptions get badges. Then the server changes behind the app's back: one
		// subscription is added and java is cancelled.
		unread().addUnreadSubscribeInfo(new UnreadSubscribeInfo(java.getId(), "Java", 2));
		unread().addUnreadSubscribeInfo(new UnreadSubscribeInfo(accounting.getId(), "会计", 1));
		SubscribeInfo manager = service().subscribe("产品经理", "", "", "");
		service().unSubscribe(java.getId());
		final String first = PreferencesUtil.getLastChecked();
		// Pausing and resuming triggers a sync from the stored lastChecked. java leaves both
		// stores, its unread entry included, and the new subscription joins.
		main.pause().resume();
		TestUtil.waitFor(() -> !first.equals(PreferencesUtil.getLastChecked()));
		assertEquals(Arrays.asList(accounting.getId(), manager.getId()), ids(store().fetchAllSubscribeInfos()));
		assertEquals(Arrays.asList(accounting.getId()), ids(unread().fetchAllUnreadSubscribeInfos()));
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ListView openList() throws Exception {
		// The rows name the industry from the list the search screen loads.
		DataUtil.setIndustryInfos(service().getIndustryInfos());
		final ListView list = Robolectric.buildActivity(SubscribeListActivity.class).setup().get().getListView();
		// The adapter is set only after the list has loaded, so the test waits for it.
		TestUtil.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void listComesFromTheServerShowsBadgesCancelsAndOpensASubscription() throws Exception {
		// The search screen (opened before logging in, so it syncs nothing) shows a push's banner
		// for the subscription that is cancelled below.
		DataUtil.setUnreadSubscribeInfo(new UnreadSubscribeInfo(0, "Java", 2));
		// The banner shows because DataUtil holds an unread entry.
		final View banner = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.noti_view);
		assertEquals(View.VISIBLE, banner.getVisibility());
		loggedIn();
		SubscribeInfo java = service().subscribe("Java", "北京", "jobsite", "fulltime");
		// Giving the banner's entry java's id ties it to the subscription cancelled later.
		DataUtil.getUnreadSubscribeInfo().setSubId(java.getId());
		SubscribeInfo accounting = service().subscribe("会计", "", "", "");
		unread().addUnreadSubscribeInfo(new UnreadSubscribeInfo(accounting.getId(), "会计", 3));

		ListView list = openList();
		// The adapter counts one row more than the two stored subscriptions. Subscriptions begin
		// at position 1.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(2, store().getCount());
		View javaRow = row(list, 1), accountingRow = row(list, 2);
		assertEquals("Java", text(javaRow, R.id.query));
		// The description joins location, job type, site type and industry with " / ". The
		// industry name comes from the list that openList loads into DataUtil.
		assertEquals("北京 / 全职 / 招聘网站 / 全部行业", text(javaRow, R.id.description));
		// No unread entry exists for java, so its badge is hidden. Accounting's badge shows its
		// count of 3.
		assertEquals(View.GONE, javaRow.findViewById(R.id.mark_text).getVisibility());
		assertEquals(View.VISIBLE, accountingRow.findViewById(R.id.mark_text).getVisibility());
		assertEquals("3", text(accountingRow, R.id.mark_text));

		SubscribeListActivity activity = (SubscribeListActivity) list.getContext();
		// The title's right button puts the rows into edit mode, where the cancel control becomes
		// visible.
		activity.findViewById(R.id.title_right_button).performClick();
		View cancel = row(list, 1).findViewById(R.id.cancel);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		cancel.performClick();
		waitForToast(R.string.cancel_ok);
		// Cancelling java also hides the search screen's banner, whose entry carries java's id.
		TestUtil.waitFor(() -> banner.getVisibility() == View.GONE);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(Arrays.asList(accounting.getId()), ids(store().fetchAllSubscribeInfos()));
		assertEquals(Arrays.asList(accounting.getId()), ids(service().checkSubscribeInfo(null).getAll()));

		// Clicking the remaining row starts JobListActivity with the SubscribeInfo as an extra.
		// Building that activity clears the unread entries and loads jobs for the subscription's
		// query.
		list.performItemClick(row(list, 1), 1, 1);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(accounting.getId(), ((SubscribeInfo) open.getSerializableExtra("SUBSCRIBEINFO")).getId());
		final JobListActivity jobs = Robolectric.buildActivity(JobListActivity.class, open).setup().get();
		assertTrue(unread().fetchAllUnreadSubscribeInfos().isEmpty());
		TestUtil.waitFor(() -> jobs.getListAdapter().getCount() > 0);
		assertEquals("会计", ((JobInfo) jobs.getListAdapter().getItem(0)).getJobtitle());
	}

	@Test
	public void listUsesTheStoreWhenItHasSubscriptions() throws Exception {
		loggedIn();
		// The server holds only the Java subscription. The list must nevertheless show the one
		// local row, because the store is not empty.
		service().subscribe("Java", "", "", "");
		SubscribeInfo local = new SubscribeInfo();
		local.setId(1);
		local.setQuery("本地");
		store().addSubscribes(Collections.singletonList(local));
		ListView list = openList();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("本地", text(row(list, 1), R.id.query));
	}
}
