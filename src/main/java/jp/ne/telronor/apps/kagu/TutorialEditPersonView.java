/*
 * Edits one stored person record on a tutorial screen. onCreate reads the record number from the
 * launching Intent and loads the person through PersonUtils. setLayout then fills the buttons and
 * fields from it and removes each row whose is* flag is false. The date, time, place and blood
 * pickers write their choice straight into mPerson and onto the button text. The OK branch of
 * onClick checks the name, copies it in and saves through PersonUtils before finishing, while the
 * static mDaialogOn flag keeps the date and time pickers from stacking.
 */
package jp.ne.telronor.apps.kagu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Map;

/**
 * An Activity that acts as its own click listener, so every button bound in setLayout is routed
 * through the switch on view id in onClick.
 */
@SuppressLint("NewApi")
public class TutorialEditPersonView extends Activity implements View.OnClickListener {
	/**
	 * Static, so one flag is shared by every instance of this screen. It stops a second picker
	 * opening while one is showing, and only onDateSet, onTimeSet, the cancel buttons, a picker
	 * dismissed with the back key or an outside touch, and onCreate clear it.
	 */
	private static boolean mDaialogOn = false;

	private Button eb_birthday;
	private Button eb_birthtime;
	private Button eb_birthtime_0;
	private Button eb_birth_place;
	private Button eb_here_place;
	private Button eb_blood;
	private Button eb_cansel;
	private Button eb_ok;
	private EditText ee_sei;
	private EditText ee_mei;
	private EditText ee_sei_kana;
	private EditText ee_mei_kana;

    /**
     * Visibility flags set in setLayout; each false flag removes its matching row from
     * linearLayout, and isNameKana also chooses which pair of name fields the OK branch reads and
     * checks.
     */
    public boolean isName;
    public boolean isNameKana;
    public boolean isBirthDay;
    public boolean isBirthTime;
    public boolean isBirthPlace;
    public boolean isHerePlace;
    public boolean isBlood;
    public boolean isSex;
    
	private DatePickerDialog datePickerDialog;
	private TimePickerDialog timePickerDialog;
	private LinearLayout linearLayout;

	/**
	 * Record number taken from the "editPersonNumber" extra and passed to the Person constructor
	 * before the saved data is loaded.
	 */
	int mPersonNo;

	private String mResultData;
	private Map<String, Map<String, String>> mResultJsonValue;
	private Person mPerson;
	private String mLayout;
	private String mY = null;

	/**
	 * A list position is the stored prefecture number: setBornPref and setNowPref receive the
	 * position, and placeFromNumber indexes back into this array, so the order must stay fixed.
	 * The last entry is a cancel choice that the click handlers skip.
	 */
	private String[] place_items = new String[] { "不明", "北海道", "青森県", "岩手県", "宮城県",
			"秋田県", "山形県", "福島県", "茨城県", "栃木県", "群馬県", "埼玉県", "千葉県", "東京都",
			"神奈川県", "新潟県", "富山県", "石川県", "福井県", "山梨県", "長野県", "岐阜県", "静岡県",
			"愛知県", "三重県", "滋賀県", "京都府", "大阪府", "兵庫県", "奈良県", "和歌山県", "鳥取県",
			"島根県", "岡山県", "広島県", "山口県", "徳島県", "香川県", "愛媛県", "高知県", "福岡県",
			"佐賀県", "長崎県", "熊本県", "大分県", "宮崎県", "鹿児島県", "沖縄県", "キャンセル", };

	/**
	 * Same scheme for blood type: setBlood stores the position as a string and bloodFromNumber
	 * reads it back; position 0 is unknown and the last entry is the cancel choice.
	 */
	private String[] blood_items = new String[] { "不明", "A型", "B型", "O型", "AB型",
			"キャンセル" };

