/*
 * Builds the row Views for the menu lists and the person input screens. Each method inflates a row
 * layout, finds drawables by name at runtime with getIdentifier, and wires click listeners. The
 * menu rows share one click path: categories 100, 200 and 300 show a dialog while their condition
 * is unmet, and otherwise InputView is started for a result with the menu id and a tracking tag
 * looked up by requestCode. The free and SP variants also lock rows from the enablednum and
 * usednum counts; a locked row shows a key image and gets no listener. The click handlers cast the
 * Context to Activity, and callers must accept a null return when no button background resolves.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class LayoutUtils {

	/**
	 * Maps badge_flg 1 to 6 to a badge drawable looked up by name, so 2 looks up uranavi_hot_2x.
	 * Any other value, or a name that does not resolve, leaves 0, and callers treat 0 as no badge.
	 */
	public static int getBadgeResourceID(final Context context, final int	badge_flg) {
			int resourceid = 0;
			switch ( badge_flg ) {
			case 1:		//１：NEWバッチ
				resourceid = context.getResources().getIdentifier("uranavi_new_2x", "drawable", context.getPackageName());
				break;
			case 2:		//２：HOTバッチ
				resourceid = context.getResources().getIdentifier("uranavi_hot_2x", "drawable", context.getPackageName());
				break;
			case 3:		//３：おすすめバッチ
				resourceid = context.getResources().getIdentifier("uranavi_osusume_2x", "drawable", context.getPackageName());
				break;
			case 4:		//４：一押しバッチ
				resourceid = context.getResources().getIdentifier("uranavi_ichioshi_2x", "drawable", context.getPackageName());
				break;
			case 5:		//５：人気バッチ
				resourceid = context.getResources().getIdentifier("uranavi_ninki_2x", "drawable", context.getPackageName());
				break;
			case 6:		//６：定番バッチ
				resourceid = context.getResources().getIdentifier("uranavi_teiban_2x", "drawable", context.getPackageName());
				break;
			default:
			}
			
			return resourceid;
	}
	
	/**
	 * リストトップに表示するリード文のViewを作成して返す
	 * @param context 
	 * @param menu_lead  リード文
	 */
	public static View getRowMenuLeadView(final Context context, final String menu_lead) {
		// The layout is inflated with a null parent, so its root layout params are not applied
		// here; the caller attaches the returned view.
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
		final View rowView = inflater.inflate(R.layout.row_menu_lead, null);

		TextView tv = (TextView)rowView.findViewById(R.id.text_lead);
		tv.setText(menu_lead);

		return rowView;
	}
	
	/**
	 * リストに表示するMenuのViewを作成して返す
	 * @param context 
	 * @param menu  メニューデータ
	 */
	public static View getRowMenuView(final Context context, final TableMenu menu, final int requestCode) {
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
		final View rowView = inflater.inflate(R.layout.row_menu, null);

		int resourceId = 0;
		Functions.debuglog("LayoutUtils"," menu.getCategoryId:" + menu.getCategoryId() );
		// The background name is built from the category id, so category 100 gives
		// style_btn_title100. If that name is missing, style_btn_title00 is used; if that is
		// missing too, the method returns null before any listener is set.
		resourceId = context.getResources().getIdentifier("style_btn_title"+String.valueOf(menu.getCategoryId()), "drawable", context.getPackageName());
		if (resourceId == 0) {
			Functions.debuglog("getRowMenuView","style_btn_title" + String.valueOf(menu.getCategoryId())+" not found" );
			resourceId = context.getResources().getIdentifier("style_btn_title00", "drawable", context.getPackageName());
			if (resourceId == 0) {
				return null;
			}
		}
		Button btn = (Button) rowView.findViewById(R.id.button_menu);
		btn.setBackgroundResource(resourceId);
		
		ExTextView textMenu = (ExTextView) rowView.findViewById( R.id.text_menu );
		textMenu.setText( menu.getMenuTitle() );
		
		// ボタンのオンクリックリスナー設定
		Button buttonMenu = (Button) rowView.findViewById( R.id.button_menu );

		// Categories 100, 200 and 300 open a gating dialog only while their condition fails: the
		// app is not installed, no review is saved, or no follow is saved. Once the condition
		// holds, and for every other category, the click falls through to starting InputView.
		buttonMenu.setOnClickListener(new View.OnClickListener() {
			// ボタンクリックで実行
			public void onClick(View v) {
				// Category 100 needs the app named by getExclusiveUseAppid to be installed before
				// the menu opens directly.
				if(( menu.getCategoryId() == 100 ) && ( Functions.isInstalled(context, menu.getExclusiveUseAppid())==false )) {
					// 【限定無料】
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
			        alertBuilder.setTitle("限定無料メニュー");
			        alertBuilder.setMessage("指定の【無料アプリ】をインストールすると、無料で占うことができるようになります。");
			        alertBuilder.setPositiveButton("ストアへ", new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int which) {
							//指定されたアプリをマーケットで開く（ただし画面遷移はストア側のみ）
							String link = Functions.getStoreRedirectUrl( menu.getExclusiveUseAppid(), "gentei" );
			                // requestCode is passed to Functions.startApp as a decimal string, so
			                // 5 becomes "5".
			                Functions.startApp(context, menu.getExclusiveUseAppid(), link, null, Integer.toString(requestCode)); 
			            }
			        } );
			        alertBuilder.setNegativeButton("キャンセル", null);
			        alertBuilder.create().show();

				}
				else if(( menu.getCategoryId() == 200 ) && (Functions.isStoreReview(context)==false )){	//【リビュー】
					// 【リビュー】
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
			        alertBuilder.setTitle("レビュー連動メニュー");
			        alertBuilder.setMessage("レビューしていただくと、無料で占うことができるようになります。");
			        alertBuilder.setPositiveButton("ストアへ", new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int which) {
							//保存する
							Functions.saveStoreReview(context, true);
			
					        //レビュー画面に飛ばす
							Uri uri = Uri.parse( Functions.getStoreRedirectUrl("jp.ne.telronor.apps.kagu", ""));
									
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							// FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from
							// the application context, which is not an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									
							context.getApplicationContext().startActivity(intent);
											
							//完了ダイアログ
							// The thank-you dialog is posted to show about 3 seconds later, so
							// this thread is not held. Any exception on the way drops the dialog
							// silently.
							new Handler().postDelayed(new Runnable() {
								// The Handler was created during the click, so this runs on that
								// same UI thread's Looper. The Context must still be a live
								// Activity for the dialog to show.
								public void run() {
									try {
										AlertDialog.Builder builder = new AlertDialog.Builder(context);
										builder.setTitle("ありがとうございます！");

										builder.setMessage("今後とも「"+context.getString(R.string.app_name)+"」をよろしくお願いします。");
										builder.setPositiveButton("OK", null).show();
									} catch (Exception e2) { }
								}
							}, 3000);
			            }
			        } );
			        alertBuilder.setNegativeButton("キャンセル", null);
			        alertBuilder.create().show();
				}
				else if(( menu.getCategoryId() == 300 ) && ( Functions.isTwitterFollow(context)==false )) {//【ツイッター】
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
			        alertBuilder.setTitle("Twitter連動メニュー");
			        alertBuilder.setMessage("フォローしていただくと、無料で占うことができるようになります。");
			        alertBuilder.setPositiveButton("フォローする", new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int which) {
							//保存する
							Functions.saveTwitterFollow(context, true);
			
							// ツイッターを開く
							try{
								 // When the official app package is installed, its custom URI
								 // scheme opens the profile. Otherwise the web profile URL goes
								 // through Functions.startApp with an empty app id. Exceptions
								 // from either path are swallowed, and the thank-you dialog is
								 // still scheduled.
								 if(Functions.isInstalled(context, "com.twitter.android")){
									 Intent intent = new Intent();
									 intent.setAction(Intent.ACTION_VIEW);
									 intent.setData(Uri.parse("twitter://user?screen_name=example_account"));
									 context.startActivity(intent);
								 } else {
									 Functions.startApp(context, "" , "https://mobile.twitter.com/example_account","","");
								 }
					        } catch ( Exception e ) { }

							//完了ダイアログ
							new Handler().postDelayed(new Runnable() {
								public void run() {
									try {
										AlertDialog.Builder builder = new AlertDialog.Builder(context);
										builder.setTitle("ありがとうございます！");

										builder.setMessage("今後とも「"+context.getString(R.string.app_name)+"」をよろしくお願いします。");
										builder.setPositiveButton("OK", null).show();
									} catch (Exception e2) { }
								}
							}, 3000);
			            }
			        } );
			        alertBuilder.setNegativeButton("キャンセル", null);
			        alertBuilder.create().show();
				}
				else {
					// The Intent is built on the application context but launched from the
					// Activity, so the result returns to that Activity under requestCode.
					Intent intent = new Intent(context.getApplicationContext() , InputView.class);
					intent.putExtra("menu_key", menu.getMenuId());
					try {
						// If the tag lookup for requestCode throws, the tracking_prev extra is
						// left out and only a debug log is written; the menu still opens.
						intent.putExtra( "tracking_prev", Global.TRACKING_TAG.get(requestCode) );
					} catch (Exception e ) {
						Functions.debuglog("LayoutUtils getRowMenuView","no Tracking Tag. Requestcd is:" + requestCode);
					}
					((Activity)context).startActivityForResult( intent , requestCode);
				}
			}
		});

		//バッチ表示
		resourceId = getBadgeResourceID( context, menu.getBadgeFlg());
		// When the flag maps to 0, image_badge keeps whatever the layout gives it.
		if ( resourceId != 0 ) {
			ImageView iv = (ImageView) rowView.findViewById(R.id.image_badge);
			iv.setImageResource(resourceId);
		}
		return rowView;
	}

	/**
	 * リストに表示するMenuのViewを作成して返す
	 * @param context 
	 * @param menu  メニューデータ
	 */
	public static View getRowFreeMenuView(final Context context, final TableMenu menu, int enablednum, int usednum, final int requestCode) {
		// Variant for numbered free-day menus, where enablednum is how many days are unlocked and
		// usednum how many have been used.
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
		View rowView = inflater.inflate(R.layout.row_menu, null);

		int resourceId = 0;
		Functions.debuglog("LayoutUtils"," menu.getMenuId:" + menu.getMenuId());
		Functions.debuglog("LayoutUtils"," menu.getCategoryId:" + menu.getCategoryId() );
		Functions.debuglog("LayoutUtils"," enablednum:" + enablednum + " usednum:" + usednum);

		boolean open_menu = true;
		int num = 0;
		try {
			// Characters 4 and 5 of the menu id are read as the day number, so "abcd03xx" gives 3.
			// A shorter or non-numeric id throws. The catch below then leaves num at 0, resourceId
			// at 0 and the plain row_menu layout in use.
			num = Integer.parseInt(menu.getMenuId().substring(4, 6));
			// Days 1 to 7 swap in the row_menu_free_sp layout. A day is open when enablednum >=
			// num: with enablednum 3, days 1 to 3 get style_btn_title_free_day1 to 3, and day 4 is
			// locked with free_day4_none_2x.
			if (( num > 0 ) && (num <= 7 )) {
				//サブ画面の場合
				rowView = inflater.inflate(R.layout.row_menu_free_sp, null);
				if ( enablednum >= num ) {
					resourceId = context.getResources().getIdentifier("style_btn_title_free_day" + num , "drawable", context.getPackageName());
				}
				else {
					open_menu = false;	//未開放
					resourceId = context.getResources().getIdentifier("free_day"+num+"_none_2x", "drawable", context.getPackageName());
				}
			}
			else {
				resourceId = context.getResources().getIdentifier("style_btn_title"+String.valueOf(menu.getCategoryId()), "drawable", context.getPackageName());
			}
		} catch (Exception e) {}
		// This is the same fallback as in getRowMenuView. It also covers a missing per-day
		// drawable, while the row keeps its lock state.
		if (resourceId == 0) {
			Functions.debuglog("getRowMenuView","style_btn_title" + String.valueOf(menu.getCategoryId())+" not found" );
			resourceId = context.getResources().getIdentifier("style_btn_title00", "drawable", context.getPackageName());
			if (resourceId == 0) {
				return null;
			}
		}
		
		Button btn = (Button) rowView.findViewById(R.id.button_menu);
		btn.setBackgroundResource(resourceId);
		
		ExTextView textMenu = (ExTextView) rowView.findViewById( R.id.text_menu );
		textMenu.setText( menu.getMenuTitle() );
		
		// A locked row gets no listener, so tapping it does nothing; only the key image marks it.
		if ( open_menu ) {
			// ボタンのオンクリックリスナー設定
			Button buttonMenu = (Button) rowView.findViewById( R.id.button_menu );
			
			buttonMenu.setOnClickListener(new View.OnClickListener() {
				// ボタンクリックで実行
				public void onClick(View v) {
					// Only the category 100 gate applies here; the review and follow gates are not
					// checked in this variant.
					if(( menu.getCategoryId() == 100 ) && ( Functions.isInstalled(context, menu.getExclusiveUseAppid())==false )) {
						// 【限定無料】
						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
				        alertBuilder.setTitle("限定無料メニュー");
				        alertBuilder.setMessage("指定の【無料アプリ】をインストールすると、無料で占うことができるようになります。");
				        alertBuilder.setPositiveButton("ストアへ", new DialogInterface.OnClickListener() {
				        	public void onClick(DialogInterface dialog, int which) {
								//指定されたアプリをマーケットで開く（ただし画面遷移はストア側のみ）
								String link = Functions.getStoreRedirectUrl( menu.getExclusiveUseAppid(), "gentei" );
				                Functions.startApp(context, menu.getExclusiveUseAppid(), link, null, Integer.toString(requestCode));
				            }
				        } );
				        alertBuilder.setNegativeButton("キャンセル", null);
				        alertBuilder.create().show();
					}
					else {
						Intent intent = new Intent(context.getApplicationContext(),InputView.class);
						intent.putExtra("menu_key", menu.getMenuId());
						try {
							intent.putExtra( "tracking_prev", Global.TRACKING_TAG.get(requestCode) );
						} catch (Exception e ) {
							Functions.debuglog("LayoutUtils getRowMenuView","no Tracking Tag. Requestcd is:" + requestCode);
						}
						((Activity)context).startActivityForResult( intent , requestCode);
					}
				}
			});
		} else {
			resourceId = context.getResources().getIdentifier("key_2x", "drawable", context.getPackageName());
			ImageView iv = (ImageView) rowView.findViewById(R.id.image_lock);
			iv.setImageResource(resourceId);
		}

		//バッチ表示（新開放）
		if ( enablednum > usednum ) {
			if (( num == enablednum ) && (num <= 7 )) {
				resourceId = context.getResources().getIdentifier( "free_new_2x" , "drawable", context.getPackageName());
				if ( resourceId != 0 ) {
					ImageView iv = (ImageView) rowView.findViewById(R.id.image_badge);
					iv.setImageResource(resourceId);
				}
			}
		}
		return rowView;
	}

	/**
	 * リストに表示するMenuのViewを作成して返す
	 * @param context 
	 * @param menu  メニューデータ
	 */
	public static View getRowSPMenuView(final Context context, final TableMenu menu, int enablednum, int usednum, final int requestCode) {
		// Variant for categories 108 and 109, locked until usednum reaches 7; at 6 or less the row
		// is locked.
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
		final View rowView = inflater.inflate(R.layout.row_menu, null);

		int resourceId = 0;
		boolean open_menu = true;
		// While locked, both categories use free_day0_none_2x. Any category other than 108 or 109
		// leaves resourceId at 0 and falls back to style_btn_title00 below.
		if ( usednum < 7 ) {
			// ７日間以内
			open_menu = false;
			try {
				switch ( menu.getCategoryId() ) {
				case 108:
					resourceId = context.getResources().getIdentifier("free_day0_none_2x", "drawable", context.getPackageName());
					break;
				case 109:
					resourceId = context.getResources().getIdentifier("free_day0_none_2x", "drawable", context.getPackageName());
					break;
				}
			} catch (Exception e) {}
		} else {
			try {
				switch ( menu.getCategoryId() ) {
				case 108:
					resourceId = context.getResources().getIdentifier("style_btn_title108", "drawable", context.getPackageName());
					break;
				case 109:
					resourceId = context.getResources().getIdentifier("style_btn_title109", "drawable", context.getPackageName());
					break;
				}
			} catch (Exception e) {}
		}
		if (resourceId == 0) {
			Functions.debuglog("getRowMenuView","style_btn_title108 not found" );
			resourceId = context.getResources().getIdentifier("style_btn_title00", "drawable", context.getPackageName());
			if (resourceId == 0) {
				return null;
			}
		}
		Button btn = (Button) rowView.findViewById(R.id.button_menu);
		btn.setBackgroundResource(resourceId);
		
		ExTextView textMenu = (ExTextView) rowView.findViewById( R.id.text_menu );
		textMenu.setText( menu.getMenuTitle() );
		
		if ( open_menu ) {  
			// ボタンのオンクリックリスナー設定
			Button buttonMenu = (Button) rowView.findViewById( R.id.button_menu );
			
			buttonMenu.setOnClickListener(new View.OnClickListener() {
				// ボタンクリックで実行
				public void onClick(View v) {
					Intent intent = new Intent(context.getApplicationContext(),InputView.class);
					intent.putExtra("menu_key", menu.getMenuId());
					try {
						intent.putExtra( "tracking_prev", Global.TRACKING_TAG.get(requestCode) );
					} catch (Exception e ) {
						Functions.debuglog("LayoutUtils getRowMenuView","no Tracking Tag. Requestcd is:" + requestCode);
					}
					((Activity)context).startActivityForResult( intent , requestCode);
				}
			});
		} else {
			// The real title set above is overwritten with question marks, so a locked row hides
			// its name.
			textMenu.setText( "？？？？？？？？" );
			resourceId = context.getResources().getIdentifier("key_2x", "drawable", context.getPackageName());
			ImageView iv = (ImageView) rowView.findViewById(R.id.image_lock);
			iv.setImageResource(resourceId);
		}

		return rowView;
	}

	/**
	 * リストに表示するMenuのViewを作成して返す
	 * @param context 
	 * @param menu  メニューデータ
	 */
	public static View getRowTsuzukiMenuView(final Context context, final TableMenu menu, final int requestCode) {
		// Plain variant: every row uses style_btn_title00, with no category lookup, no null return
		// and no badge. Clicks always go straight to InputView.
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
		final View rowView = inflater.inflate(R.layout.row_menu_tsuzuki, null);

		int resourceId = 0;
		resourceId = context.getResources().getIdentifier("style_btn_title00", "drawable", context.getPackageName());
		Button btn = (Button) rowView.findViewById(R.id.button_menu);
		btn.setBackgroundResource(resourceId);
		
		ExTextView textMenu = (ExTextView) rowView.findViewById( R.id.text_menu );
		textMenu.setText( menu.getMenuTitle() );
		
		// ボタンのオンクリックリスナー設定
		Button buttonMenu = (Button) rowView.findViewById( R.id.button_menu );

		buttonMenu.setOnClickListener(new View.OnClickListener() {
			// ボタンクリックで実行
			public void onClick(View v) {
				Intent intent = new Intent(context.getApplicationContext(),InputView.class);
				intent.putExtra("menu_key", menu.getMenuId());
				try {
					intent.putExtra( "tracking_prev", Global.TRACKING_TAG.get(requestCode) );
				} catch (Exception e ) {
					Functions.debuglog("LayoutUtils getRowMenuView","no Tracking Tag. Requestcd is:" + requestCode);
				}
				((Activity)context).startActivityForResult( intent , requestCode);
			}
		});

		return rowView;
	}
	
	/**
	 * 人データ編集ボタン付きの入力行Viewを作成して返す
	 * @param context 
	 * @param person  人データ
	 */
	public static View getRowInputPerson1View(final Context context,final Person person){
		
		// The person number is passed as a String extra under editPersonNumber, and EditPersonView
		// is started with the fixed request code 2.
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
		final View rowView = inflater.inflate(R.layout.row_input_person1, null);
		Button btn = (Button)rowView.findViewById(R.id.button_edit_person);
		btn.setOnClickListener(new View.OnClickListener() {
			// ボタンクリックで実行
			public void onClick(View v) {

				Intent i = new Intent(context.getApplicationContext(),EditPersonView.class);
				
				i.putExtra("editPersonNumber", ""+person.getPersonNo());
				
				Functions.debuglog("layoutUtils","Global.PERSON_NO:"+person.getPersonNo());
				((Activity)context).startActivityForResult(i,2 );
			}
		});
		return rowView;
	}

	/**
	 * 人データ編集ボタン付きの入力行Viewを作成して返す
	 * @param context 
	 * @param person  人データ
	 */
	public static View getRowInputPerson2View(final Context context,final Person person){
		
		// Same as getRowInputPerson1View except for the inflated layout, row_input_person2; it
		// uses the same extra key and request code 2.
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
		final View rowView = inflater.inflate(R.layout.row_input_person2, null);
		Button btn = (Button)rowView.findViewById(R.id.button_edit_person);
		btn.setOnClickListener(new View.OnClickListener() {
			// ボタンクリックで実行
			public void onClick(View v) {

				Intent i = new Intent(context.getApplicationContext(),EditPersonView.class);
				
				i.putExtra("editPersonNumber", ""+person.getPersonNo());
				
				Functions.debuglog("layoutUtils","Global.PERSON_NO:"+person.getPersonNo());
				((Activity)context).startActivityForResult(i,2 );
			}
		});
		return rowView;
	}

}
