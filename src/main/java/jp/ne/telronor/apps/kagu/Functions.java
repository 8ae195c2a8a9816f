/*
 * Static helpers shared across the app. They hold fixed endpoint URLs and check connectivity and
 * input formats. They classify menus and route launch requests to this app, another installed app,
 * a browser or the market. They also send tracking calls on a background thread and reshape HTML
 * snippets for text views. Other parts read and write single preference flags, save bitmaps to
 * shared storage, and run the alpha fade that ExScrollView uses. The free-menu counters are thin
 * wrappers over FreeMenuUtils, so both classes read the same preference keys.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Functions {
    public static boolean isDebug(){
        return false;
    }
    /**
     * Each getter returns a fixed endpoint; the API calls use the app-api host and the portal
     * calls use the portal-api host.
     */
    public static String getInfoURL(){
        return "http://app-api.example/android/api/info.html";
    }
    public static String getMenuURL(){
        return "http://app-api.example/android/api/menu.html";
    }
    public static String getResultURL(){
        return "http://app-api.example/android/api/result.html";
    }
    public static String getResultDownloadURL(){
        return "http://app-api.example/android/api/resultDownload.html";
    }
    public static String getTrackingURL(){
        return "http://app-api.example/android/api/tracking.html";
    }
    public static String getPushURL(){
        return "http://app-api.example/android/api/pushRegist.html";
    }
    public static String getUranaviURL(){
        return "http://portal-api.example/api/portal.html";
    }
    public static String getOsusumeURL(){
        return "http://portal-api.example/api/leaflets.html";
    }
    public static String getADBannerURL(){
        return "http://portal-api.example/adv/getAD.html";
    }
    public static String getStoreRedirectURL(){
        return "http://portal-api.example/api/storeRedirect.html";
    }
    public static String getIDFAURL(){
        return "http://app-api.example/android/api/idfaRegist.html";
    }
    public static boolean isConnected(Context context) {
        boolean result = true;
        //接続状態を取得
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
         
        // With no active network, getActiveNetworkInfo returns null and the result is false;
        // otherwise the result is whether that network reports it is connected.
        if ( net != null ) {
            //接続中か否かの判定
            result = cm.getActiveNetworkInfo().isConnected();
        } else {
            result = false;
        }
 
        return result;
    }

    public static String getImageURL(){

            return "http://app-api.example/images/";
    }
    public static boolean isFree(TableMenu menu){
        // The category checks come first and short-circuit. For any other category the menu id
        // needs at least four characters, or substring throws.
        return (menu.getCategoryId()==0 || menu.getCategoryId()==14 || menu.getCategoryId()==100 || menu.getCategoryId()==200 || menu.getCategoryId()==300 || menu.getMenuId().substring(0,4).equals("free"));
    }
    public static boolean isMenuSP(TableMenu menu){
        // Categories 101 through 108, both ends included.
        return (menu.getCategoryId()>=101 && menu.getCategoryId()<=108);
    }
    public static String getMarketItemID(String menu_id){
        // The store item id is the menu id unchanged.
        String item_id = menu_id;
        return item_id;
    }

    public static boolean alertDialog(Context context, String msg, DialogInterface.OnClickListener listener ){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(null);
        alertBuilder.setMessage(msg);
        alertBuilder.setPositiveButton("OK", listener );
        // Not cancelable, so only the OK button, which runs the given listener, dismisses the
        // dialog; the method always returns true.
        alertBuilder.setCancelable(false);
        AlertDialog alert = alertBuilder.create();
        alert.show();
        return true;
    }
    public static boolean isZenkaku(String str) {
        boolean result = true;
        
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // A single ASCII character, yen sign, overline or half-width katakana makes the result
            // false; for example "あA" is false. An empty string returns true.
            if ( (c <= '\u007e') ||// 英数字
                (c =='\u00a5') || // \記号
                (c =='\u203e') || // ~記号
                (c >= '\uff61' && c <= '\uff9f')) { // 半角カナ
                result=false;
                break;
            }
        }
        return result;
    }
    public static DisplayMetrics getDisplayMetrics(WindowManager windowManager){
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics;
    }
    public static boolean isPackageValidate(String pacageName){
        // Only rejects null; any non-null string, even an empty one, passes.
        if(pacageName!=null){
            return true;
        }else{
            return false;
        }
    }
    public static boolean isInstalled(Context context, String pacageName) {
        boolean appInstalled = false;
        final PackageManager packageManager = context.getPackageManager();
        try {
            // NameNotFoundException means the package is absent, and the result stays false.
            packageManager.getApplicationInfo(pacageName, 0);
            appInstalled =true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appInstalled;
    }

    public static void startApp(Context context,String packageName,String urlLink,String menuID,String requestCode){
    	Functions.debuglog("Functions", "startApp. packageName is:"+packageName+" urlLink is:"+urlLink+" menuID is:"+menuID+" requestCode is:"+requestCode);
        // First branch: no package but an http link, so the link opens in a browser. NEW_TASK lets
        // a non-Activity context start it.
        if( (packageName==null && urlLink!=null) && (urlLink.startsWith("http")) ){
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlLink));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if("jp.ne.telronor.apps.kagu".equals(packageName)){
            Intent intent;
            if(menuID==null || menuID.length()==0){
                // requestCode must be non-null when no menu is given, since equals is called on
                // it; code "5" with no menu starts nothing.
                if(requestCode.equals("5")){
                    return;
                }else{
                    intent = new Intent(context.getApplicationContext(), MainView.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }else{
                //メニュー指定ありの場合は入力画面
                intent = new Intent(context.getApplicationContext(), InputView.class);
            }
            intent.putExtra("menu_key", menuID);
            try{
                //Tracking用。何から起動されたか。
                intent.putExtra("tracking_prev", Global.TRACKING_TAG.get(Integer.valueOf(requestCode)));
            }catch(Exception e){
                Functions.debuglog("Functions", "no Tracking Tag. Requestcd is:"+requestCode);
            }
            ((Activity)context).startActivity(intent);
        }else if(isInstalled(context,packageName)){
            PackageManager pm = context.getPackageManager();
            //起動
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            // Another app that is installed: its launcher intent is started with the menu id as an
            // extra.
            intent.putExtra("call_menu_id", menuID);
            context.startActivity(intent);
        }else{
            try{
                // Not installed: an http link opens in a browser, otherwise the market details
                // page for the package opens. Failures, such as no app handling the intent, are
                // swallowed.
                if(urlLink!=null && (urlLink.startsWith("http")) ){
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlLink));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else{
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            }catch(Exception e){
            }
        }
    }
    
    public static String getStoreRedirectUrl(String to_appid,String tag){
        String url = "";
        // Returns an empty string when the target is null or is itself an http link. Otherwise the
        // redirect base gets query parameters for the OS kind, this app's id, the target id, the
        // tag and ver=1.
        if(to_appid!=null && (!to_appid.startsWith("http")) ){
            url = Functions.getStoreRedirectURL();
            url += "?ua_kind=android"; //: 送信元アプリが動作しているスマートフォンのOS種別
            url += "&from_appid=jp.ne.telronor.apps.kagu"; //: 送信元アプリのApp ID
            url += "&to_appid="+to_appid; //: 送信先アプリのApp ID
            url += "&tag="+tag; //: 送信元アプリのタグ一覧
            url += "&ver=1";
        }
        return url;
    }

    public static String getPriceText(int price){
        String retprice="";
        // 0 gives 無料, and 500 gives 価格500円.
        if(price==0){
            retprice = "無料";
        }else{
            retprice = "価格" + Integer.toString(price) + "円";
        }
        return retprice;
    }
    public static boolean checkDate(String yyyymmdd){
        if(yyyymmdd==null){
            return false;
        }else{
            // Anything but exactly eight characters fails before parsing.
            if(yyyymmdd.length()!=8){
                return false;
            }
            DateFormat format = new SimpleDateFormat("yyyyMMdd");
            // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
            // them over.
            format.setLenient(false);
            try {
                // A letter or an impossible date fails to parse or to give the same string back.
                return format.format(format.parse(yyyymmdd)).equals(yyyymmdd);
            } catch (Exception e) {
                return false;
            }
           
        }
    }
    public static boolean checkTime(String hhiiss){
        if(hhiiss==null){
            return false;
        }else{
            if(hhiiss.length()!=6){
                return false;
            }
            // Six digits only. Each two-digit field must be in range or be exactly "99", which
            // passes unchecked: "239999" is true and "240000" is false.
            if(!hhiiss.matches("[0-9]{6}")){
                return false;
            }
            String hh = hhiiss.substring(0, 2);
            if(!hh.equals("99")){
                if(!(Integer.parseInt(hh)>=0&&Integer.parseInt(hh)<24)){
                    return false;
                }
            }
            String ii = hhiiss.substring(2, 4);
            if(!ii.equals("99")){
                if(!(Integer.parseInt(ii)>=0&&Integer.parseInt(ii)<60)){
                    return false;
                }
            }
            String ss = hhiiss.substring(4, 6);
            if(!ss.equals("99")){
                if(!(Integer.parseInt(ss)>=0&&Integer.parseInt(ss)<60)){
                    return false;
                }
            }
            return true;
        }
    }
    public static void tracking(final Context context, final HashMap<String,String> params){
        // Runs on a new thread so the network call does not block the caller; the caller gets no
        // result or error back.
        new Thread(){
            @Override
            public void run() {
                APITrackingClient trackingClient = new APITrackingClient(context);
                if(params!=null){
                    for(String key :params.keySet()){
                        // Every map entry becomes a request parameter; a null map sends the
                        // request with no parameters.
                        trackingClient.putParam(key, params.get(key));
                    }
                }
                trackingClient.getData(null);
 
            }}.start();

    }
    /**
     * Returns nothing; its only output is the hex of the string's UTF-8 bytes passed to debuglog.
     */
    public static void enc(String s){
        byte[] bytes = null;
        try {
            bytes = s.getBytes("UTF-8");
            debuglog("Functions","original s:"+s);
            debuglog("Functions","bytes2Hexs:"+UranaiAPI.bytes2Hexs(bytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Turns a hex string back into UTF-8 text. Returns null if the hex cannot be decoded.
     */
    public static String dec(String s){
        String s2 = null;
        byte[] bytes = null;
        try {
            bytes = UranaiAPI.hexs2Bytes(s);
            s2 = new String(bytes, "UTF-8");
            debuglog("Functions","s2:"+s2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s2;
        
    }

    /**
     * Null gives an empty string. The listed upper- and lower-case br forms become CRLF, and bold
     * tags are dropped while their text stays. Mixed-case tags are not matched.
     */
    public static String tagRePlace(String s){
        if(s==null){
            return "";
        }
        String msg = s;
        msg = msg.replaceAll("<BR>","\r\n");
        msg = msg.replaceAll("<br>","\r\n");
        msg = msg.replaceAll("<BR/>","\r\n");
        msg = msg.replaceAll("<br/>","\r\n");
        msg = msg.replaceAll("<BR />","\r\n");
        msg = msg.replaceAll("<br />","\r\n");
        msg = msg.replaceAll("<b>","");
        msg = msg.replaceAll("</b>","");
        msg = msg.replaceAll("<B>","");
        msg = msg.replaceAll("</B>","");
        return msg;
    }
    public static CharSequence SetTextHTMLColor(String s){
        if(s==null){
            return "";
        }
        String msg = s;
        // Example: <span style='color : #f00'>x</span> becomes <font color="#f00">x</font>, which
        // Html.fromHtml renders as colored text.
        msg = msg.replaceAll("<span", "<font");
        msg = msg.replaceAll("</span>", "</font>");
        msg = msg.replaceAll("style=", "");
        msg = msg.replaceAll("'color : ", "color=\"");
        msg = msg.replaceAll("'>", "\">");
        // Done last so line breaks survive, since HTML parsing would collapse raw CRLF into a
        // space.
        msg = msg.replaceAll("\r\n", "<br>");

        return Html.fromHtml(msg);
    }
    /**
     * Empty body, so every log message built by callers is discarded.
     */
    public static void debuglog(String tag,String msg){
    }
    
    public static boolean CheckDaily(Context context){
        //true:期間が終わって最新メッセージが必要
        boolean result = false;
        if(!"".equals("")){
            Date D = new Date();
            SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String str_date = sdf_date.format(D.getTime());
            
            // The retry marker in daily_person_reset forces a refresh whatever the timestamp says.
            if(PreferenceUtils.getInt(context,"daily_person_reset")==PreferenceUtils.MENU_DAILY_RETRY){
                result = true;
            }else if( !(PreferenceUtils.getString(context,"daily_timestamp")==null) && (PreferenceUtils.getString(context,"daily_timestamp").length()>10) && !(PreferenceUtils.getString(context,"daily_timestamp").substring(0, 10).equals(str_date.subSequence(0, 10))) ){
                result = true;
            }else if( !(PreferenceUtils.getString(context,"daily_timestamp")==null) && (PreferenceUtils.getString(context,"daily_timestamp").length()>14)  ){
                try{
                    // Same day: characters 11 to 13 are the hour. A stored 09 with a current 12
                    // gives 12 > 11, a refresh; a current 11 does not.
                    int t = Integer.parseInt(PreferenceUtils.getString(context,"daily_timestamp").substring(11,13));
                    if( Integer.parseInt(str_date.substring(11,13))>(t+2) ){
                        debuglog("","DAILY_TIMESTAMP H:"+Integer.parseInt(str_date.substring(11,13))+">"+(t+2));
                        result = true;
                    }
                }catch(Exception e){
                    
                }
            }
        }
        return result;
    }
	public static int getOpenMenuNum(Context context){
        return FreeMenuUtils.getEnabledNum(context);
	}
	public static int getUsedMenuNum(Context context){
		return FreeMenuUtils.getUsedNum(context);
	}
	public static long getRemainTime(Context context){
		return FreeMenuUtils.getRemainTime(context);
	}
	/**
	 * Formats epoch milliseconds as yyyy/MM/dd HH:mm:ss in the default time zone.
	 */
	public static String formatDate(long t){
        SimpleDateFormat D = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return D.format(new Date(t));
	}

    public static boolean isStoreReview(Context context) {
        boolean store_review = false;
        try {
            // Any exception from reading the preference leaves the result false.
            store_review           = PreferenceUtils.getBoolean(context,"store_review");
        } catch (Exception e) {
        }
        return store_review;
    }
    public static void saveStoreReview(Context context,boolean b) {
        PreferenceUtils.saveBoolean(context , "store_review", b);
    }
    public static boolean isTwitterFollow(Context context) {
        boolean twitter_follow = false;
        try {
            twitter_follow           = PreferenceUtils.getBoolean(context,"twitter_follow");
        } catch (Exception e) {
        }
        return twitter_follow;
    }

    public static void saveTwitterFollow(Context context,boolean b) {
        PreferenceUtils.saveBoolean(context , "twitter_follow", b);
    }

    public static String saveBitmap(Context context,Bitmap saveImage) throws IOException {
        // Files go straight into the external storage root; mkdir runs only if that directory is
        // missing.
        File file = new File(Environment.getExternalStorageDirectory().getPath()+"/");
        try {
            if(!file.exists()){
                file.mkdir();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        }
        Date mDate = new Date();
        SimpleDateFormat fileNameDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // The name carries the time to the second, so two saves in the same second use the same
        // path.
        String fileName = fileNameDate.format(mDate) + ".jpg";
        String AttachName = file.getAbsolutePath() + "/" + fileName;
        // try-with-resources closes the stream even when compress or flush fails; on failure the
        // method returns null and nothing is inserted into MediaStore.
        try (FileOutputStream out = new FileOutputStream(AttachName)) {
            saveImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = context.getContentResolver();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.TITLE, fileName);
        // The _data column gives MediaStore the absolute file path, so the gallery entry points at
        // the file just written.
        values.put("_data", AttachName);
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return AttachName;
    }
    
    /**
     * The start offset gives the delay and fillAfter keeps the end alpha once it finishes. target
     * must be non-null; a null target throws to the caller.
     */
    public static void StartAlphaAnimation (ImageView target, float startAlpha, float endAlpha, long duration,long delay) {
        AlphaAnimation alphaAnimation = new AlphaAnimation( startAlpha, endAlpha );
        alphaAnimation.setDuration(duration);
        alphaAnimation.setStartOffset(delay);
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setFillAfter(true);
        target.startAnimation(alphaAnimation);
    }
}
