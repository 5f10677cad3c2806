/*
 * Tests the shared bottom menu. The current screen's button is highlighted and inert, while the
 * other buttons start their screens. While the forecast loads, taps are refused with a toast, and
 * after a pause and resume a loaded toast follows. setUp serves a forecast for London alone.
 */
package uk.brabeto.hayfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import uk.brabeto.hayfever.helpers.HKData;

@RunWith(HayfeverRunner.class)
public class MenuTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.serve(TestSupport.forecast(0, "London"));
	}

	@Test
	public void menuHighlightsCurrentScreenAndOpensTheOthers() throws Exception {
		final HKData hkData = TestSupport.hkData();
		// Opens Pollinosan, whose own menu button is the one checked below.
		Pollinosan screen = Robolectric.buildActivity(Pollinosan.class).setup().get();
		TestSupport.waitFor("forecast", () -> hkData.dbIsLoaded && !hkData.dbIsLoading);
		View current = screen.findViewById(R.id.button2_pollinosan);
		assertEquals(R.drawable.borders, shadowOf(current.getBackground()).getCreatedFromResId());
		// The current screen's button has no click listener, so tapping it does nothing.
		assertFalse(current.hasOnClickListeners());

		// buttons and screens are parallel arrays: the button at each index must start the screen
		// at the same index.
		int[] buttons = { R.id.button2_home, R.id.button2_mijnlocaties, R.id.button2_verwachtingen };
		Class<?>[] screens = { Home.class, MijnLocaties.class, Verwachtingen.class };
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void tapWhileForecastLoadsIsRefusedAndHomeSaysWhenLoaded() throws Exception {
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
		final HKData hkData = HKData.getInstance();
		TestSupport.waitFor("forecast", () -> hkData.dbIsLoaded && !hkData.dbIsLoading);

		// Set by hand so the menu acts as if a load were in progress.
		hkData.dbIsLoading = true;
		controller.get().findViewById(R.id.button2_verwachtingen).performClick();
		assertEquals(controller.get().getString(R.string.menu_databaseLoading), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		controller.get().findViewById(R.id.button2_home).performClick();
		// The home button starts no screen either.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());

		// After the pause and resume, the loaded toast is shown and notifyWhenDbIsLoaded turns
		// false; the wait polls for that.
		controller.pause().resume();
		TestSupport.waitFor("loaded toast", () -> !hkData.notifyWhenDbIsLoaded);
		assertEquals(controller.get().getString(R.string.menu_databaseIsLoaded), ShadowToast.getTextOfLatestToast());
	}
}
