package uk.brabeto.hayfever.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import uk.brabeto.hayfever.models.BulletinInfo;

/**
 * Static helpers that read the bulletininfos table and its trees; the private constructor keeps
 * the class from being instantiated.
 */
public class BulletinInfoDatabase {
	
	private BulletinInfoDatabase() {}
	
	/**
	 * Gets all bulletin infos of a given place
	 * 
	 * @param placeId Id of the place in database which bulletin infos should be searched for
	 * @param context ActivityContext which requests
	 * @param db SQLiteDatabase
	 * 
	 * @return List of bulletininfos if any, else an empty list
	 */
	public static List<BulletinInfo> getBulletinInfoByPlaceId(int placeId, Context context, SQLiteDatabase db) {
		List<BulletinInfo> bulletinInfos = new ArrayList<BulletinInfo>();
		// The db monitor is held across the bulletin query and every nested tree query. Other
		// callers that synchronize on the same db object wait until the whole list, trees
		// included, is built.
		synchronized (db) {
			Cursor cursor = db.query("bulletininfos",
									 new String[] { "id", "date", "weekday", "imgname" },
									 "placeid = " + placeId,
									 null, null, null, null);
			bulletinInfos = cursorToBulletinInfos(cursor);
			for (BulletinInfo bi : bulletinInfos) {
				bi.trees = TreeDatabase.getTreesByBulletinInfoId(bi.id, context, db);
			}
		}
		return bulletinInfos;
	}
	
	/**
	 * Closes the cursor it is given, so callers must not reuse it. Trees are left empty for the
	 * caller to fill. If a row fails to read, the list holds only the rows read before it.
	 */
	private static List<BulletinInfo> cursorToBulletinInfos(Cursor c) {
	    List<BulletinInfo> biList = new ArrayList<BulletinInfo>();

	    try
	    {
		    if (c.moveToFirst()) {
			    do {
			    	BulletinInfo bi = new BulletinInfo();
			    	bi.id = c.getInt(c.getColumnIndexOrThrow("id"));
			    	bi.date = c.getString(c.getColumnIndexOrThrow("date"));
			    	bi.weekDay = c.getString(c.getColumnIndexOrThrow("weekday"));
			    	bi.imgName = c.getString(c.getColumnIndexOrThrow("imgname"));
			    	biList.add(bi);
			    } while (c.moveToNext());
		    }
	    }
	    catch (Exception ex)
	    {
	    }
	    finally
	    {
	    	c.close();	    	
	    }
	    return biList;
	}
}
