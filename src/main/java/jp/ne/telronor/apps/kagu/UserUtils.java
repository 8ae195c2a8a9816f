/*
 * Reads the device id from preferences, creates and saves one when it is empty, and mirrors it in
 * User.device_id.
 */
package jp.ne.telronor.apps.kagu;

import android.content.Context;

import java.util.UUID;

public class UserUtils {

	/** Makes the device id once (a UUID kept in preferences) and puts it in User.device_id. */
	public static void setDeviceID(Context context) {
		String id = PreferenceUtils.getString(context, PreferenceUtils.MKB_DEVICE_ID);
		// A new random UUID is saved, so every later start reuses the same id.
		if (id.equals("")) {
			id = UUID.randomUUID().toString();
			PreferenceUtils.saveString(context, PreferenceUtils.MKB_DEVICE_ID, id);
		}
		User.device_id = id;
	}
}
