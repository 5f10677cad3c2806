package uk.brabeto.hayfever.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import uk.brabeto.hayfever.helpers.Constants;

/**
 * Wraps a prebuilt SQLite file shipped in the assets under DB_NAME. It is copied once into DB_PATH
 * and then read only through the db field.
 */
public class dbHelper_sellLocations extends SQLiteOpenHelper implements Constants {
	private final Context context;
	private SQLiteDatabase db;

	private static String DB_PATH;
	private static String DB_NAME = "sph.db";
	private final static String TAG = "dbhelper";

	public dbHelper_sellLocations(Context context) {
		// Version 1 with empty onCreate and onUpgrade, so the schema and rows come only from the
		// copied asset file.
		super(context, DB_NAME, null, 1);
		this.context = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();

		if (dbExist) {
			// do nothing - database already exist
			Log.i(TAG, "Databse already made");
		} else {

			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are going to be able to overwrite that
			// database with our database.
			this.getReadableDatabase();

			// The getReadableDatabase call above has created the databases folder and an empty
			// file, which the copy below overwrites.
			try {
				Log.i(TAG, "Copying database");
				copyDataBase();

			} catch (IOException e) {
				// A failed copy deletes its file, so a later start copies again, and reaches the
				// caller.
				Log.i(TAG, "Error copying database");
				context.deleteDatabase(DB_NAME);
				throw e;

			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = DB_PATH + DB_NAME;
			// Opening read-only throws SQLiteException when the file is missing, which is what
			// makes this an existence test.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

			// database does't exist yet.

		}

		if (checkDB != null) {

			checkDB.close();

		}

		return checkDB != null;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = context.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		try {
			// read returns -1 at end of stream, and the loop also stops on a zero-length read.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			// Close the streams
			myOutput.close();
			myInput.close();
		}

	}

	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		// Must run before either getCursor, which returns null while db is unset.
		db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

	}

	@Override
	public synchronized void close() {

		// db is opened separately from the helper's own connection, so both are closed here.
		if (db != null)
			db.close();

		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public Cursor getCursor() {

		Cursor res = null;
		if (db == null)
			Log.e("DBH_SL", "Database is zero");
		else
			res = db.rawQuery("SELECT _ID, naam, adres, postcode, plaats, latitude, longitude FROM locations ORDER BY naam", null);

		return res;
	}

	/**
	 * Retrieves the places within 0.05 degrees of latitude and longitude of a location, nearest first
	 *
	 * @param location, current location provided by the user. If null, we will use Amsterdam as location
	 * @return cursor with the nearby places, or null if the database is not available
	 */
	public Cursor getCursor(Location location) {
		Cursor res = null;
		// Distance is the sum of absolute degree differences. For example, from 52.3666, 4.879303
		// to a row at 52.40, 4.85 gives 0.0334 + 0.029303 = 0.062703.
		// Used when location is null.
		double latFrom = 52.3666;
		double lonFrom = 4.879303;

		Log.i("DBH_SL", "Getting selection based on location");

		if (location != null) {
			latFrom = location.getLatitude();
			lonFrom = location.getLongitude();
		}

		if (db == null) {
			Log.e("DBH_SL", "Database is zero");
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT _ID, naam, adres, postcode, plaats, latitude, longitude, ");
			sb.append("(case when latitude > ").append(latFrom).append(" then latitude - ").append(latFrom).append(" else ").append(latFrom).append(" - latitude end) + (case when longitude > ").append(lonFrom).append(" then longitude - ").append(lonFrom).append(" else ").append(lonFrom).append(" - longitude end) as distance ");
			sb.append("FROM locations WHERE ");
			// Inclusive box of plus or minus 0.05 degrees on each axis, so a returned row's
			// distance is at most 0.1.
			sb.append("latitude BETWEEN ").append(latFrom-SEARCH_RANGE).append(" AND ").append(latFrom+SEARCH_RANGE).append(" AND ");
			sb.append("longitude BETWEEN ").append(lonFrom-SEARCH_RANGE).append(" AND ").append(lonFrom+SEARCH_RANGE).append(" ");
			sb.append("ORDER BY distance");

			Log.i("DBH_sl", "Search query string: " + sb);
			res = db.rawQuery(sb.toString(), null);
		}
		return res;
	}
}
