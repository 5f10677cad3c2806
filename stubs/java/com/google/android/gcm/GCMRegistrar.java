package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Stand-in for the GCM client library's registrar, which no registry serves. register asks the
 * push service for an id the way the library does; the id that GCMBaseIntentService is handed is
 * kept here in the app's preferences. The push service itself is not rebuilt.
 */
public final class GCMRegistrar {
	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage("com.google.android.gsf");
		intent.putExtra("sender", TextUtils.join(",", senderIds));
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
	}
}
