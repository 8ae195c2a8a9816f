// Stand-in for the Firebase analytics client; the analytics service can't be had here. Events are
// written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
	private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();

	public static class Event {
		public static final String APP_OPEN = "app_open";
		public static final String SELECT_CONTENT = "select_content";
		public static final String BEGIN_CHECKOUT = "begin_checkout";
	}

	public static class Param {
		public static final String CONTENT_TYPE = "content_type";
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
		public static final String ITEM_CATEGORY = "item_category";
		public static final String QUANTITY = "quantity";
		public static final String CHECKOUT_STEP = "checkout_step";
		public static final String CHECKOUT_OPTION = "checkout_option";
		public static final String ITEM_BRAND = "item_brand";
	}

	private FirebaseAnalytics() {
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return sInstance;
	}

	/**
	 * Logs any name unchecked, unlike Firebase, which drops events whose names or parameters break
	 * its rules.
	 */
	public void logEvent(String name, Bundle params) {
		Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
	}
}
