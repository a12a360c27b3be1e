/*
 * Plain stand-in for the class of the same name in the Baidu Map SDK 1.x (com.baidu.mapapi), which
 * no registry serves. It keeps only the members the app calls; no map is rendered and no location
 * device is read.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * Owns the location manager. Location fixes are delivered only between start() and stop();
 * destroy() drops every listener.
 */
public class BMapManager {
	private final MKLocationManager locationManager;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(context);
	}

	/** No key is checked here, so the listener is never called; a null or empty key is refused. */
	public boolean init(String strKey, MKGeneralListener listener) {
		return strKey != null && strKey.length() > 0;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}

	public boolean start() {
		locationManager.setStarted(true);
		return true;
	}

	public boolean stop() {
		locationManager.setStarted(false);
		return true;
	}

	public void destroy() {
		locationManager.removeAll();
	}
}
