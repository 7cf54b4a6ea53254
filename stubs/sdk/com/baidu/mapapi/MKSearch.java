/*
 * Stand-in for the Baidu map and location SDK, which can't be had: only the members that the app
 * calls. Fixes come from android.location.LocationManager, addresses and places from
 * android.location.Geocoder.
 */
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Reverse geocoding and place search through the platform Geocoder, answered on the main thread. */
public class MKSearch {
	/** The error given when nothing is found or the geocoder fails. */
	public static final int RESULT_NOT_FOUND = 100;

	private BMapManager manager;
	private MKSearchListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint point) {
		new Thread() {
			public void run() {
				MKAddrInfo info = null;
				try {
					List<Address> found = geocoder().getFromLocation(point.getLatitudeE6() / 1e6,
							point.getLongitudeE6() / 1e6, 1);
					if (found != null && found.size() > 0) {
						Address a = found.get(0);
						StringBuilder text = new StringBuilder();
						for (int i = 0; i <= a.getMaxAddressLineIndex(); i++)
							text.append(a.getAddressLine(i));
						info = new MKAddrInfo();
						info.strAddr = text.toString();
					}
				} catch (Exception e) {
					info = null;
				}
				final MKAddrInfo result = info;
				handler.post(new Runnable() {
					public void run() {
						listener.onGetAddrResult(result, result == null ? RESULT_NOT_FOUND : 0);
					}
				});
			}
		}.start();
		return 0;
	}

	public int poiSearchInCity(final String city, final String key) {
		new Thread() {
			public void run() {
				final ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
				try {
					List<Address> found = geocoder().getFromLocationName((city == null ? "" : city) + " " + key, 10);
					for (Address a : found) {
						MKPoiInfo poi = new MKPoiInfo();
						poi.name = a.getFeatureName();
						poi.pt = new GeoPoint((int) (a.getLatitude() * 1e6), (int) (a.getLongitude() * 1e6));
						pois.add(poi);
					}
				} catch (Exception e) {
					pois.clear();
				}
				handler.post(new Runnable() {
					public void run() {
						if (pois.isEmpty())
							listener.onGetPoiResult(null, 0, RESULT_NOT_FOUND);
						else
							listener.onGetPoiResult(new MKPoiResult(pois), 0, 0);
					}
				});
			}
		}.start();
		return 0;
	}

	private Geocoder geocoder() {
		return new Geocoder(manager.context, Locale.getDefault());
	}
}
