/*
 * Tests the settings screen reached from the top screen. Each button opens its screen. The menu
 * update asks first and then runs MenuUpdateDialogView, which fetches the menu list from the
 * server and replaces the local menu table. The privacy and about screens show their texts. Dialog
 * outcomes are read from the newest alert dialog, and menus() turns the table into comparable
 * strings so that a cut-down table can be checked against what the server restores.
 */
package jp.ne.telronor.apps.kagu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings, menu update, privacy and about. */
public class SettingsTest extends AppTestBase {

	/**
	 * tutorialDone is called before MainView starts; the profile button then leads to ProfileView.
	 */
	private ProfileView profileFromTop() {
		tutorialDone();
		MainView main = launch(MainView.class, new Intent(Intent.ACTION_MAIN));
		main.findViewById(R.id.btn_profile).performClick();
		return launch(ProfileView.class, next(main));
	}

	/** Clicks the view and returns the Intent it started, checking its screen. */
	private static Intent opens(Activity activity, int id, Class<?> screen) {
		activity.findViewById(id).performClick();
		Intent intent = next(activity);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Idles the main looper so that the click handler and anything it posts have run before the
	 * caller checks.
	 */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> menus() {
		List<String> list = new ArrayList<>();
		for (TableMenu m : new DataBaseHelperApp(context).getMenuList()) {
			// Id, title, category and price joined with slashes, so a whole table compares as one
			// list.
			list.add(m.getMenuId() + "/" + m.getMenuTitle() + "/" + m.getCategoryId() + "/" + m.getPayPrice());
		}
		return list;
	}

	/** Ready menu table cut down to its first two rows, both retitled. */
	private void alterMenus() throws IOException {
		DataBaseHelperApp app = new DataBaseHelperApp(context);
		app.readyDataBase();
		SQLiteDatabase db = app.getWritableDatabase();
		// Keeps only rows with LIST_ORDER up to 2 and gives every row the same title, so a
		// restored table differs in both row count and titles.
		db.execSQL("DELETE FROM menu WHERE LIST_ORDER > 2");
		db.execSQL("UPDATE menu SET MENU_TITLE = '古い'");
		db.close();
	}

	private static AlertDialog dialogAfter(AlertDialog previous) {
		// The update answers on another thread, so this polls until an alert other than the given
		// one is the newest; passing null waits for the first alert.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String texts(View view) {
		// Collects every TextView's text in tree order, one per line, so a screen's contents can
		// be checked as one string.
		if (view instanceof TextView) return ((TextView) view).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	@Test
	public void settingsButtonsOpenTheirScreens() {
		ProfileView profile = profileFromTop();
		opens(profile, R.id.button_header_top2, AboutView.class);
		opens(profile, R.id.button_push, DayFortunePushView.class);
		opens(profile, R.id.button_privacy, PrivacyView.class);
		opens(profile, R.id.button_about, AboutView.class);
		opens(profile, R.id.button_tutorial, TutorialView.class);
		// tutorial_counter reads 0 after the tutorial button is tapped.
		assertEquals(0, PreferenceUtils.getInt(context, "tutorial_counter"));

		profile.findViewById(R.id.button_menu_update).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("メニュー情報を更新しますか", shadowOf(ask).getMessage().toString());
		// Declining starts nothing; accepting starts MenuUpdateDialogView with an empty message.
		press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertNull(next(profile));
		profile.findViewById(R.id.button_menu_update).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent update = next(profile);
		assertEquals(MenuUpdateDialogView.class.getName(), update.getComponent().getClassName());
		assertEquals("", update.getStringExtra("menu_update_msg"));

		profile.findViewById(R.id.button_header_top).performClick();
		assertTrue(profile.isFinishing());
	}

	@Test
	public void menuUpdateReplacesMenuTableWithServerListAndFinishes() throws IOException {
		new DataBaseHelperApp(context).readyDataBase();
		// The ready table is recorded before it is cut down, as the list the server is expected to
		// restore.
		List<String> served = menus();
		alterMenus();
		ProfileView profile = launch(ProfileView.class, new Intent(context, ProfileView.class));
		profile.findViewById(R.id.button_menu_update).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		press(ask, DialogInterface.BUTTON_POSITIVE);
		MenuUpdateDialogView update = launch(MenuUpdateDialogView.class, next(profile));
		assertEquals("メニュー情報を更新しています…", ((TextView) update.findViewById(R.id.text_message)).getText().toString());

		AlertDialog done = dialogAfter(ask);
		// Exactly one menu list request was sent.
		assertEquals(1, requests("app-api.example/android/api/menu.html").size());
		assertEquals("メニュー情報を更新しました。", shadowOf(done).getMessage().toString());
		assertEquals(served, menus());
		press(done, DialogInterface.BUTTON_POSITIVE);
		// The update screen finishes only once the result alert is confirmed.
		assertTrue(update.isFinishing());
	}

	@Test
	public void menuUpdateShowsGivenMessageAndKeepsTableWhenServerFails() throws IOException {
		alterMenus();
		// With the server failing, the given message is shown, the failure alert follows, and the
		// cut-down table is kept.
		serverFails();
		MenuUpdateDialogView update = launch(MenuUpdateDialogView.class,
				new Intent(context, MenuUpdateDialogView.class).putExtra("menu_update_msg", "新しいメニューを取得中"));
		assertEquals("新しいメニューを取得中", ((TextView) update.findViewById(R.id.text_message)).getText().toString());
		AlertDialog failed = dialogAfter(null);
		assertEquals("メニュー情報の更新に失敗しました。", shadowOf(failed).getMessage().toString());
		assertEquals(2, menus().size());
		assertTrue(menus().get(0).contains("/古い/"));
	}

	@Test
	public void privacyAndAboutShowTheirTextsWithAppNameAndVersion() {
		// The version field is set to empty before the screens open, and the about text is still
		// expected to show version 1.0.
		AppConst.APP_VERSION = "";
		ProfileView profile = profileFromTop();
		PrivacyView privacy = launch(PrivacyView.class, opens(profile, R.id.button_privacy, PrivacyView.class));
		assertTrue(texts(privacy.getWindow().getDecorView()).startsWith("プライバシーポリシー\n\n本アプリは"));
		AboutView about = launch(AboutView.class, opens(profile, R.id.button_about, AboutView.class));
		assertTrue(texts(about.getWindow().getDecorView()).contains(context.getString(R.string.app_name) + "\nバージョン 1.0\n"));
	}
}
