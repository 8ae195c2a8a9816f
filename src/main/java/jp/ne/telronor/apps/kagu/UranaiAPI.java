/*
 * Static helpers for server exchanges. They turn a two-level JSON answer into nested maps, build
 * the access key from a time string, and convert between bytes and lower-case hex text.
 */
package jp.ne.telronor.apps.kagu;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UranaiAPI {

	/**
	 * Parses a server answer, an object of objects, into name → (key → value as text). The maps
	 * are HashMaps, so the result can travel in an Intent.
	 */
	public static Map<String, Map<String, String>> convertFromJson(String json) throws JSONException {
		// Null input is reported as a JSONException, so callers such as ResultDownloadView handle
		// it in the same catch as malformed JSON.
		if (json == null) throw new JSONException("no data");
		JSONObject root = new JSONObject(json);
		HashMap<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
		Iterator<String> names = root.keys();
		while (names.hasNext()) {
			String name = names.next();
			// getJSONObject throws when a top-level value is not an object, which fails the whole
			// parse.
			JSONObject obj = root.getJSONObject(name);
			HashMap<String, String> values = new HashMap<String, String>();
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString turns numbers and booleans into text, so "error":0 and "error":"0"
				// both give "0".
				values.put(key, obj.optString(key));
			}
			result.put(name, values);
		}
		return result;
	}

	/** The request key: MD5 of ttime followed by the package name, as lower-case hex. */
	public static String getAccessKey(String ttime) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return bytes2Hexs(md.digest((ttime + "jp.ne.telronor.apps.kagu").getBytes("UTF-8")));
		} catch (Exception e) {
			Functions.debuglog("UranaiAPI", "getAccessKey error:" + e.getMessage());
			// An empty key is returned instead of throwing when the digest or the encoding is
			// unavailable.
			return "";
		}
	}

	public static String bytes2Hexs(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff keeps negative bytes positive: byte -1 becomes "ff", not
			// "ffffffff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static byte[] hexs2Bytes(String hexs) {
		// Two characters make one byte, so an odd-length string drops its last character.
		byte[] bytes = new byte[hexs.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// A pair that is not hex throws NumberFormatException. Values above 7f wrap in the
			// byte cast: "ff" parses to 255 and is stored as -1.
			bytes[i] = (byte) Integer.parseInt(hexs.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
