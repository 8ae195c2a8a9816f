/*
 * Drives the app's top screen. onCreate records the app version, device ID and GCM token, and
 * seeds first-run preferences once. It then readies both databases, starts in-app billing, and
 * either forwards to InputView or ResultDownloadView or just shows the top layout. onResume either
 * routes to TutorialView or wires the top buttons and requests the daily message through
 * APIManager. A second request path runs from menuExec through setParam, which fills an
 * APIResultClient from the saved profile, to the handler, which parses the reply and stores its
 * status, a timestamp and the raw text in preferences.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.util.IabHelper;
import com.google.util.IabResult;
import com.google.util.Inventory;
import com.google.util.Purchase;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Top screen. On create it reads the app version, takes the device ID and GCM token, does the
 * first-run setup, and starts billing. It lays out its own screen and opens InputView for a
 * "call_menu_id" extra or ResultDownloadView for an ACTION_VIEW intent on top of it.
 */
public class MainView extends Activity{

	/**
	 * Being static, one PictureManager is shared by every MainView instance and lives as long as
	 * the class stays loaded.
	 */
	public static PictureManager pictureManager = new PictureManager(); //コンテキストなしにメモリ解放可能

	private ArrayList<TableMenu> mMenuList; //メニュー一覧リスト
	public Context mContext = null;			// アクティビティコンテキスト
	public Context mAppContext = null;		// アプリケーションコンテキスト
	/**
	 * Read from the "application_init" preference in onCreate; false makes onCreate run the
	 * first-run block.
	 */
	public boolean mAppInit = false;		// アプリ初期化済みか
	/**
	 * Built in setBilling, used by the setup callback to query inventory, and disposed and nulled
	 * in onDestroy.
	 */
	public IabHelper mHelper;

	private Map<String, Map<String, String>> infoJsonValue = null;	// 占い結果
	private Map<String, Map<String, String>> menuJsonValue = null;	// 占い結果
	private APIManager apiManager = null;
	private boolean onCreateFlg = false;	//onCreate実行済みフラグ

	/**
	 * Pixel threshold that layoutSwitch compares with the screen height; a screen exactly 960
	 * pixels tall counts as the standard size.
	 */
	public int displayHeight = 960;		// screen height切り替え用

	private boolean mRunning = false;
	
	private boolean mDailyMsgFlg = false;  // 今日の占いメッセージ取得フラグ
	private String mDailyMsg = ""; // 今日の占いメッセージ

	private ProgressDialog progressDialog;

	private Handler mHandler = new Handler();

	private boolean mButtonOnFlg = false; // ボタンタップ制御
		
	/**
	 * Parameter map of the last APIResultClient sent by menuExec; the previous map is cleared
	 * before the new one is taken.
	 */
	private HashMap<String, String> mTrackingParams = null;
	/**
	 * Raw RESPONSE string from the last reply to the handler; it is also stored as "daily_result".
	 */
	private String mResultData = null;
    /**
     * Built by setParam as one "&key=value" pair per request parameter.
     */
    private String mResultRequest = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	mContext = this;
        mAppContext = getApplicationContext();

