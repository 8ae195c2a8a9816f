/*
 * Lists the free menus and two special menu categories from the app database, shows a progress
 * message, and lets the user open the next free menu through the purchase flow of the
 * Billing3ActivityView base class. onResume rebuilds the whole screen from saved counts each time
 * it runs. The open button either consumes a stored purchase or starts a new purchase. Billing
 * callbacks save a used marker through FreeMenuUtils and relaunch this activity with a "free_open"
 * extra, which makes onCreate show a confirmation dialog. mBtnFlag is shared between the button
 * and these callbacks.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.util.IabHelper;
import com.google.util.IabResult;
import com.google.util.Purchase;

import java.util.ArrayList;
import java.util.Map;

public class MenuListFreeView extends Billing3ActivityView
{

	private Context mContext;

	public static PictureManager pictureManager = new PictureManager();
	private Map<String, Map<String, String>> mResultJsonValue;
	private Map[] mPersonJsonAry = new Map[2];
	private Button mBtnFreeOpen;
	private ArrayList<TableMenu> mMenuList;

	private Boolean mBtnFlag = false;
	/**
	 * Set by successOnBillingReConsume; while it is non-null, the next tap consumes this purchase
	 * instead of starting a new purchase flow.
	 */
	private Purchase mReConsumePurchase = null;
	/** 無料メニュー開放時メッセージ */
	private String[] mMsg = {
			"お話ししたいことは、他にもたくさんあります。私のまぶたの奥に広がる世界を一つずつお話ししていきます。是非、明日もお越しください。",
			"こんにちは、--MEI1--さん。自分がどんな状況にあるか、それを知ることが運命を知る上では必要不可欠です。あなたを取り巻く運気についてお話しします。",
			"運気は常に変化します。定期的に確認することが大切ですよ。明日は周囲の人からみた--MEI1--さんについてお話しますね。",
			"こんにちは、--MEI1--さん。周囲から自分がどう思われているかは気になりますよね。今日はそれについてお話します。",
			"周囲の人と良い人間関係を築いていくために役立ててくださいね。明日はまた別の人間関係についてお話します。",
			"こんにちは、--MEI1--さん。今日はあなたが出会う中で注意すべき人物についてお話します。トラブルを回避するために重要です。",
			"トラブルはできるだけ事前に回避できるといいですよね。明日からは恋愛についてお話していきます。",
			"こんにちは、--MEI1--さん。今日からは恋愛についてお話していきます。まずはあなたが生まれ持った恋愛運命についてです。",
			"今日お話したことは、恋について占っていく上で重要になるものです。しっかり覚えておいてくださいね。",
			"こんにちは、--MEI1--さん。あなたには異性を刺激する部分があること、気がついていますか？今日はそれについてお話しますね。",
			"不安になる時があったら、あなたには素敵な魅力があることを思い出してくださいね。いよいよ明日が最後となります。最後にお話するのは、結婚相手の特徴についてです。",
			"今日で私の話も終わりになります。最後にお伝えするのは、--MEI1--さんの結婚相手の特徴です。運命の相手を見逃さないように、ヒントにしてください。",
			"ここまでお付き合いくださって、ありがとうございました。--MEI1--さんに幸福が訪れるように、特別な占いを用意しました。よかったら占ってみてくださいね。"};

	/**
	 * Does the same unlock steps as successOnBilling but saves "free08" and uses startActivity
	 * instead of startActivityForResult.
	 */
	private final Handler handlerFreeOpen = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String result = msg.getData().getString("RESPONSE");
			Functions.debuglog("ResultView", "resultData:" + result);

			FreeMenuUtils.saveUsed(mContext, "free08");
			mBtnFreeOpen.setEnabled(false);
			mBtnFreeOpen.setAlpha(0.5f);
			mBtnFlag = false;
			 Intent intent = new Intent(getApplicationContext(),
			 MenuListFreeView.class);
			 intent.putExtra("free_open", "true");
			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(intent);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Functions.debuglog("MenuListFreeView", "eki onActivityResult("+requestCode+","+resultCode+","+data);

		// Pass on the activity result to the helper for handling
		if (handleActivityResult(requestCode, resultCode, data)) {
			Functions.debuglog("MenuListFreeView", "onActivityResult handled by IABUtil.");
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before any content view is set, so this
		// must stay above setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		// The product id used by startOnBilling when it launches the purchase flow.
		mMarketItemID = Functions.getMarketItemID("menu_release");

		setContentView(R.layout.menulist_free);

		// 無料メニュー開放"直後"のみダイアログを表示する
		if (getIntent().getStringExtra("free_open") != null && !getIntent().getStringExtra("free_open").equals(""))
		{
			new AlertDialog.Builder(mContext).setTitle("無料メニュー開放").setMessage("無料メニューを開放しました")
					.setPositiveButton("OK", null).show();
		}
	}

	@Override
	void startOnBilling()
	{
		Functions.debuglog("", "startOnBilling");

		// An empty developer payload is sent with the purchase request.
		String payload = "";
		try {
			// Request code 10001; the purchase result comes back through onActivityResult and
			// handleActivityResult.
			mHelper.launchPurchaseFlow((Activity) mContext, mMarketItemID, 10001,
				mPurchaseFinishedListener, payload);
		} catch (Exception e) {
			// Any exception while launching the flow sends the user to MainView, clearing
			// activities above it, and closes this screen.
			Intent intent = new Intent(getApplicationContext(), MainView.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	void falseOnBilling(IabResult result)
	{
		Functions.debuglog("", "falseOnBilling");

		// Clears the tap lock so the button works again in the new instance started below.
		mBtnFlag = false;
		Intent intent = new Intent(getApplicationContext(), MenuListFreeView.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	void successOnBillingReConsume(Purchase purchase)
	{
		// Only stored here; the consume itself waits for the next button tap.
		mReConsumePurchase = purchase;
		mBtnFlag = false;
		Functions.debuglog("", "successOnBillingReConsume" + purchase.getOriginalJson());
	}

	@Override
	void successOnBilling(Purchase purchase)
	{
		FreeMenuUtils.saveUsed(mContext, "free07");
		mBtnFreeOpen.setEnabled(false);
		mBtnFreeOpen.setAlpha(0.5f);
		mBtnFlag = false;
		 // The free_open extra makes onCreate of the started instance show the opened dialog.
		 Intent intent = new Intent(getApplicationContext(),
		 MenuListFreeView.class);
		 intent.putExtra("free_open", "true");
		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivityForResult(intent,2);
	}

	@Override
	void reConsume(Purchase purchase)
	{
		try
		{
			// If another async operation is running, the exception below is only logged.
			mHelper.consumeAsync(purchase, mReConsumeFinishedListener);
		} catch (IabHelper.IabAsyncInProgressException e)
		{
			Functions.debuglog("MenuListFreeView" + " Billing", "Error consuming gas. Another async operation in progress.");
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Rebuilding on every resume makes the rows, button and message match the counts saved by
		// the billing callbacks.
		setFreeMenuListLayout();
	}

	private void setFreeMenuListLayout()
	{
		// Setting the layout again replaces any views left from onCreate or an earlier resume.
		setContentView(R.layout.menulist_free);

		DataBaseHelperApp dataBaseHelperApp = new DataBaseHelperApp(mContext);
		mMenuList = dataBaseHelperApp.getMenuList();

		// These two counts decide each row's state and which message is shown below.
		int usednum = Functions.getUsedMenuNum(mContext);
		int enablednum = Functions.getOpenMenuNum(mContext);
		LinearLayout mMenuArea = (LinearLayout) findViewById(R.id.menu_area_free);
		mMenuArea.removeAllViews();

		for (TableMenu menu : mMenuList)
		{
			if (FreeMenuUtils.isFree(menu.getMenuId()))
			{
				View v = LayoutUtils.getRowFreeMenuView(this, menu, enablednum, usednum, 1);
				if (v != null)
					mMenuArea.addView(v);
			}
		}

		LinearLayout mMenuArea1 = (LinearLayout) findViewById(R.id.menu_area_free_sp);
		mMenuArea1.removeAllViews();

		for (TableMenu menu : mMenuList)
		{
			if (menu.getCategoryId() == 108 || menu.getCategoryId() == 109)
			{
				View v = LayoutUtils.getRowSPMenuView(this, menu, enablednum, usednum, 1);
				if (v != null)
					mMenuArea1.addView(v);
			}
		}

		mBtnFreeOpen = ((Button) findViewById(R.id.button_free_open));
		// From 7 used menus onward the button is dimmed and gets no click listener.
		if (Functions.getUsedMenuNum(mContext) >= 7)
		{
			mBtnFreeOpen.setEnabled(false);
			mBtnFreeOpen.setAlpha(0.5f);
		} else
		{
			mBtnFreeOpen.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					// mBtnFlag blocks repeated taps while billing runs. falseOnBilling,
					// successOnBilling, successOnBillingReConsume and handlerFreeOpen clear it.
					if (!mBtnFlag)
					{
						mBtnFlag = true;
						// A stored purchase takes priority and is cleared once its consume has
						// been started.
						if (mReConsumePurchase != null) {
							reConsume(mReConsumePurchase);
							mReConsumePurchase = null;
						} else {
							startOnBilling();
						}
					}
				}
			});
		}

		// メニューに戻るボタン
		Button btnBackMenu = ((Button) findViewById(R.id.button_back_menu));
		btnBackMenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// インテントを作成
				Intent intent = new Intent(getApplicationContext(), MenuListView.class);
				// インテントの起動フラグを設定
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// インテントを実行
				startActivity(intent);
				// 表示中のアクティビティを終了する
				finish();
			}
		});

		// 無料メニュー開放出力
		String msg = "";
		try {
			// 使用済み数と開放数に応じてメッセージを選ぶ
			if (usednum >= 7) {
				// mMsg has 13 entries; only this branch can reach the last one, index 12.
				msg = mMsg[mMsg.length - 1];
			} else {
				// When one more menu is open than used, the odd entry is chosen; for example
				// usednum 3 and enablednum 4 give index 5, and usednum 3 with enablednum 3 gives
				// index 4. With usednum 0 the index is negative, the array access throws, and the
				// catch leaves the message empty.
				if (enablednum > usednum) {
					msg = mMsg[((usednum-1)*2) + 1];
				} else {
					msg = mMsg[(usednum-1)*2];
				}
			}

			// Builds a blank person and fills it from saved data to get the given name.
			Person person = PersonUtils.build(0);
			PersonUtils.setPersonFromSaveData(this, person);

			if (person.getGivenname() != null && person.getGivenname().length() != 0) {		// 名前が入力されている場合は置換
				msg = msg.replace("--MEI1--", person.getGivenname());
			} else {
				// Without a name the placeholder and its honorific are replaced together by "あなた".
				msg = msg.replace("--MEI1--さん", "あなた");
			}
		} catch (Exception ex) {
			// Any failure while choosing or filling the message leaves the text empty.
			msg = "";
		}

		ExTextView etv = (ExTextView) findViewById(R.id.ex_result_message);
		if (etv != null) {
			etv.setText(msg);
		}
	}

}
