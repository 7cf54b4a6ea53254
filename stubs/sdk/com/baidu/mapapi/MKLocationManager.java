/*
 * Stand-in for the Baidu map and location SDK, which can't be had: only the members that the app
 * calls. Fixes come from android.location.LocationManager, addresses and places from
 * android.location.Geocoder.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;

/** Hands each listener on to the platform location service while the manager is started. */
public class MKLocationManager {
	private final BMapManager manager;
	private final HashMap<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(BMapManager manager) {
		this.manager = manager;
	}

	public boolean enableProvider(int provider) {
		return true;
	}

	public void requestLocationUpdates(final LocationListener listener) {
		if (listener == null || listeners.containsKey(listener))
			return;
		android.location.LocationListener platform = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		listeners.put(listener, platform);
		if (manager.started)
			register(platform);
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener platform = listeners.remove(listener);
		if (platform != null)
			service().removeUpdates(platform);
	}

	void resume() {
		for (android.location.LocationListener platform : listeners.values())
			register(platform);
	}

	void pause() {
		for (android.location.LocationListener platform : listeners.values())
			service().removeUpdates(platform);
	}

	private LocationManager service() {
		return (LocationManager) manager.context.getSystemService(Context.LOCATION_SERVICE);
	}

	private void register(android.location.LocationListener platform) {
		LocationManager service = service();
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			try {
				service.requestLocationUpdates(provider, 0, 0, platform, Looper.getMainLooper());
				Location last = service.getLastKnownLocation(provider);
				if (last != null)
					platform.onLocationChanged(last);
			} catch (RuntimeException e) {
				// No such provider, or no permission: no fixes from it.
			}
		}
	}
}
