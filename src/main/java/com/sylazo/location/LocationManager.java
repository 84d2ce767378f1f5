/*
 * getCurrentLocation may throw any checked exception, so callers must catch or declare Exception.
 */
package com.sylazo.location;

/**
 * Source of the device location. Updates run between requestLocationUpdate and
 * removeLocationUpdate.
 */
public interface LocationManager {

	public Location getCurrentLocation() throws Exception;

	public void requestLocationUpdate();

	public void removeLocationUpdate();
}
