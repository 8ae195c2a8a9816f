/*
 * Turns an alarm broadcast into a single notification, but only while the free-menu alarm flag is
 * set. It clears the flag afterwards, so later broadcasts stay silent until something sets the
 * flag again.
 */
package jp.ne.telronor.apps.kagu;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * 次の無料メニュー開放の通知（ResultViewがアラームを設定）。通知後にアラームフラグを解除する。
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Functions.debuglog("AlarmReceiver", "alarm_flg:" + FreeMenuUtils.getAlarmFlg(context));
		// If the flag was already cleared, the broadcast does nothing.
		if (!FreeMenuUtils.getAlarmFlg(context)) return;

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(context.getString(R.string.app_name));
		builder.setContentText("次の無料メニューが開放されました！");
		// Tapping the notification opens MenuListFreeView. Together with setAutoCancel, the tap
		// also removes the notification.
		builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MenuListFreeView.class), 0));
		builder.setAutoCancel(true);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());

		// The flag is cleared only after notify. If anything above throws, the flag stays set.
		FreeMenuUtils.saveAlarmFlg(context, false);
	}
}
