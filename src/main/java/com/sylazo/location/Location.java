/*
 * The constructor copies latitude and longitude out of the platform fix, so later changes to that
 * fix do not reach this object; the fix must not be null.
 */
package com.sylazo.location;

/**
 * A position taken from an android.location.Location. valuable tells whether the fix passed the
 * manager's checks.
 */
public class Location {

	private double latitude;
	private double longitude;
	private boolean valuable;

	public Location(android.location.Location location, boolean valuable) {
		this.latitude = location.getLatitude();
		this.longitude = location.getLongitude();
		this.valuable = valuable;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean isValuable() {
		return valuable;
	}
}
