/*
 * Display-only adapter over a list of names owned by the caller: it never changes that list, and
 * its only output is the message a tapped row sends. A null handler makes taps do nothing. Rows
 * reuse the lv_places layout, so each bind sets the name and hides the remove button.
 */
package uk.brabeto.hayfever.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import uk.brabeto.hayfever.R;
import uk.brabeto.hayfever.helpers.Constants;

/**
 * Lists candidate place names. Tapping a row sends PLACE_SELECTED with the name in obj to the handler. The
 * remove button from the shared lv_places layout is always hidden.
 */
public class AdapterPossiblePlaces extends BaseAdapter implements Constants {
	private Context context;
	private List<String> placesList;

	private Handler handler;

	public AdapterPossiblePlaces(Context context, List<String> placesList,
			Handler handler) {
		this.context = context;
		this.placesList = placesList;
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

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		final String entry = placesList.get(position);

		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.lv_places, null);
		}

		view.setTag(entry);
		// The listener is replaced on each bind, so a recycled row reports the name for its
		// current position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					Message msg = Message.obtain();
					msg.what = PLACE_SELECTED;
					msg.obj = entry;
					handler.sendMessage(msg);
				}
			}
		});

		TextView place = (TextView) view.findViewById(R.id.lvp_placeName);
		place.setText(entry);

		Button remove = (Button) view.findViewById(R.id.lvp_remove);

		// The shared layout has a remove button, so it is hidden again on every bind, recycled
		// rows included.
		remove.setVisibility(View.GONE);
		
		return view;
	}

}
