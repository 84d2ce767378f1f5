/*
 * Owns the push side's lazily built preferences and turns an incoming push into an app-local
 * broadcast. Both reach Android through Halo's application context, so Halo.takeOff must come
 * first.
 */
package com.ixbetec.halo.push;

import android.content.Context;
import android.content.Intent;

import com.ixbetec.halo.Halo;
import com.ixbetec.halo.Logger;

import java.util.Map;

/**
 * Process-wide singleton through shared(). Hands each push to the app as the broadcast
 * PUSH_RECEIVED, limited to the app's own package.
 */
public class PushManager {

	public final static String ACTION_PUSH_RECEIVED = "com.ixbetec.halo.push.PUSH_RECEIVED";
	public final static String EXTRA_ALERT = "com.ixbetec.halo.push.ALERT";
	public final static String EXTRA_PUSH_ID = "com.ixbetec.halo.push.PUSH_ID";

	private final static PushManager instance = new PushManager();

	private PushPreferences preferences;

	public static PushManager shared() {
		return instance;
	}

	/**
	 * Synchronized so that two threads asking at once share one PushPreferences instead of each
	 * building its own.
	 */
	public synchronized PushPreferences getPreferences() {
		if (preferences == null) {
			preferences = new PushPreferences(Halo.shared().getApplicationContext());
		}
		return preferences;
	}

	/**
	 * Broadcasts the alert text, the push id and every extra as a String extra under its own name.
	 */
	public static void deliverPush(String message, String pushId, Map<String, String> extras) {
		Context context = Halo.shared().getApplicationContext();
		Intent intent = new Intent(ACTION_PUSH_RECEIVED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_ALERT, message);
		intent.putExtra(EXTRA_PUSH_ID, pushId);
		// Extras are added after the alert and the id, so an extra whose key equals EXTRA_ALERT or
		// EXTRA_PUSH_ID replaces that value. extras must not be null, though an empty map is fine.
		for (Map.Entry<String, String> entry : extras.entrySet()) {
			intent.putExtra(entry.getKey(), entry.getValue());
		}
		Logger.info("Push received: id=" + pushId + ", alert=" + message);
		context.sendBroadcast(intent);
	}
}
