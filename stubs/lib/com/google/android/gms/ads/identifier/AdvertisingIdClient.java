// Stand-in for the Play services advertising id client; Play services can't be had here. The id
// is made once per install and kept in SharedPreferences; limit-ad-tracking is off unless a test
// sets it.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	private static boolean sLimitAdTracking = false;

	public static class Info {
		private final String mId;
		private final boolean mLimitAdTracking;

		Info(String id, boolean limitAdTracking) {
			mId = id;
			mLimitAdTracking = limitAdTracking;
		}

		public String getId() { return mId; }
		public boolean isLimitAdTrackingEnabled() { return mLimitAdTracking; }
	}

	/** For tests only: the limit-ad-tracking setting that getAdvertisingIdInfo reports. */
	public static void setLimitAdTrackingForTest(boolean limit) {
		sLimitAdTracking = limit;
	}

	/**
	 * Never throws, unlike Play services, which throws IllegalStateException when called on the
	 * main thread.
	 */
	public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		SharedPreferences pref = context.getSharedPreferences("ad_id_stand_in", Context.MODE_PRIVATE);
		String id = pref.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			pref.edit().putString("id", id).commit();
		}
		return new Info(id, sLimitAdTracking);
	}
}
