/*
 * Writes a whole parsed bulletin snapshot into SQLite and reads it back, along with single values
 * such as its insertion time, footer text and earliest bulletin date. insertPlacesData wipes every
 * table and re-inserts the header, places, bulletins and trees in one transaction, feeding each
 * generated parent id into its children's rows. getPlacesData rebuilds the same tree through
 * PlacesDatabase and BulletinInfoDatabase on one shared connection. The Context-taking methods
 * other than getReadableDatabase build their own DatabaseHelper, open a connection and close it
 * before returning, while the overloads taking an SQLiteDatabase leave closing to the caller.
 */
package uk.brabeto.hayfever.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

import uk.brabeto.hayfever.helpers.Constants;
import uk.brabeto.hayfever.helpers.HKData;
import uk.brabeto.hayfever.models.BulletinInfo;
import uk.brabeto.hayfever.models.Place;
import uk.brabeto.hayfever.models.PlacesData;
import uk.brabeto.hayfever.models.Tree;

public class PlacesDataDatabase implements Constants {
	
	private PlacesDataDatabase() {}
	
	/**
	 * Unlike the other Context methods, this returns the connection still open, so the caller must
	 * close it.
	 */
	public static SQLiteDatabase getReadableDatabase(Context context) {
		SQLiteOpenHelper sqlHelper = new DatabaseHelper(context);
	    return sqlHelper.getReadableDatabase();
	}
	
	/**
	 * Inserts a place data object into the database and clears existing entries before insertion
	 * 
	 * @param placesData {@link PlacesData} Object to insert into the database
	 * @param context The context of the activity that requests the insertion
	 */
	public static void insertPlacesData(PlacesData placesData, Context context) {
		if (placesData == null)
			return;
		SQLiteOpenHelper sqlHelper = new DatabaseHelper(context);
		SQLiteDatabase db = sqlHelper.getWritableDatabase();
		try {
			// Everything up to setTransactionSuccessful is one transaction. If any step throws,
			// the catch returns, endTransaction in finally rolls back, and the earlier clearData
			// is undone too, so the previous snapshot survives.
			db.beginTransaction();
			synchronized (db) {
				clearData(db);
			}
			ContentValues cv = new ContentValues();
			// write current timestamp into the placesdata table
			cv.put("insertdate", Calendar.getInstance().getTimeInMillis());
			cv.put("source", placesData.source);
			cv.put("publicationdate", placesData.publicationDate);
			cv.put("continent", placesData.continent);
			cv.put("country", placesData.country);
			cv.put("homefooter", placesData.homefooter);
			
			synchronized (db) {
				// Write the values/insert into the table
				db.insert("placesdata", null, cv);
			}
			if (placesData.places != null && !placesData.places.isEmpty()) {
				for (Place place : placesData.places) {
					cv = new ContentValues();
					cv.put("name", place.name);
					synchronized (db) {
						// insert returns the new row id, or -1 on failure. Storing it on the place
						// lets its bulletins carry it as placeid; for example, if this place gets
						// id 3, each bulletin row below is written with placeid 3.
						place.id = (int)db.insert("places", null, cv);
					}
					if (place.bulletinInfos != null && !place.bulletinInfos.isEmpty()) {
						for (BulletinInfo bulletinInfo : place.bulletinInfos) {
							cv = new ContentValues();
							cv.put("placeid", place.id);
							cv.put("date", bulletinInfo.date);
							cv.put("weekday", bulletinInfo.weekDay);
							cv.put("imgname", bulletinInfo.imgName);
							synchronized (db) {
								// Same chaining one level down: a bulletin given id 7 has all its
								// trees stored with bulletininfoid 7, which is how TreeDatabase
								// finds them again.
								bulletinInfo.id = (int)db.insert("bulletininfos", null, cv);
							}
							if (bulletinInfo.trees != null && !bulletinInfo.trees.isEmpty()) {
								for (Tree tree : bulletinInfo.trees) {
									cv = new ContentValues();
									cv.put("bulletininfoid", bulletinInfo.id);
									cv.put("name", tree.name);
									cv.put("key", tree.key);
									cv.put("value", tree.value);
									cv.put("intensity", tree.intensity);
									cv.put("imgname", tree.imgName);
									synchronized (db) {
										db.insert("trees", null, cv);
									}
								}
							}
						}
					}
				}
			}
			// HKData is flagged, and its places reset and restored, only when dbIsLoaded is still
			// false; later inserts leave it untouched. This runs inside the transaction, so an
			// exception here also rolls back the inserts.
			HKData hkData = HKData.getInstance();
			// Set this to true if db was loaded the first time
			if (!hkData.dbIsLoaded) {
				hkData.setDatabaseLoaded(true);
				hkData.resetPlaces();
				hkData.restoreValues();
			}
			db.setTransactionSuccessful();
			
		}
		catch (Exception ex)
		{
			return;
		}
		finally {
			// Runs on every path, including the return in catch, so the transaction always ends
			// and an open connection is closed.
			db.endTransaction();
			if (db.isOpen())
				db.close();
		}
	}
	
