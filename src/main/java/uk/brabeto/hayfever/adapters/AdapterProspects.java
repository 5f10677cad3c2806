/*
 * Renders a five-day forecast table from a list of rows, each row a list of Prospect entries. A
 * row whose first entry has tree type Titel becomes a header whose five day labels come from the
 * next row; any other row shows the first entry's name and five star images chosen by getImage,
 * with alternating backgrounds from setColors. setColors relies on the view fields that getView
 * has just filled for the same row.
 */
package uk.brabeto.hayfever.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import uk.brabeto.hayfever.R;
import uk.brabeto.hayfever.helpers.Constants;
import uk.brabeto.hayfever.models.Prospect;
import uk.brabeto.hayfever.models.TreeType;

public class AdapterProspects extends BaseAdapter implements Constants {
	private Context context;
	private List<List<Prospect>> prospectsList;

	/**
	 * These hold the views of the row currently being bound so setColors can reach them; each
	 * getView call overwrites them.
	 */
	private TextView poll;
	private ImageView first, second, third, fourth, fifth;

	public AdapterProspects(Context context, List<List<Prospect>> prospectsList) {
		this.context = context;
		this.prospectsList = prospectsList;
	}

	@Override
	public int getCount() {
		return prospectsList.size();
	}

	@Override
	public Object getItem(int position) {
		return prospectsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {

		List<Prospect> treeProspects;
		// Stays null when the position is past the end of the list, and null is returned then.
		View view = null;

		if (prospectsList != null && prospectsList.size() > position) {

			treeProspects = prospectsList.get(position);

			if (treeProspects == null) 
				return null;

			// A row is classified by its first entry; data rows are read at indexes 0 to 4, so
			// each needs at least five entries.
			boolean isTitle = treeProspects.get(0).treeType == TreeType.Titel;

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// convertView is ignored and a layout is inflated on every call, so a recycled title
			// row is never reused as a data row or the reverse.
			if (isTitle)
				view = inflater.inflate(R.layout.lv_prospect_title, null);
			else
				view = inflater.inflate(R.layout.lv_prospect, null);

			view.setTag(treeProspects.get(0).name);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Do nothing
				}
			});

			poll = (TextView) view.findViewById(R.id.lp_poll);
			poll.setText(treeProspects.get(0).name);

			if (isTitle) {

				TextView day1Text = (TextView) view.findViewById(R.id.lp_title1);
				TextView day2Text = (TextView) view.findViewById(R.id.lp_title2);
				TextView day3Text = (TextView) view.findViewById(R.id.lp_title3);
				TextView day4Text = (TextView) view.findViewById(R.id.lp_title4);
				TextView day5Text = (TextView) view.findViewById(R.id.lp_title5);
				
				// The day labels come from the row below the title: two letters of its weekday
				// plus the short day of month, so a weekday of "Monday" starts the label with
				// "Mo".
				if (prospectsList.get(position + 1) != null) {
					List<Prospect> nextTreeProspects = prospectsList.get(position + 1);
					// append adds to any text the layout already holds rather than replacing it.
					day1Text.append(nextTreeProspects.get(0).weekday.substring( 0, 2) + " " + nextTreeProspects.get(0).getDayOfMonthShort());
					day2Text.append(nextTreeProspects.get(1).weekday.substring( 0, 2) + " " + nextTreeProspects.get(1).getDayOfMonthShort());
					day3Text.append(nextTreeProspects.get(2).weekday.substring( 0, 2) + " " + nextTreeProspects.get(2).getDayOfMonthShort());
					day4Text.append(nextTreeProspects.get(3).weekday.substring( 0, 2) + " " + nextTreeProspects.get(3).getDayOfMonthShort());
					day5Text.append(nextTreeProspects.get(4).weekday.substring( 0, 2) + " " + nextTreeProspects.get(4).getDayOfMonthShort());
				}
					
			}
			else {

				first = (ImageView) view.findViewById(R.id.lp_day1);
				second = (ImageView) view.findViewById(R.id.lp_day2);
				third = (ImageView) view.findViewById(R.id.lp_day3);
				fourth = (ImageView) view.findViewById(R.id.lp_day4);
				fifth = (ImageView) view.findViewById(R.id.lp_day5);

				first.setImageResource(getImage(treeProspects.get(0).value));
				second.setImageResource(getImage(treeProspects.get(1).value));
				third.setImageResource(getImage(treeProspects.get(2).value));
				fourth.setImageResource(getImage(treeProspects.get(3).value));
				fifth.setImageResource(getImage(treeProspects.get(4).value));

				// Striping uses the position in the whole list, title rows included: even
				// positions get light green and odd ones green.
				if (position % 2 == 0)
					setColors(R.color.table_lightGreen);
				else
					setColors(R.color.table_green);

			}
		}
		return view;
	}

	/**
	 * Get a stars image based on the value.
	 */
	private int getImage(int value) {
		int imageRes;
		// Value 0 gives green, 1 yellow and 2 orange; 3, any higher value and any negative value
		// give red.
		switch (value) {
		case 0:
			imageRes = R.drawable.star_green2x;
			break;
		case 1:
			imageRes = R.drawable.star_yellow2x;
			break;
		case 2:
			imageRes = R.drawable.star_orange2x;
			break;
		default:
			imageRes = R.drawable.star_red2x;
			break;
		}
		return imageRes;
	}

	/**
	 * Set the background color of the item based on the int that's received.
	 */
	private void setColors(int i) {
		poll.setBackgroundResource(i);
		first.setBackgroundResource(i);
		second.setBackgroundResource(i);
		third.setBackgroundResource(i);
		fourth.setBackgroundResource(i);
		fifth.setBackgroundResource(i);
	}

}
