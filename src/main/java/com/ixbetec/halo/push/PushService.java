/*
 * Android service that keeps the push connection alive: it reruns the XMPP manager's setup on each
 * start command and tears it down when the service is destroyed.
 */
package com.ixbetec.halo.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixbetec.halo.Logger;

/**
 * Keeps XmppPushManager connected. Every start, the first one and each heartbeat
 * (com.ixbetec.halo.push.HEARTBEAT), runs XmppPushManager.init on a thread of its own, as init
 * does network I/O; init returns early while the same user is still logged in.
 */
public class PushService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("PushService started: " + (intent == null ? null : intent.getAction()));
		new Thread(new Runnable() {
			@Override
			public void run() {
				XmppPushManager.shared().init(PushService.this);
			}
		}, "PushService").start();
		// START_STICKY asks the system to restart the service after killing it. Such a restart may
		// deliver a null intent, which the log line above allows for.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		XmppPushManager.shared().shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
