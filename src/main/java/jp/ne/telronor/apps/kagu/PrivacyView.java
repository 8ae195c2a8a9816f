/*
 * Shows the privacy layout full-screen without a title bar and has no controls of its own;
 * ProfileView opens it from its privacy button.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

public class PrivacyView extends Activity {
	private Context mContext;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.privacy);

		mContext = this;

	}


	@Override
	public void onResume() {
		super.onResume();
	}


}
