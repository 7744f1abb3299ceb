// Stand-in for the GCM client library: a plain push registrar. It keeps the registration id and the
// server flag in a preferences file of its own and, on register, hands the app's receiver a new
// random id as the push service would; nothing leaves the device.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Every device runs the stand-in. */
	public static void checkDevice(Context context) {
	}

	/** The stand-in checks nothing in the manifest. */
	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		// Sender ids are ignored; the library sends them with its request to the push service.
		intent.putExtra("registration_id", "stand-in-" + UUID.randomUUID());
		context.sendBroadcast(intent);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(KEY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	/** Stores a new id; the server flag is cleared as the server has not seen it. */
	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(KEY_REG_ID, regId).putBoolean(KEY_ON_SERVER, false).commit();
	}
}
