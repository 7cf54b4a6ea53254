/*
 * Stand-in for the Baidu map and location SDK, which can't be had: only the members that the app
 * calls. Fixes come from android.location.LocationManager, addresses and places from
 * android.location.Geocoder.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A plain view that keeps the overlays, centre and zoom that the code sets; it draws no map. */
public class MapView extends View {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private GeoPoint center;
	private int zoom = 12;
	private final MapController controller = new MapController();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The flag is ignored here, while the Baidu MapView shows or hides its built-in zoom buttons
	 * with it.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setDrawOverlayWhenZooming(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public class MapController {
		public void setCenter(GeoPoint point) {
			center = point;
			invalidate();
		}

		public int setZoom(int level) {
			zoom = level;
			invalidate();
			return zoom;
		}
	}
}
