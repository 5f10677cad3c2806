/*
 * Process-wide singleton holding shared app state: the downloaded image and its timestamp, saved
 * place names, screen flags and the sell-point database. With settings attached, place names and
 * flags are loaded from SharedPreferences at creation and written back by commitChanges. Whichever
 * getInstance overload runs first decides this; without settings the editor stays null and
 * commitChanges returns false. prepareSellLocationDataBase must succeed before getSellPoints
 * returns data.
 */
package uk.brabeto.hayfever.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.brabeto.hayfever.database.PlacesDatabase;
import uk.brabeto.hayfever.database.dbHelper_sellLocations;
import uk.brabeto.hayfever.models.SellPoint;

public class HKData implements Constants {
	public Bitmap image;
	private ArrayList<String> myPlaceNames;
	public boolean firstRun=true;
	public boolean secondVersionsFirst=true;
	public boolean dbIsLoading=false;
	public boolean databaseOpen=false;
	public boolean startedWithFirstRun=false;
	public boolean notifyWhenDbIsLoaded=false;
	public boolean reloadProspects=false;
	public boolean dbIsLoaded=false;
	/**
	 * Millisecond time of the last image fetch, read and written by BitmapDownloader; 0 means none
	 * yet or a failed fetch.
	 */
	public Long lastImageUpdate=0l;
	public int prospectView=-1;
	
	private SharedPreferences.Editor editor;
	private SharedPreferences settings;
	private static HKData instance;
	private dbHelper_sellLocations dbh_sl;

	
	/**
	 * firstRun is read after restoreValues, so startedWithFirstRun is set only on a first run.
	 */
	private HKData(SharedPreferences settings) {
		// Runs the no-argument constructor first so the list exists before restoreValues adds
		// names to it.
		this();
		this.settings=settings;
		this.editor=settings.edit();
		restoreValues();
		if(firstRun)
		{
			startedWithFirstRun=true;
		}
		
	}
	
	private HKData()
	{
		myPlaceNames=new ArrayList<String>();
	}
	
	public static HKData getInstance()
	{
		if(instance==null)
		{
			instance=new HKData();
		}
		return instance;
	}
	
	public static HKData getInstance(SharedPreferences settings)
	{
		if(instance==null)
		{
			instance=new HKData(settings);
		}
		return instance;
	}
	
	public boolean commitChanges()
	{
		if(editor==null)
		{
			return false;
		}
		else
		{
			// Names are joined with semicolons, for example London and Leeds become
			// "London;Leeds", which restoreValues splits again.
			String temp="";
			for(int i=0;i<myPlaceNames.size();i++)
			{
				temp=temp.concat(myPlaceNames.get(i));
				if(i!=myPlaceNames.size()-1)
				{
					temp=temp.concat(";");
				}
			}
			Log.i("HKData","CommitChanges with:"+temp);
			editor.putString("MyPlaces", temp);
			editor.putBoolean("firstRun", firstRun);
			editor.putBoolean("DatabaseLoaded", dbIsLoaded);
			editor.putBoolean("secondsfirst", secondVersionsFirst);
			editor.commit();
			return true;
		}
		
	}
	
	public boolean restoreValues()
	{
		dbIsLoaded=settings.getBoolean("DatabaseLoaded", false);
		// Place names and first-run flags are restored only when DatabaseLoaded was saved as true;
		// otherwise the field defaults stay.
		if(settings==null || !dbIsLoaded)
		{
			return false;
		}
		else
		{
			// A missing key yields "London"; a stored value shorter than two characters adds
			// nothing. Duplicates are dropped by addToMyPlaceNames.
			String temp=settings.getString("MyPlaces", "London");
			if(temp.length()>=2)
			{
				for (String s: temp.split(";"))
				{
					addToMyPlaceNames(s);
				}
			}
			firstRun=settings.getBoolean("firstRun", true);
			secondVersionsFirst=settings.getBoolean("secondsfirst", true);
				
		}
		return true;
		
	}
	
	public ArrayList<String> getMyPlaceNames() {
		return myPlaceNames;
	}
	
	public int getMyPlacesSize() {
		return myPlaceNames.size();
	}

	public void setMyPlaces(ArrayList<String> myPlaces) {
		this.myPlaceNames = myPlaces;
	}
	
	/**
	 * Case-insensitive duplicate check: with "London" stored, adding "london" returns false and
	 * leaves reloadProspects unchanged.
	 */
	public boolean addToMyPlaceNames(String s)
	{
		for(String old:myPlaceNames)
		{
			if(old.equalsIgnoreCase(s))
			{
				return false;
			}
		}
		myPlaceNames.add(s);
		reloadProspects=true;
		return true;
	}
	
