/*
 * Holds the push library's state in one eagerly created instance: takeOff fills in the application
 * context and the options, and every other part of the library reads them back through shared().
 */
package com.ixbetec.halo;

import android.app.Application;
import android.content.Context;

/**
 * The push library's process-wide entry point. The app's Application.onCreate calls takeOff once;
 * after that shared() holds the application context and the options read from halo.properties.
 */
public class Halo {

	private final static Halo instance = new Halo();

	private Context applicationContext;
	private HaloConfigOptions haloConfigOptions;

	public static Halo shared() {
		return instance;
	}

	public static void takeOff(Application app) {
		instance.applicationContext = app.getApplicationContext();
		// Calling takeOff again replaces both the context and the options with freshly loaded
		// ones.
		instance.haloConfigOptions = HaloConfigOptions.loadDefaultOptions(app);
		Logger.info("Halo took off: " + instance.haloConfigOptions.getServerHost() + ":"
				+ instance.haloConfigOptions.getServerPort());
	}

	public HaloConfigOptions getHaloConfigOptions() {
		return haloConfigOptions;
	}

	/**
	 * Null until takeOff has run.
	 */
	public Context getApplicationContext() {
		return applicationContext;
	}
}
