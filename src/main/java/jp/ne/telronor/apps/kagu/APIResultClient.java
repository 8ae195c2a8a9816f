/*
 * Builds a POST client aimed at the result URL, with no parameters preset.
 */
package jp.ne.telronor.apps.kagu;

import android.content.Context;

/**
 * 占い結果API
 */
public class APIResultClient extends APIBaseClient {
	public APIResultClient(Context context) {
		super(context, Functions.getResultURL());
	}
}
