/*
 * Plain stand-in for the class of the same name in the Baidu Map SDK 1.x (com.baidu.mapapi), which
 * no registry serves. It keeps only the members the app calls; no map is rendered and no location
 * device is read.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;

/** Knows the user's location (the same setting MKLocationManager hands out) once enabled. */
public class MyLocationOverlay extends Overlay {
	private boolean enabled = false;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		enabled = true;
		return true;
	}

	/** The current location in microdegrees, or null while not enabled. */
	public GeoPoint getMyLocation() {
		if (!enabled) {
			return null;
		}
		Location location = MKLocationManager.currentLocation();
		return new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
	}
}
