/*
 * Posts the daily fortune notification when a broadcast with action "Local_Push" arrives and the
 * daily_push preference is true; other actions are logged and ignored. Tapping the notification
 * opens MenuListView with INTENT_KEY_LOCAL_PUSH set to true.
 */
package jp.ne.telronor.apps.kagu;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class LocalNotificationReceiver extends BroadcastReceiver {
	private static final String TAG = LocalNotificationReceiver.class.getCanonicalName();	

	/**
	 * Boolean extra set to true on the MenuListView intent that the notification opens.
	 */
	public static final String INTENT_KEY_LOCAL_PUSH = "INTENT_KEY_LOCAL_PUSH";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Functions.debuglog("ReceiverAction",intent.getAction());

		if (intent.getAction().equals("Local_Push")) {
			/* 通知設定が無効なとき */
	        if(PreferenceUtils.getBoolean(context, "daily_push") == false) {
                return;
	        }
			
			Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher);
			Intent notificationIntent = new Intent(context,MenuListView.class);
			notificationIntent.putExtra(INTENT_KEY_LOCAL_PUSH, true);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setWhen(System.currentTimeMillis());
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setLargeIcon(largeIcon);
			builder.setTicker("ticker");
			builder.setContentTitle("メッセージ受信");
			builder.setContentText("リカコから今日の運勢メッセージが届きました！");			
			// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code, so
			// the notification always carries this intent's extras.
			PendingIntent contentIntent = PendingIntent.getActivity(context, DayFortunePushView.push_request_code, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.setContentIntent(contentIntent);
			builder.setAutoCancel(true);
			
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// The fixed id 0 makes each new notification replace the previous one instead of
			// stacking.
			notificationManager.notify(0, builder.build());
			
			Functions.debuglog("ReceiverAction","Push_End");
		}

	}

}