	/**
	 * Gets the data of the database.
	 * @return {@link PlacesData} object with all related data.
	 */
	public static PlacesData getPlacesData(Context context) {
		PlacesData placesData = null;
		SQLiteOpenHelper sqlHelper = new DatabaseHelper(context);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		try {
			db.beginTransaction();
			synchronized (db) {
				Cursor cursor = db.query("placesdata", new String[] {
					"source",
					"publicationdate",
					"continent",
					"country",
					"homefooter",
				},
				null, null, null, null, null);
				// cursorToPlacesData always returns an object, so placesData is non-null for the
				// lines below; with an empty table its fields are simply null.
				placesData = cursorToPlacesData(cursor);
			}
			// Reuses the open connection, so places, bulletins and trees are all read inside the
			// same transaction.
			placesData.places = PlacesDatabase.getPlaces(context, db);
			for (Place p : placesData.places) {
				p.bulletinInfos = BulletinInfoDatabase.getBulletinInfoByPlaceId(p.id, context, db);
				
			}
			db.setTransactionSuccessful();
		}
		catch (SQLiteException ex)
		{
			Log.e("sql error", ex.toString());
			// Only SQLite errors become a null result, so callers must treat null as data that
			// could not be read.
			placesData = null;
		}
		finally {
			db.endTransaction();
		}
		if (db.isOpen())
			db.close();
		return placesData;
	}
	
	/**
	 * Opens and closes its own connection around the overload below.
	 */
	public static long getTimeStamp(Context context) {
		long timeStamp = 0;
		SQLiteOpenHelper sqlHelper = new DatabaseHelper(context);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		synchronized (db) {
			timeStamp = getTimeStamp(db);
		}
		if (db.isOpen())
			db.close();
		return timeStamp;
	}

	/**
	 * Reads the first row's insertdate. On an empty table moveToFirst fails, the read throws, the
	 * exception is swallowed and 0 is returned, so 0 means no stored snapshot.
	 */
	public static long getTimeStamp(SQLiteDatabase db) {
		long timeStamp = 0;
		Cursor cursor = db.query("placesdata", new String[] {
			"insertdate"
		},
		null, null, null, null, null);
		cursor.moveToFirst();
		try
		{
			timeStamp = cursor.getLong(cursor.getColumnIndexOrThrow("insertdate"));
		}
		catch (Exception ex)
		{
			
		}
		finally
		{
			cursor.close();
		}
		return timeStamp;
	}
	
	/**
	 * Gets the home footer text (text of the day).
	 * 
	 * @param context ActivityContex
	 * @return String, or null if there is none
	 */
	public static String getHomeFooterText(Context context) {
		SQLiteOpenHelper sqlHelper = new DatabaseHelper(context);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		synchronized (db) {
			Cursor c = db.query("placesdata", new String[] {
				"homefooter"
			},
			null, null, null, null, null);
			String homeFooter = null;
			try
			{
				c.moveToFirst();
				homeFooter = c.getString(c.getColumnIndexOrThrow("homefooter"));
			}
			catch(Exception ex)
			{
				Log.e("PlacesDataDatabase", "Error getting text of the day: " + ex.getMessage());
				return null;
			}
			finally
			{
				c.close();
				if (db.isOpen())
					db.close();
			}
			// Null comes back both when no row exists (the read throws and the catch returns null)
			// and when the stored footer is an empty string.
			return homeFooter != null && !homeFooter.isEmpty() ? homeFooter : null;
		}  
	}
	
