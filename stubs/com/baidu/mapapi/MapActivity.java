/*
 * Plain stand-in for the class of the same name in the Baidu Map SDK 1.x (com.baidu.mapapi), which
 * no registry serves. It keeps only the members the app calls; no map is rendered and no location
 * device is read.
 */
package com.baidu.mapapi;

import android.app.Activity;

/** An Activity that shows a MapView; initMapActivity must be given the app's BMapManager. */
public abstract class MapActivity extends Activity {
	private BMapManager mapManager;

	protected boolean initMapActivity(BMapManager mapManager) {
		this.mapManager = mapManager;
		return mapManager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
