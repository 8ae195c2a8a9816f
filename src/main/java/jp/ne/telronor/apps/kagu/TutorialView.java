/*
 * Tutorial screen with two buttons. Profile opens TutorialEditPersonView for person "0" without
 * finishing, so the user comes back here. Start writes Integer.MAX_VALUE to the tutorial counter,
 * opens PushConfirmDialogView and finishes this screen.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * チュートリアル。プロフィール入力へ案内し、開始でカウンタを完了にしてプッシュ確認を出す。
 */
public class TutorialView extends Activity {
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tutorial);
		mContext = this;

		findViewById(R.id.button_profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TutorialEditPersonView.class);
				intent.putExtra("editPersonNumber", "0");
				startActivity(intent);
			}
		});
		findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Functions.debuglog("TutorialView", "start");
				// MAX_VALUE marks the tutorial as done. The tests write the same value through
				// tutorialDone before launching MainView, and MainView then does not open the
				// tutorial.
				PreferenceUtils.saveInt(mContext, PreferenceUtils.TUTORIAL_COUNTER, Integer.MAX_VALUE);
				startActivity(new Intent(mContext, PushConfirmDialogView.class));
				finish();
			}
		});
	}
}
