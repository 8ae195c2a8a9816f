/*
 * Wraps SharedPreferences so that each value lives in its own private preferences file, named
 * after its key, with the same string used as both file name and entry key. The save methods
 * commit synchronously, and the getters return a fixed default when the key is absent, so a
 * missing entry reads the same as a stored default. The constants below are key names meant for
 * that name argument, plus three int codes.
 */
package jp.ne.telronor.apps.kagu;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

	static public void saveBoolean(Context context, String name, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(name,context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit(); 
		e.putBoolean(name, value);  			          
		// commit writes to storage before returning; its boolean result is ignored, and the other
		// save methods follow the same pattern.
		e.commit();
	}

	static public void saveString(Context context,String name, String value) {
		Functions.debuglog("","SAVE "+name+"="+value);
		SharedPreferences pref = context.getSharedPreferences(name,context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit(); 
		e.putString(name, value);  			          
		e.commit();
	}

	static public void saveInt(Context context, String name, int value) {
		Functions.debuglog("","SAVE "+name+"="+value);
		SharedPreferences pref = context.getSharedPreferences(name,context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit(); 
		e.putInt(name, value);  			          
		e.commit();
	}

	static public void saveFloat(Context context, String name, float value) {
		Functions.debuglog("","SAVE "+name+"="+value);
		SharedPreferences pref = context.getSharedPreferences(name,context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit(); 
		e.putFloat(name, value);  			          
		e.commit();
	}

	/**
	 * value is a boxed Long that is unboxed for putLong, so the caller must pass a non-null value.
	 */
	static public void saveLong(Context context, String name, Long value) {
		Functions.debuglog("","SAVE "+name+"="+value);
		SharedPreferences pref = context.getSharedPreferences(name,context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit(); 
		e.putLong(name, value);  			          
		e.commit();
	}

	static public String getString(Context context, String name) {
		SharedPreferences pref = context.getSharedPreferences(name,context.MODE_PRIVATE);
		// Returns "" for a missing key, and PersonUtils relies on that to tell an unsaved person.
		return (pref.getString(name,""));
	}

	static public Boolean getBoolean(Context context, String name) {
		SharedPreferences pref = context.getSharedPreferences(name,context.MODE_PRIVATE);
		// A missing key reads as false, boxed into a Boolean.
		return (pref.getBoolean(name,false));
	}

	static public int getInt(Context context, String name) {
		SharedPreferences pref = context.getSharedPreferences(name,context.MODE_PRIVATE);
		// Missing int, long and float keys all read as 0.
		return (pref.getInt(name,0));
	}

	static public long getLong(Context context, String name) {
		SharedPreferences pref = context.getSharedPreferences(name,context.MODE_PRIVATE);
		return (pref.getLong(name,0));
	}


	static public float getFloat(Context context, String name) {
		SharedPreferences pref = context.getSharedPreferences(name,context.MODE_PRIVATE);
		return (pref.getFloat(name,0));
	}

	// GLOBAL SETTING
	public static final String APPLICATION_INIT = "application_init";
	
	public static final String ALARM_FLG = "alarm_flg";
	public static final String DAILY_RESULT = "daily_result";
	public static final String Twitter_Follow = "twitter_follow";
	public static final String STORE_REVIEW = "store_review";
	public static final String IDFA = "idfa";
	public static final String MKB_DEVICE_ID = "mkb_device_id";
	public static final String INSTALL_REFERRER = "install_referrer";
	public static final String PUSH_CENTER = "push_center";
	public static final String PUSH_CENTER_ERROR = "push_center_error";
	
	public static final String MENU_FREE_USED = "menu_free_used";
	public static final String MENU_FREE_LASTTIME = "menu_free_lasttime";

	public static final String DAILY_TIMESTAMP = "daily_timestamp";
	
	public static final String DAILY_MESSAGE = "daily_message";
	public static final String MENULIST_MESSAGE = "menulist_message";
	public static final String MENULIST_TIMESTAMP = "menulist_timestamp";

	public static final String DAILY_PUSH = "daily_push";
	public static final String DAILY_PUSH_TIME = "daily_push_time";

	// チュートリアル
	public static final String TUTORIAL_COUNTER = "tutorial_counter";
	public static final String TUTORIAL_CATEGORY = "tutorial_category";
	public static final String DAILY_PERSON_RESET = "daily_person_reset";

	// 特集
	public static final String TOKUSYU_IMAGE_URL = "tokusyu_image_url";
	
	/**
	 * These are int codes, not keys; nothing in this class passes them as a preference name.
	 */
	public static final int MENU_DAILY_FIN = 0;
	public static final int MENU_DAILY_RETRY = 1;
	public static final int MENU_DAILY_ERROR = 2;

	
}
