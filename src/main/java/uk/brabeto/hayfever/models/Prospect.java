package uk.brabeto.hayfever.models;

import uk.brabeto.hayfever.helpers.Constants;

/**
 * One value of one plant on one bulletin date. date is stored as yyyy-MM-dd.
 */
public class Prospect implements Constants {
	public String name;
	public int value;
	public String weekday;
	public String date;
	public TreeType treeType;

	/**
	 * The day with its ordinal suffix, for example "22nd".
	 */
	public String getDayOfMonth() {
		int day = Integer.parseInt(getDayOfMonthShort());
		String suffix = "th";
		if (day % 10 == 1 && day != 11)
			suffix = "st";
		else if (day % 10 == 2 && day != 12)
			suffix = "nd";
		else if (day % 10 == 3 && day != 13)
			suffix = "rd";
		return day + suffix;
	}

	/**
	 * The month's name from MONTHS_SHORT, for example "December".
	 */
	public String getMonth() {
		return MONTHS_SHORT[Integer.parseInt(date.substring(5, 7)) - 1];
	}

	/**
	 * The day of month without a leading zero, for example "5".
	 */
	public String getDayOfMonthShort() {
		return String.valueOf(Integer.parseInt(date.substring(8, 10)));
	}
}
