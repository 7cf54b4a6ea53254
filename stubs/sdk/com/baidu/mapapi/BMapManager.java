/*
 * Stand-in for the Baidu map and location SDK, which can't be had: only the members that the app
 * calls. Fixes come from android.location.LocationManager, addresses and places from
 * android.location.Geocoder.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	/** The error that the service reports for a key that it refuses. */
	public static final int PERMISSION_CHECK_ERROR = 300;

	final Context context;
	private MKLocationManager locationManager;
	boolean started = false;

	public BMapManager(Context context) {
		this.context = context;
	}

	/** No key is accepted here: the listener hears the permission failure, as with a refused key. */
	public boolean init(String key, MKGeneralListener listener) {
		if (listener != null)
			listener.onGetPermissionState(PERMISSION_CHECK_ERROR);
		return false;
	}

	public boolean start() {
		started = true;
		getLocationManager().resume();
		return true;
	}

	public boolean stop() {
		started = false;
		getLocationManager().pause();
		return true;
	}

	public void destroy() {
		stop();
	}

	public MKLocationManager getLocationManager() {
		if (locationManager == null)
			locationManager = new MKLocationManager(this);
		return locationManager;
	}
}
