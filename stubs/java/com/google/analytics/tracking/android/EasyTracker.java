package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stand-in for the Google Analytics v2 EasyTracker, which no registry serves: activities are
 * tracked, and nothing is sent.
 */
public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
