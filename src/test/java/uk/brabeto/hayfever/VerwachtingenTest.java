/*
 * Tests the forecast screen Verwachtingen on a generated five-day forecast for London and
 * Manchester. It checks one swipe page per place, opening on the preferred city's page, with crop
 * rows, a star drawable per day value, the date range and the current-location marker. It also
 * checks the empty state with its button to MijnLocaties, the restart after the places change, and
 * Prospect's ordinal dates. setUp serves the forecast and downloads the places before each test.
 */
package uk.brabeto.hayfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import uk.brabeto.hayfever.factories.PlacesFactory;
import uk.brabeto.hayfever.helpers.HKData;
import uk.brabeto.hayfever.models.Prospect;
import uk.co.jasonfry.android.tools.ui.SwipeView;

@RunWith(HayfeverRunner.class)
public class VerwachtingenTest {
	private Context context;
	private HKData hkData;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		context = RuntimeEnvironment.getApplication();
		hkData = TestSupport.hkData();
		// With value 0, every crop reads (0 + day) % 4, that is 0, 1, 2, 3, 0 over the five days.
		TestSupport.serve(TestSupport.forecast(0, "London", "Manchester"));
		PlacesFactory.downloadPlacesDataIfNeeded(context);
	}

	private Verwachtingen open() throws InterruptedException {
		final Verwachtingen screen = Robolectric.buildActivity(Verwachtingen.class).setup().get();
		// Pages are built behind a progress dialog, so its closing marks the end of loading. The
		// idle that follows runs any work still posted to the main looper.
		TestSupport.waitFor("pages", () -> !ShadowDialog.getLatestDialog().isShowing());
		TestSupport.idle();
		return screen;
	}

	private static View page(Verwachtingen screen, int i) {
		// The swipe view's first child holds the pages in order, so child i is page i.
		return ((ViewGroup) ((SwipeView) screen.findViewById(R.id.swipe_view)).getChildAt(0)).getChildAt(i);
	}

	private static int star(View row, int id) {
		// Returns the resource id the star's drawable was made from, so it can be compared with
		// R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void onePagePerPlaceWithSectionsStarsDatesAndMarker() throws Exception {
		hkData.addToMyPlaceNames("Manchester");
		context.getSharedPreferences("preferences", 0).edit().putString("city", "Manchester").commit();
		// Both prospectView 1 and city Manchester point at page 1. After opening, the screen has
		// set prospectView back to -1.
		hkData.prospectView = 1;
		Verwachtingen screen = open();

		SwipeView swipe = (SwipeView) screen.findViewById(R.id.swipe_view);
		assertEquals(2, ((ViewGroup) swipe.getChildAt(0)).getChildCount());
		assertEquals(1, swipe.getCurrentPage());
		assertEquals(-1, hkData.prospectView);
		assertEquals("London", page(screen, 0).getTag());
		// The location marker shows only on the preferred city's page.
		assertEquals(View.GONE, page(screen, 0).findViewById(R.id.pv_location_image).getVisibility());
		assertEquals(View.VISIBLE, page(screen, 1).findViewById(R.id.pv_location_image).getVisibility());

		Calendar day = Calendar.getInstance();
		String from = TestSupport.dayAndMonth(day);
		day.add(Calendar.DATE, 4);
		// The range runs from today to four days on, for example "16th December - 20th December".
		assertEquals(from + " - " + TestSupport.dayAndMonth(day), ((TextView) screen.findViewById(R.id.vw_date)).getText().toString());

		ListView list = (ListView) page(screen, 0).findViewById(R.id.pv_list);
		// The first row is a header with an empty label. "Grass" appears twice as the adapter
		// gives it.
		String[] rows = { "", "Overall", "Trees", "Birch", "Oak", "Grass", "Grass", "Weeds", "Nettle" };
		assertEquals(rows.length, list.getAdapter().getCount());
		View[] views = new View[rows.length];
		for (int i = 0; i < rows.length; i++) {
			views[i] = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i], ((TextView) views[i].findViewById(R.id.lp_poll)).getText().toString());
		}
		Prospect today = new Prospect();
		today.date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// The day heading is the weekday's first two letters and the bare day number, for example
		// "Mo 5".
		assertEquals(new java.text.SimpleDateFormat("EEEE").format(new java.util.Date()).substring(0, 2) + " " + today.getDayOfMonthShort(),
				((TextView) views[2].findViewById(R.id.lp_title1)).getText().toString());
		// values 0, 1, 2, 3, 0 over the five days
		assertEquals(R.drawable.star_green2x, star(views[3], R.id.lp_day1));
		assertEquals(R.drawable.star_yellow2x, star(views[3], R.id.lp_day2));
		assertEquals(R.drawable.star_orange2x, star(views[3], R.id.lp_day3));
		assertEquals(R.drawable.star_red2x, star(views[3], R.id.lp_day4));
		assertEquals(R.drawable.star_green2x, star(views[3], R.id.lp_day5));
		// Birch (row 3) and Oak (row 4) both read value 0 on day one, shown here as table_green
		// for the label and table_lightGreen for the day cell.
		assertEquals(R.color.table_green, shadowOf(views[3].findViewById(R.id.lp_poll).getBackground()).getCreatedFromResId());
		assertEquals(R.color.table_lightGreen, shadowOf(views[4].findViewById(R.id.lp_day1).getBackground()).getCreatedFromResId());

		screen.pollenViaMail(null);
		assertEquals(PollenMailForm.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noPlacesShowsButtonToMyLocationsAndChangedPlacesReload() throws Exception {
		// With no places, the screen shows the button to the locations screen instead of pages.
		hkData.getMyPlaceNames().clear();
		ActivityController<Verwachtingen> controller = Robolectric.buildActivity(Verwachtingen.class).setup();
		Verwachtingen screen = controller.get();
		View button = screen.findViewById(R.id.myLocationsButton);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals(MijnLocaties.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		assertTrue(hkData.addToMyPlaceNames("London"));
		// After a place is added, a pause and resume makes the screen finish, start itself again
		// and clear reloadProspects.
		controller.pause().resume();
		assertTrue(screen.isFinishing());
		assertFalse(hkData.reloadProspects);
		assertEquals(Verwachtingen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dayOfMonthTakesItsOrdinalSuffix() {
		Prospect p = new Prospect();
		// The cases cover st, nd and rd, their 11th to 13th exceptions, the 21st to 23rd, and the
		// 31st.
		String[][] cases = { { "2026-01-01", "1st", "January" }, { "2026-02-02", "2nd", "February" }, { "2026-03-03", "3rd", "March" },
				{ "2026-04-11", "11th", "April" }, { "2026-05-12", "12th", "May" }, { "2026-06-13", "13th", "June" },
				{ "2026-07-21", "21st", "July" }, { "2026-08-22", "22nd", "August" }, { "2026-09-23", "23rd", "September" },
				{ "2026-12-31", "31st", "December" } };
		for (String[] c : cases) {
			p.date = c[0];
			assertEquals(c[1], p.getDayOfMonth());
			assertEquals(c[2], p.getMonth());
		}
		p.date = "2026-05-05";
		// The short form is the bare number, so "05" becomes "5".
		assertEquals("5", p.getDayOfMonthShort());
	}
}
