/*
 * Maps request codes to the tracking tag of the screen a menu was started from. Codes without an
 * entry, such as 2 and 4, give null from get.
 */
package jp.ne.telronor.apps.kagu;

import java.util.HashMap;

public class Global {
	// Tracking tag of the screen a menu was started from, by request code.
	public static final HashMap<Integer, String> TRACKING_TAG = new HashMap<Integer, String>();
	static {
		TRACKING_TAG.put(1, "menulist");
		TRACKING_TAG.put(3, "result");
		TRACKING_TAG.put(5, "result_banner");
		TRACKING_TAG.put(6, "osusume");
	}
}
