/*
 * Plain stand-in for the class of the same name in the Baidu Map SDK 1.x (com.baidu.mapapi), which
 * no registry serves. It keeps only the members the app calls; no map is rendered and no location
 * device is read.
 */
package com.baidu.mapapi;

/** A point in microdegrees (degrees x 1E6). */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
