/*
 * Lets the user switch the daily fortune notification on or off and pick its time. Both are saved
 * to preferences first, and then setAlarm rebuilds the alarm from them. setAlarm schedules a daily
 * RTC_WAKEUP broadcast to LocalNotificationReceiver at the next occurrence of the saved time, or
 * cancels it when the switch is off. The time is kept as "HH:mm" text and defaults to "08:00".
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 今日の運勢プッシュ設定。通知のオン・オフと時刻を保存し、毎日のアラームを設定・解除する。
 */
public class DayFortunePushView extends Activity {
	/**
	 * Setting and cancelling use the same request code, action and receiver, so both refer to the
	 * same alarm.
	 */
	public static final int push_request_code = 1;

	private Context mContext;
	private Button mButtonTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.day_fortune_push);
		mContext = this;

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		CheckBox checkPush = (CheckBox) findViewById(R.id.check_push);
		// This only shows the saved state. No alarm is set until the checkbox or time changes.
		checkPush.setChecked(PreferenceUtils.getBoolean(mContext, PreferenceUtils.DAILY_PUSH));
		checkPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The preference is saved before setAlarm, because setAlarm reads the switch from
				// preferences rather than from isChecked.
				PreferenceUtils.saveBoolean(mContext, PreferenceUtils.DAILY_PUSH, isChecked);
				setAlarm();
			}
		});

		mButtonTime = (Button) findViewById(R.id.button_time);
		mButtonTime.setText(getPushTime());
		mButtonTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens at the saved time, for example "08:00" gives hour 8 and minute
				// 0.
				String[] hm = getPushTime().split(":");
				new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// For example, hour 7 and minute 5 become "07:05".
						String time = String.format("%1$02d:%2$02d", hourOfDay, minute);
						PreferenceUtils.saveString(mContext, PreferenceUtils.DAILY_PUSH_TIME, time);
						mButtonTime.setText(time);
						// Changing the time while the switch is off only cancels again; it
						// schedules nothing.
						setAlarm();
					}
				}, Integer.parseInt(hm[0]), Integer.parseInt(hm[1]), true).show();
			}
		});
	}

	/**
	 * 通知時刻 "HH:mm"（未設定なら08:00）
	 */
	private String getPushTime() {
		String time = PreferenceUtils.getString(mContext, PreferenceUtils.DAILY_PUSH_TIME);
		// An empty saved value means the time was never set.
		return time.equals("") ? "08:00" : time;
	}

	/**
	 * 通知オンなら次の通知時刻から毎日のアラームを設定、オフなら解除
	 */
	private void setAlarm() {
		Intent intent = new Intent(mContext, LocalNotificationReceiver.class);
		intent.setAction("Local_Push");
		// Passing the same request code and an equal intent makes AlarmManager replace, or cancel,
		// the earlier alarm.
		PendingIntent sender = PendingIntent.getBroadcast(mContext, push_request_code, intent, 0);
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		if (PreferenceUtils.getBoolean(mContext, PreferenceUtils.DAILY_PUSH)) {
			String[] hm = getPushTime().split(":");
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
			calendar.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			// For example, at 09:30 with time "08:00", today's 08:00 has passed, so the first
			// alarm is at 08:00 tomorrow. A time equal to now also moves to tomorrow.
			if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DATE, 1);
			// The alarm repeats every INTERVAL_DAY from the first trigger.
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
			Functions.debuglog("DayFortunePushView", "alarm:" + Functions.formatDate(calendar.getTimeInMillis()));
		} else {
			alarm.cancel(sender);
			Functions.debuglog("DayFortunePushView", "alarm cancel");
		}
	}
}
