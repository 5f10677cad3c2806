/*
 * Defines the SQLite schema for the pollen data and hands it to Android's SQLiteOpenHelper. The
 * helper runs onCreate when the database file does not yet exist, and onUpgrade when the stored
 * version is lower than DATABASE_VERSION. Four tables hold one snapshot: placesdata for header
 * fields, places, bulletininfos per place, and trees per bulletin. Rows are linked only by plain
 * integer columns (placeid, bulletininfoid) holding parent ids, and no foreign key is declared, so
 * the insert code must write parents first.
 */
package uk.brabeto.hayfever.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "db";
	/**
	 * Raising this value makes onUpgrade run on the next open, which drops and rebuilds every
	 * table, so all stored data is lost rather than migrated.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Header table for a snapshot; the insert code clears it before writing, so it normally
		// holds one row, and insertdate stores epoch milliseconds.
		StringBuilder createPlacesDataTableQuery = new StringBuilder();
		createPlacesDataTableQuery.append("CREATE TABLE ");
		createPlacesDataTableQuery.append("placesdata");
		createPlacesDataTableQuery.append(" (");
		createPlacesDataTableQuery.append("id");
		createPlacesDataTableQuery.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		createPlacesDataTableQuery.append("insertdate");
		createPlacesDataTableQuery.append(" INTEGER,");
		createPlacesDataTableQuery.append("source");
		createPlacesDataTableQuery.append(" TEXT, ");
		createPlacesDataTableQuery.append("continent");
		createPlacesDataTableQuery.append(" TEXT, ");
		createPlacesDataTableQuery.append("publicationdate");
		createPlacesDataTableQuery.append(" TEXT, ");
		createPlacesDataTableQuery.append("country");		
		createPlacesDataTableQuery.append(" TEXT, ");
		createPlacesDataTableQuery.append("homefooter");		
		createPlacesDataTableQuery.append(" TEXT);");
		db.execSQL(createPlacesDataTableQuery.toString());
		
		StringBuilder createPlacesTableQuery = new StringBuilder();
		createPlacesTableQuery.append("CREATE TABLE ");
		createPlacesTableQuery.append("places");
		createPlacesTableQuery.append(" (");
		createPlacesTableQuery.append("id");
		createPlacesTableQuery.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		createPlacesTableQuery.append("name");
		createPlacesTableQuery.append(" TEXT);");
		db.execSQL(createPlacesTableQuery.toString());
		
		StringBuilder createBulletinInfosTableQuery = new StringBuilder();
		createBulletinInfosTableQuery.append("CREATE TABLE ");
		createBulletinInfosTableQuery.append("bulletininfos");
		createBulletinInfosTableQuery.append(" (");
		createBulletinInfosTableQuery.append("id");
		createBulletinInfosTableQuery.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		// placeid holds a places.id; bulletin reads filter on it, and the prospects join matches
		// on it.
		createBulletinInfosTableQuery.append("placeid");
		createBulletinInfosTableQuery.append(" INTEGER, ");
		createBulletinInfosTableQuery.append("date");
		createBulletinInfosTableQuery.append(" TEXT, ");
		createBulletinInfosTableQuery.append("weekday");
		createBulletinInfosTableQuery.append(" TEXT, ");
		createBulletinInfosTableQuery.append("imgname");
		createBulletinInfosTableQuery.append(" TEXT);");
		db.execSQL(createBulletinInfosTableQuery.toString());
		
		StringBuilder createTreesTableQuery = new StringBuilder();
		createTreesTableQuery.append("CREATE TABLE ");
		createTreesTableQuery.append("trees");
		createTreesTableQuery.append(" (");
		createTreesTableQuery.append("id");
		createTreesTableQuery.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		// bulletininfoid holds a bulletininfos.id and is a tree row's only link to its bulletin
		// and, through that, to its place.
		createTreesTableQuery.append("bulletininfoid");
		createTreesTableQuery.append(" INTEGER, ");
		createTreesTableQuery.append("name");
		createTreesTableQuery.append(" TEXT, ");
		createTreesTableQuery.append("key");
		createTreesTableQuery.append(" TEXT, ");
		createTreesTableQuery.append("value");
		createTreesTableQuery.append(" INTEGER, ");
		createTreesTableQuery.append("intensity");
		createTreesTableQuery.append(" TEXT, ");
		createTreesTableQuery.append("imgname");
		createTreesTableQuery.append(" TEXT);");
		db.execSQL(createTreesTableQuery.toString());		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Kill the tables
		db.execSQL("DROP TABLE IF EXISTS placesdata");
		// No constraints tie the tables together, so the drop order does not matter; onCreate then
		// rebuilds every table, empty, with the current schema.
		db.execSQL("DROP TABLE IF EXISTS places");
		db.execSQL("DROP TABLE IF EXISTS bulletininfos");
		db.execSQL("DROP TABLE IF EXISTS trees");
		// and recreate
		onCreate(db);
	}
}
