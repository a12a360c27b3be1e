/*
 * Plain stand-in for the class of the same name in the Baidu Map SDK 1.x (com.baidu.mapapi), which
 * no registry serves. It keeps only the members the app calls; no map is rendered and no location
 * device is read.
 */
package com.baidu.mapapi;

/** Remembers the centre and zoom level of its MapView. */
public class MapController {
	private final MapView mapView;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			center = point;
			mapView.requestLayout();
			mapView.invalidate();
		}
	}

	/** Returns the zoom level now in use. */
	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		mapView.requestLayout();
		mapView.invalidate();
		return zoom;
	}

	GeoPoint getCenter() {
		return center;
	}

	int getZoom() {
		return zoom;
	}
}
