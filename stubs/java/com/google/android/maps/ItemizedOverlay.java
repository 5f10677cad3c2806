package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 add-on (not served): a layer of markers that a subclass
 * supplies through createItem and size.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	public Item getItem(int position) {
		return items.get(position);
	}

	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * A tap on the map at p: a marker standing there gets onTap.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		for (int i = 0; i < items.size(); i++) {
			GeoPoint at = items.get(i).getPoint();
			if (at.getLatitudeE6() == p.getLatitudeE6() && at.getLongitudeE6() == p.getLongitudeE6())
				return onTap(i);
		}
		return false;
	}
}