	/**
	 * Gets the first date of the results that are stored inside the database
	 * 
	 * @param context ActivityContext
	 * 
	 * @return String with the first date orders by date, otherwise 0000-00-00.
	 */
	public static String getFirstResultDate(Context context) {
		SQLiteOpenHelper sqlHelper = new DatabaseHelper(context);
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		synchronized (db) {
			String result = getFirstResultDate(db);
			if (db.isOpen())
				db.close();
			return result;
		}
	}
	
	/**
	 * Gets the first date of th results that are stored inside the database
	 * 
	 * @param db The opened database
	 * 
	 * @return String with the first date orders by date, otherwise 0000-00-00.
	 */
	public static String getFirstResultDate(SQLiteDatabase db) {
		// Fallback returned when the table is empty, since the read below then throws and is
		// caught.
		String firstDate = "0000-00-00";
		// Orders by the date text ascending and compares it character by character, so zero-padded
		// year-month-day values come out earliest first; a day "02" sorts before "10", but an
		// unpadded "9" would sort after "10".
		Cursor cursor = db.query("bulletininfos",
				 new String[] {
			"date"
		}, 
		null, null, null, null, 
		"date", null);
		try
		{
			cursor.moveToFirst();
			firstDate = cursor.getString(cursor.getColumnIndexOrThrow("date"));
		}
		catch (Exception ex)
		{
		}
		finally
		{
			cursor.close();	    	
		}
		return firstDate;
	}
	
	/**
	 * Deletes all existing data to start fresh afterwards
	 * 
	 * @param db The opened database
	 */
	private static void clearData(SQLiteDatabase db) {
		// Removes all rows while keeping the schema; AUTOINCREMENT counters are not reset by
		// DELETE, so new rows never reuse ids from the previous snapshot.
		StringBuilder deletePlacesDataQuery = new StringBuilder();
		deletePlacesDataQuery.append("DELETE FROM ");
		deletePlacesDataQuery.append("placesdata");
		deletePlacesDataQuery.append(";");
		db.execSQL(deletePlacesDataQuery.toString());

		StringBuilder deletePlacesQuery = new StringBuilder();
		deletePlacesQuery.append("DELETE FROM ");
		deletePlacesQuery.append("places");
		deletePlacesQuery.append(";");
		db.execSQL(deletePlacesQuery.toString());
		
		StringBuilder deleteSecondPlacesDataQuery = new StringBuilder();
		deleteSecondPlacesDataQuery.append("DELETE FROM ");
		deleteSecondPlacesDataQuery.append("placesdata");
		deleteSecondPlacesDataQuery.append(";");
		db.execSQL(deleteSecondPlacesDataQuery.toString());
		
		StringBuilder deleteBulletinInfosQuery = new StringBuilder();
		deleteBulletinInfosQuery.append("DELETE FROM ");
		deleteBulletinInfosQuery.append("bulletininfos");
		deleteBulletinInfosQuery.append(";");
		db.execSQL(deleteBulletinInfosQuery.toString());
		
		StringBuilder deleteTreesQuery = new StringBuilder();
		deleteTreesQuery.append("DELETE FROM ");
		deleteTreesQuery.append("trees");
		deleteTreesQuery.append(";");
		db.execSQL(deleteTreesQuery.toString());
	}
	
	
	private static PlacesData cursorToPlacesData(Cursor c) {
	    PlacesData pd = new PlacesData();
	    try
	    {
		    // Each row overwrites the same fields, so with several rows the last one wins; on an
		    // exception the fields read so far are kept and the cursor still closes.
		    if (c.moveToFirst()) {
			    do {
			    	pd.source = c.getString(c.getColumnIndexOrThrow("source"));
			    	pd.publicationDate = c.getString(c.getColumnIndexOrThrow("publicationdate"));
			    	pd.continent = c.getString(c.getColumnIndexOrThrow("continent"));
			    	pd.country = c.getString(c.getColumnIndexOrThrow("country"));
			    	pd.homefooter = c.getString(c.getColumnIndexOrThrow("homefooter"));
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
	    return pd;
	}
}
