/*
 * Stand-in for the Baidu map and location SDK, which can't be had: only the members that the app
 * calls. Fixes come from android.location.LocationManager, addresses and places from
 * android.location.Geocoder.
 */
package com.baidu.mapapi;

/** A point in microdegrees. */
public class GeoPoint {
	private final int latE6;
	private final int lonE6;

	public GeoPoint(int latE6, int lonE6) {
		this.latE6 = latE6;
		this.lonE6 = lonE6;
	}

	public int getLatitudeE6() {
		return latE6;
	}

	public int getLongitudeE6() {
		return lonE6;
	}
}
