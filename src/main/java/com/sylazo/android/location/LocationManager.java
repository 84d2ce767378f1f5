/*
 * Abstract base that stores the last location passed to updateLocation and returns it from
 * getCurrentLocation, which gives null before the first update.
 */
package com.sylazo.android.location;

import com.sylazo.android.error.FoxflyException;
import com.sylazo.location.Location;

public abstract class LocationManager implements com.sylazo.location.LocationManager {

	private Location location;

	private String city;//store the city name that the location reside.

	public void updateLocation(Location location) {
		this.location = location;
	}

	@Override
	public Location getCurrentLocation() throws FoxflyException {
		return location;
	}

	public String getCurrentCity() throws FoxflyException {
		return city;
	}

}
