/*
 * One pollen entry inside a bulletin: name, key, numeric value, intensity text and image name,
 * filled field by field by PlacesHandler.
 */
package uk.brabeto.hayfever.models;

public class Tree {
	public static class Keys {
		public static final String Id = "id";
		public static final String ImgName = "imgname";
		public static final String Name = "name";
		public static final String Key = "key";
		public static final String Value = "value";
		public static final String Intensity = "intensity";
		public static final String BulletinInfoId = "bulletininfoid";
	};

	public int id;
	public String imgName;
	
	public String name;
	public String key;
	/**
	 * Filled by Integer.parseInt, so the source text must be a whole number.
	 */
	public int value;
	public String intensity;
	
}
