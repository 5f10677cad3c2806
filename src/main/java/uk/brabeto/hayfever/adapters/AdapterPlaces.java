/*
 * Backs a list of saved place names held in a list owned by the caller, one lv_places row per
 * entry. Row taps report the row's position to the handler, so the receiver must look the entry up
 * in the same list. In edit mode a remove button deletes its entry from this list and from the
 * HKData singleton's saved places, then commits. Row 0 is special: it cannot be removed, and it
 * shows the location icon when its name equals the city stored in the "preferences" shared
 * preferences.
 */
package uk.brabeto.hayfever.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import uk.brabeto.hayfever.MijnLocaties;
import uk.brabeto.hayfever.R;
import uk.brabeto.hayfever.helpers.Constants;
import uk.brabeto.hayfever.helpers.HKData;

/**
 * Lists saved place names. Tapping a row sends JUMP_TO_PROSPECT with the row position to the handler. Edit
 * mode can show a remove button on each row.
 */
public class AdapterPlaces extends BaseAdapter implements Constants {
	private Context context;
	private List<String> placesList;
	private HKData hkData;

	/**
	 * Changed only through setEdit, which redraws at once so the remove buttons appear or vanish.
	 */
	private boolean edit = false;

	private Handler handler;

	public AdapterPlaces(Context context, List<String> placesList, Handler handler) {
		this.context = context;
		this.placesList = placesList;
		this.hkData = HKData.getInstance();
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return placesList.size();
	}

	@Override
	public Object getItem(int position) {
		return placesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setEdit(boolean editing){
		this.edit = editing;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		final String entry = placesList.get(position);

		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.lv_places, null);
		}

		// Rows are recycled, so the tag, the click listener and the icon and button visibility are
		// set again on every bind, not only on inflation.
		view.setTag(entry);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					Message msg = Message.obtain();
					msg.what = JUMP_TO_PROSPECT;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			}
		});

		TextView place = (TextView) view.findViewById(R.id.lvp_placeName);
		place.setText(entry);

		Button remove = (Button) view.findViewById(R.id.lvp_remove);
		ImageView location = (ImageView) view.findViewById(R.id.location_based);

		remove.setTag(entry);

		// Only row 0 can show the location icon, and only when its text equals the stored city;
		// with no stored city the default is compared instead.
		if (position == 0){
			SharedPreferences hkPref = context.getSharedPreferences("preferences",
					Context.MODE_PRIVATE);
			String city = hkPref.getString("city", "");
			if (place.getText().toString().equals(city))
				location.setVisibility(View.VISIBLE);
			else
				location.setVisibility(View.GONE);
		}
		else
			location.setVisibility(View.GONE);

		if (edit) {
			// In edit mode every row but the first gets a remove button.
			if (position != 0) {
				remove.setVisibility(View.VISIBLE);
				remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The entry is read from the button's tag at click time;
						// List.remove(Object) deletes the first equal string, so only one copy of
						// a duplicate name goes.
						final String entry = (String) v.getTag();
						if (entry == placesList.get(0))
							MijnLocaties.didAddCurLoc = false;
						placesList.remove(entry);

						notifyDataSetChanged();
						// The in-memory list is changed and redrawn first, then HKData is updated
						// and committed.
						hkData.removeFromMyPlaces(entry);
						hkData.commitChanges();
					}
				});
			} else
				remove.setVisibility(View.GONE);

		} else {
			remove.setVisibility(View.GONE);
		}

		return view;
	}

}
