/*
 * Robolectric tests of the Home screen. They cover the start screen's contents, retrying a failed
 * map download, the GPS prompt shown once, the logo and mail buttons, the push setting, and
 * first-launch state that HKData keeps across restarts. Each test resets shared state and serves a
 * forecast or none. Each then calls launch, which waits for background loading to end, before
 * checking views, preferences and started intents.
 */
package uk.brabeto.hayfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.brabeto.hayfever.helpers.HKData;

@RunWith(HayfeverRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/**
	 * setup drives the screen through create, start and resume, but downloads finish on other
	 * threads, so this polls until the progress bar is gone and HKData has stopped loading.
	 */
	private Home launch() throws InterruptedException {
		final Home home = Robolectric.buildActivity(Home.class).setup().get();
		TestSupport.waitFor("map download", () -> home.pb.getVisibility() == View.GONE && !HKData.getInstance().dbIsLoading);
		return home;
	}

	@Test
	public void startScreenShowsDateMapAndFooter() throws Exception {
		TestSupport.serve(TestSupport.forecast(1, "London", "Leeds"));
		final Home home = launch();
		TestSupport.waitFor("footer", () -> home.footnote.getVisibility() == View.VISIBLE);

		Calendar now = Calendar.getInstance();
		// The expected text is the full weekday name, a space, and TestSupport.dayAndMonth for
		// today.
		assertEquals(new SimpleDateFormat("EEEE").format(now.getTime()) + " " + TestSupport.dayAndMonth(now), home.current_date_text.getText().toString());
		assertEquals(View.VISIBLE, home.current_weather.getVisibility());
		assertNotNull(home.current_weather.getDrawable());
		// Checks the resource the background drawable was created from.
		assertEquals(R.drawable.green_borders, shadowOf(home.current_weather.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, home.splashScreen.getVisibility());
		assertEquals("Footer of the day", home.footnote_text.getText().toString());
	}

	@Test
	public void failedMapDownloadShowsRetryWhichDownloadsAgain() throws Exception {
		// No forecast is given, and renaming the day-0 gif below makes the map download fail.
		File data = TestSupport.serve(null);
		File gif = new File(data, "uk_pollen_day0.gif");
		File kept = new File(data, "kept.gif");
		gif.renameTo(kept);
		final Home home = launch();
		// lin is the retry bar; its child at index 1 is clicked below to retry.
		assertEquals(View.VISIBLE, home.lin.getVisibility());
		assertEquals(View.INVISIBLE, home.current_weather.getVisibility());
		// no stored forecast: the footer stays hidden
		assertEquals(View.INVISIBLE, home.footnote.getVisibility());

		// Putting the file back before the click lets the retry succeed.
		kept.renameTo(gif);
		((View) home.lin.getChildAt(1)).performClick();
		TestSupport.waitFor("retry", () -> home.current_weather.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.lin.getVisibility());
	}

	@Test
	public void gpsPromptOnlyOncePerProcess() throws Exception {
		TestSupport.serve(null);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With GPS switched off, Home shows the prompt to enable it.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Home home = launch();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().startsWith("Enable the GPS"));
		// The positive button leads to location settings; idle runs the queued UI work before the
		// started intent is read.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

		// reset clears the recorded dialogs; the second launch, without TestSupport.reset, stays
		// in the same process and must show no prompt.
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void logoAsksBeforeLeavingAndMailButtonOpensForm() throws Exception {
		TestSupport.serve(null);
		Home home = launch();
		home.findViewById(R.id.home_logo).performClick();
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://m.shop.example/", browser.getDataString());

		// Calls the click handler directly, with a null view.
		home.pollenViaMail(null);
		assertEquals(PollenMailForm.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushSettingIsSavedAtEachChange() throws Exception {
		TestSupport.serve(null);
		Home home = launch();
		CheckBox push = (CheckBox) home.findViewById(R.id.push_check);
		// Checked by default; each click writes the new state to the push_check preferences
		// straight away.
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(home.getSharedPreferences("push_check", 0).getBoolean("push_check", true));
		push.performClick();
		assertTrue(home.getSharedPreferences("push_check", 0).getBoolean("push_check", false));
	}

	@Test
	public void firstLaunchCopiesSellPointDatabaseOnceAndStateSurvivesRestart() throws Exception {
		TestSupport.serve(TestSupport.forecast(0, "London", "Leeds"));
		launch();
		final HKData first = HKData.getInstance();
		// Waits for the forecast load that launch started.
		TestSupport.waitFor("forecast", () -> first.dbIsLoaded && !first.dbIsLoading);
		File sph = RuntimeEnvironment.getApplication().getDatabasePath("sph.db");
		// A non-empty sph.db shows that the first launch copied the sell point database.
		assertTrue(sph.length() > 0);
		assertFalse(first.firstRun);
		assertFalse(first.secondVersionsFirst);
		// commitChanges writes HKData to the preferences, so the restart below can read it back.
		first.addToMyPlaceNames("Leeds");
		first.commitChanges();

		// a new process: HKData is read back from the preferences, and sph.db is not copied again
		TestSupport.reset();
		sph.delete();
		launch();
		HKData restored = HKData.getInstance();
		assertFalse(restored.firstRun);
		assertFalse(restored.secondVersionsFirst);
		assertTrue(restored.dbIsLoaded);
		// Leeds is kept after London, in the order it was added.
		assertEquals(java.util.Arrays.asList("London", "Leeds"), restored.getMyPlaceNames());
		assertFalse(sph.exists());
	}
}
