/*
 * Loads one advertising banner per call and adds it to a layout. A background thread requests the
 * ad JSON with position and type as the query string. It takes the image from the PictureManager
 * cache by URL, or downloads, decodes and caches it. It then posts to mHandler to add a clickable
 * ImageView. Because views are created inside those posts, mHandler must run on the UI thread.
 */
package jp.ne.telronor.apps.kagu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * 広告バナー。getAD.htmlの応答の画像をレイアウトに追加し、タップでFunctions.startAppを呼ぶ。
 * 画像はPictureManagerにURLで保存し、次回からはそれを使う。
 */
public class BannerManager {
	private Context mContext;
	private Handler mHandler;
	private LinearLayout mLayout;

	public BannerManager(Context context, Handler handler, LinearLayout layout) {
		mContext = context;
		mHandler = handler;
		mLayout = layout;
	}

	public void setBanner(String position) {
		// "banner" and "icon" are the only type values this class sends.
		load(position, "banner");
	}

	public void setIconBanner(String position) {
		load(position, "icon");
	}

	private void load(final String position, final String type) {
		new Thread() {
			@Override
			public void run() {
				APIBaseClient client = new APIBaseClient(mContext, Functions.getADBannerURL());
				// For example, position "top" gives "position=top&type=banner". Values are not
				// URL-encoded here.
				client.setGetParam("position=" + position + "&type=" + type);
				try {
					Map<String, Map<String, String>> json = UranaiAPI.convertFromJson(client.request());
					// A non-"0" error returns silently and adds no view. Malformed JSON falls into
					// the catch below.
					if (!"0".equals(json.get("control").get("error"))) {
						return;
					}
					final Map<String, String> ad = json.get("ad");
					String url = ad.get("IMAGE_URL");
					// A cache hit skips the download entirely.
					Bitmap bmp = PictureManager.getPicture(url);
					if (bmp == null) {
						InputStream is = new URL(url).openStream();
						bmp = BitmapFactory.decodeStream(is);
						is.close();
						// If decodeStream cannot decode the bytes, it returns null. The banner is
						// then skipped and nothing is cached.
						if (bmp == null) {
							return;
						}
						PictureManager.addPicture(url, bmp);
						// The cache time is recorded as the moment of download.
						PictureManager.setPictureCacheTime(url, System.currentTimeMillis());
					}
					final Bitmap bitmap = bmp;
					// Each call adds one more view. Calling setBanner twice with the same position
					// shows two banners.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ImageView iv = new ImageView(mContext);
							iv.setAdjustViewBounds(true);
							iv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String pkg = ad.get("PACKAGE");
									// An empty or missing PACKAGE is passed as null.
									Functions.startApp(mContext, (pkg == null || pkg.length() == 0) ? null : pkg, ad.get("LINK"), ad.get("MENU_ID"), position);
								}
							});
							mLayout.addView(iv);
							// The bitmap is handed to SetBmp in a second post, so it is applied
							// after the view is already in the layout.
							mHandler.post(new SetBmp(iv, bitmap));
						}
					});
				} catch (Exception e) {
					Functions.debuglog("BannerManager", "position:" + position + " error:" + e.getMessage());
				}
			}
		}.start();
	}
}
