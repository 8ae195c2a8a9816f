/*
 * Asks the user whether to accept push notifications and records the answer with GCM and in
 * preferences. onCreate exits when offline; otherwise it reads the current GCM registration ID and
 * shows a managed dialog built in onCreateDialog. OK registers with GCM, while the refusal button
 * unregisters only if an ID already existed. Both buttons set APPLICATION_INIT to true before
 * closing, but backing out of the dialog closes the screen without writing that flag.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

public class PushConfirmDialogView extends Activity {

	private Context mContext;
	private Context mAppContext;
    private String mGCMRegId = "";
	
    private static final int DIALOG_ID_CONFIRM = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_update_dialog);

        mContext = this;
		mAppContext = this.getApplicationContext();
        
        // finish does not end onCreate, so the return is needed to skip the GCM calls and the
        // dialog when there is no connection.
        if (Functions.isConnected(mAppContext) == false) {
        	finish();
        	return;
        }
        
        // GCMの登録
        GCMRegistrar.checkDevice(mAppContext);
        GCMRegistrar.checkManifest(mAppContext);
        
        // Kept for the refusal button, which skips unregistering when the ID is empty.
        mGCMRegId = GCMRegistrar.getRegistrationId(mAppContext);
        Functions.debuglog("PushConfirmDialogView", "GCM regid:" + mGCMRegId );        	

        // showDialog routes to onCreateDialog with this id; the activity's own layout stays behind
        // the dialog.
        showDialog(DIALOG_ID_CONFIRM);

	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case DIALOG_ID_CONFIRM:
                // A custom TextView replaces the plain message so that the text colour and its
                // 18sp size are set here.
                TextView tv = new TextView(this);
                tv.setTextColor(Color.WHITE);
            	tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv.setText("このアプリはあなたにプッシュ通知を送信します。\nよろしいですか？\n\nプッシュ通知の受信はトップページの設定ボタンからも行えます。");
                tv.setPadding(10, 0, 10, 0);
                
            	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            	builder.setView(tv);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                 		// GCM
                		GCMRegistrar.register(mAppContext, "YOUR_GCM_SENDER_ID");
                        // The flag is saved right after the registration request; the request
                        // completes outside this screen.
                        PreferenceUtils.saveBoolean(mAppContext, PreferenceUtils.APPLICATION_INIT, true);
                		finish();
					}
				});
            	builder.setNegativeButton("許可しない", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!"".equals(mGCMRegId))
							GCMRegistrar.unregister(mAppContext);
						PreferenceUtils.saveBoolean(mAppContext, PreferenceUtils.APPLICATION_INIT, true);
                        finish();
					}
				});
            	// 戻るキーで閉じた時は画面も閉じる
            	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
            	dialog = builder.create();

                
                break;
        }
        // Any other id returns null.
        return dialog;
    }
 
    @Override
    public void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    }
	@Override
	public void onStop() {
	   Functions.debuglog("PushConfirmDialogView","onStop");
	   super.onStop();  
	}
	
	public void onDestroy() {
		Functions.debuglog("PushConfirmDialogView","onDestroy");
		super.onDestroy();       
	} 
  
}
