/*
 * Top-level result of parsing a pollen feed: header text such as source, publication date,
 * continent, country and footer, plus every parsed place in document order.
 */
package uk.brabeto.hayfever.models;

import java.util.ArrayList;
import java.util.List;

public class PlacesData {
	public static class Keys {
		public static final String Id = "id";
		public static final String Source = "source";
		public static final String PubDate = "publicationdate";
		public static final String Continent = "continent";
		public static final String Country = "country";
		public static final String HomeFooter = "homefooter";
		public static final String InsertDate = "insertdate";
	};
	
	public String source;
	public String publicationDate;
	public String continent;
	public String country;
	/**
	 * Filled from the text of the report element.
	 */
	public String homefooter;
	
	
	public List<Place> places ;
	
	public PlacesData(){
		// Starts empty; PlacesHandler adds a place each time a location element closes.
		places = new ArrayList<Place>();
	}
}
