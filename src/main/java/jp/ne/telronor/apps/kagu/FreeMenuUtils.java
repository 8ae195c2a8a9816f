/*
 * Unlocks seven free menus one at a time, in list order. Two preference values hold the state: how
 * many menus have been used and when the last new one was opened. The count of enabled menus is
 * the used count, plus one once 23 hours have passed since the last opening. isNew, isEnabled and
 * save all derive from that count.
 */
package jp.ne.telronor.apps.kagu;

import android.content.Context;

public class FreeMenuUtils {

	public static String[] getList(){
		// Position in this array is the unlock order; getOrder turns it into a 1-based number.
		String[] _menu = {"free01","free02","free03","free04","free05","free06","free07"};
		return _menu;
	}
	public static int getMax(){
		String[] _menu = getList();
		return _menu.length;
	}
	public static void saveAlarmFlg(Context context,boolean flg){
		PreferenceUtils.saveBoolean(context, "alarm_flg", flg);
	}
	public static boolean getAlarmFlg(Context context){
		boolean flg = PreferenceUtils.getBoolean(context, "alarm_flg");
		return flg;
	}
	public static void saveLastTime(Context context,long lt){
		PreferenceUtils.saveLong(context, "menu_free_lasttime", lt);
	}
	/**
	 * Stores the menu's order number, not its id; an id that is not listed stores 0.
	 */
	public static void saveUsed(Context context,String menu_id){
		int num = getOrder(menu_id);
		PreferenceUtils.saveInt(context, "menu_free_used", num);
	}
	
	public static long getLastTime(Context context){
		long lt = PreferenceUtils.getLong(context, "menu_free_lasttime");
		return lt;
	}
	public static int getUsedNum(Context context){
		int used =  PreferenceUtils.getInt(context, "menu_free_used");
		Functions.debuglog("","used:"+used);
		return used;
	}

	public static long getRemainTime(Context context){
		//残り時間
		long lt = PreferenceUtils.getLong(context, "menu_free_lasttime");
		// Positive while the wait is still running; zero or negative once the interval since the
		// last opening has passed.
		long remain = (lt+getOpenInterval(""))-System.currentTimeMillis();
		
		return remain;
	}

	public static long getOpenInterval(String menu_id){
		// The menu id is ignored; every menu waits the same 82800000 ms, which is 23 hours.
		return 82800000;
	}
	public static boolean isFree(String menu_id){
		return (getOrder(menu_id)>0);
	}
	/**
	 * Example: "free03" gives 3, and an unlisted id gives 0.
	 */
	public static int getOrder(String menu_id){
		String[] _menu = getList();
		
		for(int i=0;i<_menu.length;i++){
			if(_menu[i].equals(menu_id)) return i+1;
		}
		return 0;
	}
	public static int getEnabledNum(Context context){
		String[] _menu = getList();
		
		int used = getUsedNum(context);
		// Once all seven menus are used, the count stays at the list length and never goes past
		// it.
		if(used!=_menu.length){
			Functions.debuglog("getRemainTime","getRemainTime:"+getRemainTime(context));
			// Example: used 2 and remaining time -5 gives 3 enabled.
			if(getRemainTime(context)<=0) used++;
		}
		return used;
	}
	public static boolean isEnabled(Context context,String menu_id){
		if(getOrder(menu_id)<=(getEnabledNum(context))){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * True only for the newest unlocked menu that has not been recorded yet; with used 2 and the
	 * interval passed, "free03" is new.
	 */
	public static boolean isNew(Context context,String menu_id){
		if(getOrder(menu_id)==(getEnabledNum(context)) && getOrder(menu_id)>getUsedNum(context)) return true;
		return false;
	}
	public static void save(Context context,String menu_id){
		// Only opening the newest menu restarts the 23-hour wait; reopening older menus leaves the
		// stored state alone.
		if(isNew(context,menu_id) && getOrder(menu_id)==getEnabledNum(context)){
			saveLastTime(context,System.currentTimeMillis());
			saveUsed(context,menu_id);
		}
	}
	/*
	 * メニューを開放する通知をするか判定する
	 */
	public static boolean isAlarm(Context context,String menu_id){
		Functions.debuglog("AA", "isAlarm:"+getOrder(menu_id)+"=="+getEnabledNum(context));
		// Menus 1 to 6 qualify whatever their unlock state; menu 7 does not, because no menu
		// follows it.
		if(getOrder(menu_id)>0 && getOrder(menu_id)<getMax()){
			return true;
		}
		return false;
	}
	/*
	 * おまけページの新しいメニューIDを返す
	 */
	public static String getNextMenuID(String menu_id){
		String[] _menu = getList();
		
		int pos = getOrder(menu_id);//menu_idの無料メニューIDのインデックスを取得
		// The 1-based order equals the array index of the following menu; "free07" gives 7, which
		// is not below 7, so null.
		if(pos>0 && pos<getMax()){
			return _menu[pos];//次の無料メニューIDを返す
		}else{
			return null;
		}
	}
	

}
