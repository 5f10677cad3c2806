package uk.brabeto.hayfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(HayfeverRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void startScreenShowsDateMapAndFooter() throws Exception {
		TestSupport.serve(TestSupport.forecast(1, "London", "Leeds"));
		final Home home = Robolectric.buildActivity(Home.class).setup().get();
		TestSupport.waitFor("footer", () -> home.footnote.getVisibility() == View.VISIBLE && home.pb.getVisibility() == View.GONE);
		assertEquals("Footer of the day", home.footnote_text.getText().toString());
		assertEquals(View.VISIBLE, home.current_weather.getVisibility());
		assertTrue(((TextView) home.findViewById(R.id.home_today_text)).getText().length() > 0);
	}
}
