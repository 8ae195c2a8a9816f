/*
 * Downloads the menu list when the activity starts and, on control.error "0", replaces the whole
 * menu table with it. It then shows a success or failure dialog and finishes when that dialog is
 * tapped. The optional "menu_update_msg" extra replaces the default progress text.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import java.util.Map;

/**
 * メニュー情報更新。menu.htmlを取得してメニューテーブルを入れ替え、結果を伝えて閉じる。
 */
public class MenuUpdateDialogView extends Activity {
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_update_dialog);
		mContext = this;

		String msg = getIntent().getStringExtra("menu_update_msg");
		((TextView) findViewById(R.id.text_message)).setText((msg == null || msg.equals("")) ? "メニュー情報を更新しています…" : msg);
		// The request starts in onCreate, so recreating the activity sends it again.
		new APIBaseClient(mContext, Functions.getMenuURL()).getData(mHandler);
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This failure text stays unless the table was actually replaced. It also covers an
			// empty body, because APIBaseClient returns "" on error.
			String message = "メニュー情報の更新に失敗しました。";
			try {
				Map<String, Map<String, String>> json = UranaiAPI.convertFromJson(msg.getData().getString("RESPONSE"));
				if ("0".equals(json.get("control").get("error"))) {
					DataBaseHelperApp dataBaseHelperApp = new DataBaseHelperApp(mContext);
					// The replacement is a single transaction, so a failure leaves the old menus
					// in place.
					dataBaseHelperApp.replaceMenus(json);
					dataBaseHelperApp.close();
					message = "メニュー情報を更新しました。";
				}
			} catch (Exception e) {
				Functions.debuglog("MenuUpdateDialogView", "error:" + e.getMessage());
			}
			// The activity finishes only when the dialog is tapped.
			Functions.alertDialog(mContext, message, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
	};
}
