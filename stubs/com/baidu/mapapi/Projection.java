/*
 * Plain stand-in for the class of the same name in the Baidu Map SDK 1.x (com.baidu.mapapi), which
 * no registry serves. It keeps only the members the app calls; no map is rendered and no location
 * device is read.
 */
package com.baidu.mapapi;

import android.graphics.Point;

/** Turns map points into pixels of a MapView. */
public interface Projection {
	/** Fills out (or a new Point when out is null) with the pixel of in and returns it. */
	public Point toPixels(GeoPoint in, Point out);
}
