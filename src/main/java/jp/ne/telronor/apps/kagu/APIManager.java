/*
 * Fetches the info endpoint on each getInfo call. If the body parses and control.error is "0",
 * info.MSG is saved as the daily message. The original Bundle is then forwarded to the caller's
 * handler in every case, even when parsing failed. The caller therefore always gets a message and
 * must check the body itself.
 */
package jp.ne.telronor.apps.kagu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * お知らせ取得。今日のメッセージ(info.MSG)を保存し、応答を呼び出し元のハンドラへ渡す。
 */
public class APIManager {
	private Context mContext;
	private Handler mHandler;

	public APIManager(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void getInfo() {
		APIBaseClient client = new APIBaseClient(mContext, Functions.getInfoURL());
		client.getData(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String body = msg.getData().getString("RESPONSE");
				try {
					// Any parse failure, or a missing "control" or "info" object, lands in the
					// catch. Nothing is saved in that case, but the message is still forwarded.
					Map<String, Map<String, String>> json = UranaiAPI.convertFromJson(body);
					if ("0".equals(json.get("control").get("error"))) {
						PreferenceUtils.saveString(mContext, PreferenceUtils.DAILY_MESSAGE, json.get("info").get("MSG"));
					}
				} catch (Exception e) {
					Functions.debuglog("APIManager", "getInfo error:" + e.getMessage());
				}
				if (mHandler != null) {
					Message m = mHandler.obtainMessage();
					m.setData(msg.getData());
					mHandler.sendMessage(m);
				}
			}
		});
	}
}
