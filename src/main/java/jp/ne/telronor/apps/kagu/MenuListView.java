/*
 * Shows a menu list screen in which stored menu rows are sorted into six areas by layout category,
 * with two banners and four icon banners around them. onCreate builds the layout once, and
 * onResume decides whether to send the user back to MainView and sets up the free-menu message or
 * a countdown. The countdown runs on a background thread and reaches the views only through
 * Runnables posted to a Handler made on the UI thread. The volatile flag mRunning and the field
 * mCountdown are shared between the lifecycle methods and that thread, and either one can stop it.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;

/**
 * Activity that shows the menu list; onResume may finish it and return to MainView.
 */
public class MenuListView extends Activity {
	private Context mContext;
	public static PictureManager pictureManager = new PictureManager();
	private LinearLayout mImageArea1;
	private LinearLayout mImageArea2;
	private String mResultData;
	private Map<String, Map<String, String>> mResultJsonValue;
	private APIManager apiManager = null;
	private LinearLayout mBannerTop;
	private LinearLayout mBannerBottom;
	private LinearLayout mBannerIcon_1;
	private LinearLayout mBannerIcon_2;
	private LinearLayout mBannerIcon_3;
	private LinearLayout mBannerIcon_4;
	private Handler mHandler;
	private LinearLayout mMenuArea;
	private ArrayList<TableMenu> mMenuList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		// The Handler binds to the UI thread's looper here, so the countdown thread can post view
		// updates that then run on the UI thread.
		mHandler = new Handler();
		setContentView(R.layout.menulist);

		// 各部レイアウト
		setMenuListLayout();

		// バナー表示
		BannerManager bannerManagerTop = new BannerManager(mContext, mHandler,
				(LinearLayout) findViewById(R.id.banner_top));
		// Each BannerManager gets its own container and the shared handler; top and bottom take
		// plain banner ids, and the icon slots use setIconBanner.
		bannerManagerTop.setBanner("1");
		BannerManager bannerManagerBottom = new BannerManager(mContext,
				mHandler, (LinearLayout) findViewById(R.id.banner_bottom));
		bannerManagerBottom.setBanner("2");