        // ウインドウタイトル非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		// アプリバージョン取得
	    try {
	    	Functions.debuglog("MainView", "get Version Name");
			// APP_VERSION is static, so the package lookup runs only while it is still empty;
			// later creations in the same process reuse the stored versionName.
			if (AppConst.APP_VERSION.equals("")) {
				PackageManager packageManager = this.getPackageManager();  
				PackageInfo packageInfo;
				packageInfo = 
				    packageManager.getPackageInfo(this.getPackageName(),PackageManager.GET_ACTIVITIES);
				AppConst.APP_VERSION = packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e1) {
	    	// On lookup failure the version stays empty and onCreate carries on.
	    	Functions.debuglog("MainView", "get Version Name error:" + e1.getMessage());
		}

		// 初期化フラグ判断
		mAppInit = PreferenceUtils.getBoolean(mAppContext, "application_init");

		// ユーザ端末ID取得
		UserUtils.setDeviceID(mContext);
		Functions.debuglog("", "device_id:"+User.device_id);

		// プッシュセンター用プッシュトークン(GCM)のデフォルト値セット
		User.device_token = "unknown";
		
		// ネット繋がり正常の場合
		if(Functions.isConnected(mAppContext) == true) {

			// GCM登録
			try {
				// checkDevice and checkManifest can throw; the empty catch below then leaves
				// device_token at "unknown" and writes no push_center value.
				GCMRegistrar.checkDevice(mAppContext);	
				GCMRegistrar.checkManifest(mAppContext);
				final String GCMRegId = GCMRegistrar.getRegistrationId(mAppContext);
				// An empty registration ID stores push_center as false and keeps the "unknown"
				// token; a non-empty one becomes the device token.
				if(GCMRegId.equals("") == false) {
					User.device_token = GCMRegId;
					// GCM登録フラグ
					PreferenceUtils.saveBoolean(mAppContext, "push_center", true);
				}
				else {
					PreferenceUtils.saveBoolean(mAppContext, "push_center", false);
				}
			}
			catch(Exception e) {
			}

		}


		// 初期化されていない場合
		if(mAppInit == false) {

			// ネット繋がり正常の場合
			if(Functions.isConnected(mAppContext) == true) {
				// The finally block sets application_init even when register throws, so a first
				// run with a connection is never repeated. Without a connection the flag stays
				// false, and the first-run block runs again on the next launch.
				try {
					// プッシュセンターに送る場合
					if(!"YOUR_GCM_SENDER_ID".equals("") == true) {
						// GCM登録
						Functions.debuglog("MainView", "onCreate GCM regist");
						GCMRegistrar.register(mAppContext, "YOUR_GCM_SENDER_ID");
					}
				}
				catch(Exception e) { }
				finally {
					// 初期化フラグを立てる
					PreferenceUtils.saveBoolean(mAppContext, "application_init", true);
				}
			}
			// 占い結果来日メッセージ初期化サーバー更新タイムスタンプとリセットフラグ
			PreferenceUtils.saveString(this, "daily_timestamp", "");
			// 占い結果来日メッセージ
			PreferenceUtils.saveString(this, "daily_result", "");
			// 占い結果来日リセットフラグ
			PreferenceUtils.saveInt(this, "daily_person_reset", PreferenceUtils.MENU_DAILY_RETRY);
			// 占いメニュータイムスタンプ初期化
			PreferenceUtils.saveString(this, "menulist_timestamp", String.valueOf(0));
		}


		// ここでトラッキング
	    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mAppContext);
        // APP_OPEN is logged once per creation, while onStart logs SELECT_CONTENT each time the
        // screen becomes visible.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null);


		// 初期化
		init();

		//ディスプレイ関連
		viewDisplayEnv();

		// アプリ内決済初期化
		setBilling();

		// onCreate実行済みフラグON
		onCreateFlg = true;
				
		// メッセージ未確認
		mDailyMsgFlg = false;

		// アプリ内サービス連携から起動された場合
		if(getIntent() != null){
			// メニュータイトル
			final String menuID = getIntent().getStringExtra("call_menu_id");
			// A non-empty call_menu_id that matches a row in the app database goes straight to
			// InputView with that menu's ID; a null, empty or unknown ID falls through to the
			// checks below.
			if(menuID != null){
				if(!menuID.equals("")){
					DataBaseHelperApp dataBaseHelperApp = new DataBaseHelperApp(mAppContext);
					final TableMenu menu = dataBaseHelperApp.getMenu(menuID);
					if(menu != null){
						Intent intent = new Intent(mAppContext, InputView.class);
						intent.putExtra("menu_key", menu.getMenuId());
						startActivityForResult(intent, 0);
						// The top screen stays below InputView, so onResume finds its buttons.
						setLayoutTop();
						// Returning here skips the ACTION_VIEW check, so a launch that carries a
						// known menu ID opens only InputView.
						return;
					}
				}
			}
		}

