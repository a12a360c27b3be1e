/*
 * Plain stand-in for the class of the same name in the Baidu Map SDK 1.x (com.baidu.mapapi), which
 * no registry serves. It keeps only the members the app calls; no map is rendered and no location
 * device is read.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;

/** Something drawn over a MapView that may answer taps. */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when the tap at p was handled. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
