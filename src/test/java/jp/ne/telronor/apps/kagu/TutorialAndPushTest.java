/*
 * Drives the first-run flow under Robolectric: the top screen starts the tutorial for a result,
 * the tutorial's editor saves person 0, and pressing start sets tutorial_counter and hands off to
 * the push consent screen. The push tests answer that screen through answerPush and read the
 * GCMRegistrar stub's id and the application_init flag. Preferences persist within a test, so the
 * denial test clears application_init before each new answer.
 */
package jp.ne.telronor.apps.kagu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Tutorial and push consent. */
public class TutorialAndPushTest extends AppTestBase {

	/**
	 * Idling the main looper lets messages posted by the click run before the caller asserts;
	 * without it the checks could see state from before the click.
	 */
	private static void click(DialogInterface dialog, int which) {
		((android.app.AlertDialog) dialog).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each call starts a fresh consent screen and presses a button on the newest alert dialog; the
	 * screen must finish whichever button is pressed.
	 */
	private PushConfirmDialogView answerPush(int which) {
		PushConfirmDialogView view = launch(PushConfirmDialogView.class, new Intent(context, PushConfirmDialogView.class));
		click(ShadowAlertDialog.getLatestAlertDialog(), which);
		assertTrue(view.isFinishing());
		return view;
	}

	@Test
	public void tutorialSavesProfileThenAsksForPush() {
		// setup() runs create through resume, so the first-run check has already requested the
		// tutorial, expected under request code 2.
		ActivityController<MainView> top = Robolectric.buildActivity(MainView.class, new Intent(Intent.ACTION_MAIN)).setup();
		ShadowActivity.IntentForResult toTutorial = shadowOf(top.get()).getNextStartedActivityForResult();
		assertEquals(2, toTutorial.requestCode);
		// Clearing the queue keeps the tutorial intent from being seen again, so the null check
		// after resume concerns only new starts.
		shadowOf(top.get()).clearNextStartedActivities();
		TutorialView tutorial = launch(TutorialView.class, toTutorial.intent);

		tutorial.findViewById(R.id.button_profile).performClick();
		Intent toEdit = next(tutorial);
		assertEquals("0", toEdit.getStringExtra("editPersonNumber"));
		TutorialEditPersonView edit = launch(TutorialEditPersonView.class, toEdit);
		((EditText) edit.findViewById(R.id.ee_sei)).setText("山田");
		((EditText) edit.findViewById(R.id.ee_mei)).setText("太郎");
		edit.findViewById(R.id.er_m).performClick();
		// The first picker is cancelled to prove the birthday button still opens a new picker
		// afterwards.
		edit.findViewById(R.id.eb_birthday).performClick();
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.eb_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// The month is zero-based, so 1985, 2, 15 is 15 March 1985 and is saved as 19850315.
		picker.updateDate(1985, 2, 15);
		click(picker, DialogInterface.BUTTON_POSITIVE);
		edit.findViewById(R.id.eb_ok).performClick();
		assertTrue(edit.isFinishing());
		// Reading person 0 back from saved data proves the OK button stored all four fields.
		Person saved = PersonUtils.build(0);
		PersonUtils.setPersonFromSaveData(context, saved);
		assertEquals("山田太郎19850315m", saved.getSurname() + saved.getGivenname() + saved.getBirthday() + saved.getSex());
		assertTrue(PersonUtils.isValidate(saved));

		tutorial.findViewById(R.id.button_start).performClick();
		assertEquals(Integer.MAX_VALUE, PreferenceUtils.getInt(context, "tutorial_counter"));
		assertEquals(PushConfirmDialogView.class.getName(), next(tutorial).getComponent().getClassName());
		assertTrue(tutorial.isFinishing());

		// back on the top screen: no tutorial again, its buttons work
		top.pause().resume();
		assertNull(next(top.get()));
		top.get().findViewById(R.id.btn_start).performClick();
		assertEquals(MenuListView.class.getName(), next(top.get()).getComponent().getClassName());
		waitFor(() -> !PreferenceUtils.getString(context, "daily_message").isEmpty());
	}

	@Test
	public void pushConsentOkRegisters() {
		answerPush(DialogInterface.BUTTON_POSITIVE);
		// The stub stores a random id on register, so any non-empty id shows the OK answer
		// registered.
		assertFalse(GCMRegistrar.getRegistrationId(context).isEmpty());
		assertTrue(PreferenceUtils.getBoolean(context, "application_init"));
	}

	@Test
	public void pushDenialUnregistersOnlyAPresentIdAndOfflineAsksNothing() {
		answerPush(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(PreferenceUtils.getBoolean(context, "application_init"));
		// The stub logs both register and unregister, so no log lines means denial touched neither
		// while no id was stored.
		assertTrue(ShadowLog.getLogsForTag("GCMRegistrar").isEmpty());

		GCMRegistrar.register(context, "sender");
		PreferenceUtils.saveBoolean(context, "application_init", false);
		answerPush(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(GCMRegistrar.getRegistrationId(context).isEmpty());
		assertTrue(PreferenceUtils.getBoolean(context, "application_init"));

		PreferenceUtils.saveBoolean(context, "application_init", false);
		// Offline, the screen must finish without a dialog and leave application_init false;
		// reset() clears older dialogs so the null check sees only this launch.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowAlertDialog.reset();
		PushConfirmDialogView offline = launch(PushConfirmDialogView.class, new Intent(context, PushConfirmDialogView.class));
		assertTrue(offline.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(PreferenceUtils.getBoolean(context, "application_init"));
	}
}