		// ダウンロードサービスから起動された場合
		final Intent intent = getIntent();
		final String action = intent.getAction();
		// A VIEW intent sends the URI path to ResultDownloadView as "result_download_key".
		if (Intent.ACTION_VIEW.equals(action)) {
			// Only the path of the data URI is passed on; scheme, host and query are dropped. For
			// example, a URI with path "/r/abc" sends "/r/abc".
			final Uri uri = intent.getData();
		   Functions.debuglog("MainView", "url scheam:"+uri.toString());
		   Functions.debuglog("MainView", "url path:"+uri.getPath().toString());
			
			Intent nintent = new Intent(mAppContext, ResultDownloadView.class);
			nintent.putExtra("result_download_key", uri.getPath().toString());
			// ResultDownloadView starts first, and setLayoutTop below still builds the top screen
			// beneath it.
			startActivityForResult(nintent, 0);
			
		}
		// レイアウト設定
		setLayoutTop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		Functions.debuglog("MainView", "onStart");
		
	    // ここでトラッキング
	    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
	    Bundle bundle = new Bundle();
	    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TOP");
	    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // The advertising ID lookup blocks, so it runs in doInBackground off the main thread;
        // onPostExecute receives its result back on the main thread.
        AsyncTask<Void, Void, String> adIDTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
            	// isLAT starts true so that any caught exception yields null: an ID is returned
            	// only when the lookup succeeds and limit-ad-tracking is off.
            	boolean isLAT = true;
                String id = "";
                try {
                    final AdvertisingIdClient.Info adInfo =
                            AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    id = adInfo.getId();
                    isLAT = adInfo.isLimitAdTrackingEnabled();
                } catch (final IllegalStateException e) {
                    e.printStackTrace();
                } catch (final GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                } catch (final GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
				Functions.debuglog("AdvertisingID", "IDFA isLAT:"+String.valueOf(isLAT));
            	if (isLAT) {
            		id = null;
            	}
                return id;
            }

