package uk.brabeto.hayfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import uk.brabeto.hayfever.helpers.HKData;
import uk.brabeto.hayfever.models.SellPoint;

@RunWith(HayfeverRunner.class)
public class SellPointsTest {

	@Test
	public void nearbySellPointsNearestFirstAndDefaultWithoutLocation() throws Exception {
		TestSupport.reset();
		Context context = RuntimeEnvironment.getApplication();
		HKData hkData = TestSupport.hkData();
		List<SellPoint> list = new ArrayList<SellPoint>();
		// No database is open yet, so the lookup reports false.
		assertFalse(hkData.getSellPoints(list));

		assertTrue(hkData.prepareSellLocationDataBase(context));
		Location strand = new Location("gps");
		strand.setLatitude(51.5110);
		strand.setLongitude(-0.1100);
		assertTrue(hkData.getSellPoints(list, strand));
		// within 0.05 degrees, nearest first; Stratford and Oxford are further away
		assertEquals(3, list.size());
		assertEquals("Strand Pharmacy", list.get(0).getName());
		assertEquals("Barbican Chemist", list.get(1).getName());
		assertEquals("Aldgate Pharmacy", list.get(2).getName());
		// Strand Pharmacy lies at 51.5106 degrees, which is 51510600 microdegrees.
		assertEquals(51510600, list.get(0).getGeopoint().getLatitudeE6());

		list.clear();
		// Without a location the default list comes back, led by the two Apotheek entries. The
		// return value is not checked here.
		hkData.getSellPoints(list);
		assertEquals("Apotheek West", list.get(0).getName());
		assertEquals("Apotheek Centrum", list.get(1).getName());

		assertTrue(hkData.closeSellLocationDatabase());
		assertFalse(hkData.getSellPoints(list));
	}
}
