/*
 * Tracks the device position through the system network provider only, caching the latest fix sent
 * to its listener. requestLocationUpdate starts updates and removeLocationUpdate stops them. The
 * listener calls these itself when the network provider is enabled or disabled. getCurrentLocation
 * returns the cached fix and throws LocationException until one has arrived.
 */
package com.sylazo.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.sylazo.android.error.LocationException;
import com.sylazo.android.util.ContextProvider;

public class NetworkLocationManager extends LocationManager implements ContextProvider {

	private Context context;

	private android.location.LocationManager locationManager;

	/**
	 * Last fix from onLocationChanged; null until the first one arrives, and kept after updates
	 * stop.
	 */
	private Location location;

	public NetworkLocationManager(Context context) {
		this.context = context;
		this.locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public com.sylazo.location.Location getCurrentLocation() throws LocationException {
		if (!isLocationInThreshold(location)) {
			throw new LocationException();
		}
		// Wraps the cached platform fix in the app's own Location type.
		return new com.sylazo.location.Location(location, true);
	}

	private boolean isLocationInThreshold(Location location) {
		boolean valueable = false;
		if (location != null) {
			//to do check the condition whether the distance is below some threshold, 
			//age of the location is below some threshold and so on.
			valueable = true;
		}
		return valueable;
	}

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
			// Other providers, such as GPS, are ignored; only the network provider's state starts
			// or stops updates.
			if (provider.equals(android.location.LocationManager.NETWORK_PROVIDER)) {
				requestLocationUpdate();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (provider.equals(android.location.LocationManager.NETWORK_PROVIDER)) {
				removeLocationUpdate();
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			NetworkLocationManager.this.location = location;
		}

	};

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void removeLocationUpdate() {
		locationManager.removeUpdates(locationListener);
	}

	@Override
	public void requestLocationUpdate() {
		try {
			// Zero minimum time and zero minimum distance ask for every update the provider
			// produces.
			locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 0, 0.0f, locationListener);
		} catch (IllegalArgumentException e) {
			// the network provider doesn't exist, just ignore.
		}
	}

}