            @Override
            protected void onPostExecute(String advertisingID) {

            	// "idfa" is written even when the ID is null, replacing any earlier value; the
            	// IDFA client is called only with a non-null ID.
            	PreferenceUtils.saveString(mContext,"idfa",advertisingID);
            	if (advertisingID != null) {
					APIIDFAClient idfaHttpClient = new APIIDFAClient(mContext);
					idfaHttpClient.getData(null);

                	Functions.debuglog("AdvertisingID", "IDFA AdvertisingID:"+advertisingID);
            	}
            }
        };
        // A new task is built and run on every onStart, so each return to this screen repeats the
        // lookup.
        adIDTask.execute();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from InputView, ResultDownloadView, OsusumeView and TutorialView (request code
		// 2) are only logged.
		Functions.debuglog("MainView", "onActivityResult("+requestCode+","+resultCode+","+data);
	}

	
	
	@Override
	protected void onResume () {
		super.onResume();

		Functions.debuglog("MainView", "onResume 1");

		// The else branch runs only when the stored counter equals Integer.MAX_VALUE. Any other
		// value opens the tutorial, resets the counter to 0 and leaves the top buttons unwired
		// during that resume.
		if(Integer.MAX_VALUE != PreferenceUtils.getInt(mContext, "tutorial_counter")) {
			PreferenceUtils.saveInt(mContext, "tutorial_counter", 0);
			Functions.debuglog("MainView"
					, "go TutorialView");
			Intent intent = new Intent(getApplicationContext(), TutorialView.class);
			startActivityForResult(intent, 2);
			
		}
		else {

			Functions.debuglog("MainView", "onResume 2");

			// 占い結果来日リセットフラグON
			if (Functions.isConnected(mContext) == true) {
				//今日の占いメッセージのデータを取得する
				apiManager = new APIManager(mContext, null);
				// A fresh APIManager, with null as its second argument, is created on each resume;
				// onDestroy drops the reference.
				apiManager.getInfo();
			} else {
				// The same error status the result handler saves for a failed request.
				PreferenceUtils.saveInt(mContext, "daily_person_reset", PreferenceUtils.MENU_DAILY_ERROR);
			}

			
			// [占いをはじめる]ボタンのイベントリスナ設定
			final Button btn_start = (Button) findViewById(R.id.btn_start);
			// Listeners are set again on every resume, and each call replaces the earlier
			// listener, so taps don't trigger twice.
			btn_start.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Started without asking for a result, unlike the recommendation screen below.
					mContext.startActivity(new Intent(mContext.getApplicationContext(), MenuListView.class));
				}
			});
			
			// [プロフィール]ボタンのイベントリスナ設定
			final Button btn_profile = (Button) findViewById(R.id.btn_profile);
			btn_profile.setOnClickListener(new View.OnClickListener() {
			    
			    @Override
			    public void onClick(View v) {
			        mContext.startActivity(new Intent(mContext.getApplicationContext(), ProfileView.class));
			    }
			});
			
			// [購入履歴]ボタンのイベントリスナ設定
			final Button btn_history = (Button) findViewById(R.id.btn_history);
			btn_history.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(MainView.this.getApplicationContext(), PaymentHistoryView.class));
				}
			});

			// [おすすめ占い]ボタンのイベントリスナ設定
			final Button btn_Osusume = (Button) findViewById(R.id.btn_osususme);
			btn_Osusume.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// おすすめ画面を開く
					final Intent intent = new Intent(getApplicationContext(), OsusumeView.class);
					// Request code 0, so onActivityResult only logs the result.
					startActivityForResult(intent, 0);
				}
			});

		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		Functions.debuglog("MainView", "onStop");

		super.onStop();
		mRunning = false;
	}
	
	@Override
	protected void onDestroy() {
		Functions.debuglog("MainView", "onDestroy");
		super.onDestroy();
		apiManager = null;
		if (mHelper != null){
			// disposeWhenFinished is used so that an inventory query still running can complete
			// before the helper is released.
			mHelper.disposeWhenFinished();
		}
		mHelper = null;
	}

	/**
	 * フォーカスが変更されたら
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}


	

	/**
	 * Multiplies by the display density: at density 2.0, 16 dp gives 32 px.
	 */
	float DPtoPX(float dp) {

	    float _px;
	    float _r = getResources().getDisplayMetrics().density;
	    _px = dp * _r;
	    return _px;

	}

	/**
	 * Inverse of DPtoPX: at density 1.5, 48 px gives 32 dp.
	 */
	float PXtoDP(float px) {

	    float _dp;
	    float _r = getResources().getDisplayMetrics().density;
	    _dp = px / _r;
	    return _dp;
	}


	
	/**
	 * 初期化
	 */
	private void init() {
		// Both maps are null on a new instance, so the clears only matter if init runs again on
		// the same instance.
		if (infoJsonValue != null)
			infoJsonValue.clear();
		if (menuJsonValue != null)
			menuJsonValue.clear();

		// データベース作成
		setDatabaseApp();
		
		// Writes 0 when the read returns 0 or throws; any other stored count is left as it is.
		try {
			if (PreferenceUtils.getInt(this, "menu_free_used") == 0)
				PreferenceUtils.saveInt(this, "menu_free_used", 0);
		}
		catch (Exception e) {
			PreferenceUtils.saveInt(this, "menu_free_used", 0);
		}
	}

	/**
	 * アプリケーションデータベース作成
	 */
	private void setDatabaseApp() {
		// サブカテゴリーデータベース
		DataBaseHelperApp dataBaseHelper = new DataBaseHelperApp(mAppContext);
		// Each database is readied in its own try, so an IOException from the app database still
		// lets the payment database be readied; both errors are only logged.
		try {
			Functions.debuglog("MainView", "dataBaseHelper");
			dataBaseHelper.readyDataBase();
		}
		catch (IOException ioe) {
			Functions.debuglog("MainView", "dataBaseHelper error");
		}
		// 収益データベース
		DataBaseHelperPayment dataBaseHelperPayment = new DataBaseHelperPayment(mAppContext);
		try {
			Functions.debuglog("MainView", "dataBaseHelperPayment");
			dataBaseHelperPayment.readyDataBase();
		}
		catch (IOException ioe) {
			Functions.debuglog("MainView", "dataBaseHelperPayment error");
		}
	}


	
	/**
	 * レイアウト端末サイズによって変更
	 */
	public void setLayoutTop() {

		// レイアウト切替
		layoutSwitch();

		// layoutSwitch has just called setContentView, so the image_top lookup below finds the
		// view in the newly set layout.
		WindowManager wm = getWindowManager();
		
		// ディスプレイのインスタンス生成
		Display disp = wm.getDefaultDisplay();

		DisplayMetrics outMetrics = new DisplayMetrics();

		// 各サイズを取得する
		disp.getMetrics(outMetrics);
		
		// The 640x960 top image is scaled by the smaller of the width and height ratios so that it
		// fits both ways. For a 1080x1920 screen, w_d = 1.6875 and h_d = 2.0, so d = 1.6875 and
		// the size becomes 1080x1620.
		float d = 1.0f;
		float w_d = 1.0f;
		float h_d = 1.0f;
		float img_width = 640.0f;
		float img_height = 960.0f;
		w_d = outMetrics.widthPixels / img_width;
		h_d = outMetrics.heightPixels / img_height;
		
		// 小さい方の比率に合わせる
		if(w_d < h_d)
			d = w_d;
		else 
			d = h_d;
		
		Functions.debuglog("setLayout", "ratio=" + d + " w.ratio=" + w_d + " h.ratio=" + h_d);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ImageView imgTop = (ImageView) findViewById(R.id.image_top);

		ViewGroup.LayoutParams lp = imgTop.getLayoutParams();
		// 縦幅、横幅を微調整
		lp.width = (int) (img_width * d);
		lp.height = (int) (img_height * d);

	}

    private void layoutSwitch() {

		WindowManager wm = getWindowManager();
		
		// ディスプレイのインスタンス生成
		Display disp = wm.getDefaultDisplay();

		// スクリーンサイズ取得
		DisplayMetrics outMetrics = new DisplayMetrics();

		// 各サイズを取得する
		disp.getMetrics(outMetrics);

		// Screens at least displayHeight pixels tall also log the choice; both branches load
		// R.layout.main2.
		if(outMetrics.heightPixels >= this.displayHeight) {
			// 標準サイズ用レイアウト
			setContentView(R.layout.main2);
			Functions.debuglog("layoutSwitch", "main2");
		}
		else { 
			// 高い形状用レイアウト
			setContentView(R.layout.main2);
		}
    }

	
	
	
	/**
	 * 画面サイズ取得
	 */
	private void viewDisplayEnv() {

		WindowManager wm = getWindowManager();
		
		// ディスプレイのインスタンス生成
		Display disp = wm.getDefaultDisplay();

		// スクリーンサイズ取得
		DisplayMetrics outMetrics = new DisplayMetrics();

		// 各サイズを取得する
		disp.getMetrics(outMetrics);

	}

	/**
	 * Called once the inventory query started in setBilling ends; a failed result does nothing.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		       if(!result.isFailure()) {

					// ここに正常な問い合わせの場合の処理を記述する
		    	   Functions.debuglog("Billing", "Query inventory was successful.");
		    	   
		    	   String sku_id = null;
		    	   List<Purchase> purchaselist = inventory.getAllPurchases();
		           // Only the first purchase in the list is reported, even when several are
		           // returned.
		           if( !purchaselist.isEmpty() && purchaselist.get(0) != null){  
		                Purchase purchase = purchaselist.get(0);  
		           
		                sku_id = purchase.getSku();
		                
		      		    AlertDialog.Builder okDialog = new AlertDialog.Builder(mContext);

	        		    String menu_title = "";
	        		    
	        		    try {
			                DataBaseHelperApp dataBaseHelperApp = new DataBaseHelperApp(mContext);

	        		    	// The purchase SKU is looked up as a menu ID. If getMenu returns null,
	        		    	// the NullPointerException is caught, the title stays empty, and the
	        		    	// dialog still shows.
	        		    	TableMenu menu = dataBaseHelperApp.getMenu(sku_id);
	        		    	if(menu.getMenuId() != null)
	        		    		menu_title = menu.getMenuTitle();
	        		    	dataBaseHelperApp.close();
	        		    } catch (NullPointerException e) {
	        		    }

		      			okDialog.setMessage("購入済みでダウンロードされていないメニュー"+menu_title+"があります。\n再度購入画面からダウンロードしてください。");
		      			// The OK button only dismisses the dialog.
		      			okDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		      				@Override
		      				public void onClick(DialogInterface dialog, int which) {
		      				}
		      			});
		      			okDialog.show();
		                
		           }
		           
		    	   Functions.debuglog("Billing", "finished");
		       }
			
	    }
	};

	/**
	 * アプリ内決済アドオン初期化
	 */
	private void setBilling() {
		
        // setBilling runs from onCreate, so either check below throws out of onCreate when the key
        // contains the marker text or the package starts with com.example.
        String base64EncodedPublicKey = AppConst.PUBLIC_KEY;

        // Some sanity checks to see if the developer (that's you!) really followed the
        // instructions to run this sample (don't put these checks on your app!)
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
        if (getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }

        // Create the helper, passing it our context and the public key to verify signatures with
        Functions.debuglog("MainView", "Creating IAB helper.");
        // The helper keeps this activity and the key; startSetup completes asynchronously and
        // reports to the listener below.
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Functions.debuglog("MainView", "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

            	Functions.debuglog("MainView", "Setup finished.");

            	// When setup fails, no inventory query is started and the helper stays until
            	// onDestroy disposes it.
            	if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Functions.debuglog("MainView", "Problem setting up in-app billing: " + result);
             	    return;
                }
                // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                Functions.debuglog("MainView", "Setup successful. Querying inventory.");
                try {
                	// Any exception from starting the query is logged and not rethrown, so the
                	// screen carries on.
                	mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch(Exception e) {
                	Functions.debuglog("MainView", "mHelper.queryInventoryAsync(mGotInventoryListener) errir:"+e.getMessage());
                }
            }
        });
    };

	/**
	 * 占い実行　api
	 * 
	 * @return true 正常
	 */
	private boolean menuExec() {

		// The empty ID set here is what setParam sends as menu_id.
		TableMenu execMenu = new TableMenu();
		execMenu.setMenuId("");
		boolean result = false;

		// The array has two slots, but only person[0] is filled, and setParam reads only index 0.
		Person[] person = new Person[2];
		person[0] = PersonUtils.build(0);
		PersonUtils.setPersonFromSaveData(this, person[0]);
		// An invalid saved profile sends no request and stores the error status.
		if(PersonUtils.isValidate(person[0]) == false) {

			// 占い結果メッセージ表示フラグリセット
			PreferenceUtils.saveInt(mContext, "daily_person_reset", PreferenceUtils.MENU_DAILY_ERROR);
			return result;
		}


		Map<String, String> options = new HashMap<String, String>();

        APIResultClient resultHttpClient = new APIResultClient(this);

        try {
			// HTTP Client共通パラメータ設定
			if (setParam(resultHttpClient, execMenu, person, options) == true){
				
				if (mTrackingParams != null){
					mTrackingParams.clear();
				}
				mTrackingParams = resultHttpClient.getParams();
				// The reply goes to the handler below; result = true only means the request was
				// handed off, not that it succeeded.
				resultHttpClient.getData(handler);
				result = true;
                
			}
		} catch (UnsupportedEncodingException e) {
			result = false;
		}
		return result;
	}
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// error stays null when the JSON can't be parsed, and that case also counts as an
			// error. For example, control.error "0" gives MENU_DAILY_FIN, while "3" or unparseable
			// text gives MENU_DAILY_ERROR.
			String error = null;
			// 成功？
			mResultData = msg.getData().getString("RESPONSE");
			Functions.debuglog("MainView", "resultData:"+mResultData);

			// 結果をJSONからハッシュマップに展開する
			try {
				Map<String, Map<String, String>> resultJsonValue = UranaiAPI
						.convertFromJson(mResultData);

				// 制御情報読み込み
				error = resultJsonValue.get("control").get("error");
		        Functions.debuglog("MainView", "error:"+error);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 占い結果来日メッセージネットワークエラーフラグ
			int status = PreferenceUtils.MENU_DAILY_FIN;
			if(error != null){
				if(error.equals("0"))
					status = PreferenceUtils.MENU_DAILY_FIN;
				else
					status = PreferenceUtils.MENU_DAILY_ERROR;
			}
			else {
				status = PreferenceUtils.MENU_DAILY_ERROR;
			}

			// 占い結果来日リセットフラグON
			Functions.debuglog("MainView", "step:2");

			Functions.debuglog("mResultData", "mResultData");

		    // The timestamp uses the device's default time zone and is written on every reply,
		    // success or failure.
		    SimpleDateFormat sdf_date_jp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String str_date = sdf_date_jp.format(System.currentTimeMillis());
			PreferenceUtils.saveString(mContext, "daily_timestamp", str_date);
			
			PreferenceUtils.saveInt(mContext, "daily_person_reset", status);
			// The raw response is saved even when the status is an error.
			PreferenceUtils.saveString(mContext, "daily_result", mResultData);

			Functions.debuglog("MainView", "mResultData DAILY_TIMESTAMP:"+str_date);
			
		}
	};

	/**
	 * 占いAPIパラメータ設定
	 * 
	 * @return true 正常
	 */
	private boolean setParam(APIResultClient resultHttpClient, TableMenu menu, Person[] person, Map<String, String> options) throws UnsupportedEncodingException {


		//年月日時分秒を取得する
		SimpleDateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");

		// APIパラメータをセットします。
		resultHttpClient.putParam("menu_id", menu.getMenuId());
		resultHttpClient.putParam("ua_kind", "android");

		// The yyyyMMddHHmmss pattern gives 14 digits. key is derived from this same ttime string,
		// so ttime must be put before key is computed.
		resultHttpClient.putParam("ttime", sdf_yyyyMMddHHmmss.format(System.currentTimeMillis()));
		resultHttpClient.putParam("key", UranaiAPI.getAccessKey(resultHttpClient.getParam("ttime")));

		// Only ua_kind and menu_id go into the GET query; with an empty menu ID this gives
		// "ua_kind=android&menu_id=". Every other value stays in the parameter map.
		String req = "ua_kind="+resultHttpClient.getParam("ua_kind")+
        			 "&menu_id="+resultHttpClient.getParam("menu_id");
		resultHttpClient.setGetParam(req);

		Functions.debuglog("InputView", "person.length:"+person.length);
		
		boolean result = false;
		
		// The loop runs only for i = 0, so only keys with suffix 1 (bymd1, sex1 and so on) are
		// added; an invalid person returns false before any person field is put.
		for(int i=0; i < 1; i++){
			if(PersonUtils.isValidate(person[i]) == false)
				return false;

			result = true;

			int j = i + 1;
			
			resultHttpClient.putParam("bymd"  + j, person[i].getBirthday());
			resultHttpClient.putParam("bhms"  + j, person[i].getBirthtime());
			resultHttpClient.putParam("bpref" + j, String.valueOf(person[i].getBornPref()));
			resultHttpClient.putParam("pref"  + j, String.valueOf(person[i].getNowPref()));
			// prn repeats the value of pref1 without a numeric suffix.
			resultHttpClient.putParam("prn", String.valueOf(person[i].getNowPref()));
			
			resultHttpClient.putParam("sex" + j, person[i].getSex());
			// Names are URL-encoded as UTF-8; an UnsupportedEncodingException propagates to
			// menuExec, which then returns false.
			resultHttpClient.putParam("surname"  + j, URLEncoder.encode(person[i].getSurname(), "UTF-8"));
			resultHttpClient.putParam("givenname"  + j, URLEncoder.encode(person[i].getGivenname(), "UTF-8"));
			resultHttpClient.putParam("surnameKana" + j, URLEncoder.encode(person[i].getSurnameKana(), "UTF-8"));
			resultHttpClient.putParam("givennameKana"  + j, URLEncoder.encode(person[i].getGivennameKana(), "UTF-8"));
		}
		// Options are put after the fixed keys, in the iteration order of the options map.
		if(options != null){
			// オプション設定
			Set<String> keySet = options.keySet();
			Iterator<String> keyIte = keySet.iterator();
			while (keyIte.hasNext()) {
				String key = keyIte.next();
				String val = options.get(key);

				resultHttpClient.putParam(key, val);
			}
		}
		// リクエスト文字列を組み立てる
			Map<String, String> request = resultHttpClient.getParams();

			Set<String> requestkeySet = request.keySet();
			Iterator<String> requestkeyIte = requestkeySet.iterator();
			// Every parameter adds "&key=value", so a non-empty string always starts with "&"; for
			// example, {ua_kind=android} gives "&ua_kind=android". Pair order follows the map's
			// iterator.
			mResultRequest = "";
			while (requestkeyIte.hasNext()) {
				String key = requestkeyIte.next();
				String val = request.get(key);

				mResultRequest += "&" + key + "=" + val;
			}
		
			// true only when person[0] passed validation and its fields were added.
			return result;
	}

}
