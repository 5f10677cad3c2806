package com.google.android.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Stand-in for the Google Maps v1 add-on (not served): the layer that would show the device's
 * own position and compass. While enabled it listens to GPS fixes; nothing is drawn and the
 * compass is not read.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager locationManager;

	public MyLocationOverlay(Context context, MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableMyLocation() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		return true;
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	public boolean enableCompass() {
		return true;
	}

	public void disableCompass() {
	}

	@Override
	public void onLocationChanged(Location location) {
	}
}
