/*
 * Shows a menu's title and lead with one or two profile rows, then requests the fortune result.
 * onResume rebuilds the rows from saved profiles every time the screen returns, so edits made
 * elsewhere appear. menuExec checks every profile, builds the result request and sends it.
 * mHandler opens ResultView on success or shows an error. mButtonOnFlg blocks a second request
 * until the handler has answered.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * 入力画面。メニューの説明とプロフィール行を表示し、占いを実行して結果画面へ進む。
 */
public class InputView extends Activity {
	private Context mContext;
	private TableMenu mMenu;
	private Person[] mPerson;
	/**
	 * Set in menuExec once validation passes, and cleared only in mHandler.
	 */
	private boolean mButtonOnFlg = false;	// 通信中

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input);
		mContext = this;

		DataBaseHelperApp dataBaseHelperApp = new DataBaseHelperApp(mContext);
		// An unknown or missing id gives a TableMenu with a null id, so the title and lead may be
		// null.
		mMenu = dataBaseHelperApp.getMenu(getIntent().getStringExtra("menu_key"));
		dataBaseHelperApp.close();
		((TextView) findViewById(R.id.text_title)).setText(mMenu.getMenuTitle());
		((TextView) findViewById(R.id.text_lead)).setText(mMenu.getMenuLead());

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.button_exec).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuExec();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Functions.debuglog("InputView", "onResume");
		// プロフィール行（編集画面から戻った時も更新）
		LinearLayout area = (LinearLayout) findViewById(R.id.layout_person);
		area.removeAllViews();
		// Layout type 2 asks for two persons; every other value asks for one.
		mPerson = new Person[mMenu.getInputLayoutType() == 2 ? 2 : 1];
		for (int i = 0; i < mPerson.length; i++) {
			// Index 0 and index 1 select which saved profile is loaded.
			mPerson[i] = PersonUtils.build(i);
			PersonUtils.setPersonFromSaveData(mContext, mPerson[i]);
			View row = (i == 0) ? LayoutUtils.getRowInputPerson1View(this, mPerson[i])
					: LayoutUtils.getRowInputPerson2View(this, mPerson[i]);
			// The birthday is sliced as year in characters 0 to 3, month in 4 to 5 and day in 6 to
			// 7. A profile with a surname therefore needs a birthday at least 8 characters long
			// here.
			String b = mPerson[i].getBirthday();
			((Button) row.findViewById(R.id.button_edit_person)).setText(mPerson[i].getSurname().equals("")
					? "プロフィールを入力する"
					: mPerson[i].getSurname() + " " + mPerson[i].getGivenname() + "　"
						+ b.substring(0, 4) + "年" + b.substring(4, 6) + "月" + b.substring(6, 8) + "日生");
			area.addView(row);
		}
	}

	/**
	 * 占い実行（通信中は何もしない）
	 */
	private void menuExec() {
		// Taps while a request is in flight are ignored.
		if (mButtonOnFlg) return;
		for (Person person : mPerson) {
			if (!PersonUtils.isValidate(person)) {
				Functions.alertDialog(mContext, "プロフィールを正しく入力してください。\n（お名前は全角、生年月日と性別も必要です）", null);
				return;
			}
		}
		mButtonOnFlg = true;

		APIResultClient resultHttpClient = new APIResultClient(mContext);
		resultHttpClient.putParam("menu_id", mMenu.getMenuId());
		resultHttpClient.putParam("ua_kind", "android");
		resultHttpClient.putParam("ttime", new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()));
		// The access key is derived from the ttime value, so ttime must be put before this line.
		resultHttpClient.putParam("key", UranaiAPI.getAccessKey(resultHttpClient.getParam("ttime")));
		// menu_id and ua_kind are also sent in the query string, alongside the POST body.
		resultHttpClient.setGetParam("ua_kind=android&menu_id=" + mMenu.getMenuId());
		// prn always uses person 0's current prefecture.
		resultHttpClient.putParam("prn", String.valueOf(mPerson[0].getNowPref()));
		try {
			for (int i = 0; i < mPerson.length; i++) {
				// Person indexes 0 and 1 become field suffixes 1 and 2, for example bymd1 and
				// bymd2.
				int j = i + 1;
				resultHttpClient.putParam("bymd" + j, mPerson[i].getBirthday());
				resultHttpClient.putParam("bhms" + j, mPerson[i].getBirthtime());
				resultHttpClient.putParam("bpref" + j, String.valueOf(mPerson[i].getBornPref()));
				resultHttpClient.putParam("pref" + j, String.valueOf(mPerson[i].getNowPref()));
				resultHttpClient.putParam("sex" + j, mPerson[i].getSex());
				// Names are URL-encoded here because APIBaseClient sends values raw. Birthdays,
				// times and codes are sent as they are.
				resultHttpClient.putParam("surname" + j, URLEncoder.encode(mPerson[i].getSurname(), "UTF-8"));
				resultHttpClient.putParam("givenname" + j, URLEncoder.encode(mPerson[i].getGivenname(), "UTF-8"));
				resultHttpClient.putParam("surnameKana" + j, URLEncoder.encode(mPerson[i].getSurnameKana(), "UTF-8"));
				resultHttpClient.putParam("givennameKana" + j, URLEncoder.encode(mPerson[i].getGivennameKana(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
		}
		resultHttpClient.getData(mHandler);
	}

	/**
	 * 占い結果の応答: 正常なら結果画面へ、エラーならメッセージ表示
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resultData = msg.getData().getString("RESPONSE");
			Functions.debuglog("InputView", "resultData:" + resultData);
			String error = null;
			String errmsg = null;
			try {
				// If parsing fails or "control" is missing, error stays null, which leads to the
				// error dialog.
				Map<String, String> control = UranaiAPI.convertFromJson(resultData).get("control");
				error = control.get("error");
				errmsg = control.get("msg");
			} catch (Exception e) {
			}
			if ("0".equals(error)) {
				Intent intent = new Intent(mContext, ResultView.class);
				intent.putExtra("menu_key", mMenu.getMenuId());
				intent.putExtra("menu_result_data", resultData);
				// The flag is sent as the text "false" or "true": "false" for free menus, "true"
				// for paid ones.
				intent.putExtra("menu_preview_flg", Functions.isFree(mMenu) ? "false" : "true");
				startActivity(intent);
			} else {
				// The server's msg is shown when it is present; otherwise a generic communication
				// error is shown.
				Functions.alertDialog(mContext, (errmsg == null || errmsg.equals("")) ? "通信エラーが発生しました。\n時間をおいて再度お試しください。" : errmsg, null);
			}
			// Reached on both paths, so the button works again after any response.
			mButtonOnFlg = false;
		}
	};
}
