/*
 * Stand-in for the Baidu map and location SDK, which can't be had: only the members that the app
 * calls. Fixes come from android.location.LocationManager, addresses and places from
 * android.location.Geocoder.
 */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {
	private final ArrayList<MKPoiInfo> pois;
	private final ArrayList<MKCityListInfo> cities = new ArrayList<MKCityListInfo>();

	MKPoiResult(ArrayList<MKPoiInfo> pois) {
		this.pois = pois;
	}

	public int getCurrentNumPois() {
		return pois.size();
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}

	/** Geocoder has no other cities to offer, so this list stays empty. */
	public int getCityListNum() {
		return cities.size();
	}

	public MKCityListInfo getCityListInfo(int index) {
		return cities.get(index);
	}
}
