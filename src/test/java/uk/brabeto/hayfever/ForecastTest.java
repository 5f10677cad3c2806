/*
 * Robolectric tests of the forecast pipeline: the pollen forecast XML is downloaded, stored in
 * SQLite, read back, and refreshed only under certain conditions. setUp resets shared state and
 * serves a forecast for London and Leeds from the directory that TestSupport.serve returns.
 * serveFooter and age then change the served file or the stored rows, so a later
 * downloadPlacesDataIfNeeded call sees new content or data that looks old. Results are checked
 * through PlacesFactory, PlacesDatabase and PlacesDataDatabase.
 */
package uk.brabeto.hayfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import uk.brabeto.hayfever.database.DatabaseHelper;
import uk.brabeto.hayfever.database.PlacesDataDatabase;
import uk.brabeto.hayfever.database.PlacesDatabase;
import uk.brabeto.hayfever.exceptions.DownloadException;
import uk.brabeto.hayfever.factories.PlacesFactory;
import uk.brabeto.hayfever.helpers.HKData;
import uk.brabeto.hayfever.models.BulletinInfo;
import uk.brabeto.hayfever.models.PlacesData;

@RunWith(HayfeverRunner.class)
public class ForecastTest {
	private Context context;
	private HKData hkData;
	/**
	 * Directory whose pollenforecast_uk.xml is what a download reads; tests rewrite or delete that
	 * file to change the next download.
	 */
	private File data;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		context = RuntimeEnvironment.getApplication();
		hkData = TestSupport.hkData();
		data = TestSupport.serve(TestSupport.forecast(2, "London", "Leeds"));
	}

	/**
	 * Rewrites the served forecast with only the footer text changed, encoded as ISO-8859-1, so a
	 * refresh can be told apart by its footer.
	 */
	private void serveFooter(String footer) throws Exception {
		Files.write(new File(data, "pollenforecast_uk.xml").toPath(),
				TestSupport.forecast(2, "London", "Leeds").replace("Footer of the day", footer).getBytes("ISO-8859-1"));
	}

	/**
	 * Makes stored data look old: every insertdate moves 31 minutes into the past, just past the
	 * half hour named in the test, and every bulletin date becomes firstDate.
	 */
	private void age(String firstDate) {
		SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		// 31 * 60 * 1000 = 1,860,000 ms before now.
		db.execSQL("UPDATE placesdata SET insertdate = ?", new Object[] { System.currentTimeMillis() - 31 * 60 * 1000 });
		db.execSQL("UPDATE bulletininfos SET date = ?", new Object[] { firstDate });
		db.close();
	}

	@Test
	public void forecastIsDownloadedStoredAndReadBack() throws Exception {
		// With nothing stored yet, the first call downloads, marks hkData as loaded and sets
		// DatabaseLoaded in the "pref" preferences.
		PlacesData downloaded = PlacesFactory.downloadPlacesDataIfNeeded(context);
		assertNotNull(downloaded);
		assertTrue(hkData.dbIsLoaded);
		// After the first load, only London is in my places, although both places are stored.
		assertEquals(Arrays.asList("London"), hkData.getMyPlaceNames());
		assertTrue(context.getSharedPreferences("pref", 0).getBoolean("DatabaseLoaded", false));

		PlacesData stored = PlacesFactory.getPlacesData(context);
		assertEquals("Footer of the day", stored.homefooter);
		assertEquals(2, stored.places.size());
		BulletinInfo first = stored.places.get(0).bulletinInfos.get(0);
		assertEquals(5, stored.places.get(0).bulletinInfos.size());
		assertEquals(5, first.trees.size());
		assertEquals("Birch", first.trees.get(1).name);
		assertEquals(2, first.trees.get(1).value);
		assertEquals("Footer of the day", PlacesFactory.getHomeFooterText(context));
		// Names come back sorted, with Leeds before London, unlike their order in the served XML.
		assertEquals(Arrays.asList("Leeds", "London"), PlacesFactory.getPlaceNames(context));
		int londonId = PlacesDatabase.getPlaceIdByName("London", context).id;
		assertEquals("London", PlacesDatabase.getPlaceNameById(londonId, context).name);
		// An unknown name gives null rather than throwing.
		assertNull(PlacesDatabase.getPlaceIdByName("Paris", context));

		// a schema upgrade drops and recreates every table
		DatabaseHelper helper = new DatabaseHelper(context);
		// Upgrading from version 1 to 2 leaves timestamp 0 and no place names, which is what the
		// next two asserts check.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		helper.close();
		assertEquals(0, PlacesDataDatabase.getTimeStamp(context));
		assertTrue(PlacesDatabase.getPlaceNames(context).isEmpty());
	}

	@Test
	public void refreshOnlyWhenOlderThanHalfAnHourAndNotFromToday() throws Exception {
		PlacesFactory.downloadPlacesDataIfNeeded(context);
		serveFooter("Second footer");

		// fresh data is kept
		assertNull(PlacesFactory.downloadPlacesDataIfNeeded(context));
		// old, but its first date is today
		age(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
		// Data is old but dated today, so nothing is downloaded and the first footer stays.
		assertNull(PlacesFactory.downloadPlacesDataIfNeeded(context));
		assertEquals("Footer of the day", PlacesFactory.getHomeFooterText(context));
		// old and from another day
		age("2000-01-01");
		// Data is old and dated another day, so the call downloads the second footer and returns
		// the new data.
		assertNotNull(PlacesFactory.downloadPlacesDataIfNeeded(context));
		assertEquals("Second footer", PlacesFactory.getHomeFooterText(context));
		// The loading flag is cleared once the refresh ends.
		assertTrue(!hkData.dbIsLoading);
	}

	@Test
	public void badForecastOrMissingFileKeepsStoredData() throws Exception {
		PlacesFactory.downloadPlacesDataIfNeeded(context);
		age("2000-01-01");
		// Truncated XML makes parsing throw a DownloadException of type XML_MISFORMAT.
		Files.write(new File(data, "pollenforecast_uk.xml").toPath(), "<pollenforecast><report>cut".getBytes());
		assertEquals(DownloadException.XML_MISFORMAT, assertThrows(DownloadException.class, PlacesFactory::getPlacesDataFromXml).getType());
		// A download that fails returns null and leaves the stored data in place; a missing file
		// below behaves the same.
		assertNull(PlacesFactory.downloadPlacesDataIfNeeded(context));
		new File(data, "pollenforecast_uk.xml").delete();
		assertNull(PlacesFactory.downloadPlacesDataIfNeeded(context));
		assertEquals("Footer of the day", PlacesFactory.getHomeFooterText(context));
		assertEquals(2, PlacesDataDatabase.getPlacesData(context).places.size());
	}

	@Test
	public void cropImageGoesToTheTreeAndBulletinImageToTheBulletin() throws Exception {
		// Both the crop and the bulletin carry an image element, so the parser has to attach each
		// one to its own level.
		Files.write(new File(data, "pollenforecast_uk.xml").toPath(), ("<?xml version=\"1.0\"?><pollenforecast><report>r</report>"
				+ "<location><locationname>York</locationname><bulletininfo><datetime>2026-05-01</datetime><weekday>Friday</weekday>"
				+ "<crops><crop><name>Birch</name><value>2</value><image>crop.gif</image></crop></crops>"
				+ "<image>bulletin.gif</image></bulletininfo></location></pollenforecast>").getBytes());
		PlacesData parsed = PlacesFactory.getPlacesDataFromXml();
		BulletinInfo bulletin = parsed.places.get(0).bulletinInfos.get(0);
		assertEquals("York", parsed.places.get(0).name);
		assertEquals("bulletin.gif", bulletin.imgName);
		assertEquals("crop.gif", bulletin.trees.get(0).imgName);
		assertEquals("Friday", bulletin.weekDay);
	}
}
