/*
 * Sends one form-encoded POST per call and hands back the response body as text. Callers first
 * fill the parameter map with putParam and may set a query string with setGetParam. They then call
 * either request, which blocks and returns the body (or "" on any exception), or getData, which
 * runs request on a new thread and posts the body to a Handler under the "RESPONSE" key. The map
 * and query string are read only when the request is sent, so both must be set before the call.
 */
package jp.ne.telronor.apps.kagu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * サーバーAPI共通クライアント。パラメータをPOSTし、応答本文を"RESPONSE"としてハンドラへ渡す。
 * 値はそのまま送る（名前などは呼び出し側でURLエンコードする）。失敗時の応答は""。
 */
public class APIBaseClient {
	private String mUrl;
	private String mGetParam = null;
	/**
	 * Pairs are joined in the HashMap's iteration order, which is not fixed. Calling putParam
	 * again with the same key replaces the earlier value.
	 */
	private HashMap<String, String> mParams = new HashMap<String, String>();

	public APIBaseClient(Context context, String url) {
		mUrl = url;
	}

	public void putParam(String key, String value) {
		mParams.put(key, value);
	}

	public String getParam(String key) {
		return mParams.get(key);
	}

	public HashMap<String, String> getParams() {
		return mParams;
	}

	/**
	 * This is the whole query string after "?", for example "position=top&type=icon". Null means
	 * no "?" is appended.
	 */
	public void setGetParam(String query) {
		mGetParam = query;
	}

	public void getData(final Handler handler) {
		// The network call runs on a new thread. The message reaches the handler on the looper
		// thread that handler belongs to.
		new Thread() {
			@Override
			public void run() {
				String body = request();
				// With a null handler the request is still sent, but its body is dropped.
				if (handler != null) {
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("RESPONSE", body);
					msg.setData(b);
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 同期で送信し応答本文を返す。失敗時は""。
	 */
	String request() {
		String url = (mGetParam == null) ? mUrl : mUrl + "?" + mGetParam;
		try {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : mParams.entrySet()) {
				if (sb.length() > 0) sb.append("&");
				// Keys and values are written raw, so "a" -> "1" and "b" -> "2" become "a=1&b=2"
				// (in either order).
				sb.append(e.getKey()).append("=").append(e.getValue());
			}
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = con.getOutputStream();
			os.write(sb.toString().getBytes("UTF-8"));
			os.close();
			InputStream is = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			is.close();
			con.disconnect();
			String body = bos.toString("UTF-8");
			Functions.debuglog("APIBaseClient", "url:" + url + " response:" + body);
			return body;
		} catch (Exception e) {
			Functions.debuglog("APIBaseClient", "url:" + url + " error:" + e.getMessage());
			return "";
		}
	}
}
