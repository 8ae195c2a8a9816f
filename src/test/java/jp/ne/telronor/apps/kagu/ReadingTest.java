/*
 * Runs readings from InputView against the server and checks the request sent to result.html and
 * the ResultView intent that comes back. Other tests share the static helpers. reading makes the
 * database ready, opens InputView for a menu as a menu row would, and taps execute. started polls
 * until the activity has started its next screen, because that start only happens after the server
 * answers. Profiles have to be saved first; the refusal test shows what happens when they are not.
 */
package jp.ne.telronor.apps.kagu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReadingTest extends AppTestBase {

	/** Runs a reading of the menu through InputView as a menu row opens it (profiles saved first); returns the intent it starts. */
	static Intent reading(String menuId) throws IOException {
		Context c = RuntimeEnvironment.getApplication();
		// The database must be ready before InputView looks up the menu.
		new DataBaseHelperApp(c).readyDataBase();
		InputView input = launch(InputView.class, new Intent(c, InputView.class).putExtra("menu_key", menuId));
		input.findViewById(R.id.button_exec).performClick();
		return started(input);
	}

	/** Waits for the next activity the given one starts (after a server answer). */
	static Intent started(Activity activity) {
		// The lambda stores the intent it polled in this one-element array, because a captured
		// local variable can't be assigned.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = next(activity)) != null);
		return started[0];
	}

	@Test
	public void twoPersonPaidMenuFromCallMenuIdRunsReadingAndOpensPreview() {
		tutorialDone();
		saveProfiles();
		// With call_menu_id on the launch intent, MainView goes straight to InputView for that
		// menu.
		MainView main = launch(MainView.class, new Intent(Intent.ACTION_MAIN).putExtra("call_menu_id", "kagu002"));
		Intent in = next(main);
		assertEquals(InputView.class.getName(), in.getComponent().getClassName());
		InputView input = launch(InputView.class, in);
		LinearLayout rows = input.findViewById(R.id.layout_person);
		assertEquals(2, rows.getChildCount());
		assertEquals("佐藤 太郎　1983年07月04日生", ((Button) rows.getChildAt(1).findViewById(R.id.button_edit_person)).getText().toString());
		input.findViewById(R.id.button_exec).performClick();
		Intent started = started(input);
		String request = requests("result.html").get(0);
		// The request carries the user's birthday as bymd1 and the partner's surname as surname2,
		// so both saved profiles were sent.
		assertTrue(request, request.contains("menu_id=kagu002") && request.contains("surname2=佐藤") && request.contains("bymd1=19850315"));
		assertEquals(ResultView.class.getName(), started.getComponent().getClassName());
		assertEquals("kagu002", started.getStringExtra("menu_key"));
		// A paid menu opens in preview mode with its pay button present.
		assertEquals("true", started.getStringExtra("menu_preview_flg"));
		ResultView result = launch(ResultView.class, started);
		assertEquals("ふたりの相性 完全鑑定", ResultViewTest.text(result, R.id.menu_title));
		assertNotNull(result.findViewById(R.id.button_pay2));
	}

	@Test
	public void freeOnePersonMenuOpensFreeResult() throws Exception {
		saveProfiles();
		Intent started = reading("kagu000");
		String request = requests("result.html").get(0);
		// A one-person free menu sends no second-person field and opens its result in full mode
		// with an ad area.
		assertTrue(request, request.contains("menu_id=kagu000") && !request.contains("surname2"));
		assertEquals("false", started.getStringExtra("menu_preview_flg"));
		ResultView result = launch(ResultView.class, started);
		assertNotNull(result.findViewById(R.id.ad_area_1));
	}

	@Test
	public void invalidProfileIsRefusedAndServerErrorShowsItsMessage() throws Exception {
		new DataBaseHelperApp(context).readyDataBase();
		InputView input = launch(InputView.class, new Intent(context, InputView.class).putExtra("menu_key", "kagu001"));
		input.findViewById(R.id.button_exec).performClick();
		// Without saved profiles the execute tap is refused on the device; the later count of one
		// result.html request shows this attempt never reached the server.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("プロフィールを正しく入力してください。"));

		// the menu table still says one person while the server wants two: only person 1 is sent
		saveProfiles();
		DataBaseHelperApp db = new DataBaseHelperApp(context);
		// Marks kagu002 as a one-person layout in the local table, so InputView sends only person
		// 1 while the server still expects two, and the server's error message is shown instead of
		// a result.
		db.getWritableDatabase().execSQL("UPDATE menu SET INPUT_LAYOUT_TYPE = 1 WHERE MENU_ID = 'kagu002'");
		db.close();
		ShadowAlertDialog.reset();
		InputView two = launch(InputView.class, new Intent(context, InputView.class).putExtra("menu_key", "kagu002"));
		two.findViewById(R.id.button_exec).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("お相手のプロフィールを正しく入力してください。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, requests("result.html").size());
		assertNull(next(two));
		assertNull(next(input));
	}
}
