/*
 * Shows a fortune-reading result screen built from a JSON string passed in the launching intent,
 * and picks one of four layouts (free, preview, history, paid) from intent flags and the parsed
 * menu data. onCreate parses the extras into mResultJsonValue. For numbered free menus it
 * schedules an alarm and records the menu. It then sends tracking and Firebase events, builds a
 * TableMenu, collects the person1/person2 sections and finally calls setLayout, which fills the
 * title, the person area, the body sections and the banners. In preview mode the pay buttons go
 * through onClickPreviewPay into the inherited billing flow; a successful purchase relaunches this
 * activity with the same result data and the preview flag off, so the full result appears.
 * mButtonOnFlg and mBtnFreeOpenOnFlg block repeated taps and are cleared by buttonReset, which
 * runs in onResume, at the end of setLayout and after billing outcomes.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.util.IabHelper;
import com.google.util.IabResult;
import com.google.util.Purchase;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Extends Billing3ActivityView, which supplies the inherited mHelper, mMarketItemID,
 * mPurchaseFinishedListener, reConsume and handleActivityResult used below; the startOnBilling,
 * falseOnBilling, successOnBilling and successOnBillingReConsume hooks are overridden here.
 */
public class ResultView extends Billing3ActivityView implements AnimationListener {
	private Context mContext;
	private DataBaseHelperApp mDataBaseHelperApp;
	private String mMenuID;
	/**
	 * Raw result JSON from the intent; it is passed unchanged to the person layouts, to
	 * saveOnBilling and to the relaunch intent in goResult, and handlerFreeOpen replaces it with
	 * its response.
	 */
	private String mResultData;
	/**
	 * Parsed result keyed by section name such as "control", "menu", "message", "person1" or
	 * "body3", each section a flat string map; it stays null when parsing in onCreate throws, and
	 * onResume then finishes the activity.
	 */
	private Map<String,Map<String, String>> mResultJsonValue;
	/**
	 * Filled by getLocationOnScreen in the person area's layout listener; index 1 is the on-screen
	 * y handed to the scroll view.
	 */
	private int[] mPersonAreaLocation;
	private DisplayMetrics mDisplayMetrics;

	private String mNextMenuLeadID;
	private Button mNextBtn;
	private Button mBtnFreeOpen;
	private View mView24;
	private ImageView mIv;
	private TableMenu mMenu;
	/**
	 * True while the partial preview is shown; the pay tap clears it so that goResult passes
	 * "false" and the relaunched screen shows the full result.
	 */
	private boolean mPreviewButtonOnFlg;
	/**
	 * Keeps the preview flag as it was at start, because the live flag is cleared on the pay tap;
	 * used for the person layouts and for the tracking extra in goResult.
	 */
	private boolean mPreviewButtonOnFlgCache;
	private HashMap<String, String> mTrackingParams = new HashMap<String, String>();
	/**
	 * Blocks a second pay tap until buttonReset clears it.
	 */
	private boolean mButtonOnFlg=false;
	/**
	 * Purchase handed over by successOnBillingReConsume; the next pay or unlock tap calls
	 * reConsume with it once, instead of starting a new purchase flow.
	 */
	private Purchase mReConsumePurchase = null;
	/**
	 * Index 0 holds the person1 section and index 1 the person2 section; an entry stays null when
	 * the result has no such section.
	 */
	private Map[] mPersonJsonAry = new Map[2];
	private boolean mIsFree;
	private boolean mIsHistory;

	private String mValue = null;
	private LinearLayout mLayoutFreeNextBanner = null;
	/**
	 * Lets the catakoto typing thread run; scene 1 sets it, and the thread's finally block, onStop
	 * and setResultPerson clear it, which stops the typing at the next character.
	 */
	private boolean mRunning = false;
	private String mText = null;
	private ExTextView mtv = null;
	private ExScrollView mScroll = null;
	
	private boolean isScroll =false;
	/**
	 * Scene counter, advanced once per repeat of the counter animation; both animation setups
	 * reset it to 0.
	 */
	private int mAnimationCounter = 0;
	private boolean mSkipButtonOnFlg = false;
	
	private ProgressDialog progressDialog;
	/**
	 * Created on the main thread so that the catakoto worker thread can post text updates to the
	 * UI through it.
	 */
	private Handler mHandler = new Handler();
	 private boolean mNextBottonVisibleSW = false;
	        
	private boolean mGoResultBokusen = false;
	private boolean mBtnFreeOpenOnFlg = false;

	//無料メニュー開放の応答を受け取るハンドラ
	private final Handler handlerFreeOpen = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mResultData = msg.getData().getString("RESPONSE");
			Functions.debuglog("ResultView","resultData:"+mResultData);
			FreeMenuUtils.saveUsed(mContext, "free07");
			new AlertDialog.Builder(mContext)
			.setTitle("無料メニュー開放")
			.setMessage("無料メニューを開放しました")
			.setPositiveButton("OK",null)
			.show();
			
			mBtnFreeOpen.setEnabled(false);
			mBtnFreeOpen.setAlpha(0.5f);
			
