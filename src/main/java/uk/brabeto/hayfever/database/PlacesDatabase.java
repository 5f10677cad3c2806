/*
 * Reads places from SQLite in three forms: full Place objects with their bulletins and trees
 * attached, a name-sorted list of names, or a single place looked up by id or name. The Context
 * overloads open their own connection, lock it while querying and close it before returning.
 * getPlaces(Context, SQLiteDatabase) works on the caller's open connection and leaves it open.
 * Every query's cursor goes through cursorToPlaces or cursorToPlaceNames, which close it.
 */
package uk.brabeto.hayfever.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import uk.brabeto.hayfever.models.Place;

public class PlacesDatabase {
	
	private PlacesDatabase() {}
	
	/**
	 * Gets places.
	 * 
	 * @param context Context of the request
	 * @return List of {@link Place} objects stored in the database.
	 */
	public static List<Place> getPlaces(Context context) {
		SQLiteOpenHelper sqlHelper = new DatabaseHelper(context);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		synchronized (db) {
			List<Place> places = getPlaces(context, db);
			if (db.isOpen())
				db.close();
			return places;
		}
	}
	
	/**
	 * For each place row, loads its bulletins, and through them their trees, by place id; this
	 * costs one query per place plus one per bulletin.
	 */
	public static List<Place> getPlaces(Context context, SQLiteDatabase db) {
		Cursor cursor = db.query("places", new String[] {
			"id",
			"name",
		},
		null, null, null, null, null);
		List<Place> result = cursorToPlaces(cursor);
		for (Place p : result) {
			p.bulletinInfos = BulletinInfoDatabase.getBulletinInfoByPlaceId(p.id, context, db);
		}
		return result;
	}
	
	public static List<String> getPlaceNames(Context context) {
		SQLiteOpenHelper sqlHelper = new DatabaseHelper(context);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		synchronized (db) {
			// Sorted by name ascending through orderBy; id is selected, but only name is read.
			Cursor cursor = db.query("places", new String[] {
				"id",
				"name",
			},
			null, null, null, null, "name");
			List<String> result = cursorToPlaceNames(cursor);
			if (db.isOpen())
				db.close();
			return result;
		}
	}
	
	/**
	 * If an exception occurs mid-read, the rows read so far are returned and the cursor still
	 * closes; no rows give an empty list, never null.
	 */
	private static List<Place> cursorToPlaces(Cursor c) {
	    List<Place> placeNames = new ArrayList<Place>();
	    try
	    {
		    if (c.moveToFirst()) {
			    do {
			    	Place p = new Place();
			    	p.id = c.getInt(c.getColumnIndexOrThrow("id"));
			    	p.name = c.getString(c.getColumnIndexOrThrow("name"));
			    	placeNames.add(p);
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
	    
	    return placeNames;
	}
	
	private static List<String> cursorToPlaceNames(Cursor c) {
	    List<String> placeNames = new ArrayList<String>();
	    try
	    {
		    if (c.moveToFirst()) {
			    do {
			    	placeNames.add(c.getString(c.getColumnIndexOrThrow("name")));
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
	    
	    return placeNames;
	}
	
	public static Place getPlaceNameById(int id, Context context) {
		SQLiteOpenHelper sqlHelper = new DatabaseHelper(context);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		synchronized (db) {
			Cursor cursor = db.query("places", new String[] {
				"id",
				"name",
			},
			"id = " + id, null, null, null, null);
			List<Place> result = cursorToPlaces(cursor);
			if (db.isOpen())
				db.close();
			Place place = null;
			// id is the primary key, so at most one row matches; null is returned when none does.
			if (result.size() > 0)
			{
				place = result.get(0);
			}
			return place;
		}
	}

    public static Place getPlaceIdByName(String name, Context context)  {
        SQLiteOpenHelper sqlHelper = new DatabaseHelper(context);
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        synchronized (db) {
            // The name is a bound argument, and String.valueOf turns a null name into the text
            // "null", so it matches only a place literally named that. The name column has no
            // unique constraint, so with duplicates the first row returned wins.
            Cursor cursor = db.query("places", new String[] {
                            "id",
                            "name",
                    },
                    "name = ?", new String[] { String.valueOf(name) }, null, null, null);
            List<Place> result = cursorToPlaces(cursor);
            if (db.isOpen())
                db.close();
            Place place = null;
            if (result.size() > 0)
            {
                place = result.get(0);
            }
            return place;
        }
    }
}
