/*
 * Shows a progress message and takes the result_download_key extra, stripping one leading slash.
 * It sends the key as a GET parameter to the result download URL through APIBaseClient. The answer
 * arrives on mHandler. When the control section's error is "0", the raw response goes to
 * ResultView as history and this screen finishes. Otherwise an alert shows the server's message,
 * or a fallback text, and the screen finishes when the alert is dismissed.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import java.util.Map;

/**
 * 結果ダウンロード。URIのパスをキーに結果を取得し、結果画面（履歴）を開いて閉じる。
 */
public class ResultDownloadView extends Activity {
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_update_dialog);
		mContext = this;

		((TextView) findViewById(R.id.text_message)).setText("鑑定結果をダウンロードしています…");
		String key = getIntent().getStringExtra("result_download_key");
		// A URI path such as "/abc" becomes "abc". Only one leading slash is removed.
		if (key != null && key.startsWith("/")) key = key.substring(1);
		APIBaseClient client = new APIBaseClient(mContext, Functions.getResultDownloadURL());
		client.setGetParam("key=" + key);
		client.getData(mHandler);
	}

	/**
	 * handleMessage reads the answer from the RESPONSE entry of the message data.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String resultData = msg.getData().getString("RESPONSE");
			String error = null;
			String errmsg = null;
			// A parse failure or a missing control section leaves error null, so the code falls
			// through to the alert below.
			try {
				Map<String, String> control = UranaiAPI.convertFromJson(resultData).get("control");
				error = control.get("error");
				errmsg = control.get("msg");
			} catch (Exception e) {
			}
			// The comparison is written as "0".equals(error) so that a null error simply counts as
			// failure.
			if ("0".equals(error)) {
				Intent intent = new Intent(mContext, ResultView.class);
				intent.putExtra("menu_result_data", resultData);
				intent.putExtra("menu_history_flg", "true");
				startActivity(intent);
				finish();
				return;
			}
			// An empty or missing server message falls back to the fixed download-failed text.
			Functions.alertDialog(mContext, (errmsg == null || errmsg.equals("")) ? "鑑定結果をダウンロードできませんでした。" : errmsg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
	};
}
