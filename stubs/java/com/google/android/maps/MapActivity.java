package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps v1 add-on (not served): the activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
