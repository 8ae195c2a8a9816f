/*
 * Opens ResultView on real readings and checks how the same result data is laid out in its three
 * modes: preview (menu_preview_flg true) with pay buttons, full after purchase (flag false), and
 * history (menu_history_flg true). It also checks the side effects of opening a result: the
 * free-series alarm and counters in FreeMenuUtils, and tracking requests tagged with the reading's
 * request value, whose action shows which mode sent them. Other tests reuse the static helpers
 * rows, text and request.
 */
package jp.ne.telronor.apps.kagu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class ResultViewTest extends AppTestBase {

	/**
	 * Number of rows added to the LinearLayout with the given id.
	 */
	static int rows(Activity a, int id) {
		return ((LinearLayout) a.findViewById(id)).getChildCount();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the decor view, so the Activity version uses the same lookup as the View
	 * version.
	 */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Reads control.request from the JSON result data; this value ties tracking requests and
	 * download links to one reading.
	 */
	static String request(Intent in) throws Exception {
		return UranaiAPI.convertFromJson(in.getStringExtra("menu_result_data")).get("control").get("request");
	}

	@Test
	public void freeSeriesResultShowsPersonSubtitlesBannersTracksAndSetsAlarm() throws Exception {
		saveProfiles();
		Intent in = ReadingTest.reading("free01");
		ResultView v = launch(ResultView.class, in);
		assertEquals("1日目 あなたの魂の本質", text(v, R.id.menu_title));
		LinearLayout person = v.findViewById(R.id.person_area);
		assertEquals(2, person.getChildCount());
		assertEquals("山田 花子", text(person, R.id.txt_name));
		// The free-series result has two person rows, and its detail button is hidden.
		assertEquals(View.GONE, person.findViewById(R.id.btn_person_detail).getVisibility());
		assertEquals(3, rows(v, R.id.subtitle_area));
		assertEquals(1, rows(v, R.id.preview_area));
		assertEquals(3, rows(v, R.id.next_banner_area));
		assertNotNull(v.findViewById(R.id.btn_free_open));

		ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The alarm is due one free01 open interval after now; a minute of slack covers the test's
		// run time.
		assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - FreeMenuUtils.getOpenInterval("free01")) < 60000);
		assertTrue(FreeMenuUtils.getAlarmFlg(context));
		assertEquals(1, FreeMenuUtils.getUsedNum(context));
		assertTrue(System.currentTimeMillis() - FreeMenuUtils.getLastTime(context) < 60000);

		String tracked = "request=" + request(in);
		waitFor(() -> !requests(tracked).isEmpty());
		// A free result is tracked with action=pay.
		assertTrue(requests(tracked).get(0).contains("action=pay"));
	}

	@Test
	public void paidResultIsShownAsPreviewPayOrHistory() throws Exception {
		saveProfiles();
		Intent in = ReadingTest.reading("kagu001");
		String tracked = "request=" + request(in);
		// A copy of the reading's intent with the history flag added; history shows all 10 rows
		// with no banners, no pay button and no tracking.
		ResultView history = launch(ResultView.class, new Intent(in).putExtra("menu_history_flg", "true"));
		assertEquals(10, rows(history, R.id.subtitle_area));
		assertNull(history.findViewById(R.id.next_banner_area));
		assertNull(history.findViewById(R.id.button_pay2));

		ResultView preview = launch(ResultView.class, in);
		// Preview shows one row fewer than full mode, with a pay button in its first row and the
		// price shown.
		assertEquals(9, rows(preview, R.id.subtitle_area));
		assertNotNull(((LinearLayout) preview.findViewById(R.id.subtitle_area)).getChildAt(0).findViewById(R.id.button_preview_pay));
		assertEquals("価格480円", text(preview, R.id.text_price2));
		assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_person_detail).getVisibility());
		// Preview is tracked as ichibu and full mode as pay; waiting for each count in turn keeps
		// the two requests apart.
		waitFor(() -> requests(tracked).size() == 1);
		assertTrue(requests(tracked).get(0).contains("action=ichibu"));

		ResultView pay = launch(ResultView.class, new Intent(in).putExtra("menu_preview_flg", "false"));
		assertEquals(10, rows(pay, R.id.subtitle_area));
		assertEquals(3, rows(pay, R.id.next_banner_area));
		assertEquals("鑑定は以上となります。", text(pay, R.id.text_owari));
		assertNull(pay.findViewById(R.id.button_pay2));
		waitFor(() -> requests(tracked).size() == 2);
		assertTrue(requests(tracked).get(1).contains("action=pay"));
		// the history view sent none
		assertEquals(2, requests(tracked).size());
	}

	@Test
	public void continuationRowsRequestTheNextMenuAndOpenItsPreview() throws Exception {
		saveProfiles();
		// type 21 (free01, in preview_area), 23 (two-person kagu011 bought, last of 7 rows), 31 (free07, in subtitle_area_2)
		Object[][] cases = {{"free01", R.id.preview_area, 0, "kagu001", 3}, {"kagu011", R.id.subtitle_area, 6, "kagu002", 7},
				{"free07", R.id.subtitle_area_2, 0, "kagu001", 3}};
		// Each case holds the source menu, the container id, the row index, the expected next menu
		// and the expected subtitle row count; every source is opened in full mode.
		for (Object[] c : cases) {
			ResultView v = launch(ResultView.class, ReadingTest.reading((String) c[0]).putExtra("menu_preview_flg", "false"));
			View row = ((LinearLayout) v.findViewById((Integer) c[1])).getChildAt((Integer) c[2]);
			assertEquals(c[4], rows(v, R.id.subtitle_area));
			assertEquals(new DataBaseHelperApp(context).getMenu((String) c[3]).getMenuTitle(), text(row, R.id.menu_title));
			// Result requests are counted first, so the request from this tap is picked by index
			// after earlier cases have added theirs.
			int before = requests("result.html").size();
			row.findViewById(R.id.button_tuzuki).performClick();
			Intent started = ReadingTest.started(v);
			String request = requests("result.html").get(before);
			assertTrue(request, request.contains("menu_id=" + c[3]));
			// Only the two-person kagu011 passes the partner's surname on to the next menu.
			assertEquals(c[0].equals("kagu011"), request.contains("surname2=佐藤"));
			assertEquals(ResultView.class.getName(), started.getComponent().getClassName());
			assertEquals(c[3], started.getStringExtra("menu_key"));
			assertEquals("true", started.getStringExtra("menu_preview_flg"));
			// The next menu opens as a preview whose free_direct_pay names that same menu.
			assertEquals(c[3], started.getStringExtra("free_direct_pay"));
			assertEquals(c[3], UranaiAPI.convertFromJson(started.getStringExtra("menu_result_data")).get("control").get("menu"));
		}
	}
}
