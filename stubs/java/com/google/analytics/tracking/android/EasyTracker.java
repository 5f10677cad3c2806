package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stand-in for the Google Analytics v2 EasyTracker, which no registry serves. It sends nothing;
 * it only keeps the activity being tracked.
 */
public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();
	private Activity current;

	public static EasyTracker getInstance() {
		return instance;
	}

	public void activityStart(Activity activity) {
		current = activity;
	}

	public void activityStop(Activity activity) {
		if (current == activity)
			current = null;
	}
}
