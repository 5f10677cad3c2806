package com.google.android.maps;

import android.content.Context;

/**
 * Stand-in for the Google Maps v1 add-on (not served): the layer that would show the device's
 * own position and compass. Nothing is drawn.
 */
public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		return true;
	}

	public boolean enableCompass() {
		return true;
	}
}
