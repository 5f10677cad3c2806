/*
 * Tests WhereToBuy on the stubbed map. With no fix, stores are fetched near a default point and
 * shown as list rows and markers. Of the GPS and network fixes, the one with the smaller accuracy
 * radius sets the centre. The toggle, a row tap and back switch between list and map, and markers
 * are rebuilt only after the centre moves more than 15000 microdegrees. open() waits for the list
 * adapter, since the stores arrive off the main thread.
 */
package uk.brabeto.hayfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.brabeto.hayfever.models.PlacesToBuyOverlay;
import uk.brabeto.hayfever.models.SellPoint;

@RunWith(HayfeverRunner.class)
public class WhereToBuyTest {
	private ActivityController<WhereToBuy> controller;
	private WhereToBuy screen;
	private MapView map;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// No forecast is written; only the store data is needed.
		TestSupport.serve(null);
	}

	private void open() throws InterruptedException {
		controller = Robolectric.buildActivity(WhereToBuy.class).setup();
		screen = controller.get();
		map = (MapView) screen.findViewById(R.id.wtb_mapview);
		list = (ListView) screen.findViewById(R.id.wtb_listview);
		TestSupport.waitFor("sell points", () -> list.getAdapter() != null);
	}

	private GeoPoint center() {
		// At the middle pixel, the Projection stub's offset is zero, so this returns exactly the
		// controller's centre.
		return map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
	}

	private void liftFinger() {
		long t = SystemClock.uptimeMillis();
		// An ACTION_UP stands for the end of a pan; the screen checks the moved centre then.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void sellPointsNearTheDefaultLocationAsRowsAndMarkers() throws Exception {
		open();
		// no fix: the stores are asked for near 51.5171, 0.1062, and come nearest first
		assertEquals(51517100, center().getLatitudeE6());
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Stratford Health", ((TextView) first.findViewById(R.id.lvs_title)).getText().toString());
		assertEquals("40 Broadway, E15 1NG London", ((TextView) first.findViewById(R.id.lvs_address)).getText().toString());
		// The first store has no phone number, so its call button is hidden; the second has one.
		assertEquals(View.GONE, first.findViewById(R.id.lvs_phoneButton).getVisibility());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, second.findViewById(R.id.lvs_phoneButton).getVisibility());

		PlacesToBuyOverlay markers = (PlacesToBuyOverlay) map.getOverlays().get(0);
		assertEquals(3, markers.size());
		assertTrue(map.getOverlays().get(1) instanceof MyLocationOverlay);
		// The overlay stub matches a tap only on a marker's exact coordinates, so this is Aldgate
		// Pharmacy's own point. The tap opens an alert titled with its name.
		assertTrue(markers.onTap(new GeoPoint(51515200, -72000), map));
		assertEquals("Aldgate Pharmacy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void theFixWithTheSmallerAccuracyRadiusIsUsed() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(53.48);
		fix.setLongitude(-2.24);
		// The GPS accuracy of 8 m beats the network's 1200 m. The centre becomes 53.48 degrees,
		// which is 53480000, and only Manchester Chemist lies near it.
		fix.setAccuracy(8);
		Location coarse = new Location(LocationManager.NETWORK_PROVIDER);
		coarse.setLatitude(51.5171);
		coarse.setLongitude(0.1062);
		coarse.setAccuracy(1200);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, coarse);
		open();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Manchester Chemist", ((SellPoint) list.getAdapter().getItem(0)).getName());
		assertEquals(53480000, center().getLatitudeE6());
	}

	@Test
	public void toggleRowTapAndBackSwitchBetweenListAndMap() throws Exception {
		open();
		Button toggle = (Button) screen.findViewById(R.id.wtb_toggleButton);
		// The first click shows the list, and the label then offers the maps.
		toggle.performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, map.getVisibility());
		assertEquals(screen.getString(R.string.wtb_showMaps), toggle.getText().toString());

		// Back while the list shows returns to the map rather than finishing.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(screen.getString(R.string.wtb_showList), toggle.getText().toString());

		toggle.performClick();
		// Tapping the third row shows the map centred on that store, at 51510600 and -120500.
		list.getAdapter().getView(2, null, list).performClick();
		TestSupport.idle();
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(51510600, center().getLatitudeE6());
		assertEquals(-120500, center().getLongitudeE6());

		// Back while the map shows finishes the screen.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void markersAreRebuiltOnlyAfterAPanOfMoreThanFifteenThousandths() throws Exception {
		open();
		PlacesToBuyOverlay markers = (PlacesToBuyOverlay) map.getOverlays().get(0);
		GeoPoint start = center();
		// A move of exactly 15000 is not past the limit, so the same overlay stays; 15001 below
		// is.
		map.getController().animateTo(new GeoPoint(start.getLatitudeE6() + 15000, start.getLongitudeE6()));
		liftFinger();
		assertSame(markers, map.getOverlays().get(0));

		map.getController().animateTo(new GeoPoint(start.getLatitudeE6() + 15001, start.getLongitudeE6()));
		liftFinger();
		PlacesToBuyOverlay rebuilt = (PlacesToBuyOverlay) map.getOverlays().get(0);
		assertNotNull(rebuilt);
		assertTrue(rebuilt != markers);
		// The rebuild keeps two overlays, the new markers and a new location overlay.
		assertEquals(2, map.getOverlays().size());
		// A store with a phone number gets it after a comma in the marker title.
		assertEquals("Aldgate Pharmacy, 020 7000 0001", rebuilt.getItem(1).getTitle());
		assertEquals("Stratford Health", rebuilt.getItem(0).getTitle());

		// the replaced location overlay stops listening, and the new one listens only while the screen is shown
		LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		// Only one GPS listener is left, so the replaced overlay has removed its own.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		controller.pause();
		// Pausing disables the location overlay, and resuming enables it again.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		controller.resume();
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
	}
}
