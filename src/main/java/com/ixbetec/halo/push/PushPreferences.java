/*
 * Wraps one private SharedPreferences file for the XMPP account. Reads are plain string lookups,
 * and writes encode and commit at once, so a value set here is stored before the setter returns.
 */
package com.ixbetec.halo.push;

import android.content.Context;
import android.content.SharedPreferences;

import org.jivesoftware.smack.util.Base64;

/**
 * The device's XMPP account in the SharedPreferences file "com.ixbetec.halo.push". The setters
 * take the plain user name and password and store them Base64-encoded; the getters return the
 * stored Base64 text, which XmppPushManager decodes. Unset, they return "", which decodes to "".
 * The resource is stored as given.
 */
public class PushPreferences {

	private final static String XMPP_USERNAME = "XMPP_USERNAME";
	private final static String XMPP_PASSWORD = "XMPP_PASSWORD";
	private final static String XMPP_RESOURCE = "XMPP_RESOURCE";

	private SharedPreferences preferences;

	public PushPreferences(Context context) {
		preferences = context.getSharedPreferences("com.ixbetec.halo.push", Context.MODE_PRIVATE);
	}

	public String getXmppUsername() {
		return preferences.getString(XMPP_USERNAME, "");
	}

	public void setXmppUsername(String username) {
		// getBytes uses the platform's default charset, and a null username throws before anything
		// is written.
		preferences.edit().putString(XMPP_USERNAME, Base64.encodeBytes(username.getBytes())).commit();
	}

	public String getXmppPassword() {
		return preferences.getString(XMPP_PASSWORD, "");
	}

	public void setXmppPassword(String password) {
		preferences.edit().putString(XMPP_PASSWORD, Base64.encodeBytes(password.getBytes())).commit();
	}

	public String getXmppResource() {
		// Nothing in this class writes the resource, so this returns "" unless the same file is
		// written elsewhere.
		return preferences.getString(XMPP_RESOURCE, "");
	}
}
