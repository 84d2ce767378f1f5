/*
 * Turns a push broadcast into an UnreadSubscribeInfo, saves it through the unread provider and
 * DataUtil, posts a notification and rebroadcasts the info inside the app. The string extras are
 * parsed with Integer.parseInt, so a missing or non-numeric subId or unreadNum throws
 * NumberFormatException before anything is stored.
 */
package com.sylazo.android;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylazo.android.type.UnreadSubscribeInfo;
import com.sylazo.android.util.ApplicationUtil;
import com.sylazo.android.util.DataUtil;

/**
 * Receives the push library's PUSH_RECEIVED broadcast for a subscription with new jobs (extras
 * subId, title and unreadNum, as strings). Stores the unread info, shows a notification that
 * opens the subscription list, and tells the open screens through "INTENT_RECEIVE_NOTI".
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		UnreadSubscribeInfo info = new UnreadSubscribeInfo(
				Integer.parseInt(intent.getStringExtra("subId")),
				intent.getStringExtra("title"),
				Integer.parseInt(intent.getStringExtra("unreadNum")));
		Application.getUnreadSubscribeProvider().addUnreadSubscribeInfo(info);
		DataUtil.setUnreadSubscribeInfo(info);

		String text = String.format(context.getString(R.string.subscribe_noti_tip),
				info.getTitle(), info.getUnreadNum());
		Intent listIntent = new Intent(context, SubscribeListActivity.class);
		// Needed because the activity is started from a receiver context, not from an activity.
		listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using subId as the request code gives each subscription its own PendingIntent, which
		// FLAG_UPDATE_CURRENT reuses when the same subscription is pushed again.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, info.getSubId(),
				listIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(text)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		// One notification per subscription; a newer count replaces the older one.
		ApplicationUtil.getNotificationService().notify(info.getSubId(), notification);

		Intent noti = new Intent("INTENT_RECEIVE_NOTI");
		// Limits delivery to receivers in this app's package.
		noti.setPackage(context.getPackageName());
		noti.putExtra("UNREAD_SUBSCRIBEINFO", info);
		context.sendBroadcast(noti);
	}
}
