/*
 * Edits one stored person's profile. onCreate loads the person picked by the launching intent's
 * number, setLayout fills the form and removes the sections this screen hides, and the OK button
 * checks the name and then saves. The date, time, place and blood-type pickers write each choice
 * into the shared mPerson as soon as it is picked, but the name fields are copied into it only
 * when OK passes the checks. Birthday is an eight-digit yyyyMMdd string and birth time a
 * four-digit HHmm string in which 99 means unknown, while places and blood type are indexes into
 * the two choice arrays. Cancel finishes without calling save.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

@SuppressLint("NewApi")
public class EditPersonView extends Activity implements View.OnClickListener {

    /**
     * Parent of every form section. setLayout removes the sections whose show flag is false from
     * this layout.
     */
    private LinearLayout linearLayout;
    private EditText ee_sei;
    private EditText ee_mei;
    private EditText ee_sei_kana;
    private EditText ee_mei_kana;

    private Button eb_birthday;
    private Button eb_birthtime;
    private Button eb_birth_place;
    private Button eb_here_place;
    private Button eb_blood;
    private Button eb_ok;
    private Button eb_cansel;

    /**
     * Sets birth time to unknown by writing the 9999 value directly, without opening a picker.
     */
    private Button eb_birthtime_0;

    /**
     * Person being edited. Picker callbacks change it straight away, and only the OK branch of
     * onClick writes it through save.
     */
    private Person mPerson;

    /**
     * Number read from the intent. setLayout treats 0 as the user's own profile and any other
     * value as the other person.
     */
    int mPersonNo;
    private String mY = null;
    private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;
    private String mLayout;

    /**
     * Static, so it is shared by every instance of this screen. It keeps a second picker from
     * opening while one is up, and is cleared by the picker's set callback, its cancel button, or
     * its dismissal with the back key or a touch outside it.
     */
    private static boolean mDaialogOn = false;

    /**
     * Index 0 is unknown, 1 to 47 are prefectures, and 48 is the cancel entry. The chosen index is
     * stored as the prefecture number, so choosing 東京都 stores 13.
     */
    private String[] place_items = new String[] { "不明", "北海道", "青森県", "岩手県",
            "宮城県", "秋田県", "山形県", "福島県", "茨城県", "栃木県", "群馬県", "埼玉県", "千葉県",
            "東京都", "神奈川県", "新潟県", "富山県", "石川県", "福井県", "山梨県", "長野県", "岐阜県",
            "静岡県", "愛知県", "三重県", "滋賀県", "京都府", "大阪府", "兵庫県", "奈良県", "和歌山県",
            "鳥取県", "島根県", "岡山県", "広島県", "山口県", "徳島県", "香川県", "愛媛県", "高知県",
            "福岡県", "佐賀県", "長崎県", "熊本県", "大分県", "宮崎県", "鹿児島県", "沖縄県", "キャンセル" };

    /**
     * Index 0 is unknown, 1 to 4 are the types, and 5 is cancel. The chosen index is stored as a
     * string, so AB型 is saved as "4".
     */
    private String[] blood_items = { "不明", "A型", "B型", "O型", "AB型", "キャンセル" };
    /**
     * Show flags set in setLayout. A false flag removes the matching section, and isNameKana also
     * makes OK read and check the kana fields instead of the kanji ones.
     */
    public boolean isName;
    public boolean isNameKana;
    public boolean isBirthDay;
    public boolean isBirthTime;
    public boolean isBirthPlace;
    public boolean isHerePlace;
    public boolean isBlood;
    public boolean isSex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // タイトルを消す
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // The flag is static, so a flag left set by an earlier instance would block every picker
        // here. Clearing it on create prevents that.
        mDaialogOn = false;

        Intent intent = getIntent();
        // The number arrives as a string extra. Integer.parseInt throws NumberFormatException if
        // the extra is missing or not numeric, which ends the activity during creation.
        mPersonNo = Integer.parseInt(intent.getStringExtra("editPersonNumber"));
        mLayout = intent.getStringExtra("layout");
        Functions.debuglog("mPersonNo", "mPersonNo:" + mPersonNo);

        mPerson = new Person(mPersonNo);

        // Must run before setLayout, because setLayout parses the stored birthday, time, places,
        // blood type and sex to fill the form.
        PersonUtils.setPersonFromSaveData(this, mPerson);

        setLayout();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eb_birthday:
                // Stops a quick second tap from opening a second picker while one is already
                // showing.
                if (!mDaialogOn) {
                    mDaialogOn = true;
                    Functions.debuglog("birthday", mPerson.getBirthday());
                    // Splits the yyyyMMdd string, so "19850704" gives 1985, 7 and 4. The month
                    // then drops to 6 for the picker.
                    int year = Integer.parseInt(mPerson.getBirthday().substring(
                            0, 4));
                    int monthOfYear = Integer.parseInt(mPerson.getBirthday()
                            .substring(4, 6));
                    int dayOfMonth = Integer.parseInt(mPerson.getBirthday()
                            .substring(6, 8));
                    // DatePickerDialog の month は０から始まる
                    monthOfYear = monthOfYear - 1;
                    // DateSetListener receives the chosen date and both validates and stores it.
                    datePickerDialog = new DatePickerDialog(this, DateSetListener, year, monthOfYear, dayOfMonth);
                    // Replaces the default negative button so that cancelling also clears the
                    // static flag. Without it the flag stays set and no picker would open again.
                    datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "キャンセル", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mDaialogOn = false;
                        }
                    });

                    // Covers closing with the back key or a touch outside the dialog, where the
                    // negative button is never pressed.
                    datePickerDialog.setOnCancelListener(CancelListener);
                    datePickerDialog.setTitle("生年月日を入力してください。");

                    datePickerDialog.show();

                }

                break;
            case R.id.eb_birthtime:
                if (!mDaialogOn) {
                    mDaialogOn = true;

                    // Splits HHmm, so "0905" gives 9 and 5. The unknown value 9999 gives 99 and
                    // 99, which are not valid picker values, so the next lines replace them with
                    // 0.
                    int hourOfDay = Integer.parseInt(mPerson.getBirthtime()
                            .substring(0, 2));
                    int minute = Integer.parseInt(mPerson.getBirthtime()
                            .substring(2, 4));
                    if (hourOfDay == 99) {
                        hourOfDay = 0;
                    }
                    if (minute == 99) {
                        minute = 0;
                    }
                    timePickerDialog = new TimePickerDialog(this, TimeSetListener, hourOfDay, minute, true);
                    timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "キャンセル", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mDaialogOn = false;
                        }
                    });
                    timePickerDialog.setOnCancelListener(CancelListener);
                    timePickerDialog.show();
                }

                break;
            case R.id.eb_birthtime_0:
                eb_birthtime.setText("不明");
                // Keeps the 99 hour and minute form that setLayout and the time picker both read
                // as unknown.
                mPerson.setBirthtime("9999");
                break;
            case R.id.eb_birth_place:
                // The button id tells placePicker which field to fill and which setter to call.
                placePicker(R.id.eb_birth_place);
                break;
            case R.id.eb_here_place:
                placePicker(R.id.eb_here_place);
                break;
            case R.id.eb_blood:
                bloodPicker();
                Functions.debuglog("blood", "picker");
                break;
            case R.id.eb_cansel:
                // Leaves without calling save, so the name fields are not stored and nothing on
                // this path persists the picker changes.
                finish();
                break;
            case R.id.eb_ok:
                String seiStr = null;
                String meiStr = null;
                String errorMsg = null;
                int maxlengt = 0;
                // In kana mode both parts must be hiragana, with a limit of 8 characters instead
                // of 6. setLayout sets this flag to false for both kinds of person.
                if (isNameKana) {
                    seiStr = ee_sei_kana.getText().toString(); // 姓
                    meiStr = ee_mei_kana.getText().toString(); // 名
                    maxlengt = 8; // かなは最大８文字
                    // The pattern needs at least one character from the hiragana block, so an
                    // empty kana field fails here.
                    if (!seiStr.matches("^[\\u3040-\\u309F]+$")) {
                        errorMsg = "お名前はひらがなで入力してください";
                    }
                    if (!meiStr.matches("^[\\u3040-\\u309F]+$")) {
                        errorMsg = "お名前はひらがなで入力してください";
                    }

                } else {
                    seiStr = ee_sei.getText().toString(); // 姓
                    meiStr = ee_mei.getText().toString(); // 名
                    maxlengt = 6; // 漢字は最大６文字
                }

                // バリデーションチェック
                if (seiStr.length() > maxlengt) {
                    errorMsg = "姓の文字数がオーバーしています";
                }
                if (meiStr.length() > maxlengt) {
                    errorMsg = "名の文字数がオーバーしています";
                }
                if (!Functions.isZenkaku(seiStr)) {
                    errorMsg = "姓に半角が含まれています";
                }
                if (!Functions.isZenkaku(meiStr)) {
                    errorMsg = "名に半角が含まれています";
                }
                // On any failure an alert is shown and the break leaves the activity open with
                // nothing saved.
                if (errorMsg != null) {
                    Functions.alertDialog(this, errorMsg, null);
                    break;
                }

                mPerson.setSurname(seiStr);
                mPerson.setGivenname(meiStr);

                save(mPerson);

                // Writes the daily-reset preference after saving, so the edited profile is paired
                // with that retry value.
                PreferenceUtils.saveInt(this, "daily_person_reset", PreferenceUtils.MENU_DAILY_RETRY);

                finish();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumes reach this method. Each one closes the soft
        // keyboard, and returning true marks the event as handled.
        Functions.debuglog("TouchEvent", "X:" + event.getX() + ",Y:" + event.getY());
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        return true;
    }

    // 日付設定後のイベントメソッド
    DatePickerDialog.OnDateSetListener DateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year,
                              int monthOfYear, int dayOfMonth) {
            // month は０から始まる
            mDaialogOn = false;
            Functions.debuglog("datePicker", "year:" + year + " monthOfYear:" + monthOfYear + " dayOfMonth:" + dayOfMonth);
            Functions.debuglog("DatePicker","year:" + year + " monthOfYear:" + monthOfYear + " dayOfMonth:" + dayOfMonth);
            // Accepts only years from 1900 to the current year. Outside that range the alert is
            // shown and mPerson and the button text stay as they were.
            Calendar now = Calendar.getInstance();
            int y = now.get(Calendar.YEAR);
            if (year > y || year < 1900) {
                Functions.debuglog("error", "error");
                errorDateAlert(y);
            } else {

                eb_birthday.setText(year + " 年" + (monthOfYear + 1) + " 月" + dayOfMonth + "日");
                // Puts the picker's 0-based month back to 1-based and zero-pads each part. 1985,
                // 6, 4 becomes "19850704" and the label reads "1985 年7 月4日".
                String biirthStr = String.format("%1$04d", year) + String.format("%1$02d", (monthOfYear + 1)) + String.format("%1$02d", dayOfMonth);
                mPerson.setBirthday(biirthStr);

            }
        }

    };

    // ピッカーを戻るキーや外側のタッチで閉じた時
    DialogInterface.OnCancelListener CancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            mDaialogOn = false;
        }
    };

    // 時刻設定後のイベントメソッド
    TimePickerDialog.OnTimeSetListener TimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Cleared before the values are used, so a later tap can open a picker again.
            mDaialogOn = false;
            Functions.debuglog("TimePicker", "hourOfDay:" + hourOfDay + " minute:" + minute);
            eb_birthtime.setText(hourOfDay + "時" + minute + "分");
            // Zero-pads to HHmm, so 9:05 is stored as "0905", while the label just above shows
            // "9時5分" without padding.
            String biirthStr = String.format("%1$02d", hourOfDay) + String.format("%1$02d", minute);
            mPerson.setBirthtime(biirthStr);
        }
    };

    private void setLayout() {
        // Keeps the keyboard hidden when the screen opens, so the name fields do not pop it up at
        // once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.edit_person1);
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
        eb_cansel = (Button) findViewById(R.id.eb_cansel);
        eb_cansel.setOnClickListener(this);
        ee_sei = (EditText) findViewById(R.id.ee_sei);
        ee_sei.setText(mPerson.getSurname());// 名前セット
        ee_sei.clearFocus();
        ee_mei = (EditText) findViewById(R.id.ee_mei);
        ee_mei.setText(mPerson.getGivenname());// 名前セット
        ee_mei.clearFocus();
        // The kana fields are filled from the same surname and given name as the kanji fields,
        // because the person holds only one pair.
        ee_sei_kana = (EditText) findViewById(R.id.ee_sei_kana);
        ee_sei_kana.setText(mPerson.getSurname());// 名前セット
        ee_sei_kana.clearFocus();
        ee_mei_kana = (EditText) findViewById(R.id.ee_mei_kana);
        ee_mei_kana.setText(mPerson.getGivenname());// 名前セット
        ee_mei_kana.clearFocus();

        // 入力された内容をセット
        int year = Integer
                .parseInt(mPerson.getBirthday().substring(0, 4));
        int monthOfYear = Integer.parseInt(mPerson.getBirthday().substring(4,
                6));
        int dayOfMonth = Integer.parseInt(mPerson.getBirthday()
                .substring(6, 8));
        eb_birthday = (Button) findViewById(R.id.eb_birthday);
        eb_birthday.setText(year + " 年" + monthOfYear + " 月" + dayOfMonth + "日");

        // 時刻不明（99）のときの処理
        int hourOfDay = Integer.parseInt(mPerson.getBirthtime().substring(0,
                2));
        int minute = Integer.parseInt(mPerson.getBirthtime().substring(2, 4));
        eb_birthtime = (Button) findViewById(R.id.eb_birthtime);
        if (hourOfDay == 99 || minute == 99) {
            eb_birthtime.setText("不明");
        } else {
            eb_birthtime.setText(hourOfDay + "時" + minute + "分");
        }

        eb_birth_place = (Button) findViewById(R.id.eb_birth_place);
        // A value of 99 is shown as unknown here. Any other value indexes place_items through
        // placeFromNumber, so 0 also shows 不明.
        int birthPlaceNum = mPerson.getBornPref();
        Functions.debuglog("eb_birth_place", "birthPlaceNum:" + birthPlaceNum);
        if (birthPlaceNum == 99) {
            eb_birth_place.setText("不明");
        } else {
            eb_birth_place.setText(placeFromNumber(birthPlaceNum));
        }

        eb_here_place = (Button) findViewById(R.id.eb_here_place);
        int nowPlaceNum = mPerson.getNowPref();
        if (nowPlaceNum == 99) {
            eb_here_place.setText("不明");
        } else {
            eb_here_place.setText(placeFromNumber(nowPlaceNum));
        }

        eb_blood = (Button) findViewById(R.id.eb_blood);
        // The blood value is a numeric string. A value of 9 means unknown, and any other value
        // indexes blood_items.
        int blood_num = Integer.parseInt(mPerson.getBlood());
        if (blood_num == 9) {
            eb_blood.setText("不明");
        } else {
            eb_blood.setText(bloodFromNumber(blood_num));
        }

        RadioGroup sex_radioGroup = (RadioGroup) findViewById(R.id.er_sex);
        // Any value other than "m" checks the female button.
        if (mPerson.getSex().equals("m")) {
            sex_radioGroup.check(R.id.er_m);
        } else {
            sex_radioGroup.check(R.id.er_f);
        }

        sex_radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The sex code comes from the checked button's label, so "男性" maps to "m"
                        // and every other label maps to "f".
                        RadioButton radioButton = (RadioButton) findViewById(checkedId);
                        Functions.debuglog("onCheckedChanged:", radioButton.getText() + "");
                        String sexString;
                        if (radioButton.getText().toString().equals("男性")) {
                            sexString = "m";
                        } else {
                            sexString = "f";
                        }
                        mPerson.setSex(sexString);
                    }
                });


        // ヘッダー
        TextView headerTextView = (TextView) findViewById(R.id.header_text);
        ImageView headerImageView = (ImageView) findViewById(R.id.img_edit_header);
        LinearLayout layout_person = (LinearLayout) findViewById(R.id.layout_person);


        // Both branches set the same flags. Only the header text and the background drawable
        // differ between the user's own profile and the other person's.
        if (mPersonNo == 0) {
            // 自分
            isName = true;
            isNameKana = false;
            isBirthDay = true;
            isBirthTime = false;
            isBirthPlace = false;
            isHerePlace = false;
            isBlood = false;
            isSex = true;
            headerTextView.setText("あなたのプロフィール");
            layout_person.setBackgroundResource(R.drawable.ani_1th_0_top_me_2x);
        } else {
            // 相手
            isName = true;
            isNameKana = false;
            isBirthDay = true;
            isBirthTime = false;
            isBirthPlace = false;
            isHerePlace = false;
            isBlood = false;
            isSex = true;
            headerTextView.setText("あの人のプロフィール");
            layout_person.setBackgroundResource(R.drawable.ani_1th_0_top_you_2x);
        }


        // Each removal uses the view found by id, so the buttons bound above still exist even when
        // their section is no longer shown.
        if (!isName) {
            LinearLayout edit = (LinearLayout) findViewById(R.id.el_name);
            linearLayout.removeView(edit);
        }
        if (!isNameKana) {
            LinearLayout edit = (LinearLayout) findViewById(R.id.el_name_kana);
            linearLayout.removeView(edit);
        }

        if (!isBirthDay) {
            LinearLayout edit = (LinearLayout) findViewById(R.id.el_birthday);
            linearLayout.removeView(edit);
        }
        if (!isBirthTime) {
            LinearLayout edit = (LinearLayout) findViewById(R.id.el_birthtime);
            linearLayout.removeView(edit);
        }
        if (!isBirthPlace) {
            LinearLayout edit = (LinearLayout) findViewById(R.id.el_birth_place);
            linearLayout.removeView(edit);
        }
        if (!isHerePlace) {
            LinearLayout edit = (LinearLayout) findViewById(R.id.el_here_place);
            linearLayout.removeView(edit);
        }

        if (!isBlood) {
            LinearLayout edit = (LinearLayout) findViewById(R.id.el_blood);
            linearLayout.removeView(edit);
        }

        if (!isSex) {
            LinearLayout edit = (LinearLayout) findViewById(R.id.el_sex);
            linearLayout.removeView(edit);
        }
    }

    //日付エラーのアラートを表示するメソッド
    private void errorDateAlert(int y) {
        // Only the OK button is set, and its empty handler just lets the dialog close. The message
        // shows the allowed range, for example 1900 to the current year.
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("入力エラー");
        ad.setMessage("1900年～" + y + "年の間で入力してください。");
        ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }

        });
        ad.create();
        ad.show();
    }

    /**
     * Hands the activity's mPerson to PersonUtils.save, which does the storing.
     */
    private void save(Person person) {
        Functions.debuglog("save", "save");
        PersonUtils.save(this,mPerson);

    }

    /**
     * num is a button id, not a place number. An id other than the two place buttons does nothing.
     */
    private void placePicker(int num) {
        String typeString;
        switch (num) {
            case R.id.eb_birth_place:
                typeString = "出生地";
                new AlertDialog.Builder(this)
                        .setTitle(typeString)
                        .setItems(place_items,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Functions.debuglog("place", "place" + which);
                                        // The cancel entry is recognised by its label rather than
                                        // its index, so the person and the button stay unchanged
                                        // when it is chosen.
                                        if (!place_items[which].equals("キャンセル")) {
                                            // The list position is stored directly as the
                                            // prefecture number, which is why placeFromNumber can
                                            // index the same array to get the name back.
                                            mPerson.setBornPref(which);
                                            eb_birth_place
                                                    .setText(place_items[which]);
                                        }
                                    }
                                }).show();
                break;
            case R.id.eb_here_place:
                typeString = "現在地";
                new AlertDialog.Builder(this)
                        .setTitle(typeString)
                        .setItems(place_items,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Functions.debuglog("place", "place" + which);
                                        if (!place_items[which].equals("キャンセル")) {
                                            mPerson.setNowPref(which);

                                            eb_here_place
                                                    .setText(place_items[which]);
                                        }
                                    }
                                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Works like placePicker, storing the chosen position of blood_items as a string.
     */
    private void bloodPicker() {
        new AlertDialog.Builder(this)
                .setTitle("血液型")
                .setItems(blood_items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Functions.debuglog("blood", "blood" + which);
                        if (!blood_items[which].equals("キャンセル")) {
                            mPerson.setBlood(which+"");
                            eb_blood.setText(blood_items[which]);
                        }
                    }
                }).show();
    }
    /**
     * Maps 99 to index 0, which is unknown. Other numbers index place_items directly, so any value
     * outside 0 to 48 throws ArrayIndexOutOfBoundsException.
     */
    private String placeFromNumber(int num) {
        String place;
        if (num == 99) {
            num = 0;
        }
        place = place_items[num];
        return place;
    }

    /**
     * Same mapping for blood_items. setLayout handles 9 before calling this, so valid stored
     * values are 0 to 5.
     */
    private String bloodFromNumber(int num) {
        String blood;
        if (num == 99) {
            num = 0;
        }
        blood = blood_items[num];
        return blood;
    }
}