		BannerManager bannerManagerIcon1 = new BannerManager(mContext, mHandler,
				(LinearLayout) findViewById(R.id.banner_icon_1));
		bannerManagerIcon1.setIconBanner("200");
		BannerManager bannerManagerIcon2 = new BannerManager(mContext, mHandler,
				(LinearLayout) findViewById(R.id.banner_icon_2));
		bannerManagerIcon2.setIconBanner("201");
		BannerManager bannerManagerIcon3 = new BannerManager(mContext, mHandler,
				(LinearLayout) findViewById(R.id.banner_icon_3));
		bannerManagerIcon3.setIconBanner("202");
		BannerManager bannerManagerIcon4 = new BannerManager(mContext, mHandler,
				(LinearLayout) findViewById(R.id.banner_icon_4));
		bannerManagerIcon4.setIconBanner("203");
	}

	@Override
	public void onResume() {
		super.onResume();

		Functions.debuglog("MainListView", "onResume");
		// mt stays 0 if Long.parseLong rejects the stored timestamp, and 0 makes the 30-minute
		// check below pass at once.
		mRemainTime = Functions.getRemainTime(mContext);
		Functions.debuglog("", "remain:" + mRemainTime);
		long mt = 0l;
		try {
			mt = Long.parseLong(PreferenceUtils.getString(MenuListView.this,
					"menulist_timestamp"));
		} catch (NumberFormatException e) {

		}

		Functions.debuglog("",
				"MENULIST TIMESTAMP:"
						+ PreferenceUtils.getString(MenuListView.this,
								"menulist_timestamp"));

		if (Functions.isConnected(mContext)) {
			// 1000 * 60 * 30 = 1,800,000 ms. If the saved timestamp is 10:00 and now is 10:31, the
			// timestamp is reset and MainView is reopened.
			if (System.currentTimeMillis() > mt + (1000 * 60 * 30)) {
				Functions.debuglog("", "MENULIST INTERVAL GO TOP A");
				PreferenceUtils.saveString(MenuListView.this,
						"menulist_timestamp",
						String.valueOf(System.currentTimeMillis()));
				Intent intent = new Intent(getApplicationContext(),
						MainView.class);
				// CLEAR_TOP brings an existing MainView forward and removes the activities above
				// it, so menu screens don't pile up on the stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if (Functions.CheckDaily(mContext)
					&& PreferenceUtils.getInt(mContext, "daily_person_reset") != PreferenceUtils.MENU_DAILY_ERROR) {
				// Runs only when the 30-minute interval hasn't passed, a daily check is due and
				// the reset flag isn't MENU_DAILY_ERROR. The timestamp is saved before leaving,
				// which starts the 30-minute interval again.
				Functions.debuglog("", "MENULIST INTERVAL GO TOP B");
				PreferenceUtils.saveString(MenuListView.this,
						"menulist_timestamp",
						String.valueOf(System.currentTimeMillis()));
				Intent intent = new Intent(getApplicationContext(),
						MainView.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}

		TextView text_free_message = (TextView) findViewById(R.id.text_free_mess);
		LinearLayout layout_time = (LinearLayout) findViewById(R.id.layout_title_time);
		// While the stored menu_free_used count is below 7, the screen shows either the updated
		// notice or a live countdown. At 7 or more it shows the completed message and hides the
		// timer row.
		if (PreferenceUtils.getInt(MenuListView.this, "menu_free_used") < 7) {
			Person person = PersonUtils.build(0);
			PersonUtils.setPersonFromSaveData(MenuListView.this, person);

			if (person.getSurname() != null && person.getSurname().length() != 0) {
			}

			// A negative remaining time means the free menu has already renewed, so the new icon
			// is shown and no countdown thread starts.
			if (FreeMenuUtils.getRemainTime(mContext) < 0) {
				text_free_message.setText("更新されました!　確認してください。");
				layout_time.setVisibility(LinearLayout.GONE);
				String pic_name = "menulist_new_2x";
				int resID = getResources().getIdentifier(pic_name, "drawable",
						getPackageName());
				ImageView iv = (ImageView) findViewById(R.id.image_new);
				iv.setImageResource(resID);
				iv.setVisibility(ImageView.VISIBLE);
			} else {
				// 新着アイコンなし
				ImageView iv = (ImageView) findViewById(R.id.image_new);
				iv.setVisibility(ImageView.INVISIBLE);
				// カウントダウンタイマー開始
				mRunning = true;
				dispRemainTime(text_free_message, layout_time);
			}

		} else {
			// 新着アイコンなし
			ImageView iv = (ImageView) findViewById(R.id.image_new);
			iv.setVisibility(ImageView.INVISIBLE);

			text_free_message.setText("完成しました!　特典をご確認ください。");
			layout_time.setVisibility(LinearLayout.GONE);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag makes the countdown thread leave its loop within about one 500 ms
		// sleep.
		mRunning = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called from onCreate only. Each area is emptied before it is filled, so a repeat call
	 * wouldn't duplicate rows.
	 */
	private void setMenuListLayout() {
		// 無料メニュー
		DataBaseHelperApp dataBaseHelperApp = new DataBaseHelperApp(mContext);
		mMenuList = dataBaseHelperApp.getMenuList();
		LinearLayout mArea = (LinearLayout) findViewById(R.id.menu_area_free);
		mArea.removeAllViews();
		// Areas and categories pair up as free←1, 01←2, 02←5, 03←4, 04←6, 05←3. A menu whose row
		// view comes back null is skipped.
		for (TableMenu menu : mMenuList) {
			if (menu.getLayoutCategoryId() == 1) {
				View mView = LayoutUtils.getRowMenuView(this, menu, 1);
				if (mView == null) {
					continue;
				}
				mArea.addView(mView);
			}
		}

		LinearLayout sArea = (LinearLayout) findViewById(R.id.menu_area_01);
		sArea.removeAllViews();
		for (TableMenu menu : mMenuList) {
			if (menu.getLayoutCategoryId() == 2) {
				View mView = LayoutUtils.getRowMenuView(this, menu, 1);
				if (mView == null) {
					continue;
				}
				sArea.addView(mView);
			}
		}

		LinearLayout tArea = (LinearLayout) findViewById(R.id.menu_area_02);
		tArea.removeAllViews();
		for (TableMenu menu : mMenuList) {
			if (menu.getLayoutCategoryId() == 5) {
				View mView = LayoutUtils.getRowMenuView(this, menu, 1);
				if (mView == null) {
					continue;
				}
				tArea.addView(mView);
			}
		}

		LinearLayout uArea = (LinearLayout) findViewById(R.id.menu_area_03);
		uArea.removeAllViews();
		for (TableMenu menu : mMenuList) {
			if (menu.getLayoutCategoryId() == 4) {
				View mView = LayoutUtils.getRowMenuView(this, menu, 1);
				if (mView == null) {
					continue;
				}
				uArea.addView(mView);
			}
		}

		LinearLayout wArea = (LinearLayout) findViewById(R.id.menu_area_04);
		wArea.removeAllViews();
		for (TableMenu menu : mMenuList) {
			if (menu.getLayoutCategoryId() == 6) {
				View mView = LayoutUtils.getRowMenuView(this, menu, 1);
				if (mView == null) {
					continue;
				}
				wArea.addView(mView);
			}
		}

		LinearLayout vArea = (LinearLayout) findViewById(R.id.menu_area_05);
		vArea.removeAllViews();
		for (TableMenu menu : mMenuList) {
			if (menu.getLayoutCategoryId() == 3) {
				View mView = LayoutUtils.getRowMenuView(this, menu, 1);
				if (mView == null) {
					continue;
				}
				vArea.addView(mView);
			}
		}

		// ヘッダートップボタン
		Button buttonHeaderTop = (Button) findViewById(R.id.button_header_top);
		buttonHeaderTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 作成したActivityの起動 */
				Intent intent = new Intent(getApplicationContext(),
						MainView.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		Button buttonCategoryFree = (Button) findViewById(R.id.button_category_free);
		buttonCategoryFree.setOnClickListener(new View.OnClickListener() {
			// 起動ボタン
			@Override
			public void onClick(View v) {
				// 作成したActivityの起動
				Intent intent = new Intent(getApplicationContext(),
						MenuListFreeView.class);
				// Request code 1. This class doesn't override onActivityResult.
				startActivityForResult(intent, 1);
			}
		});

		// When a daily refetch is due, or the reset flag is not MENU_DAILY_FIN, the saved daily
		// result is not read.
		if (Functions.CheckDaily(mContext)
				|| PreferenceUtils.getInt(mContext, "daily_person_reset") != PreferenceUtils.MENU_DAILY_FIN) {
			// 再取得必要→取得しない
		} else {
			Functions.debuglog("",
					"DAILY_RESULT:"
							+ PreferenceUtils.getString(mContext,
									"daily_result"));
			mResultData = PreferenceUtils.getString(mContext, "daily_result");
			try {
				// Invalid JSON ends the method here, after the menu rows and buttons are already
				// in place.
				mResultJsonValue = UranaiAPI.convertFromJson(mResultData);
			} catch (JSONException e) {
				return;
			}

			StringBuffer sb = new StringBuffer();
			for (Map.Entry<String, Map<String, String>> e : mResultJsonValue
					.entrySet()) {

				// Only keys starting with "body" count. Their numeric suffixes are gathered into a
				// comma-joined list.
				if (!e.getKey().substring(0, 4).equals("body")) {
					continue;
				}

				Functions.debuglog("ResultView",
						"getKey:" + e.getKey().toString());
				sb.append(e.getKey().toString());
				sb.append(",");
			}

			// With no body key the buffer is empty and no number is read.
			String[] buff = sb.length() == 0 ? new String[0] : sb.toString().split(",");

			// The sort is numeric so that body10 doesn't come before body2. For example, keys
			// body3, body10 and body2 are visited as 2, 3, 10, and layoutType ends up holding the
			// value of the highest-numbered entry.
			int[] buffInt = new int[buff.length];
			for (int i = 0; i < buff.length; i++) {
				buff[i] = buff[i].replace("body", "");
				buffInt[i] = Integer.parseInt(buff[i]);
			}
			Arrays.sort(buffInt);
			int layoutType = 0;
			for (int b : buffInt) {
				String buf = "body" + String.valueOf(b);
				Functions.debuglog("ResultView", "sort:" + buf);

				Functions.debuglog("ResultView", mResultJsonValue.get(buf)
						.get("SUBTITLE"));
				layoutType = Integer.parseInt(mResultJsonValue.get(buf).get(
						"LAYOUT_TYPE"));
				Functions.debuglog("ResultView", "layoutType:" + layoutType);
			}
		}
	}

	private long mRemainTime = 0;
	/**
	 * Shared with the countdown thread, so it is volatile; false stops the loop and also stops
	 * dispRemainTime from starting a new thread.
	 */
	private volatile boolean mRunning = false;
	/** The countdown thread now running; an older one stops at its next check. */
	private volatile Thread mCountdown;

	/**
	 * Each onResume can start a fresh thread. Because mCountdown is replaced before start, any
	 * earlier thread sees that it is no longer current and exits.
	 */
	private void dispRemainTime(TextView tv, LinearLayout layout) {
		if (mRunning) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						Functions.debuglog("remain", "remain runnable");
						// 最終利用時刻から23時間後が期限
						long lifetime = PreferenceUtils.getLong(mContext,
								"menu_free_lasttime")
								+ 82800000L;
						Functions.debuglog("remain", "remain lifetime : "
								+ lifetime);
						boolean flg = false;
						while (true) {
							// Both checks run once per pass, so a stop takes effect within about
							// 500 ms.
							if (!mRunning || mCountdown != Thread.currentThread()) {
								break;
							}
							long nowtime = System.currentTimeMillis();

							long remaintime = lifetime - nowtime;

							// Once the deadline passes, the updated message is posted, the timer
							// row is hidden and mRunning is cleared, so the loop breaks on its
							// next check.
							if (remaintime <= 0 && flg == false) {
								Functions.debuglog("remain",
										"remain remaintime < ");
								SetText setText = new SetText(tv, "更新されました!　確認してください。");
								SetVisible setVisible = new SetVisible(layout,
										LinearLayout.GONE);
								mHandler.post(setText);
								mHandler.post(setVisible);
								mRunning = false;

								lifetime = 0;
								flg = false;
							} else {
								// Seconds are cast to int before division. For example, 3,725,000
								// ms gives 3725 s, which is hour 1, min 2, sec 5, displayed as
								// "01:02:05".
								int hour = (int) (remaintime / 1000L) / 3600;
								int min = ((int) (remaintime / 1000L) % 3600) / 60;
								int sec = (int) (remaintime / 1000L) % 60;

								String time_str = "";

								// 時間
								if (hour < 10) {
									time_str += "0";
								}
								time_str += hour + ":";

								// 分
								if (min < 10) {
									time_str += "0";
								}
								time_str += min + ":";

								// 秒
								if (sec < 10) {
									time_str += "0";
								}
								time_str += sec;

								// When the minutes and seconds are both zero, as at exactly
								// 2:00:00 left, the time string is blanked for that tick.
								if (min == 0 && sec == 0) {
									time_str = "";
								}

								// The time is padded with full-width spaces so that it appears
								// after the surrounding layout's label area.
								SetText setText = new SetText(tv, "\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000" + time_str);
								SetVisible setVisible = new SetVisible(layout,
										LinearLayout.VISIBLE);
								mHandler.post(setText);
								mHandler.post(setVisible);
							}
							// Any exception, including an interrupt during this sleep, is
							// swallowed and ends the thread without showing anything.
							Thread.sleep(500);
						}
					} catch (Exception e) {

					}
				}
			});
			mCountdown = thread;
			thread.start();
		}
	}

	/**
	 * Captures the view and the text so that the update runs on the handler's thread and not on
	 * the countdown thread.
	 */
	private class SetText implements Runnable {
		TextView mTv;
		String mTxt;

		public SetText(TextView tv, String txt) {
			mTv = tv;
			mTxt = txt;
		}

		@Override
		public void run() {
			mTv.setText(mTxt);
		}
	}

	/**
	 * Posted after each SetText to the same handler, so the two updates run in posting order.
	 */
	private class SetVisible implements Runnable {
		int mVisible;
		LinearLayout mLayout;

		public SetVisible(LinearLayout layout, int visible) {
			mVisible = visible;
			mLayout = layout;
		}

		@Override
		public void run() {
			mLayout.setVisibility(mVisible);
		}
	}
}
