/*
 * Requests the recommended list when created and, on control.error "0", adds one row per
 * "leafletN" entry. Tapping a row passes its package, link and menu ID to Functions.startApp with
 * tag code "6". On any failure, the message view shows an error text and the list stays empty.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * おすすめ占い。leaflets.htmlの一覧を表示し、行からアプリまたはリンクを開く。
 */
public class OsusumeView extends Activity {
	private TextView mTextMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.osusume);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTextMessage = (TextView) findViewById(R.id.text_message);
		new APIBaseClient(this, Functions.getOsusumeURL()).getData(mHandler);
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Map<String, Map<String, String>> json = null;
			try {
				json = UranaiAPI.convertFromJson(msg.getData().getString("RESPONSE"));
				// A non-"0" error is treated the same as a parse failure.
				if (!"0".equals(json.get("control").get("error"))) json = null;
			} catch (Exception e) {
				json = null;
			}
			if (json == null) {
				mTextMessage.setText("おすすめ一覧を読み込めませんでした。");
				return;
			}
			mTextMessage.setVisibility(View.GONE);
			LinearLayout area = (LinearLayout) findViewById(R.id.layout_list);
			// Entries are read from leaflet1 upward and stop at the first missing number. For
			// example, leaflet1, leaflet2 and leaflet4 show only two rows.
			for (int i = 1; json.containsKey("leaflet" + i); i++) {
				final Map<String, String> leaflet = json.get("leaflet" + i);
				// Inflating with attachToRoot false keeps the row's layout parameters; the row is
				// added to the list by hand below.
				View row = getLayoutInflater().inflate(R.layout.row_osusume, area, false);
				((TextView) row.findViewById(R.id.text_title)).setText(leaflet.get("TITLE"));
				((TextView) row.findViewById(R.id.text_lead)).setText(leaflet.get("LEAD"));
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// "6" is the request code that Global.TRACKING_TAG maps to "osusume".
						// Unlike BannerManager, an empty PACKAGE is passed through as it is.
						Functions.startApp(OsusumeView.this, leaflet.get("PACKAGE"), leaflet.get("LINK"), leaflet.get("MENU_ID"), "6");
					}
				});
				area.addView(row);
			}
		}
	};
}
