package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on (not served): turns a pixel of the map view into a
 * GeoPoint around the controller's centre, at 256 pixels per world width at zoom level 0.
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public GeoPoint fromPixels(int x, int y) {
		MapController mc = mapView.getController();
		double microDegreesPerPixel = 360e6 / (256.0 * (1 << mc.zoom));
		int lat = mc.center.getLatitudeE6() - (int) ((y - mapView.getHeight() / 2) * microDegreesPerPixel);
		int lon = mc.center.getLongitudeE6() + (int) ((x - mapView.getWidth() / 2) * microDegreesPerPixel);
		return new GeoPoint(lat, lon);
	}
}
