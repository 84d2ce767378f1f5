/*
 * Small static helpers: an emptiness test that accepts null, and a process-wide HTTP setting
 * chosen by platform version.
 */
package com.sylazo.android.util;

import android.os.Build;

import java.util.Collection;

public class Utils {

	/**
	 * True for null and for an empty collection.
	 */
	public static final boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * HttpURLConnection before Froyo (SDK 8) could hand out a broken pooled connection, so
	 * keep-alive is switched off there.
	 */
	public static final void disableConnectionReuseIfNecessary() {
		if (ApplicationUtil.getSdkVersion() < Build.VERSION_CODES.FROYO) {
			// Sets a JVM-wide system property, so it affects every later HttpURLConnection in the
			// process and must run before the first connection.
			System.setProperty("http.keepAlive", "false");
		}
	}
}
