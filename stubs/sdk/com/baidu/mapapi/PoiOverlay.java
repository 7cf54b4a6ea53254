/*
 * Stand-in for the Baidu map and location SDK, which can't be had: only the members that the app
 * calls. Fixes come from android.location.LocationManager, addresses and places from
 * android.location.Geocoder.
 */
package com.baidu.mapapi;

import android.app.Activity;

import java.util.ArrayList;

/** Keeps the places that it is given; the map view itself draws no tiles. */
public class PoiOverlay extends Overlay {
	private ArrayList<MKPoiInfo> data = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
	}

	public void setData(ArrayList<MKPoiInfo> data) {
		this.data = data;
	}

	public int size() {
		return data.size();
	}
}
