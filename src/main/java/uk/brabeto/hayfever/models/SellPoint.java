/*
 * Describes a sales outlet with name, address and coordinates. Gson maps the JSON keys postcode,
 * city and website onto zipcode, place and web. Coordinates in degrees are scaled to the
 * millionths of a degree that the Android maps GeoPoint expects.
 */
package uk.brabeto.hayfever.models;

import com.google.android.maps.GeoPoint;
import com.google.gson.annotations.SerializedName;

public class SellPoint {
	public String name;

	public String address;

	@SerializedName("postcode")
	public String zipcode;

	@SerializedName("city")
	public String place;

	public String latitude;

	public String longitude;

	@SerializedName("website")
	public String web;

	private String phone;

	private GeoPoint geopoint;

	public SellPoint() {

	}

	/**
	 * Expects coordinates that are already in millionths of a degree; only they are stored.
	 */
	public SellPoint(String title, String message, int latE6, int lonE6) {
		geopoint = new GeoPoint(latE6, lonE6);
	}

	public SellPoint(float lat, float lon) {
		// The cast truncates toward zero, so 51.5 degrees becomes 51500000.
		int la = (int) (lat * 1000000), lo = (int) (lon * 1000000);
		geopoint = new GeoPoint(la, lo);
	}

	public String getName() {
		return name;
	}
	
	public String getPhone(){
		return phone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public void setLatAndLong(double latitude, double longitude) {
		// Uses the same scaling from doubles, so -1.25 gives -1250000.
		geopoint = new GeoPoint((int) (latitude * 1E6),
				(int) (longitude * 1E6));
	}

	public GeoPoint getGeopoint() {
		return geopoint;
	}

	public void setGeopoint(GeoPoint geopoint) {
		this.geopoint = geopoint;
	}

	public String getMessage() {
		// Builds "address, postcode city"; a field that was never set shows as the text null.
		return address + ", " + zipcode + " " + place;
	}

	@Override
	public String toString() {
		// The no-argument constructor leaves geopoint null, which shows as "null".
		return name + getMessage() + geopoint;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
