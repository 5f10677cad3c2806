/*
 * Holds one dated bulletin for a place: its date, weekday and image name, plus the pollen entries
 * that PlacesHandler adds from the parsed XML.
 */
package uk.brabeto.hayfever.models;

import java.util.ArrayList;
import java.util.List;

public class BulletinInfo {
	public static class Keys {
		public static final String Id = "id";
		public static final String ImgName = "imgname";
		public static final String Date = "date";
		public static final String WeekDay = "weekday";
		public static final String PlaceId= "placeid";
	};

	public int id;
	public String imgName;
	public String date;
	public String weekDay;
	public List<Tree> trees;
	
	
	public BulletinInfo(){
		// The list starts empty, so each parsed crop can be added at once.
		trees = new ArrayList<Tree>();
	}
}
