/*
 * Tests the my-places screen. It covers adding a place from the search list, refusing a duplicate,
 * back closing the search list first, removing rows in edit mode, opening a forecast, putting the
 * place nearest the device at row 0, and the retry shown when there is no place data. setUp serves
 * London, Manchester and York and grants both location permissions. row and name read straight
 * from a list's adapter, and giveLocation gives every provider the same last known position.
 */
package uk.brabeto.hayfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import uk.brabeto.hayfever.factories.PlacesFactory;
import uk.brabeto.hayfever.helpers.HKData;

@RunWith(HayfeverRunner.class)
public class MijnLocatiesTest {
	private Context context;
	private HKData hkData;
	private File data;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		context = RuntimeEnvironment.getApplication();
		hkData = TestSupport.hkData();
		data = TestSupport.serve(TestSupport.forecast(0, "London", "Manchester", "York"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * A null convertView makes the adapter inflate a new row on each call, so the view returned is
	 * not the one shown on screen.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String name(ListView list, int position) {
		return (String) list.getAdapter().getItem(position);
	}

	private void giveLocation(double lat, double lon) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Every provider gets the location, so it does not matter which one the screen asks.
		for (String provider : lm.getAllProviders()) {
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lon);
			shadowOf(lm).setLastKnownLocation(provider, l);
		}
	}

	@Test
	public void addPickEditRemoveAndOpenForecast() throws Exception {
		// Downloads the forecast so the lists have places; London becomes the only my place.
		PlacesFactory.downloadPlacesDataIfNeeded(context);
		final MijnLocaties screen = Robolectric.buildActivity(MijnLocaties.class).setup().get();
		ListView mine = (ListView) screen.findViewById(R.id.ml_myPlaces);
		ListView search = (ListView) screen.findViewById(R.id.ml_possiblePlaces);
		assertEquals(Arrays.asList("London"), hkData.getMyPlaceNames());

		screen.findViewById(R.id.ml_add).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ml_search).getVisibility());
		// Search row 1 is Manchester; row 0 holds a name that is already added, which is used
		// below for the duplicate case.
		assertEquals("Manchester", name(search, 1));
		row(search, 1).performClick();
		TestSupport.idle();
		assertEquals(View.GONE, screen.findViewById(R.id.ml_search).getVisibility());
		assertEquals(Arrays.asList("London", "Manchester"), hkData.getMyPlaceNames());
		// Names are saved joined by ";" under MyPlaces in the "pref" preferences.
		assertEquals("London;Manchester", context.getSharedPreferences("pref", 0).getString("MyPlaces", ""));

		// the same name again is refused and the search list stays open
		screen.add(null);
		// Row 0 is already a my place, so the toast appears and the search list stays open.
		row(search, 0).performClick();
		TestSupport.idle();
		assertEquals(context.getString(R.string.ml_alreadyAdded), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ml_search).getVisibility());
		// back closes the search list before the screen
		screen.onBackPressed();
		// The first back press only closes the search list and shows ml_places again.
		assertFalse(screen.isFinishing());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ml_places).getVisibility());

		// edit: remove buttons on every row but the first
		screen.findViewById(R.id.ml_edit).performClick();
		// In edit mode the edit button shows the cancel label.
		assertEquals(context.getString(R.string.ml_cancelEdit), ((Button) screen.findViewById(R.id.ml_edit)).getText().toString());
		// Row 0 never gets a remove button, even in edit mode.
		assertEquals(View.GONE, row(mine, 0).findViewById(R.id.lvp_remove).getVisibility());
		View second = row(mine, 1);
		View remove = second.findViewById(R.id.lvp_remove);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		assertEquals(Arrays.asList("London"), hkData.getMyPlaceNames());
		assertEquals("London", context.getSharedPreferences("pref", 0).getString("MyPlaces", ""));
		// a recycled row view shown at row 0 loses its remove button
		assertEquals(View.GONE, mine.getAdapter().getView(0, second, mine).findViewById(R.id.lvp_remove).getVisibility());

		// Tapping a my-place row opens Verwachtingen with prospectView set from that row: row 0
		// gives 0.
		row(mine, 0).performClick();
		TestSupport.idle();
		assertEquals(Verwachtingen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, hkData.prospectView);
	}

	@Test
	public void currentLocationGoesToRowZeroOnceAndIsMarked() throws Exception {
		PlacesFactory.downloadPlacesDataIfNeeded(context);
		hkData.addToMyPlaceNames("Manchester");
		// Cleared so the test can see the nearest-place step set it again.
		hkData.reloadProspects = false;
		// 53.47, -2.25 is closest to Manchester among the served places, which is what the asserts
		// below expect.
		giveLocation(53.47, -2.25);
		final MijnLocaties screen = Robolectric.buildActivity(MijnLocaties.class).setup().get();
		// didAddCurLoc is read from the class, so the wait polls a static flag rather than this
		// screen.
		TestSupport.waitFor("nearest place", () -> MijnLocaties.didAddCurLoc);

		ListView mine = (ListView) screen.findViewById(R.id.ml_myPlaces);
		// Manchester moves to row 0, ahead of London, and is stored as city in the "preferences"
		// file.
		assertEquals(Arrays.asList("Manchester", "London"), hkData.getMyPlaceNames());
		assertEquals("Manchester", context.getSharedPreferences("preferences", 0).getString("city", ""));
		assertTrue(hkData.reloadProspects);
		View first = row(mine, 0);
		assertEquals("Manchester", ((TextView) first.findViewById(R.id.lvp_placeName)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.location_based).getVisibility());
		// Only row 0 shows the location marker.
		assertEquals(View.GONE, row(mine, 1).findViewById(R.id.location_based).getVisibility());

		// a later lookup whose answer is not JSON leaves row 0 in place
		new File(data, "places.csv").delete();
		// With places.csv deleted, the lookup's answer is not JSON; the screen logs an empty
		// message under the tag Error and leaves the list unchanged.
		Robolectric.buildActivity(MijnLocaties.class).setup();
		TestSupport.waitFor("failed lookup", () -> ShadowLog.getLogsForTag("Error").stream().anyMatch(log -> log.msg.isEmpty()));
		assertEquals(Arrays.asList("Manchester", "London"), hkData.getMyPlaceNames());
	}

	@Test
	public void emptyPlaceDatabaseShowsRetryWhichDownloadsAndRestarts() throws Exception {
		// Nothing was downloaded first, so the place database is empty and the retry layout shows.
		final MijnLocaties screen = Robolectric.buildActivity(MijnLocaties.class).setup().get();
		View retry = screen.findViewById(R.id.no_data_layout);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ml_search).getVisibility());

		// retry downloads the data, then finishes the screen and starts MijnLocaties again.
		screen.retry(null);
		TestSupport.waitFor("restart", screen::isFinishing);
		assertEquals(MijnLocaties.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		ListAdapter places = ((ListView) Robolectric.buildActivity(MijnLocaties.class).setup().get().findViewById(R.id.ml_possiblePlaces)).getAdapter();
		// The restarted screen lists all three served places.
		assertEquals(3, places.getCount());
	}
}
