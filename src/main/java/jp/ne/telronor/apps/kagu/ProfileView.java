/*
 * Runs a settings screen whose buttons either close it or open other screens: the about page,
 * privacy page, push settings, tutorial, and a menu update confirmed by a dialog. onCreate wires
 * every listener after setContentView, because findViewById needs the inflated layout. The two
 * ExTextView texts come from string resources. The later lifecycle methods only log, except
 * onDestroy, which also drops the APIManager reference.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class ProfileView extends Activity {
	private Context mContext;
	private ArrayList<TableMenu> mMenuList;
	private APIManager apiManager = null;
	
	private Handler mHandler = new Handler();
	private TextView mtv = null;
	private String mText = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.profile);

		mContext = this;
		
        Button buttonHeaderTop = (Button)findViewById(R.id.button_header_top);
        buttonHeaderTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish closes this screen and returns to whichever screen started it.
				finish();
			}
		});
        Button buttonHeaderTop2 = (Button)findViewById(R.id.button_header_top2);
        buttonHeaderTop2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the same AboutView as the about button further down.
				startActivity(new Intent(getApplicationContext(), AboutView.class));		
			}
		});
		String strSenjya = getString(R.string.guide_senjya);
		ExTextView ext1 = (ExTextView)findViewById(R.id.textView1);
		ext1.setText(strSenjya);
		
		String strSenjyutsu = getString(R.string.guide_senjyutsu);
		ExTextView ext2 = (ExTextView)findViewById(R.id.textView2);
		ext2.setText(strSenjyutsu);

		Button buttonMenuUpdate = (Button)findViewById(R.id.button_menu_update);
		buttonMenuUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The update screen starts only after OK is pressed; the cancel handler is empty
				// and just lets the dialog close.
				AlertDialog.Builder okDialog = new AlertDialog.Builder(mContext);
				okDialog.setMessage("メニュー情報を更新しますか");
				okDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
						        // NO_HISTORY keeps the update screen out of the back stack once
						        // the user leaves it, and REORDER_TO_FRONT brings an existing
						        // instance forward instead of stacking another. The empty extra is
						        // passed as the update message.
						        Intent intent = new Intent(mContext, MenuUpdateDialogView.class);
						        intent.putExtra("menu_update_msg", "");
						        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						        mContext.startActivity(intent);
							}
					});					
				okDialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				okDialog.show();
			}
		});

		Button buttonPush = (Button)findViewById(R.id.button_push);
		buttonPush.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DayFortunePushView.class);
			    // Uses the same flags as the menu update launch, so the push screen does not stay
			    // in the back stack either.
			    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			    mContext.startActivity(intent);
			}
		});

		Button btnPrivacy = (Button)findViewById(R.id.button_privacy);
		btnPrivacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), PrivacyView.class));		
			}
		});
		
		Button btnAbout = (Button)findViewById(R.id.button_about);
		btnAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), AboutView.class));		
			}
		});
		
		Button btnTutorial = (Button)findViewById(R.id.button_tutorial);
		btnTutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tutorial counter is written as 0 before the launch, so TutorialView starts
				// with it reset; request code 2 marks this launch in any result that comes back.
				PreferenceUtils.saveInt(mContext, PreferenceUtils.TUTORIAL_COUNTER, 0);
				Functions.debuglog("ProfileView","go TutorialView");
				Intent intent = new Intent(getApplicationContext(), TutorialView.class);
				
				startActivityForResult(intent, 2);
			}
		});
    
    }
	@Override
	public void onStart() {
		super.onStart();
		Functions.debuglog("ProfileView","onStart");
	}

	public void onResume() {
		super.onResume();
		Functions.debuglog("ProfileView","onResume");
	}
	@Override
	public void onStop() {
	   Functions.debuglog("ProfileView","onStop");
	   super.onStop();  

	}
	
	public void onDestroy() {
		Functions.debuglog("ProfileView","onDestroy");
		apiManager = null;
		super.onDestroy();       
	} 
  
}
