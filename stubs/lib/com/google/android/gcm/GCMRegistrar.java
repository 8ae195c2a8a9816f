// Stand-in for the GCM push registration client; the push service can't be had here. The
// registration id is made on the device and kept in its SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String TAG = "GCMRegistrar";
	private static final String PREFS = "gcm_stand_in";
	private static final String KEY = "reg_id";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY, "");
	}

	/**
	 * Stores an id at once, unlike the GCM client, whose id arrives later through a broadcast.
	 */
	public static void register(Context context, String... senderIds) {
		String id = "stand-in-" + UUID.randomUUID();
		Log.d(TAG, "register " + id);
		prefs(context).edit().putString(KEY, id).commit();
	}

	public static void unregister(Context context) {
		Log.d(TAG, "unregister");
		prefs(context).edit().remove(KEY).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