	/**
	 * Runs when the date picker is confirmed; monthOfYear arrives zero-based, hence the +1 before
	 * display and storage.
	 */
	DatePickerDialog.OnDateSetListener DateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
				int dayOfMonth) {
			mDaialogOn = false;
			Functions.debuglog("datePicker", "year:" + year + " monthOfYear:"
					+ monthOfYear + " dayOfMonth:" + dayOfMonth);
			Functions.debuglog("DatePicker", "year:" + year + " monthOfYear:"
					+ monthOfYear + " dayOfMonth:" + dayOfMonth);

			Calendar now = Calendar.getInstance();
			int y = now.get(Calendar.YEAR);

			// Only years from 1900 up to the current year are accepted; otherwise the person keeps
			// its old birthday and an alert shows the allowed range.
			if (year <= y && year >= 1900) {
				eb_birthday.setText(year + " 年" + (monthOfYear + 1) + " 月"
						+ dayOfMonth + "日");
				// Builds the yyyyMMdd string that onClick and setLayout split with substring(0,4),
				// (4,6) and (6,8); for example, 5 March 1985 arrives as monthOfYear 2 and becomes
				// "19850305".
				String biirthStr = String.format("%1$04d", year)
						+ String.format("%1$02d", (monthOfYear + 1))
						+ String.format("%1$02d", dayOfMonth);
				mPerson.setBirthday(biirthStr);
			} else {
				Functions.debuglog("error", "error");
				errorDateAlert(y);

			}

		}

	};

	/**
	 * Shows a one-button alert with y as the upper year; the OK listener is empty, so tapping it
	 * only closes the dialog.
	 */
	private void errorDateAlert(int y) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("入力エラー");
		ad.setMessage("1900年～" + y + "年の間で入力してください。");
		ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		ad.create();
		ad.show();

	}

	// ピッカーを戻るキーや外側のタッチで閉じた時
	DialogInterface.OnCancelListener CancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			mDaialogOn = false;
		}
	};

	/**
	 * Stores the chosen time as a four-digit HHmm string; for example, 7:05 becomes "0705" while
	 * the button shows "7時5分".
	 */
	TimePickerDialog.OnTimeSetListener TimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mDaialogOn = false;
			Functions.debuglog("TimePicker", "hourOfDay:" + hourOfDay
					+ " minute:" + minute);
			eb_birthtime.setText(hourOfDay + "時" + minute + "分");
			String biirthStr = String.format("%1$02d", hourOfDay)
					+ String.format("%1$02d", minute);
			mPerson.setBirthtime(biirthStr);
		}
	};

	/**
	 * Resets the static picker flag so that a value left over from an earlier instance cannot
	 * block the pickers on this one.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDaialogOn = false;
		/* 保存された個別DBのレコード番号を取得 */
		Intent intent = getIntent();
		// Integer.parseInt throws if the extra is missing or not numeric, so the launching Intent
		// must carry "editPersonNumber" as a numeric string.
		mPersonNo = Integer.parseInt(intent.getStringExtra("editPersonNumber"));

		mLayout = intent.getStringExtra("layout");

		Functions.debuglog("mPersonNo", "mPersonNo:" + mPersonNo);

		// The person must be loaded before setLayout, because setLayout reads its fields into the
		// views.
		mPerson = new Person(mPersonNo);
		PersonUtils.setPersonFromSaveData(this, mPerson);
		setLayout();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.eb_birthday:
			// Setting the flag before show means a quick second tap finds it true and opens no
			// second picker; each way of closing the picker sets it back to false.
			if (!mDaialogOn) {
				mDaialogOn = true;
				Functions.debuglog("birthday", mPerson.getBirthday());
				// The stored birthday is expected as yyyyMMdd with a 1-based month, hence the
				// decrement for DatePickerDialog's zero-based month.
				int year = Integer
						.parseInt(mPerson.getBirthday().substring(0, 4));
				int monthOfYear = Integer.parseInt(mPerson.getBirthday()
						.substring(4, 6));
				int dayOfMonth = Integer.parseInt(mPerson.getBirthday()
						.substring(6, 8));
				monthOfYear--;
				datePickerDialog = new DatePickerDialog(this, DateSetListener,
						year, monthOfYear, dayOfMonth);
				datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE,
						"キャンセル", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mDaialogOn = false;
							}
						});
				datePickerDialog.setOnCancelListener(CancelListener);
				datePickerDialog.setTitle("生年月日を入力してください。");
				datePickerDialog.show();
			}
			break;
		case (R.id.eb_birthtime):
			if (!mDaialogOn) {
				mDaialogOn = true;
				int hourOfDay = Integer.parseInt(mPerson.getBirthtime()
						.substring(0, 2));
				int minute = Integer.parseInt(mPerson.getBirthtime().substring(
						2, 4));
				// 99 marks an unknown hour or minute (the 不明 button stores "9999"), so the picker
				// opens at 0 instead.
				if (hourOfDay == 99)
					hourOfDay = 0;
				if (minute == 99)
					minute = 0;
				timePickerDialog = new TimePickerDialog(this, TimeSetListener,
						hourOfDay, minute, true);
				timePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE,
						"キャンセル", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mDaialogOn = false;
							}
						});
				timePickerDialog.setOnCancelListener(CancelListener);
				timePickerDialog.show();
			}
			break;
		// Marks the birth time unknown; setLayout reads "9999" back as 99 for both parts and shows
		// 不明.
		case (R.id.eb_birthtime_0):
			eb_birthtime.setText("不明");
			mPerson.setBirthtime("9999");
			break;
		case (R.id.eb_birth_place):
			placePicker(R.id.eb_birth_place);
			break;
		case (R.id.eb_here_place):
			placePicker(R.id.eb_here_place);
			break;
		case (R.id.eb_blood):
			bloodPicker();
			Functions.debuglog("blood", "picker");
			break;
		case (R.id.eb_cansel):
			finish();
			break;
		case (R.id.eb_ok):
			String errorMsg = null;
			String seiStr, meiStr;
			int maxlengt;

			// Each failing check overwrites errorMsg, so when several fail only the last one is
			// shown. The kana branch accepts only the hiragana block U+3040–U+309F and allows up
			// to 8 characters; the other branch allows 6.
			if (isNameKana) {
				seiStr = ee_sei_kana.getText().toString();
				meiStr = ee_mei_kana.getText().toString();
				maxlengt = 8;
				if (!seiStr.matches("^[\\u3040-\\u309F]+$"))
					errorMsg = "お名前はひらがなで入力してください";
				if (!meiStr.matches("^[\\u3040-\\u309F]+$"))
					errorMsg = "お名前はひらがなで入力してください";
			} else {
				seiStr = ee_sei.getText().toString();
				meiStr = ee_mei.getText().toString();
				maxlengt = 6;
			}
			if (seiStr.length() == 0 || meiStr.length() == 0)
				errorMsg = "お名前を入力してください";
			if (seiStr.length() > maxlengt)
				errorMsg = "姓の文字数がオーバーしています";
			if (meiStr.length() > maxlengt)
				errorMsg = "名の文字数がオーバーしています";
			if (!Functions.isZenkaku(seiStr))
				errorMsg = "姓に半角が含まれています";
			if (!Functions.isZenkaku(meiStr))
				errorMsg = "名に半角が含まれています";
			// On any error, break leaves the person unsaved and the screen open.
			if (errorMsg != null) {
				Functions.alertDialog(this, errorMsg, null);
				break;
			}
			// Only the names are copied here; the pickers and the sex radio group have already
			// written their values into mPerson, so save stores all of them together.
			mPerson.setSurname(seiStr);
			mPerson.setGivenname(meiStr);
			save(mPerson);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Any touch the views do not consume hides the soft keyboard; returning true marks the event
	 * as handled.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		Functions.debuglog("TouchEvent", "X:" + event.getX() + ",Y:"
				+ event.getY());
		// キーボードを隠す
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		return true;
	}

	/**
	 * Binds every button to onClick, copies mPerson into the views, and then removes rows
	 * according to the is* flags; onCreate calls it once, after loading.
	 */
	private void setLayout() {
		// キーボードを開かない様にする
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.tutorial_edit_person1);

		linearLayout = (LinearLayout) findViewById(R.id.el_main);

		eb_birthday = (Button) findViewById(R.id.eb_birthday);
		eb_birthday.setOnClickListener(this);
		eb_birthtime = (Button) findViewById(R.id.eb_birthtime);
		eb_birthtime.setOnClickListener(this);
		eb_birthtime_0 = (Button) findViewById(R.id.eb_birthtime_0);
		eb_birthtime_0.setOnClickListener(this);
		eb_birth_place = (Button) findViewById(R.id.eb_birth_place);
		eb_birth_place.setOnClickListener(this);
		eb_here_place = (Button) findViewById(R.id.eb_here_place);
		eb_here_place.setOnClickListener(this);
		eb_blood = (Button) findViewById(R.id.eb_blood);
		eb_blood.setOnClickListener(this);
		eb_ok = (Button) findViewById(R.id.eb_ok);
		eb_ok.setOnClickListener(this);
		

		ee_sei = (EditText) findViewById(R.id.ee_sei);
		ee_sei.setText(mPerson.getSurname());
		ee_sei.clearFocus();
		ee_mei = (EditText) findViewById(R.id.ee_mei);
		ee_mei.setText(mPerson.getGivenname());
		ee_mei.clearFocus();
		
		ee_sei_kana = (EditText) findViewById(R.id.ee_sei_kana);
		ee_sei_kana.setText(mPerson.getSurnameKana());
		ee_sei_kana.clearFocus();
		ee_mei_kana = (EditText) findViewById(R.id.ee_mei_kana);
		ee_mei_kana.setText(mPerson.getGivennameKana());
		ee_mei_kana.clearFocus();
		
		// The birthday is split the same way as in onClick, so the stored string must be at least
		// 8 digits long or substring throws.
		int year = Integer.parseInt(mPerson.getBirthday().substring(0, 4));
		int monthOfYear = Integer
				.parseInt(mPerson.getBirthday().substring(4, 6));
		int dayOfMonth = Integer
				.parseInt(mPerson.getBirthday().substring(6, 8));

		eb_birthday = (Button) findViewById(R.id.eb_birthday);
		eb_birthday.setText(year + " 年" + monthOfYear + " 月" + dayOfMonth + "日");
		int hourOfDay = Integer
				.parseInt(mPerson.getBirthtime().substring(0, 2));
		int minute = Integer.parseInt(mPerson.getBirthtime().substring(2, 4));
		eb_birthtime = (Button) findViewById(R.id.eb_birthtime);
		// If either part is 99, the whole time shows as 不明.
		if (hourOfDay == 99 || minute == 99) {
			eb_birthtime.setText("不明");
		} else {
			eb_birthtime.setText(hourOfDay + "時" + minute + "分");
		}
		eb_birth_place = (Button) findViewById(R.id.eb_birth_place);
		int birthPlaceNum = mPerson.getBornPref();
		Functions.debuglog("eb_birth_place", "birthPlaceNum:" + birthPlaceNum);
		// 99 marks an unknown prefecture; any other value is looked up in place_items.
		if (birthPlaceNum == 99)
			eb_birth_place.setText("不明");
		else
			eb_birth_place.setText(placeFromNumber(birthPlaceNum));
		eb_here_place = (Button) findViewById(R.id.eb_here_place);
		int nowPlaceNum = mPerson.getNowPref();
		if (nowPlaceNum == 99)
			eb_here_place.setText("不明");
		else
			eb_here_place.setText(placeFromNumber(nowPlaceNum));

		eb_blood = (Button) findViewById(R.id.eb_blood);
		// Blood is stored as a string holding the list index; 9 is shown as 不明 here.
		int blood_num = Integer.parseInt(mPerson.getBlood());
		if (blood_num == 9)
			eb_blood.setText("不明");
		else
			eb_blood.setText(bloodFromNumber(blood_num));
		RadioGroup sex_radioGroup = (RadioGroup) findViewById(R.id.er_sex);
		// Any stored value other than "m" checks the female button.
		if (mPerson.getSex().equals("m"))
			sex_radioGroup.check(R.id.er_m);
		else
			sex_radioGroup.check(R.id.er_f);

		sex_radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton radioButton = (RadioButton) findViewById(checkedId);
						Functions.debuglog("onCheckedChanged:",
								"" + radioButton.getText());
						String sexString;
						// Maps by the button's visible label: only "男性" yields "m" and anything
						// else yields "f", so relabelling the male button changes what is saved.
						if (radioButton.getText().toString().equals("男性")) {
							sexString = "m";
						} else {
							sexString = "f";
						}
						mPerson.setSex(sexString);
					}
				});
		// Both branches set the same values, so new and existing records show the same rows: name,
		// birthday and sex remain, and the kana, time, place and blood rows are removed.
		if (mPersonNo == 0) {
	        isName = true;
	        isNameKana = false;
	        isBirthDay = true;
	        isBirthTime = false;
	        isBirthPlace = false;
	        isHerePlace = false;
	        isBlood = false;
	        isSex = true;
			
		} else {
			isName = true;
	        isNameKana = false;
	        isBirthDay = true;
	        isBirthTime = false;
	        isBirthPlace = false;
	        isHerePlace = false;
	        isBlood = false;
	        isSex = true;
			
		}
        // removeView only detaches direct children, so each el_* row must sit directly inside
        // el_main for its flag to take effect.
        if (!isName) {
            LinearLayout edit = (LinearLayout)findViewById(R.id.el_name);
            linearLayout.removeView(edit );
        }
        if (!isNameKana) {
            LinearLayout edit = (LinearLayout)findViewById(R.id.el_name_kana);
            linearLayout.removeView(edit );
        }

        if (!isBirthDay) {		
            LinearLayout edit = (LinearLayout)findViewById(R.id.el_birthday); 
            linearLayout.removeView(edit );
        }
        if (!isBirthTime) {		
            LinearLayout edit = (LinearLayout)findViewById(R.id.el_birthtime); 
            linearLayout.removeView(edit );
        }
        if (!isBirthPlace) {		
            LinearLayout edit = (LinearLayout)findViewById(R.id.el_birth_place); 
            linearLayout.removeView(edit );
        }		
        if (!isHerePlace) {		
            LinearLayout edit = (LinearLayout)findViewById(R.id.el_here_place); 
            linearLayout.removeView(edit );
        }				
        if (!isBlood) {		
            LinearLayout edit = (LinearLayout)findViewById(R.id.el_blood); 
            linearLayout.removeView(edit );
        }				
        if (!isSex) {
            LinearLayout edit = (LinearLayout)findViewById(R.id.el_sex);
            linearLayout.removeView(edit );
        }
        

	}

	/**
	 * Hands mPerson to PersonUtils.save; it is reached only from the OK branch, after the name
	 * checks pass.
	 */
	private void save(Person person) {
		Functions.debuglog("save", "save");
		PersonUtils.save(this, mPerson);
	}

	/**
	 * num is the clicked button's id and decides which preference and button are updated; the list
	 * position is stored as the prefecture number, for example 13 for 東京都, and choosing cancel
	 * changes nothing.
	 */
	private void placePicker(int num) {
		String typeString;
		switch (num) {
		case R.id.eb_birth_place:
			typeString = "出生地";
			new AlertDialog.Builder(this).setTitle(typeString).setItems(
					place_items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Functions.debuglog("place", "place" + which);
							if (!place_items[which].equals("キャンセル")) {
								mPerson.setBornPref(which);
								eb_birth_place.setText(place_items[which]);
							}
						}
					}).show();
			break;
		case R.id.eb_here_place:
			typeString = "現在地";
			new AlertDialog.Builder(this).setTitle(typeString).setItems(
					place_items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Functions.debuglog("place", "place" + which);
							if (!place_items[which].equals("キャンセル")) {
								mPerson.setNowPref(which);
								eb_here_place.setText(place_items[which]);
							}
						}
					}).show();
			break;
		}
	}

	/**
	 * Stores the chosen position as a string, for example "2" for B型; choosing cancel leaves the
	 * old value.
	 */
	private void bloodPicker() {
		String typeString = "血液型";
		new AlertDialog.Builder(this).setTitle(typeString).setItems(
				blood_items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Functions.debuglog("blood", "blood" + which);
						if (!blood_items[which].equals("キャンセル")) {
							mPerson.setBlood("" + which);
							eb_blood.setText(blood_items[which]);
						}
					}
				}).show();
	}

	/**
	 * Maps 99 to 0 so an unknown number shows 不明; any other value outside 0–48 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String placeFromNumber(int index) {
		if (index == 99)
			index = 0;
		return place_items[index];
	}

	/**
	 * Same mapping for blood types, where valid indexes are 0–5; setLayout handles 9 before
	 * calling this.
	 */
	private String bloodFromNumber(int index) {
		if (index == 99)
			index = 0;
		return blood_items[index];
	}

}
