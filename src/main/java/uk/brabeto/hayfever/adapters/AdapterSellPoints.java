/*
 * Feeds a list of SellPoint objects to a ListView, one row per point, using each row's position as
 * its id. Each row shows the point's name and message. A tap on the row goes to the handler as a
 * GO_TO_MAP_LOCATION message that carries the SellPoint. The call button appears only when the
 * point has a phone number. The constructor keeps the caller's list, so the caller's later changes
 * to it are what getCount and getView read.
 */
package uk.brabeto.hayfever.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import uk.brabeto.hayfever.models.SellPoint;

/**
 * Lists sell points. Tapping a row sends GO_TO_MAP_LOCATION with the SellPoint in obj to the
 * handler; the phone button calls the sell point and is hidden when it has no number.
 */
public class AdapterSellPoints extends BaseAdapter implements Constants {
	private Context context;
	private List<SellPoint> sellPoints;
	/**
	 * Receives the row-tap messages; the Looper it is bound to decides which thread handles them.
	 */
	private Handler handler;

	public AdapterSellPoints(Context context, List<SellPoint> sellPoints, Handler handler) {
		this.context = context;
		this.sellPoints = sellPoints;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return sellPoints.size();
	}

	@Override
	public Object getItem(int position) {
		return sellPoints.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id follows the row slot, not the SellPoint, if the
		// list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final SellPoint sp = sellPoints.get(position);

		View view = convertView;
		// A recycled row keeps the listeners and visibility from the point it showed before, which
		// is why every step below sets them again for this point.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.lv_sellpoints, null);
		}

		// Set on every call so that a recycled row's old listener is replaced and a tap reports
		// the point now shown.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Message.obtain takes a message from the shared pool; after sendMessage the
				// handler owns it, so it is not touched again here.
				Message msg = Message.obtain();
				msg.what = GO_TO_MAP_LOCATION;
				msg.obj = sp;
				handler.sendMessage(msg);
			}
		});

		((TextView) view.findViewById(R.id.lvs_title)).setText(sp.getName());
		((TextView) view.findViewById(R.id.lvs_address)).setText(sp.getMessage());

		Button phone = (Button) view.findViewById(R.id.lvs_phoneButton);
		// A null or empty phone hides the button; GONE also frees its space in the row layout.
		if (sp.getPhone() == null || sp.getPhone().length() == 0) {
			phone.setVisibility(View.GONE);
		} else {
			// Made VISIBLE explicitly because a recycled row may have hidden the button for an
			// earlier point without a phone.
			phone.setVisibility(View.VISIBLE);
			phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL starts the call at once rather than opening the dialer; for
					// example, a phone of "0123" gives the URI tel:0123.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sp.getPhone()));
					context.startActivity(intent);
				}
			});
		}
		return view;
	}
}
