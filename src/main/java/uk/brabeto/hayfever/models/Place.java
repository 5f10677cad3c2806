/*
 * Groups the bulletins parsed for one named location; PlacesHandler sets the name and adds each
 * finished bulletin in document order.
 */
package uk.brabeto.hayfever.models;

import java.util.ArrayList;
import java.util.List;

public class Place {
	
	public static class Keys {
		public static final String Id = "id";
		public static final String Name = "name";
	};

	public List<BulletinInfo> bulletinInfos ;
	public int id;
	public String name;
	public Place(){
		bulletinInfos = new ArrayList<BulletinInfo>();
	}
	public void setName(String _name) {
		this.name = _name;
	}
}
