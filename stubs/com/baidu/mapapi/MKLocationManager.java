/*
 * Plain stand-in for the class of the same name in the Baidu Map SDK 1.x (com.baidu.mapapi), which
 * no registry serves. It keeps only the members the app calls; no map is rendered and no location
 * device is read (only whether location is switched on).
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands registered listeners the current location while its BMapManager is started and the
 * device's location is on (its GPS or network provider enabled, as the SDK could locate by either).
 * The location comes from the system properties "drarolia.location.lat" and
 * "drarolia.location.lng" (degrees), by default a point in Shanghai; each request delivers it
 * once, on the main looper.
 */
public class MKLocationManager {
	static final double DEFAULT_LAT = 31.2304;
	static final double DEFAULT_LNG = 121.4737;

	private final Context context;
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean started = false;

	MKLocationManager(Context context) {
		this.context = context;
	}

	public void requestLocationUpdates(final LocationListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
		mainHandler.post(new Runnable() {
			public void run() {
				boolean registered;
				synchronized (listeners) {
					registered = started && listeners.contains(listener);
				}
				if (registered && locationOn()) {
					listener.onLocationChanged(currentLocation());
				}
			}
		});
	}

	public void removeUpdates(LocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** The location setting is used as given, whatever coordinate type is asked for. */
	public boolean setLocationCoordinateType(int type) {
		return true;
	}

	void setStarted(boolean started) {
		synchronized (listeners) {
			this.started = started;
		}
	}

	void removeAll() {
		synchronized (listeners) {
			listeners.clear();
			started = false;
		}
	}

	private boolean locationOn() {
		if (context == null) {
			return true;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager == null || manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** The location from the system properties, or the default point. */
	static Location currentLocation() {
		Location location = new Location("drarolia");
		location.setLatitude(degrees("drarolia.location.lat", DEFAULT_LAT));
		location.setLongitude(degrees("drarolia.location.lng", DEFAULT_LNG));
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static double degrees(String property, double fallback) {
		String value = System.getProperty(property);
		if (value == null || value.trim().length() == 0) {
			return fallback;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
