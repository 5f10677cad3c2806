package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on (not served): keeps the map's centre and zoom level.
 */
public class MapController {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		return zoom;
	}
}
