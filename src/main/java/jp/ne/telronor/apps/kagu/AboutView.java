/*
 * Shows a screen without a title bar that displays whatever AppConst.APP_VERSION holds when the
 * activity is created. The back button finishes the activity.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * アプリについて（アプリ名とバージョン）
 */
public class AboutView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);

		((TextView) findViewById(R.id.text_version)).setText("バージョン " + AppConst.APP_VERSION);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
