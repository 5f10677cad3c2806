package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 add-on (not served): a layer of a MapView. Nothing is drawn.
 */
public abstract class Overlay {
}
