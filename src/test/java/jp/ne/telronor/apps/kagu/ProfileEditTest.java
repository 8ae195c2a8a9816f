/*
 * Drives the profile editor: each of InputView's person rows starts EditPersonView for its person
 * index, and EditPersonView checks the names and birthday before it writes them into preferences
 * keyed by that index and finishes. The first test follows the whole round trip, including
 * InputView rebuilding its rows after pause and resume. The other two feed refused names and
 * out-of-range years and check that nothing is saved until an entry passes. All tests share the
 * preference store, and a successful save leaves "daily_person_reset" at 1.
 */
package jp.ne.telronor.apps.kagu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Profile edit from InputView and EditPersonView's refusals. */
public class ProfileEditTest extends AppTestBase {

	/**
	 * Opens the editor for person 0, whose preference keys end in 0, such as textFieldSurname0.
	 */
	private EditPersonView openEdit() {
		return launch(EditPersonView.class, new Intent(context, EditPersonView.class).putExtra("editPersonNumber", "0"));
	}

	/**
	 * Fills both name fields and taps OK, which runs the checks, so callers read the outcome from
	 * the newest alert or from isFinishing.
	 */
	private static void names(EditPersonView edit, String sei, String mei) {
		((EditText) edit.findViewById(R.id.ee_sei)).setText(sei);
		((EditText) edit.findViewById(R.id.ee_mei)).setText(mei);
		edit.findViewById(R.id.eb_ok).performClick();
	}

	/**
	 * Message of the most recently shown alert, which is where the editor reports a refused entry.
	 */
	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Edit button of row i in layout_person; row i starts the editor with editPersonNumber i.
	 */
	private static Button personButton(InputView input, int i) {
		return ((ViewGroup) input.findViewById(R.id.layout_person)).getChildAt(i).findViewById(R.id.button_edit_person);
	}

