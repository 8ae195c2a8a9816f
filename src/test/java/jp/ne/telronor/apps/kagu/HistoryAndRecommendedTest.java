/*
 * Drives the purchase history and recommended screens as Robolectric activities. It checks the
 * rows they build, from stored payments or from served leaflets, and the intent each row tap
 * starts. fromTop reaches each screen through MainView so that the launch intent is the real one.
 * The recommended list loads asynchronously, so those tests poll with waitFor before asserting.
 * The failure test uses serverFails to check the message shown when nothing can be read.
 */
package jp.ne.telronor.apps.kagu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;

/** Purchase history and recommended, both opened from the top screen. */
public class HistoryAndRecommendedTest extends AppTestBase {

	/**
	 * Marks the tutorial as done, opens MainView and taps the given button. It asserts which
	 * activity was started and returns that intent so the caller can launch it.
	 */
	private Intent fromTop(int buttonId, Class<?> expected) {
		tutorialDone();
		MainView main = launch(MainView.class, new Intent(Intent.ACTION_MAIN));
		main.findViewById(buttonId).performClick();
		Intent intent = next(main);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Reads the text of a TextView inside a row; the cast fails if the id names another kind of
	 * view.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void historyListsPurchasesNewestFirstAndOpensResultAsHistory() {
		// The older purchase is inserted first. The later one must still head the list, which
		// shows the rows are ordered by date and not by insertion.
		DataBaseHelperPayment payments = new DataBaseHelperPayment(context);
		payments.insertPayment("GPA.1", "kagu001", "あの人の本当の気持ち", 480, "2024/01/05 10:00:00", "{\"r\":\"1\"}");
		payments.insertPayment("GPA.2", "kagu011", "片思いの行方", 360, "2024/02/01 09:00:00", "{\"r\":\"2\"}");
		PaymentHistoryView history = launch(PaymentHistoryView.class, fromTop(R.id.btn_history, PaymentHistoryView.class));
		LinearLayout list = history.findViewById(R.id.layout_list);
		assertEquals(2, list.getChildCount());
		assertEquals(View.GONE, history.findViewById(R.id.text_none).getVisibility());
		View newest = list.getChildAt(0);
		assertEquals("片思いの行方", text(newest, R.id.text_title));
		assertEquals("2024/02/01 09:00:00", text(newest, R.id.text_date));
		assertEquals("価格360円", text(newest, R.id.text_price));
		assertEquals("あの人の本当の気持ち", text(list.getChildAt(1), R.id.text_title));

		// A tap passes the stored menu id and result JSON to ResultView, and marks it as history
		// with the string "true", not a boolean extra.
		newest.performClick();
		Intent result = next(history);
		assertEquals(ResultView.class.getName(), result.getComponent().getClassName());
		assertEquals("kagu011", result.getStringExtra("menu_key"));
		assertEquals("{\"r\":\"2\"}", result.getStringExtra("menu_result_data"));
		assertEquals("true", result.getStringExtra("menu_history_flg"));
	}

	@Test
	public void historyWithoutPurchasesShowsNoHistoryText() {
		// The screen is launched directly with an empty payment table, so only the no-history text
		// shows.
		PaymentHistoryView history = launch(PaymentHistoryView.class, new Intent(context, PaymentHistoryView.class));
		assertEquals(View.VISIBLE, history.findViewById(R.id.text_none).getVisibility());
		assertEquals(0, ((LinearLayout) history.findViewById(R.id.layout_list)).getChildCount());
	}

	@Test
	public void recommendedListsLeafletsAndOpensOwnMenuInInput() {
		OsusumeView osusume = launch(OsusumeView.class, fromTop(R.id.btn_osususme, OsusumeView.class));
		LinearLayout list = osusume.findViewById(R.id.layout_list);
		// Rows appear only after the leaflet request answers, and exactly one request must be
		// made.
		waitFor(() -> list.getChildCount() > 0);
		assertEquals(1, requests("portal-api.example/api/leaflets.html").size());
		assertEquals(3, list.getChildCount());
		assertEquals(View.GONE, osusume.findViewById(R.id.text_message).getVisibility());
		// Rows 1 and 2 come from the served leaflets, while row 0 is one of this app's own menus.
		assertEquals("星のささやき", text(list.getChildAt(1), R.id.text_title));
		assertEquals("運気を上げるヒントを読めるページです。", text(list.getChildAt(2), R.id.text_lead));

		list.getChildAt(0).performClick();
		Intent input = next(osusume);
		assertEquals(InputView.class.getName(), input.getComponent().getClassName());
		String menuId = input.getStringExtra("menu_key");
		// The title in row 0 must match the menu table entry for the id the tap sends. The tap
		// opens InputView with "osusume" as tracking_prev.
		assertEquals(new DataBaseHelperApp(context).getMenu(menuId).getMenuTitle(), text(list.getChildAt(0), R.id.text_title));
		assertEquals("osusume", input.getStringExtra("tracking_prev"));
	}

	@Test
	public void recommendedWithoutAnswerSaysItCouldNotRead() throws IOException {
		// With every request failing, the screen shows the could-not-read message and leaves the
		// list empty.
		serverFails();
		OsusumeView osusume = launch(OsusumeView.class, new Intent(context, OsusumeView.class));
		TextView message = osusume.findViewById(R.id.text_message);
		waitFor(() -> message.getText().toString().equals("おすすめ一覧を読み込めませんでした。"));
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(0, ((LinearLayout) osusume.findViewById(R.id.layout_list)).getChildCount());
	}
}