			mBtnFreeOpenOnFlg=false;
		}
	};

	/**
	 * Order matters here: the intent extras must parse before anything reads mResultJsonValue, and
	 * mMenu and mPersonJsonAry must be ready before setLayout at the end. A parse failure shows an
	 * alert and finishes at once; a failure while building mMenu shows an alert that finishes only
	 * when it is dismissed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルバー非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		
		try{
			// parseBoolean returns false for a missing extra, so absent flags mean a fresh,
			// non-preview result; history forces preview off.
			mIsHistory = Boolean.parseBoolean(getIntent().getStringExtra("menu_history_flg"));
			if(mIsHistory){
				mPreviewButtonOnFlg = false;
			}
			else{
				mPreviewButtonOnFlg = Boolean.parseBoolean(getIntent().getStringExtra("menu_preview_flg"));
			}
			mPreviewButtonOnFlgCache=mPreviewButtonOnFlg;
			mMenuID = getIntent().getStringExtra("menu_key");
			mResultData = getIntent().getStringExtra("menu_result_data");
			// Any exception from parsing lands in the catch below, which ends the activity before
			// the other state is set up.
			mResultJsonValue = UranaiAPI.convertFromJson(mResultData);
			// A non-empty "free_direct_pay" extra picks the product id that startOnBilling later
			// buys.
			if (getIntent().getStringExtra("free_direct_pay")!=null && !getIntent().getStringExtra("free_direct_pay").equals("")) {
				mMarketItemID = Functions.getMarketItemID(getIntent().getStringExtra("free_direct_pay"));
			}
			
		} catch (Exception e) {
			String error_msg = "鑑定結果を表示できません。\n";
			Functions.debuglog("ResultView","Exception:"+e.getMessage());
			Functions.alertDialog(this, error_msg,null);
			finish();
			return; 
		}
		
		//初回明日占い設定
		try{
			Functions.debuglog("AAA","AAAA:"+FreeMenuUtils.getOrder(mMenuID)+" > "+FreeMenuUtils.getUsedNum(mContext));
			// Runs only for menus with a positive free order that is above the used count: order 3
			// with 2 used passes, order 2 with 2 used does not. Any exception in this block is
			// swallowed, so alarm setup can never stop the result from showing.
			if(FreeMenuUtils.getOrder(mMenuID)>0 && FreeMenuUtils.getOrder(mMenuID)>FreeMenuUtils.getUsedNum(mContext)){
				Functions.debuglog("AAA","AAAABBB:"+FreeMenuUtils.getOrder(mMenuID)+" > "+FreeMenuUtils.getUsedNum(mContext));
				//無料解放されていないは明日占いアラーム通知を設定
				 //次回無料占いのメニューIDからアラーム通知設定ならば起動
				 if(FreeMenuUtils.isAlarm(mContext,FreeMenuUtils.getNextMenuID(mMenuID))){
					// アラームをセットする
						 Calendar calendar = Calendar.getInstance();
						// The alarm time is now plus this menu's open interval in milliseconds.
						calendar.setTimeInMillis(System.currentTimeMillis()+ FreeMenuUtils.getOpenInterval(mMenuID));  
						 
					 //インテントを起動
						 Intent intent = new Intent(this, AlarmReceiver.class);
						 //PendingIntentを作成
						 PendingIntent _sender = PendingIntent.getBroadcast(ResultView.this,0, intent,0);
						 
						//AlarmManagerを取得
						 AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
						 //アラームをセット
						 alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), _sender);
						
						 FreeMenuUtils.saveAlarmFlg(mContext, true);
				 }
				// 次回占い済みにする
				 FreeMenuUtils.save(mContext, mMenuID);
				 
			}
			
			}catch(Exception e){
				
			}
		
		
		// Tracking is sent only for fresh results; screens reopened from history skip it.
		if(!mIsHistory ){
			try{
			if(mTrackingParams != null) mTrackingParams.clear();
			if(mTrackingParams != null){
				if(mPreviewButtonOnFlg){
					mTrackingParams.put("action", "ichibu");
				}else{
					mTrackingParams.put("action", "pay");
				}
				// "1" is set by goResult when a paid result was bought from a preview; otherwise
				// "0" is sent.
				if(getIntent().getStringExtra("tracking_result_prev_flg")!= null){
					mTrackingParams.put("pay_preview", getIntent().getStringExtra("tracking_result_prev_flg"));	
				}else{
					mTrackingParams.put("pay_preview", "0");
				}
	
				
				// A missing control section throws here, and the catch then drops the whole
				// tracking call.
				mTrackingParams.put("request", mResultJsonValue.get("control").get("request"));
				
				if(getIntent().getStringExtra("billing_order_id")!= null){
					
					mTrackingParams.put("transaction", getIntent().getStringExtra("billing_order_id"));
					
				}
				Functions.tracking(mContext, mTrackingParams);
			}
			}catch(Exception e){
				
			}
		}
		mDataBaseHelperApp = new DataBaseHelperApp(mContext);
		try{
			
			// Any missing menu key or non-numeric CATEGORY_ID, PAY_PRICE or INPUT_LAYOUT_TYPE
			// jumps to the catch below.
			mMenu = new TableMenu();
			mMenu.setMenuId(mResultJsonValue.get("control").get("menu"));
			mMenu.setMenuTitle(mResultJsonValue.get("menu").get("MENU_TITLE"));
			mMenu.setMenuLead(mResultJsonValue.get("menu").get("MENU_LEAD"));
			mMenu.setCategoryId(Integer.parseInt(mResultJsonValue.get("menu").get("CATEGORY_ID")));
			mMenu.setPayPrice(Integer.parseInt(mResultJsonValue.get("menu").get("PAY_PRICE")));
			mMenu.setInputLayoutType(Integer.parseInt(mResultJsonValue.get("menu").get("INPUT_LAYOUT_TYPE")));
				
			if(Functions.isFree(mMenu)) mIsFree = true;
			else mIsFree = false;
				
			// mMenuID is replaced by the id from the result's control section, so all later checks
			// use that id rather than the intent extra.
			mMenuID=mMenu.getMenuId();
			Functions.debuglog("ResultView","mMenuID:"+mMenuID);
			
		} catch (Exception e) {
			String error_msg = "鑑定結果を表示できません。\nエラーが発生しました";
			Functions.debuglog("ResultView","Exception:"+e.getMessage());
			Functions.alertDialog(this, error_msg,new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish(); 
					}});
			return;
		}
		
		
		
		// Exactly one Firebase SELECT_CONTENT event is sent, with preview taking priority over
		// free, and paid as the remaining case.
		if(!mIsHistory){
			if(mPreviewButtonOnFlg){
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "RESULT_PREVIEW");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			
			}else if(mIsFree){
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "RESULT_FREE");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			}else{
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "RESULT_PAY");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			}
		}
		// Joins keys starting with "person", then sorts them; only person1 and person2 are stored.
		// With no person keys, split returns one empty string, which matches neither, so both
		// entries stay null.
		StringBuffer sb = new StringBuffer();
		for( Map.Entry<String,Map<String,String>> e : mResultJsonValue.entrySet()){
			if(e.getKey().length() >= 6 && e.getKey().substring(0,6).equals("person")){
				Functions.debuglog("ResultView","getKey:"+e.getKey());
				sb.append(e.getKey());
				sb.append(",");
			}
		}
		String[] buff = sb.toString().split(",");
		//sortする
		java.util.Arrays.sort(buff);
		
		for( String b : buff) {
			Map<String,String> personJson = mResultJsonValue.get(b);
			if(b.equals("person1")) mPersonJsonAry[0] = personJson;
			else if(b.equals("person2")) mPersonJsonAry[1] = personJson;
		}
		
		
		mDisplayMetrics = Functions.getDisplayMetrics(getWindowManager());
		
		if(getIntent().getStringExtra("tracking_result_prev_flg") == null){
		}else{
			
		}
		// Must run last, because the layout code reads mMenu, mIsFree, mPersonJsonAry and
		// mDisplayMetrics.
		setLayout();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Functions.debuglog("ResultView", "eki onActivityResult("+ requestCode + "," + resultCode + "," + data);
		// Every activity result is passed to the inherited billing handler; nothing else is done
		// whether or not that handler takes it.
		if (handleActivityResult(requestCode, resultCode, data)) {
			Functions.debuglog("ResultView", "onActivityResult handled by IABUtil.");
		}

	}
	
	@Override
	public void onStop(){
		super.onStop();
		Functions.debuglog("ResultView", "onStop");
		// Clearing mRunning makes a running typing thread stop at its next character.
		mRunning = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Functions.debuglog("ResultView", "onResume");
		// A null result means onCreate failed to parse, so the screen closes instead of drawing.
		if(mResultJsonValue == null){
			finish();
		}
		else{
			buttonReset();
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		Functions.debuglog("ResultView", "onDestroy");
		if(mHandler != null){
			
			// After this, a catakoto thread that is still running throws at mHandler.post; its
			// catch swallows that, and the finally block clears mRunning.
			mHandler = null;

		}
	}
	
	@Override

	public void onWindowFocusChanged(boolean hasFocus){

		super.onWindowFocusChanged(hasFocus);
		if(mScroll != null){
		}
	}
	

	/**
	 * Layout priority is free, then preview, then history, then paid, so a free menu opened from
	 * history still uses result_free. Preview fills the preview sections; history fills the full
	 * sections only; the remaining branch, paid or free outside preview and history, also adds the
	 * next-menu banners and the ads.
	 */
	private void setLayout (){
		if(mIsFree){
			setContentView(R.layout.result_free);
		}else if(mPreviewButtonOnFlg){
			setContentView(R.layout.result_preview);
		}else if(mIsHistory){
			setContentView(R.layout.result_history);
		}else{
			setContentView(R.layout.result_pay);
		}
		// mScroll must be assigned before setResultPerson, which calls its setters and registers
		// the layout listener that uses it.
		mScroll = (ExScrollView)this.findViewById(R.id.scroll_main);
		mPersonAreaLocation = new int[2];
		Functions.debuglog("ResultView", "setLayout" );
		setCommon();
		
		setResultPerson();
		if(mPreviewButtonOnFlg){
			setPreviewSubtitle();
		}else if(mIsHistory){
			setResultSubtitle();
		}else{
			setResultSubtitle();
			//次のメニューのバナー
			if(mLayoutFreeNextBanner == null){
				LinearLayout bannerArea = (LinearLayout)findViewById(R.id.next_banner_area);
				bannerArea.removeAllViews();
				setResultBanner(bannerArea);
			}else{
				Functions.debuglog("resulrView ", "setResultBanner() skip");
			}
			//表下アドバナー
			BannerManager bannerManager = new BannerManager(mContext,new Handler(),(LinearLayout)this.findViewById(R.id.banner_bottom));
			bannerManager.setBanner("4");
			//SP用左右バナー
			if(Functions.isMenuSP(mMenu)){
				if(mMenuID.equals("free01") || mMenuID.equals("free07")){
					LinearLayout ad_area = (LinearLayout)findViewById(R.id.ad_area_1);
					if(ad_area != null){
						ad_area.removeAllViews();
						View v = setFreeADLayout();
						if(v != null){
							ad_area.addView(v);
						}
					}
				}else{
					LinearLayout ad_area = (LinearLayout)findViewById(R.id.ad_area_2);
					if(ad_area != null){
						ad_area.removeAllViews();
						View v = setFreeADLayout();
						if(v != null){
							ad_area.addView(v);
						}
					}
				}
				
				if(!mMenuID.equals("free07")){
					LinearLayout ad_area = (LinearLayout)findViewById(R.id.ad_area_2);
					if(ad_area != null){
						ad_area.removeAllViews();
						View v = setFreeADLayout2();
						if(v != null){
							ad_area.addView(v);
						}
					}
				}
			}
		}
		// Re-enables the pay and unlock buttons after every rebuild, including the rebuild that
		// ends the animation.
		buttonReset();

	}
	
	/**
	 * Builds the title drawable name from the category, for example category 101 gives
	 * "title101_off_2x"; getIdentifier returns 0 when no such drawable exists, and
	 * setBackgroundResource(0) then removes the background.
	 */
	private void setCommon(){
		int resId = mContext.getResources().getIdentifier("title" + Integer.toString(mMenu.getCategoryId())+"_off"+"_2x", "drawable", mContext.getPackageName());
		if ( resId != 0){
			Functions.debuglog("ResultView", "resId : "+resId);
		}
		
		LinearLayout titleLayout = (LinearLayout)this.findViewById(R.id.title);
		titleLayout.setBackgroundResource(resId);
		
		
		TextView textMenu = (TextView)this.findViewById(R.id.menu_title);
		textMenu.setText(mMenu.getMenuTitle());
		
		// Only the preview layout has the second pay button and price text; its price comes from
		// PAY_PRICE in the menu section.
		if(mPreviewButtonOnFlg){
			Button btnPay = (Button)this.findViewById(R.id.button_pay2);
			btnPay.setOnClickListener(onClickPreviewPay);
	    	TextView textPrice = (TextView)this.findViewById(R.id.text_price2);
	    	textPrice.setText(Functions.getPriceText(Integer.parseInt(mResultJsonValue.get("menu").get("PAY_PRICE"))));
	    
    	}
		Button btnBackMenu = (Button)this.findViewById(R.id.button_back_menu);
		// CLEAR_TOP returns to an existing MenuListView and removes the screens above it.
		btnBackMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), MenuListView.class);//同じページならclassを指定する
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				
			}
		});
		//各メニュー別概要
		TextView etv = (TextView)this.findViewById(R.id.ex_result_message);
		if(etv != null){
			// MSG may hold two parts separated by "/": "A/B" shows "B" here, while the animation
			// types "A"; without a separator the whole text is shown.
			String[] msgs = mResultJsonValue.get("message").get("MSG").split("/");
			if(msgs.length > 1){
			//区切りがある場合は2番目のメッセージを表示
				etv.setText(msgs[1]);
			}else{
				etv.setText(msgs[0]);
			}
		}
		//次のメニュー画面へ
		if(!mIsHistory && !mPreviewButtonOnFlg){
			TextView tv = (TextView)this.findViewById(R.id.text_next_menu_lead);
			if(tv != null){
				tv.setText(Functions.tagRePlace(mResultJsonValue.get("menu").get("NEXT_MENU_LEAD")));
			}
		}
		
		// Free menus outside categories 100, 200 and 300 rebind the same back button to the free
		// menu list, replacing the listener set above.
		if(mIsFree 
		&& mMenu.getCategoryId() != 100 
		&& mMenu.getCategoryId() != 200 
		&& mMenu.getCategoryId() != 300){
		
			Button btnBackSubMenu = (Button)this.findViewById(R.id.button_back_menu);
			btnBackSubMenu.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), MenuListFreeView.class);//同じページならclassを指定する
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});
		}
		
		// Preview and free hide the closing text; the paid and history branch sets it without a
		// null check, so those layouts must contain text_owari.
		if(mPreviewButtonOnFlg || mIsFree){
			TextView tv = (TextView)this.findViewById(R.id.text_owari);
			if(tv != null)tv.setVisibility(View.GONE);
			if(mMenu.getCategoryId() >= 101
			&& mMenu.getCategoryId() <= 108 ){
				LinearLayout ll = (LinearLayout)this.findViewById(R.id.layout_next_text);
				if(ll != null)ll.setVisibility(View.GONE);
			}
		}else{
			((TextView)this.findViewById(R.id.text_owari)).setText("鑑定は以上となります。");
			
		}
		// Categories 101 to 109 hide the next-menu text in every mode, which covers the 101 to 108
		// case handled above.
		if(mMenu.getCategoryId() >= 101
				&& mMenu.getCategoryId() <= 109 ){
					LinearLayout ll = (LinearLayout)this.findViewById(R.id.layout_next_text);
					if(ll != null)ll.setVisibility(View.GONE);
				}
	}
	
	/**
	 * Rebuilds the person area and fills mPersonJsonAry again. INPUT_LAYOUT_TYPE 2 picks the
	 * two-person layouts. Free menus add a summary view (v2) first and then a detail view (v); the
	 * other modes add a single view.
	 */
	private void setResultPerson(){
		LinearLayout personArea = (LinearLayout)findViewById(R.id.person_area);
		personArea.removeAllViews();
		StringBuffer sb = new StringBuffer();
		for( Map.Entry<String,Map<String,String>> e : mResultJsonValue.entrySet()){
			if(e.getKey().length() >= 6 && e.getKey().substring(0,6).equals("person")){
				Functions.debuglog("ResultView","getKey:"+e.getKey());
				sb.append(e.getKey());
				sb.append(",");
			}
		}
		Map[] personJsonAry = new Map[2]; 
		String[] buff = sb.toString().split(",");
		//sortする
		java.util.Arrays.sort(buff);
		
		
		for( String b : buff) {
			Functions.debuglog("ResultView","sort:"+b);
			Map<String,String> personJson = mResultJsonValue.get(b);
			if(b.equals("person1")){
				personJsonAry[0] = personJson;
				mPersonJsonAry[0] = personJson;
			}
			else if(b.equals("person2")){
				personJsonAry[1] = personJson;
				mPersonJsonAry[1] = personJson;
			}
			Functions.debuglog("ResultView","mDisplayMetrics.density:"+mDisplayMetrics.density);
		}
		View v = null;
		View v2 = null;
		if(mIsFree){
			if(Integer.parseInt(mResultJsonValue.get("menu").get("INPUT_LAYOUT_TYPE"))==2){
				v2 = ResultPersonLayoutUtils.getPerson2Layout(this, mMenuID, mResultData, personJsonAry, Integer.parseInt(mResultJsonValue.get("menu").get("INPUT_LAYOUT_TYPE")), mDisplayMetrics.density,mPreviewButtonOnFlgCache);
				//魂拡大表示
				v = ResultPersonLayoutUtils.getPerson2DetailLayout(this,mPersonJsonAry,false);
			}else{
				v2 = ResultPersonLayoutUtils.getPerson1Layout(this, mMenuID, mResultData, personJsonAry, Integer.parseInt(mResultJsonValue.get("menu").get("INPUT_LAYOUT_TYPE")), mDisplayMetrics.density,mPreviewButtonOnFlgCache);
				//魂拡大表示
				v = ResultPersonLayoutUtils.getPerson1DetailLayout(this,mPersonJsonAry,false);
			}
		}else{
			if(Integer.parseInt(mResultJsonValue.get("menu").get("INPUT_LAYOUT_TYPE"))==2){
				v = ResultPersonLayoutUtils.getPerson2Layout(this, mMenuID, mResultData, personJsonAry, Integer.parseInt(mResultJsonValue.get("menu").get("INPUT_LAYOUT_TYPE")), mDisplayMetrics.density,mPreviewButtonOnFlgCache);
			}else{
				v = ResultPersonLayoutUtils.getPerson1Layout(this, mMenuID, mResultData, personJsonAry, Integer.parseInt(mResultJsonValue.get("menu").get("INPUT_LAYOUT_TYPE")), mDisplayMetrics.density,mPreviewButtonOnFlgCache);
			}
		}
		if(mIsFree && v2 != null){
			personArea.addView(v2);
		}
		if(v != null){
			personArea.addView(v);
			
			// The free views must contain img_free_text and btn_person_detail, because the result
			// of findViewById is used without a null check.
			if(mIsFree){
				ImageView iv = (ImageView)personArea.findViewById(R.id.img_free_text);
				iv.setVisibility(View.VISIBLE);
				Button btn = (Button)personArea.findViewById(R.id.btn_person_detail);
				btn.setVisibility(View.GONE);
			}
			
			
			
			// One-shot listener: after the first layout pass it records the person area's screen
			// position for the scroll view and removes itself. The SDK 16 check is needed because
			// removeOnGlobalLayoutListener only exists from API 16 on.
			personArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
				 @SuppressWarnings("deprecation")
				@Override
				 public void onGlobalLayout() {
					 personArea.getLocationOnScreen(mPersonAreaLocation);
					 mScroll.setScrollPerson(mPersonAreaLocation[1]);
					
					 if (Build.VERSION.SDK_INT >= 16) {
						 personArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					 } else {
						 personArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					 }
					
				 }
				 
			});
			
			
			// Hands the person images to the scroll view; ids that the inflated layout lacks
			// arrive as null.
			mScroll.setPerson((ImageView)personArea.findViewById(R.id.img_reishi2));
			mScroll.setSoul((ImageView)personArea.findViewById(R.id.img_person1_soul));
			mScroll.setSituation((ImageView)personArea.findViewById(R.id.img_situation));
			mScroll.setFuture((ImageView)personArea.findViewById(R.id.img_future));
			
			mScroll.setSoulText((ImageView)personArea.findViewById(R.id.img_soul_text));
			mScroll.setSituationText((ImageView)personArea.findViewById(R.id.img_situation_text));
			mScroll.setFutureText((ImageView)personArea.findViewById(R.id.img_future_text));
			mScroll.setAnimationFlag(false); //アニメーションflag
			
			// The second soul image exists only in two-person layouts; otherwise null is set
			// explicitly.
			if(Integer.parseInt(mResultJsonValue.get("menu").get("INPUT_LAYOUT_TYPE")) == 2){
				mScroll.setSoul2((ImageView)personArea.findViewById(R.id.img_person2_soul));
			}else{
				mScroll.setSoul2(null);
				
			}
		}
		
		// Stops any typing thread that is still running once the real result has been drawn.
		mRunning=false;
	}
	
	/**
	 * Fills the full result sections in numeric order of their "bodyN" keys; sorting as ints puts
	 * body10 after body9, where a string sort would put it after body1. substring(0,4) requires
	 * every top-level key to have at least four characters.
	 */
	private void setResultSubtitle(){
		LinearLayout subtitleArea = (LinearLayout)findViewById(R.id.subtitle_area);
		subtitleArea.removeAllViews();
		
		LinearLayout previewArea = (LinearLayout)findViewById(R.id.preview_area);
		if(previewArea != null) previewArea.removeAllViews();
		
			
		
		View v = null;
		StringBuffer sb = new StringBuffer();
		for( Map.Entry<String,Map<String,String>> e : mResultJsonValue.entrySet()){
			if(e.getKey().substring(0,4).equals("body")){
				Functions.debuglog("ResultView","getKey:"+e.getKey());
				sb.append(e.getKey());
				sb.append(",");
			}
		}
		
		String[] buff = sb.toString().split(",");
		//お題用に変換
		int[] buffInt = new int[buff.length];
		for(int i = 0; i < buff.length; i++){
			buffInt[i]=Integer.parseInt(buff[i].replace("body", ""));
		
		}
		//sortする
		java.util.Arrays.sort(buffInt);
		
		for( int n: buffInt){
			String b = "body"+String.valueOf(n);
			Functions.debuglog("ResultView","sort:"+b);
			Functions.debuglog("ResultView",mResultJsonValue.get(b).get("SUBTITLE"));
			int layoutType = Integer.parseInt(mResultJsonValue.get(b).get("LAYOUT_TYPE"));
			Functions.debuglog("ResultView","layoutType:"+layoutType);
			// LAYOUT_TYPE selects the builder: 3, 4 and 5 share the normal layout; 21 goes to
			// preview_area; 23 and 31 can go to subtitle_area_2; the other listed types go to
			// subtitle_area. Values without a case add nothing.
			switch(layoutType){
			case 3:
			case 4:
			case 5:
				v = ResultLayoutUtils.getLayoutTypeNormal(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3);
				
				subtitleArea.addView(v);
			break;
			case 21:
				//次回鑑定開放メニュー
				if(!mPreviewButtonOnFlg && !mIsHistory){
					try{
						// Only fresh paid results show the next-menu lead. An unknown MENU_ID is
						// expected to throw, and the empty catch then skips the section.
						TableMenu menu = mDataBaseHelperApp.getMenu(mResultJsonValue.get(b).get("MENU_ID"));
						//存在するかチェック　無ければエラー起こる
						if(menu.getMenuId().equals(mResultJsonValue.get(b).get("MENU_ID"))){
							mNextMenuLeadID = mResultJsonValue.get(b).get("MENU_ID");
							v = ResultLayoutUtils.getLayoutType21(this, mResultJsonValue.get(b), 5, mMenuID,menu);
							previewArea.addView(v);
						}
					}catch(Exception e){
						
					}
					
				}
			break;
			case 23:
				//オリジナル健診や星占い
				{
					v = ResultLayoutUtils.getLayoutType23(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3);
					
					LinearLayout subtitleArea2 = (LinearLayout)findViewById(R.id.subtitle_area_2);
					// Each type 23 or 31 body clears subtitle_area_2 first, so only the last such
					// body stays there; free08 and free09 put type 23 there, and other menus add
					// it to the main area.
					subtitleArea2.removeAllViews();
					
					if(mMenuID.equals("free08")||mMenuID.equals("free09")){
						subtitleArea2.addView(v);
					}else{
						subtitleArea.addView(v);	
					}
				}
			break;
			case 24:
				
				v = ResultLayoutUtils.getLayoutType24(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3);
				subtitleArea.addView(v);
				
		
			break;
			case 25:
				//占い(2人)
				v = ResultLayoutUtils.getLayoutType25(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3);
					subtitleArea.addView(v);
				
			
			break;
			case 26:
				//health
				v = ResultLayoutUtils.getLayoutType26(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3);
					subtitleArea.addView(v);
				
			break;
			case 27:
				//相性(2人)
				v = ResultLayoutUtils.getLayoutType27(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3);
					subtitleArea.addView(v);
				
			break;
			case 28:
				//看板画像ロゴ
				v = ResultLayoutUtils.getLayoutType28(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3);
					subtitleArea.addView(v);
				
			break;
			case 29:
				//看板画像ロゴ(MPS用)
				v = ResultLayoutUtils.getLayoutType29(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3);
					subtitleArea.addView(v);
				
			break;
			case 30:
				//占い
				v = ResultLayoutUtils.getLayoutType30(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3);
					subtitleArea.addView(v);
				
			break;
			case 31:
				{
					v = ResultLayoutUtils.getLayoutType31(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3);
					
					LinearLayout subtitleArea2 = (LinearLayout)findViewById(R.id.subtitle_area_2);
					subtitleArea2.removeAllViews();
					
					subtitleArea2.addView(v);
				}
			break;
			
			}
			
		}
		

	}
	
	/**
	 * Same ordering as setResultSubtitle, but builds the preview variants, each wired to
	 * onClickPreviewPay. v is reset on every pass, so types without a preview case, such as 21,
	 * 23, 30 and 31, add nothing.
	 */
	private void setPreviewSubtitle(){
		
		LinearLayout subtitleArea = (LinearLayout)findViewById(R.id.subtitle_area);
		subtitleArea.removeAllViews();
			
		View v = null;
		
		StringBuffer sb = new StringBuffer();
		for( Map.Entry<String,Map<String,String>> e : mResultJsonValue.entrySet()){
			if(e.getKey().substring(0,4).equals("body")){
				sb.append(e.getKey());
				sb.append(",");
				
			}
		}
		
		
		Functions.debuglog("resulrView ", "sb:"+sb.toString());
		String[] buff = sb.toString().split(",");
		//お題用に変換
		int[] buffInt = new int[buff.length];
		for(int i = 0; i < buff.length; i++){
				buffInt[i]=Integer.parseInt(buff[i].replace("body", ""));
			
			}
		//sortする
		java.util.Arrays.sort(buffInt);
		for( int n: buffInt){
			String b = "body"+String.valueOf(n);
			int layoutType = Integer.parseInt(mResultJsonValue.get(b).get("LAYOUT_TYPE"));
			v = null;
			
			Functions.debuglog("AA", "result layout "+layoutType);
			switch(layoutType){
			case 3:
			case 4:
			case 5:
				v = ResultLayoutUtils.getPreviewLayoutTypeNormal(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3,onClickPreviewPay);
			
			break;
			
			case 24:
				
				v = ResultLayoutUtils.getPreviewLayoutType24(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3,onClickPreviewPay);
				
			
			break;
			case 25:
				//占い(2人)
				v = ResultLayoutUtils.getPreviewLayoutType25(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3,onClickPreviewPay);
					
				
			
			break;
			case 26:
				//health
				v = ResultLayoutUtils.getPreviewLayoutType26(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3,onClickPreviewPay);
					
				
			break;
			case 27:
				//相性(2人)
				v = ResultLayoutUtils.getPreviewLayoutType27(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3,onClickPreviewPay);
					
				
			break;
			case 28:
				//看板画像ロゴ
				v = ResultLayoutUtils.getPreviewLayoutType28(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3,onClickPreviewPay);
					
				
			break;
			
			case 29:
				//看板画像ロゴ（MPS)
				v = ResultLayoutUtils.getPreviewLayoutType29(this, mResultJsonValue.get("menu"), mResultJsonValue.get(b), 3,onClickPreviewPay);
			break;
			
			}
			
			if(v != null)subtitleArea.addView(v);
			
			
		}
		

	}
	
	/**
	 * Adds one row for each id in the comma-separated NEXT_MENU list, keeping the list order; an
	 * id is skipped unless the database returns a menu whose id equals it.
	 */
	private void setResultBanner(LinearLayout bannerArea){
		
		Functions.debuglog("resulrView ", "setResultBanner() start");
		
		View v = null;
		
		//バナーリスト
		
		
		int num = 0;
			
		String[] banner= mResultJsonValue.get("menu").get("NEXT_MENU").split(",");
		
		for( String menu_id : banner){
			TableMenu menu = mDataBaseHelperApp.getMenu(menu_id);
			Functions.debuglog("resulrView ", "setResultBanner() check menuID:"+menu_id);
			//存在するかチェック　無ければエラー起こる
			if(menu.getMenuId() != null && menu.getMenuId().equals(menu_id)){
				//layout設定
				v= LayoutUtils.getRowMenuView(this, menu, 5);
				if(v != null){
					bannerArea.addView(v);
					num++;
				}
			}
		}
	
	}
	
	//支払いボタンを押した時のリスナ
	private OnClickListener onClickPreviewPay = new OnClickListener() {
		public void onClick(View v) {
			if(!mButtonOnFlg){
				mPreviewButtonOnFlg=false;
				mButtonOnFlg=true;
				if(mReConsumePurchase!=null){
					Functions.debuglog("", "onClickPreviewPay mReConsumePurchase");
					reConsume(mReConsumePurchase);
					mReConsumePurchase=null;
				}else{
					Functions.debuglog("", "onClickPreviewPay startOnBilling");
					startOnBilling();	
				}
				
			}
		}

	};

	/**
	 * Logs Firebase BEGIN_CHECKOUT only for paid menus and ignores logging errors. The purchase
	 * uses mMarketItemID, request code 10001 and an empty payload; if another billing operation is
	 * in progress, the buttons are reset so the user can tap again.
	 */
	@Override
	void startOnBilling(){
		if(!mIsFree){
			try{
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
		        Bundle bundle = new Bundle();
		        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "kagu_"+mMenu.getMenuId());
		        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "kagu_"+mMenu.getMenuTitle());
		        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "kagu_"+String.valueOf(mMenu.getCategoryId()));
		        bundle.putInt(FirebaseAnalytics.Param.QUANTITY, 1);
		        bundle.putInt(FirebaseAnalytics.Param.CHECKOUT_STEP,1);
		        bundle.putString(FirebaseAnalytics.Param.CHECKOUT_OPTION,"preview");
		        bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND,"mkb.apps");
		        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
			}catch(Exception e){
				
			}
		}
		String payload = "";  
		
		try {
			mHelper.launchPurchaseFlow((Activity) mContext, mMarketItemID, 10001, mPurchaseFinishedListener, payload);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Functions.debuglog("ResultView Billing","Error launching purchase flow. Another async operation in progress.");
			buttonReset();
		}
		
	}		
	/**
	 * Every failure re-enables the buttons; only response -1005, marked as cancel, is sent to
	 * tracking as a cancel.
	 */
	@Override
	void falseOnBilling(IabResult result){
		Functions.debuglog("InputView Billing", "falseOnBilling");
		buttonReset();
		if(result.getResponse() == -1005){ //キャンセル
			HashMap<String, String> trackingParams = new HashMap<String, String>();
			trackingParams.put("action","cancel");
			trackingParams.put("menu_id", mMenuID);
			
			trackingParams.put("type", "ichibu");	
			Functions.tracking(mContext, trackingParams);
		}
		
	}
	/**
	 * For every menu except free01 this saves and tracks the purchase, then relaunches with the
	 * full result; the progress dialog opens and closes within this one call on the UI thread. On
	 * free01 the only purchase button is the unlock button from setFreeADLayout2, so success there
	 * marks free07 as used and disables that button.
	 */
	@Override
	void successOnBilling(Purchase purchase){
		if(!mMenuID.equals("free01")){
			 progressDialog = ProgressDialog.show(this, "処理中", "しばらくお待ち下さい");
			saveOnBilling(mContext,purchase,mMenu,mResultData);
			trackingOnBilling(mContext,purchase,mMenu,"preview",mResultJsonValue.get("control").get("request"));
			
			goResult(purchase.getOrderId());
			
			buttonReset();
			progressDialog.dismiss();
		}else{
			FreeMenuUtils.saveUsed(mContext, "free07");
			new AlertDialog.Builder(mContext)
			.setTitle("無料メニュー開放")
			.setMessage("無料メニューを開放しました")
			.setPositiveButton("OK",null)
			.show();
		
			mBtnFreeOpen.setEnabled(false);
			mBtnFreeOpen.setAlpha(0.5f);
			
			mBtnFreeOpenOnFlg=false;
			
		}

	}
	
	/**
	 * Keeps the purchase for the next pay or unlock tap, which passes it to reConsume.
	 */
	@Override
	void successOnBillingReConsume(Purchase purchase){
		mReConsumePurchase = purchase;
	}
	
	/**
	 * Starts a fresh ResultView with request code 2 and the same result data; this activity is not
	 * finished here. The preview flag is false by now because onClickPreviewPay cleared it, and
	 * "tracking_result_prev_flg" is "1" only when this screen began as a preview.
	 */
	void goResult(String order_id){
    	// The current time in milliseconds serves as the result key.
    	String resultKey=String.valueOf(System.currentTimeMillis());
    	//詳細画面へ
			Intent intent = new Intent(getApplicationContext(), ResultView.class);
			
			
			intent.putExtra("menu_result_key", resultKey);
			intent.putExtra("menu_key", mMenu.getMenuId());
			intent.putExtra("menu_preview_flg", Boolean.toString(mPreviewButtonOnFlg));
			intent.putExtra("menu_result_data", mResultData);
			intent.putExtra("billing_order_id", order_id);
			if(mPreviewButtonOnFlgCache)
				intent.putExtra("tracking_result_prev_flg", "1");
			startActivityForResult(intent, 2  );
	}
	/**
	 * Clears both tap guards so the pay and unlock buttons respond again.
	 */
	void buttonReset(){
		mButtonOnFlg=false;
		mBtnFreeOpenOnFlg = false;
	}
	  
	/**
	 * Posted to the UI thread when typing ends; if mGoResultBokusen is set, it fades in the effect
	 * layer and draws the real result once the fade ends.
	 */
	private class  catakotoAfter implements Runnable {

			@Override
			public void run() {
				if(mGoResultBokusen){
					Animation animFade = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
					//アニメーションのリスナーを追加
					animFade.setAnimationListener(new AnimationListener() {
						 
				         public void onAnimationStart(Animation animation) {
				             //アニメーション開始時に呼びだされる
				         }
				         public void onAnimationRepeat(Animation animation) {
				             //アニメーションを繰り返す度に呼ばれる
				         }
				         public void onAnimationEnd(Animation animation) {
				             //アニメーション終了時に呼ばれる
				        		setLayout();
				         }
				     });
					 
					LinearLayout layoutEfect = (LinearLayout) ResultView.this.findViewById(R.id.layout_efect);
					 
					//アニメーション開始
					layoutEfect.startAnimation(animFade);	
				}
				
			}
				
		}
		
	
	/**
	 * Carries one snapshot of the text so the worker thread can hand a UI update to mHandler.
	 */
	private class SetText implements Runnable {
		ExTextView mTv;
		String mTxt;
		 public SetText(ExTextView tv,String txt){
			 mTv = tv;
			 mTxt = txt;
		 }
		@Override
		public void run() {
			mTv.setText(mTxt);
		}
		
	}
	/**
	 * Typewriter effect: after 300 ms it shows one more character every 80 ms, with 400 ms extra
	 * after "、", "。", "！" or "？". The loop runs length+2 times; the first and last passes only
	 * sleep. For a 3-character text ending in "。" this gives 300 + 5×80 + 400 = 1100 ms. If
	 * mRunning is false the full text is set at once.
	 */
	private void catakoto(final ExTextView tv,final String txt){
		if(mRunning){
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(300); //アニメーション終了後に始める

						for (int i = 0; i <= txt.length() + 1; i++) {
							if(!mRunning)break;
							if (i > 0 && i <= txt.length()) {
								
								SetText setText = new SetText(tv,txt.substring(0, i));

								mHandler.post(setText);
								
								if (txt.substring(i-1, i).equals("、")
										|| txt.substring(i-1, i).equals("。")
										|| txt.substring(i-1, i).equals("！")
										|| txt.substring(i-1, i).equals("？")) {
									Thread.sleep(400);
								}
							}
							Thread.sleep(80);
						}
						mHandler.post(new catakotoAfter());
					} catch (Exception e) {
					} finally {
						mRunning = false;
					}

				}
			}).start();	
		}else{
			tv.setText(txt);
		}
		
	}
	/**
	 * Sets up the first animated scene and starts the counter clock. The skip button jumps
	 * straight to setLayout, and mSkipButtonOnFlg lets it act only once.
	 */
	private void setAnimationLayout() {
		mAnimationCounter = 0;
		setContentView(R.layout.result_animation_1);
		
		LinearLayout layoutEfect = (LinearLayout)this.findViewById(R.id.layout_efect);
		layoutEfect.setVisibility(View.INVISIBLE);
		
		mSkipButtonOnFlg = false;
		Button btnSkip = (Button) this.findViewById(R.id.button_skip);
		btnSkip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mSkipButtonOnFlg){
					mSkipButtonOnFlg = true;
					mButtonOnFlg = true;
					setLayout();
				}
			}
		});
		
		ImageView iv = (ImageView) this.findViewById(R.id.image_sensei1);
		int resId = this.getResources().getIdentifier("ani_h960_1th_2_2x", "drawable", this.getPackageName());
		iv.setImageResource(resId);
		
		ImageView iv1 = (ImageView) this.findViewById(R.id.image_sensei2);
		if(mMenu.getInputLayoutType() == 1){
			resId = this.getResources().getIdentifier("ani_h960_1th_2_1p_2x", "drawable", this.getPackageName());
		}else{
			resId = this.getResources().getIdentifier("ani_h960_1th_2_2p_2x", "drawable", this.getPackageName());
		}
		
		iv1.setImageResource(resId);
		ImageView iv2 = (ImageView) this.findViewById(R.id.image_soul1_2);
		// The person1 section must be present; its SOUL_NUM forms the drawable name, for example 5
		// gives "soul_5_2x".
		iv2.setImageResource(mContext.getResources().getIdentifier("soul_"+mPersonJsonAry[0].get("SOUL_NUM") + "_2x", "drawable", mContext.getPackageName()));
		
		if(mMenu.getInputLayoutType() == 2){
			ImageView iv3 = (ImageView) this.findViewById(R.id.image_soul2_2);
			iv3.setImageResource(mContext.getResources().getIdentifier("soul_"+mPersonJsonAry[1].get("SOUL_NUM") + "_2x", "drawable", mContext.getPackageName()));
		}
		if(mAnimationCounter==0){
			 StartAnimation sa = new StartAnimation();
			 sa.run();
		}
		
	}
	


	/**
	 * Uses R.anim.counter as a clock: each repeat calls animationScheduleTable, and a false return
	 * would cancel the animation.
	 */
	private class StartAnimation implements Runnable {
		 Animation mAni = AnimationUtils.loadAnimation(mContext, R.anim.counter);
		 ImageView mIv;
		 
		 
		 public StartAnimation(){
			 mAni.setAnimationListener(new AnimationListener() {
			 
				 public void onAnimationStart(Animation animation) {
					 //アニメーション開始時に呼びだされる
				 }
				 public void onAnimationRepeat(Animation animation) {
			 		//アニメーションを繰り返す度に呼ばれる
			 		if(!animationScheduleTable()){
			 			animation.cancel();
			 		}
			 		
			 	}
				 public void onAnimationEnd(Animation animation) {
					 //アニメーション終了時に呼ばれる
				 }
			 });
			 
			 mIv = (ImageView)ResultView.this.findViewById(R.id.image_anim_counter);
		 }
		 
		@Override
		public void run() {
			try{
				
				mIv.startAnimation(mAni);
			}catch(Exception e){
				
			}
			
		}
		
	}
	
	//カウンタに合わせて演出を切り替える
	private boolean animationScheduleTable(){
		Functions.debuglog("resulrFreeView ", "animationTime:"+mAnimationCounter);
		if(mAnimationCounter == Integer.MAX_VALUE)
			mAnimationCounter = 0;
		else
			mAnimationCounter ++;
		switch (mAnimationCounter) {
		case 1:
			ExTextView ext=(ExTextView)findViewById(R.id.ex_message);
			mRunning = true;
			String msg;
			String[] tmp = mResultJsonValue.get("message").get("MSG").split("/");
			// split drops trailing empty strings, so a MSG made only of slashes such as "/" yields
			// an empty array, and the whole MSG is typed instead.
			if(tmp.length > 0) msg = tmp[0];
			else msg = mResultJsonValue.get("message").get("MSG");
			
				catakoto(ext,msg);
			
		break;
		case 10:
			Animation animFadeOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
			LinearLayout layoutFukidashi = (LinearLayout) findViewById(R.id.layout_fukidashi);
			layoutFukidashi.startAnimation(animFadeOut);
			ImageView iv = (ImageView) this.findViewById(R.id.image_sensei1);
			iv.startAnimation(animFadeOut); 
		break;
		case 12:
			
			Animation animFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
			FrameLayout layoutSoul1 = (FrameLayout) findViewById(R.id.layout_soul1);
			layoutSoul1.startAnimation(animFadeIn);
			if(mMenu.getInputLayoutType() == 2){
				FrameLayout layoutSoul2 = (FrameLayout) findViewById(R.id.layout_soul2);
				layoutSoul2.startAnimation(animFadeIn);
			}
		break;
		case 16:
			
			//カラフル幕
			
			animFadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
			LinearLayout layoutEfect = (LinearLayout) findViewById(R.id.layout_efect);
			layoutEfect.startAnimation(animFadeIn);
			
		break;
		
		
		case 18:
			setLayout();
		break;
		
		}
		
		return true;
	}
	
	/**
	 * The activity-level listener callbacks are empty; the animations here use their own
	 * listeners.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		//アニメーションを繰り返す度に呼ばれる
		
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	/**
	 * Shows one of three drawables picked at random (input_ad_01_2x to input_ad_03_2x) and starts
	 * the free-menu counter clock.
	 */
	private void setAnimationLayoutFree() {
		mAnimationCounter = 0;
		setContentView(R.layout.result_animation_free);
		
		ImageView iv = (ImageView) this.findViewById(R.id.image_sensei1);
		Random random = new Random();
		int resId = this.getResources().getIdentifier("input_ad_0"+String.valueOf(random.nextInt(3) + 1)+"_2x", "drawable", this.getPackageName());
		iv.setImageResource(resId);
		
		if(mAnimationCounter==0){
			 StartAnimationFree sa = new StartAnimationFree();
			 sa.run();
		}
	}
	
	private class StartAnimationFree implements Runnable {
		 Animation mAni = AnimationUtils.loadAnimation(mContext, R.anim.counter);
		 ImageView mIv;
		 
		 
		 public StartAnimationFree(){
			 mAni.setAnimationListener(new AnimationListener() {
			 
				 public void onAnimationStart(Animation animation) {
					 //アニメーション開始時に呼びだされる
				 }
				 public void onAnimationRepeat(Animation animation) {
			 		//アニメーションを繰り返す度に呼ばれる
			 		if(!FreeAnimationScheduleTable()){
			 			animation.cancel();
			 		}
			 		
			 	}
				 public void onAnimationEnd(Animation animation) {
					 //アニメーション終了時に呼ばれる
				 }
			 });
			 
			 mIv = (ImageView)ResultView.this.findViewById(R.id.image_anim_counter);
		 }
		 
		@Override
		public void run() {
			try{
				
				mIv.startAnimation(mAni);
			}catch(Exception e){
				
			}
			
		}
		
	}
	
	//無料メニュー用のカウンタを進める
	private boolean FreeAnimationScheduleTable(){
		Functions.debuglog("resulrFreeView ", "animationTime:"+mAnimationCounter);
		if(mAnimationCounter == Integer.MAX_VALUE)
			mAnimationCounter = 0;
		else
			mAnimationCounter ++;
		
		return true;
	}
	/**
	 * free01 gets a message built from person1's MEI; free07 gets a button that opens the free
	 * menu list and closes this screen. Any other id returns null, which callers check before
	 * adding the view.
	 */
	public View setFreeADLayout(){
		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = null;
		
		switch(mMenuID){
		case "free01":
			
			v = vi.inflate(R.layout.row_result_ad_free01, null);
			ExTextView etv = (ExTextView)v.findViewById(R.id.ex_result_message);
			
			if(etv != null){
				etv.setText(mResultJsonValue.get("person1").get("MEI")+"さんにお伝えしたいことはまだまだたくさんあります。\n明日以降、一つずつお話しさせていただきますね。");
			}
		break;
		case "free07":
			
			v = vi.inflate(R.layout.row_result_ad_free07, null);
			Button btn = (Button)v.findViewById(R.id.btn_tokuten);
			btn.setOnClickListener(new  OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), MenuListFreeView.class);//同じページならclassを指定する
					startActivity(intent);
					ResultView.this.finish();
					
				}
			});
			etv = (ExTextView)v.findViewById(R.id.ex_result_message);
			
			if(etv != null){
				etv.setText("これで「あなたの瞑霊視鑑定書」の7項目はすべて埋まりました。\nここまでお付き合い頂いたお礼に、特別な占いをご用意したのでご確認ください。");
			}
		break;
			
		default:
			
			
		break;
		
		}
		
		
		return v;
	
	
	}
	/**
	 * The stamp number comes from the characters after "free", so the id must end in digits:
	 * "free03" gives 3, and stamps 4 through getMax are hidden. Only free01 keeps the unlock
	 * button and its frame.
	 */
	public View setFreeADLayout2(){
		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.row_result_ad_free01_2, null);
		
		
		//無料メニュー済み残りのイラストを非表示
		for(int i = Integer.valueOf(mMenuID.substring(4))+1; i<= FreeMenuUtils.getMax(); i++){
			ImageView iv= (ImageView)v.findViewById(this.getResources().getIdentifier("image_stamp_"+String.valueOf(i), "id", this.getPackageName()));
			iv.setVisibility(View.INVISIBLE);
		}
		mBtnFreeOpen = (Button)v.findViewById(R.id.btn_free_open);
		FrameLayout framefree01 = (FrameLayout)v.findViewById(R.id.frame_ad_free01);
		if(!mMenuID.equals("free01")){
			mBtnFreeOpen.setVisibility(View.GONE);
			framefree01.setVisibility(View.GONE);
		}
		
		else{
			//予測メッセージ編集
			TextView tv = (TextView) v.findViewById(R.id.txt_free01_ad1);
			tv.setText(mPersonJsonAry[0].get("MEI")+"さん・・・もしかしてあなた、気になる人がいるんじゃないかしら？");
			TextView tv1 = (TextView) v.findViewById(R.id.txt_free01_ad2);
			tv1.setText("というのもね、"+ mPersonJsonAry[0].get("MEI") +"さんの中にある”恋心”が視えたからなの。それに、その人との結婚を想うこともあったんじゃない?\n二人の恋の未来も全部お教えするわ。\nまずは・・・");
			// With 7 or more used menus the unlock button is shown disabled and its guard is set,
			// so no purchase can start from it.
			if(Functions.getUsedMenuNum(mContext) >= 7){
				mBtnFreeOpen.setEnabled(false);
				mBtnFreeOpen.setAlpha(0.5f);
				mBtnFreeOpenOnFlg = true;
			}else{
				mBtnFreeOpen.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The guard blocks repeated taps until buttonReset or a handled result
						// clears it; the product is switched to "menu_release" before billing
						// starts.
						if(!mBtnFreeOpenOnFlg){
							mBtnFreeOpenOnFlg = true;
							mMarketItemID = Functions.getMarketItemID("menu_release");
							if(mReConsumePurchase!=null){
								reConsume(mReConsumePurchase);
								mReConsumePurchase=null;
							}else{
								startOnBilling();	
							}
						}
						
					}
				});
			}
		}
		
		
		return v;
	
	
	}
}