	@Test
	public void profileEditFromInputSavesNameBirthdayAndSex() throws Exception {
		// The app database is made ready before InputView looks up the kagu011 menu row.
		new DataBaseHelperApp(context).readyDataBase();
		// Seeded with 2 so that the later check for 1 proves the save rewrote it.
		PreferenceUtils.saveInt(context, "daily_person_reset", 2);
		ActivityController<InputView> controller = Robolectric.buildActivity(InputView.class,
				new Intent(context, InputView.class).putExtra("menu_key", "kagu011")).setup();
		InputView input = controller.get();
		// kagu011 shows two person rows, and with no saved profile row 0 still offers to enter
		// one.
		assertEquals(2, ((ViewGroup) input.findViewById(R.id.layout_person)).getChildCount());
		assertEquals("プロフィールを入力する", personButton(input, 0).getText().toString());
		personButton(input, 1).performClick();
		// For row 1, the test only checks the index it would pass; that intent is never launched.
		assertEquals("1", shadowOf(input).getNextStartedActivityForResult().intent.getStringExtra("editPersonNumber"));
		personButton(input, 0).performClick();
		ShadowActivity.IntentForResult toEdit = shadowOf(input).getNextStartedActivityForResult();
		assertEquals(2, toEdit.requestCode);
		assertEquals(EditPersonView.class.getName(), toEdit.intent.getComponent().getClassName());

		EditPersonView edit = launch(EditPersonView.class, toEdit.intent);
		assertEquals("あなたのプロフィール", ((TextView) edit.findViewById(R.id.header_text)).getText().toString());
		// Chooses the sex whose stored value is m.
		edit.findViewById(R.id.er_m).performClick();
		// a picker closed with the back key lets the next tap open one again
		edit.findViewById(R.id.eb_birthday).performClick();
		// cancel() acts as the back key; idling the main looper delivers the cancel before the
		// second tap tries to open a picker again.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.eb_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// DatePicker months are zero-based, so month 2 is March: the button shows 3 月 and the
		// stored birthday is 19850315.
		picker.updateDate(1985, 2, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1985 年3 月15日", ((Button) edit.findViewById(R.id.eb_birthday)).getText().toString());
		names(edit, "山田", "太郎");
		assertTrue(edit.isFinishing());
		assertEquals("山田", PreferenceUtils.getString(context, "textFieldSurname0"));
		assertEquals("太郎", PreferenceUtils.getString(context, "textFieldGivenname0"));
		assertEquals("19850315", PreferenceUtils.getString(context, "textFieldBirthday0"));
		assertEquals("m", PreferenceUtils.getString(context, "textFieldSex0"));
		// Only index 0 was written, so person 1 stays empty.
		assertEquals("", PreferenceUtils.getString(context, "textFieldSurname1"));
		assertEquals(1, PreferenceUtils.getInt(context, "daily_person_reset"));

		// Pause then resume makes InputView rebuild its rows from the saved preferences, so row 0
		// now shows the name and birthday.
		controller.pause().resume();
		assertEquals("山田 太郎　1985年03月15日生", personButton(controller.get(), 0).getText().toString());
	}

	@Test
	public void editRefusesHalfWidthAndTooLongNamesAndKeepsSixKanji() {
		EditPersonView edit = openEdit();
		// Each row holds a surname, a given name and the expected alert. The last row has a
		// seven-character surname and a half-width given name, and it expects the given-name
		// message, so that check comes before the surname length check.
		String[][] refused = {{"ﾔﾏﾀﾞ", "太郎", "姓に半角が含まれています"}, {"山田", "Taro", "名に半角が含まれています"},
				{"山田山田山田山", "太郎", "姓の文字数がオーバーしています"}, {"山田", "太郎太郎太郎太", "名の文字数がオーバーしています"},
				{"山田山田山田山", "Taro", "名に半角が含まれています"}};
		for (String[] r : refused) {
			names(edit, r[0], r[1]);
			assertEquals(r[2], alert());
			assertFalse(edit.isFinishing());
			// After every refusal nothing is saved and the editor stays open, so the same activity
			// takes the next attempt.
			assertEquals("", PreferenceUtils.getString(context, "textFieldSurname0"));
		}
		// Six characters per name are accepted while seven were refused, so six is the upper
		// limit.
		names(edit, "山田山田山田", "太郎太郎太郎");
		assertTrue(edit.isFinishing());
		assertEquals("山田山田山田", PreferenceUtils.getString(context, "textFieldSurname0"));
		assertEquals(1, PreferenceUtils.getInt(context, "daily_person_reset"));
	}

	@Test
	public void birthdayYearMustBeFrom1900ToThisYear() {
		EditPersonView edit = openEdit();
		Button birthday = edit.findViewById(R.id.eb_birthday);
		// The upper bound is the current calendar year, so the expected message and date are
		// computed at run time.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int refused : new int[] {1899, year + 1}) {
			// Cleared so that getLatestAlertDialog returns the dialog raised in this iteration.
			ShadowAlertDialog.reset();
			// Calls the listener field directly instead of going through the picker; month 0 is
			// January.
			edit.DateSetListener.onDateSet(null, refused, 0, 1);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("入力エラー", shadowOf(dialog).getTitle().toString());
			assertEquals("1900年～" + year + "年の間で入力してください。", alert());
			// A refused year leaves the button at its starting date of 1980, January 1.
			assertEquals("1980 年1 月1日", birthday.getText().toString());
		}
		edit.DateSetListener.onDateSet(null, 1900, 0, 1);
		assertEquals("1900 年1 月1日", birthday.getText().toString());
		// Month 11 is December, so the stored value is the year followed by 1231.
		edit.DateSetListener.onDateSet(null, year, 11, 31);
		names(edit, "山田", "花子");
		assertEquals(year + "1231", PreferenceUtils.getString(context, "textFieldBirthday0"));
	}
}
