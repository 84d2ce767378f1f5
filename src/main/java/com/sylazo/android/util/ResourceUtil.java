/*
 * Every call goes through the Application singleton, so the application object must already exist,
 * and the values come from the application's resources and configuration, not an activity's.
 */
package com.sylazo.android.util;

import android.content.res.Configuration;

import com.sylazo.android.Application;

/**
 * Reads the application's resources without a Context at hand.
 */
public class ResourceUtil {

	public static final String getString(int resId) {
		return Application.getInstance().getString(resId);
	}

	public static final String[] getStringArray(int resId) {
		return Application.getInstance().getResources().getStringArray(resId);
	}

	public static final Configuration getConfiguration() {
		return Application.getInstance().getResources().getConfiguration();
	}
}
