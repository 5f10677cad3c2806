/*
 * Holds the sell points' map markers for a Google Maps ItemizedOverlay and, on a tap, shows a
 * dialog with the marker's title, its snippet and its phone number. Markers and phone numbers sit
 * in two parallel lists that are matched by index. Each addOverlay therefore needs exactly one
 * addPhone, in the same order, or a tap reads the wrong number or runs past the end of the list.
 */
package uk.brabeto.hayfever.models;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

import uk.brabeto.hayfever.R;

/**
 * The sell points' markers. addPhone keeps each marker's phone number, in the order the markers are
 * added; a tap on a marker shows its sell point.
 */
public class PlacesToBuyOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private ArrayList<String> phones = new ArrayList<String>();
	private Context context;

	public PlacesToBuyOverlay(Drawable marker, Context context) {
		super(marker);
		this.context = context;
	}

	public void addOverlay(OverlayItem overlay) {
		overlays.add(overlay);
		// populate makes the overlay call size and createItem again to rebuild its items; without
		// it, newly added markers are not drawn or tappable.
		populate();
	}

	public void addPhone(String phone) {
		phones.add(phone);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlays.get(i);
	}

	@Override
	public int size() {
		return overlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = getItem(index);
		String message = item.getSnippet();
		// Read at the marker's index; if fewer phones than markers were added, this throws
		// IndexOutOfBoundsException.
		String phone = phones.get(index);
		if (phone != null && phone.length() > 0)
			message += "\n" + phone;
		new AlertDialog.Builder(context).setTitle(item.getTitle()).setMessage(message)
				.setPositiveButton(R.string.wtb_close, null).show();
		// Returning true marks the tap as handled by this overlay.
		return true;
	}
}
