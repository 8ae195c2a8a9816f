/*
 * Builds a POST client preset with the saved advertising ID, the saved device ID and ua_kind
 * "android". The values are read from preferences once, in the constructor, so a later change to
 * those preferences needs a new instance.
 */
package jp.ne.telronor.apps.kagu;

import android.content.Context;

/**
 * 広告ID登録API。保存済みの広告IDと端末IDを送る。
 */
public class APIIDFAClient extends APIBaseClient {
	public APIIDFAClient(Context context) {
		super(context, Functions.getIDFAURL());
		putParam("idfa", PreferenceUtils.getString(context, PreferenceUtils.IDFA));
		putParam("device_id", PreferenceUtils.getString(context, PreferenceUtils.MKB_DEVICE_ID));
		putParam("ua_kind", "android");
	}
}
