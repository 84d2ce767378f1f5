/*
 * Thin static wrappers over android.util.Log, so every library message shares one tag and can be
 * filtered by it in logcat; each level maps to the matching Log call.
 */
package com.ixbetec.halo;

import android.util.Log;

/**
 * The push library's log, under the tag "Halo".
 */
public class Logger {

	public final static String TAG = "Halo";

	public static void verbose(String message) {
		Log.v(TAG, message);
	}

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
