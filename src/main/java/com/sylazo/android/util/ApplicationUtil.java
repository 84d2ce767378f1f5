/*
 * Static helpers built on the single Application instance: device and build facts, package version
 * data, system services, the first-run flag in the default shared preferences, and a reset of
 * stored job choices. Most methods fetch the instance on each call through getApplication, so the
 * Application must already exist. Package lookups swallow NameNotFoundException and fall back to
 * false, 0 or null.
 */
package com.sylazo.android.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.view.WindowManager;

import com.sylazo.android.Application;

public class ApplicationUtil {
	/**
	 * Filled in as model, SDK string, version code and screen size. For example, model "X", SDK
	 * "19", code 5 and a 720x1280 screen give "Android/X/19/5/720x1280".
	 */
	private static final String USER_AGENT_FORMAT = "Android/%s/%s/%d/%s";

	public static final Application getApplication() {
		return Application.getInstance();
	}

	/**
	 * Looks up the app's own ApplicationInfo and tests the FLAG_DEBUGGABLE bit in its flags. If
	 * the package lookup fails, the result stays false.
	 */
	public static final boolean isDebuggable() {
		boolean result = false;
		Application app = getApplication();
		try {
			ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0);
			if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
				result = true;
			}
		} catch (NameNotFoundException e) {
		}
		return result;
	}

	/**
	 * A missing key defaults to true, and that same call writes false with a synchronous commit.
	 * So the method returns true once, and false afterwards until setFirstRun is called.
	 */
	public static final boolean isFirstRun() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplication());
		boolean firstRun = sp.getBoolean("first_runnin", true);
		if (firstRun) {
			sp.edit().putBoolean("first_runnin", false).commit();
		}
		return firstRun;
	}

	/**
	 * Removing the key, rather than writing true, lets the next isFirstRun fall back to its
	 * default of true.
	 */
	public static final void setFirstRun() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplication());
		sp.edit().remove("first_runnin").commit();
	}

	public static final int getSdkVersion() {
		// Build.VERSION.SDK is a string, so it is parsed here to give a numeric API level.
		return Integer.parseInt(Build.VERSION.SDK);
	}

	public static final String getProtocol() {
		return "https";
	}

	/**
	 * Version code from the installed package info, or 0 if the lookup fails.
	 */
	public static final int getVersion() {
		int code = 0;
		try {
			code = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
		}
		return code;
	}

	public static final String getVersionName() {
		String versionName = null;
		try {
			versionName = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * Returns an empty string when the window service or its default display is missing. Otherwise
	 * it returns width by height in pixels, for example "720x1280".
	 */
	public static final String getScreenResolution() {
		WindowManager wm = (WindowManager) Application.getInstance().getSystemService(Context.WINDOW_SERVICE);
		return (wm != null && wm.getDefaultDisplay() != null) ? String.format("%dx%d", wm.getDefaultDisplay().getWidth(),
				wm.getDefaultDisplay().getHeight()) : "";
	}

	public static final String getUserAgent() {
		return String.format(USER_AGENT_FORMAT, android.os.Build.MODEL, Build.VERSION.SDK, getVersion(), getScreenResolution());
	}

	public static final NotificationManager getNotificationService() {
		return (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static final String getCurrentLocale() {
		// Turns a locale string such as "en_US" into the hyphenated form "en-US".
		return ResourceUtil.getConfiguration().locale.toString().replace('_', '-');
	}

	public static final ClipboardManager getClipBoard(Context context) {
		return (ClipboardManager) context.getSystemService(Application.CLIPBOARD_SERVICE);
	}

	/**
	 * Cancels all of this app's notifications, then removes the stored city, job email, work type,
	 * web type and first-find-job flag. Other preferences, such as the token, industry and work
	 * type parameter, are kept.
	 */
	public static final void clear() {
		getNotificationService().cancelAll();
		PreferencesUtil.clearCity();
		PreferencesUtil.clearJobEmail();
	    PreferencesUtil.clearWorkType();
	    PreferencesUtil.clearWebType();
	    PreferencesUtil.clearFirstFindJob();
	}

	public static final String getImei(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
}
