/*
 * Two getters that hand out the application's LocationManager and AudioManager.
 */
package com.sylazo.core;

import com.sylazo.location.LocationManager;
import com.sylazo.media.AudioManager;

/**
 * Supplies the shared components of an application.
 */
public interface ComponentManager {

	public LocationManager getLocationManager();

	public AudioManager getAudioManager();
}
