package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics client, which no registry serves: sessions are opened and
 * closed, and nothing is sent.
 */
public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