	public boolean removeFromMyPlaces(String s)
	{
		// Set before searching, so reloadProspects becomes true even when no name matches; the
		// match is case-sensitive and only the first equal entry is removed.
		reloadProspects=true;
		for(int i=0;i<myPlaceNames.size();i++)
		{
			if(myPlaceNames.get(i).equals(s))
			{
				myPlaceNames.remove(i);
				return true;
			}
		}
		return false;
	}
	
	public void checkMyPlaces(Context ctx)
	{	
		List<String> checkList=PlacesDatabase.getPlaceNames(ctx);
		Iterator<String> it=myPlaceNames.iterator();
		while(it.hasNext())
		{
			String s=it.next();
			boolean found=false;
			for(int i=0;i<checkList.size();i++)
			{
				if(s.equals(checkList.get(i)))
				{
					Log.i("HKData","Found valid place: "+s); 
					found=true;
					break;
				}
			}
			if(!found)
			{
				Log.i("HKData","Removing invalid place: "+s);
				it.remove();
			}
		}
		return;
		
	}
	
	public void resetPlaces()
	{
		myPlaceNames.clear();
		editor.remove("MyPlaces");
		editor.commit();
		// Reloads after the key is removed, so when DatabaseLoaded is true the list ends up
		// holding the default "London". Needs the settings-based instance, since editor is used.
		restoreValues();
	}
	
	public boolean prepareSellLocationDataBase(Context ctx)
	{
		// Once databaseOpen is true, later calls return true without creating or opening again.
		if(!databaseOpen)
		{
			dbh_sl=new dbHelper_sellLocations(ctx);
			try {
				dbh_sl.createDataBase();
			} catch (IOException e) {
				Log.e("WTB","Failed to create database, io error: "+e.toString());
				databaseOpen=false;
				return false;	
			}
			try {
				dbh_sl.openDataBase();
			} catch (SQLException sqle) {
				Log.e("WTB","Failed to open database: "+sqle.toString());
				databaseOpen=false;
				return false;
			}
			databaseOpen=true;
		}
		return true;

	}
	
	public boolean getSellPoints(List<SellPoint> list)
	{
		return getSellPoints(list, null);
	}
	
	public boolean getSellPoints(List<SellPoint> list,Location loc)
	{
		if(!databaseOpen)
		{
			return false;
		}
		Cursor c=dbh_sl.getCursor(loc);
		cursorToSellPoints(c, list);
		c.close();
		return true;
		
	}
	
	private void cursorToSellPoints(Cursor c, List<SellPoint> list)
	{
		int i=0;
		if (c.moveToFirst()) {
			do {
				try{
					SellPoint sp = new SellPoint();
					sp.setName(c.getString(c.getColumnIndexOrThrow("naam")));
					// Rows with an empty name are skipped and not counted; a row that throws is
					// logged and skipped, and the loop continues.
					if(sp.getName().length()>=1)
					{
						sp.setAddress(c.getString(c.getColumnIndexOrThrow("adres")));
						sp.setPlace(c.getString(c.getColumnIndexOrThrow("plaats")));
						sp.setZipcode(c.getString(c.getColumnIndexOrThrow("postcode")));
						double lon=c.getDouble(c.getColumnIndexOrThrow("longitude"));
						double lat=c.getDouble(c.getColumnIndex("latitude"));
						sp.setLatAndLong(lat,lon);
						list.add(sp);
						i++;
						if (i>MAX_SP_RESULTS )
						{
							Log.e("HKData","Exit loop, max reached");
							break;
						}
					}
				} catch(Exception ex)
				{
					Log.e("HKData","Error gettings sellpoints: "+ex.toString());
				}
			} while (c.moveToNext());
		}
		Log.e("HKData","Added "+i+" pooints");
		return;
	}
	
	public boolean closeSellLocationDatabase()
	{
		boolean wasOpen=databaseOpen;
		// Clears the flag before closing, so later getSellPoints calls return false; returns true
		// only when an open helper was closed.
		databaseOpen=false;
		if(dbh_sl==null || !wasOpen)
		{
			return false;
		}
		else
		{
			dbh_sl.close();
			return true;
		}
	}
	
	public void setDatabaseLoaded(boolean state)
	{
		dbIsLoaded=state;
		commitChanges();
	}
}
