/*
 * Plain stand-in for the class of the same name in the Baidu Map SDK 1.x (com.baidu.mapapi), which
 * no registry serves. It keeps only the members the app calls; no map is rendered and no location
 * device is read.
 */
package com.baidu.mapapi;

import android.location.Location;

/** Receives location fixes from MKLocationManager. */
public interface LocationListener {
	public void onLocationChanged(Location location);
}
