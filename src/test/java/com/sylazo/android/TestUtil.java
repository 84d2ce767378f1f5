/*
 * Gives Robolectric tests a fresh-process start and a way to wait. freshProcess clears the static
 * state that earlier tests left behind, idle runs everything queued on the main looper, and
 * waitFor repeats idle until a condition holds.
 */
package com.sylazo.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sylazo.android.util.DataUtil;
import com.sylazo.android.util.PreferencesUtil;

import java.lang.reflect.Field;

import java.util.concurrent.Callable;

/**
 * Runs the main looper while background tasks (AsyncTask, push threads) finish.
 */
public class TestUtil {

	/** A new process: no cached preferences or in-memory data from an earlier test. */
	public static void freshProcess() throws Exception {
		// getDeclaredField throws NoSuchFieldException if PreferencesUtil's private static field
		// is ever renamed, so this name has to follow that class.
		Field prefs = PreferencesUtil.class.getDeclaredField("preferences");
		prefs.setAccessible(true);
		prefs.set(null, null);
		DataUtil.clear();
		DataUtil.clearIndustryInfos();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}
}
