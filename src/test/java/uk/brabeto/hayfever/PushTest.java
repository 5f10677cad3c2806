package uk.brabeto.hayfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServers;

@RunWith(HayfeverRunner.class)
public class PushTest {
	private Context context;
	private GCMIntentService service;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.serve(null);
		// The token map is emptied so that the count of two in the unregistration test holds only
		// that test's posts.
		StandInServers.tokens.clear();
		context = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(GCMIntentService.class).create().get();
	}

	private void register(String id) throws InterruptedException {
		// onHandleIntent stores the id through GCMRegistrar before calling the app's onRegistered.
		// The post leaves the test thread, so waitFor idles the main looper and polls up to 500
		// times, 20 ms apart (about 10 s), before failing.
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", id));
		TestSupport.waitFor("token post", () -> StandInServers.tokens.containsKey(id));
	}

	private void message(String text) {
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", text));
	}

	@Test
	public void homeRegistersAndTheIdIsSavedAndPosted() throws Exception {
		Robolectric.buildActivity(Home.class).setup();
		// The first start of Home asks the push service for an id.
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

		register("reg-1");
		assertEquals("reg-1", context.getSharedPreferences("labelac2dm", 0).getString("authentication", null));
		assertEquals("{\"pushDisabled\":\"0\"}", StandInServers.tokens.get("reg-1"));
		// The singleton and Home flags are reset, but preferences keep reg-1, and with it stored a
		// second Home start asks for no registration.
		TestSupport.reset();
		Robolectric.buildActivity(Home.class).setup();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// With push_check false, the posted body carries pushDisabled "1" instead of "0".
		context.getSharedPreferences("push_check", 0).edit().putBoolean("push_check", false).commit();
		register("reg-2");
		assertEquals("{\"pushDisabled\":\"1\"}", StandInServers.tokens.get("reg-2"));
	}

	@Test
	public void messageBecomesNotificationOpeningHomeUnlessPushIsOff() throws Exception {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		message("Birch pollen high today");
		// The notification is titled with the app name, shows the message text, and opens Home.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(context.getString(R.string.uk_app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Birch pollen high today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Home.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Cancelling first means the empty check below sees only what the second message would
		// post.
		nm.cancelAll();
		context.getSharedPreferences("push_check", 0).edit().putBoolean("push_check", false).commit();
		message("Grass pollen high today");
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void unregistrationClearsTheIdAndPostsAgain() throws Exception {
		register("reg-3");
		// The "unregistered" extra with no registration_id takes the unregister branch. That
		// blanks the GCMRegistrar id, so it reads "", while the app's own labelac2dm entry is
		// removed and reads null.
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "yes"));
		assertNull(context.getSharedPreferences("labelac2dm", 0).getString("authentication", null));
		assertEquals("", GCMRegistrar.getRegistrationId(context));
		// One entry comes from reg-3, and the post made after unregistering adds a second.
		TestSupport.waitFor("second post", () -> StandInServers.tokens.size() == 2);
	}
}
