/*
 * Builds a POST client aimed at the tracking URL; callers add every parameter themselves.
 */
package jp.ne.telronor.apps.kagu;

import android.content.Context;

/**
 * トラッキングAPI
 */
public class APITrackingClient extends APIBaseClient {
	public APITrackingClient(Context context) {
		super(context, Functions.getTrackingURL());
	}
}
