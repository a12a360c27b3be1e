package com.drarolia.android.map;

/**
 * The user's last known position, shared by the whole process. The location listeners store each
 * fix here and the requests that send a position read it; both stay null until the first fix.
 */
public class UserLocation {

	private static UserLocation instance;

	private volatile Double latitude;
	private volatile Double longitude;

	private UserLocation() {
	}

	public static synchronized UserLocation getInstance() {
		if (instance == null) {
			instance = new UserLocation();
		}
		return instance;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
}
