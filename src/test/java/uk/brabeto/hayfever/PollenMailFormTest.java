/*
 * Tests the mail subscription form. A valid address is sent, with a newsletter flag only when that
 * box is ticked, and an invalid address sends nothing. The weather box cannot be unticked, the
 * logo opens the site, and isEmail's rules are checked. send fills in and submits the form, waits
 * until it finishes, and returns the latest request in StandInServers.subscriptions, which setUp
 * empties.
 */
package uk.brabeto.hayfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServers;

@RunWith(HayfeverRunner.class)
public class PollenMailFormTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.serve(null);
		StandInServers.subscriptions.clear();
	}

	/**
	 * Returns the last recorded subscription as its parameter map; the form finishes only after a
	 * successful send, confirmed by the success toast.
	 */
	private Map<String, String> send(String address, boolean newsletter) throws InterruptedException {
		final PollenMailForm form = Robolectric.buildActivity(PollenMailForm.class).setup().get();
		((EditText) form.findViewById(R.id.pmf_etEmail)).setText(address);
		((CheckBox) form.findViewById(R.id.pmf_receiveNewsLeter)).setChecked(newsletter);
		form.findViewById(R.id.pmf_send).performClick();
		TestSupport.waitFor("subscription", form::isFinishing);
		assertEquals(form.getString(R.string.pmf_sendSucces), ShadowToast.getTextOfLatestToast());
		return StandInServers.subscriptions.get(StandInServers.subscriptions.size() - 1);
	}

	@Test
	public void validAddressIsSubscribedWithNewsletterOnlyWhenTicked() throws Exception {
		Map<String, String> plain = send("hay@fever.example", false);
		assertEquals("hay@fever.example", plain.get("email"));
		// With the newsletter unticked, the newsletter key is left out entirely.
		assertFalse(plain.containsKey("newsletter"));
		assertEquals("Y", send("news@fever.example", true).get("newsletter"));
	}

	@Test
	public void invalidAddressSendsNothingAndWeatherBoxStaysTicked() throws Exception {
		PollenMailForm form = Robolectric.buildActivity(PollenMailForm.class).setup().get();
		((EditText) form.findViewById(R.id.pmf_etEmail)).setText("hay@fever");
		form.findViewById(R.id.pmf_send).performClick();
		assertEquals(form.getString(R.string.pmf_noValidEmail), ShadowToast.getTextOfLatestToast());
		// The sleep gives any background send time to arrive before the check that none did.
		Thread.sleep(300);
		assertTrue(StandInServers.subscriptions.isEmpty());
		assertFalse(form.isFinishing());

		CheckBox weather = (CheckBox) form.findViewById(R.id.pmf_receiveWeatherNews);
		weather.performClick();
		// Clicking the weather box leaves it ticked and shows the obligated toast.
		assertTrue(weather.isChecked());
		assertEquals(form.getString(R.string.pmf_obligated), ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.home_logo).performClick();
		Intent browser = shadowOf(form).getNextStartedActivity();
		assertEquals(form.getString(R.string.web_link_logo), browser.getDataString());
		// The logo starts exactly one activity.
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void addressNeedsTextAtAndDottedDomain() {
		// A valid address needs text before the @ and a dotted domain; the cases below show that
		// empty text before the @, no dot after it, no @ at all, and a last label with a digit, as
		// in c0, are all refused.
		assertTrue(PollenMailForm.isEmail("a.b@c.co.uk"));
		assertFalse(PollenMailForm.isEmail("@c.com"));
		assertFalse(PollenMailForm.isEmail("a@com"));
		assertFalse(PollenMailForm.isEmail("a@c.c0"));
		assertFalse(PollenMailForm.isEmail("a.c.com"));
	}
}
