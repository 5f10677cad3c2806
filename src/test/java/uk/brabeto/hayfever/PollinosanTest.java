/*
 * Tests the product screen's buttons: where-to-buy and poll-via-mail start their screens, call
 * asks first and then sends an ACTION_CALL intent, and buy asks first and then opens the shop in a
 * browser.
 */
package uk.brabeto.hayfever;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(HayfeverRunner.class)
public class PollinosanTest {

	@Test
	public void productScreenButtonsOpenTheirTargets() throws Exception {
		TestSupport.reset();
		TestSupport.serve(null);
		Pollinosan screen = Robolectric.buildActivity(Pollinosan.class).setup().get();

		screen.findViewById(R.id.pl_whereToBuy).performClick();
		assertEquals(WhereToBuy.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.pl_pollViaMail).performClick();
		assertEquals(PollenMailForm.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// Call first shows a dialog with pl_dialogMessageNL; only its positive button starts the
		// call.
		screen.findViewById(R.id.pl_callUs).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.pl_dialogMessageNL), shadowOf(call).getMessage().toString());
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle runs the click's queued work before the started intent is read.
		TestSupport.idle();
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:+310000000000", dial.getDataString());

		// Buy also asks for confirmation before its ACTION_VIEW intent.
		screen.findViewById(R.id.pl_buy).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		Intent shop = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shop.getAction());
		assertEquals("http://shop.example/", shop.getDataString());
	}
}
