/*
 * Application subclass that acts as a service locator. onCreate builds the ComponentManager and
 * starts the push library, and the static getters forward to that manager.
 */
package com.sylazo.android;

import com.ixbetec.halo.Halo;
import com.sylazo.android.core.ComponentManager;
import com.sylazo.android.media.AudioManager;
import com.sylazo.android.service.FoxflyServiceProvider;
import com.sylazo.android.sqlite.SubscribeProvider;
import com.sylazo.android.sqlite.UnreadSubscribeProvider;
import com.sylazo.location.LocationManager;

/**
 * The application object. It keeps itself as the process-wide instance and hands out the shared
 * components of its ComponentManager; both are set in onCreate.
 */
public class Application extends android.app.Application {

	private static Application instance;

	private ComponentManager componentManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance is stored before the ComponentManager and Halo are built. The static
		// getters all go through instance.componentManager, so calling any of them before onCreate
		// has run throws NullPointerException.
		instance = this;
		componentManager = new ComponentManager(this);
		// Halo takes off last, after the app's components are already in place.
		Halo.takeOff(this);
	}

	public static Application getInstance() {
		return instance;
	}

	public static FoxflyServiceProvider getServiceProvider() {
		return instance.componentManager.getServiceProvider();
	}

	public static LocationManager getLocationManager() {
		return instance.componentManager.getLocationManager();
	}

	public static AudioManager getAudioManager() {
		return instance.componentManager.getAudioManager();
	}

	public static SubscribeProvider getSubscribeProvider() {
		return instance.componentManager.getSubscribeProvider();
	}

	public static UnreadSubscribeProvider getUnreadSubscribeProvider() {
		return instance.componentManager.getUnreadSubscribeProvider();
	}
}
