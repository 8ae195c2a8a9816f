/*
 * Covers the daily push: the setting screen reached from the profile, the single repeating alarm
 * it schedules, and the notification the receiver posts when that alarm fires. It also covers the
 * free-series alarm notification. dailyAlarm checks that exactly one alarm exists, so rescheduling
 * must replace the old alarm and not add a second. Notifications are read back from the shadow
 * manager, and the target of each tap is read from its saved PendingIntent.
 */
package jp.ne.telronor.apps.kagu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;

/** Daily push (setting, alarm, notification) and the free-series alarm notification. */
public class NotificationsTest extends AppTestBase {

	/**
	 * Lists every notification posted so far through the shadow NotificationManager.
	 */
	private List<Notification> posted() {
		return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	/**
	 * Returns the class the notification's tap PendingIntent would start.
	 */
	private static String tapTarget(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	/** The one scheduled alarm: daily, at hh:mm within the next day, a Local_Push broadcast to the receiver. */
	private static ShadowAlarmManager.ScheduledAlarm dailyAlarm(ShadowAlarmManager alarms, int hour, int minute) {
		// Exactly one alarm may exist, so each reschedule must replace the previous one.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		long now = System.currentTimeMillis();
		// The trigger must fall between one second before now and one day ahead, so the alarm is
		// the next hh:mm and not a past one.
		assertTrue(alarm.getTriggerAtMs() > now - 1000 && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// Hour and minute are compared as minutes of the day; 21:30, for example, is 21*60+30 =
		// 1290.
		assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		ShadowPendingIntent sender = shadowOf(alarm.operation);
		assertTrue(sender.isBroadcast());
		assertEquals(DayFortunePushView.push_request_code, sender.getRequestCode());
		assertEquals("Local_Push", sender.getSavedIntent().getAction());
		assertEquals(LocalNotificationReceiver.class.getName(), sender.getSavedIntent().getComponent().getClassName());
		return alarm;
	}

	@Test
	public void dailyPushSavesSettingAndTimeAndItsDailyAlarmNotifies() {
		ProfileView profile = launch(ProfileView.class, new Intent(context, ProfileView.class));
		profile.findViewById(R.id.button_push).performClick();
		DayFortunePushView push = launch(DayFortunePushView.class, next(profile));
		ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
		CheckBox check = push.findViewById(R.id.check_push);
		Button time = push.findViewById(R.id.button_time);
		// The push starts off, with 08:00 as the default time.
		assertFalse(check.isChecked());
		assertEquals("08:00", time.getText().toString());

		// Ticking the box saves daily_push and schedules the 8:00 alarm.
		check.performClick();
		assertTrue(PreferenceUtils.getBoolean(context, "daily_push"));
		dailyAlarm(alarms, 8, 0);

		time.performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(21, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the picker callback run. The time is then saved and shown as "21:30", and
		// the single alarm moves to 21:30.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("21:30", PreferenceUtils.getString(context, "daily_push_time"));
		assertEquals("21:30", time.getText().toString());
		// Firing that alarm delivers the broadcast, which posts one notification that opens
		// MenuListView.
		alarms.fireAlarm(dailyAlarm(alarms, 21, 30));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, posted().size());
		Notification n = posted().get(0);
		assertEquals("リカコから今日の運勢メッセージが届きました！", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MenuListView.class.getName(), tapTarget(n));

		// Unticking the box clears the setting and cancels the alarm.
		check.performClick();
		assertFalse(PreferenceUtils.getBoolean(context, "daily_push"));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void localPushPostsNothingWhenOffOrForOtherActions() {
		// Nothing is posted while daily_push is off, nor for any action other than Local_Push once
		// it is on.
		new LocalNotificationReceiver().onReceive(context, new Intent("Local_Push"));
		PreferenceUtils.saveBoolean(context, "daily_push", true);
		new LocalNotificationReceiver().onReceive(context, new Intent("Other_Push"));
		assertTrue(posted().isEmpty());
	}

	@Test
	public void freeSeriesAlarmNotifiesOnceWhileFlagIsSetAndClearsIt() {
		// One call posts the free-series notification, which opens MenuListFreeView, and clears
		// the flag.
		FreeMenuUtils.saveAlarmFlg(context, true);
		new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
		assertFalse(FreeMenuUtils.getAlarmFlg(context));
		assertEquals(1, posted().size());
		Notification n = posted().get(0);
		assertEquals("次の無料メニューが開放されました！", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(context.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(MenuListFreeView.class.getName(), tapTarget(n));

		// Clearing the posted notifications first means the second call is seen to post nothing
		// once the flag is cleared.
		context.getSystemService(NotificationManager.class).cancelAll();
		new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));
		assertTrue(posted().isEmpty());
	}
}
