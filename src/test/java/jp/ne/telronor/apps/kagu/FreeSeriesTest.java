/*
 * Tests the free series of seven daily menus plus two specials. used() writes the used count and
 * last-open time straight into preferences, and openFree readies the menu database before
 * launching MenuListFreeView. The tests check which days are open, locked or marked new, the guide
 * message for each state, and the path from the menu list into input and the release purchase.
 * They also check FreeMenuUtils' counts, timing and next-menu rules.
 */
package jp.ne.telronor.apps.kagu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Free series, its message choice and FreeMenuUtils' opening and order rules. */
public class FreeSeriesTest extends AppTestBase {

	/** The free series state: menus used and when the last one was opened. */
	private void used(int used, long lastTime) {
		// These two values are the whole free-series state that the tests set. Every expectation
		// below about open, new and locked days follows from them.
		PreferenceUtils.saveInt(context, "menu_free_used", used);
		PreferenceUtils.saveLong(context, "menu_free_lasttime", lastTime);
	}

	private MenuListFreeView openFree() throws Exception {
		// Menu titles and ids are read from the app database, so it is made ready before every
		// launch.
		new DataBaseHelperApp(context).readyDataBase();
		return launch(MenuListFreeView.class, new Intent(context, MenuListFreeView.class));
	}

	private static String message(MenuListFreeView free) {
		return ((TextView) free.findViewById(R.id.ex_result_message)).getText().toString();
	}

	private static View button(ViewGroup area, int i) {
		return area.getChildAt(i).findViewById(R.id.button_menu);
	}

	private static boolean locked(ViewGroup area, int i) {
		// A row counts as locked when its lock image has a drawable; open rows leave the image
		// empty.
		return ((ImageView) area.getChildAt(i).findViewById(R.id.image_lock)).getDrawable() != null;
	}

	@Test
	public void freeSeriesShowsOpenDaysTheMessageAndStartsTheReleasePurchase() throws Exception {
		new DataBaseHelperApp(context).readyDataBase();
		saveProfiles();
		// With 2 used and a last time of 0 the wait is long over, so day 3 is open and marked new.
		used(2, 0); // two used and the wait over: day 3 is open and new
		PreferenceUtils.saveString(context, "menulist_timestamp", String.valueOf(System.currentTimeMillis()));
		MenuListView list = launch(MenuListView.class, new Intent(context, MenuListView.class));
		list.findViewById(R.id.button_category_free).performClick();
		ShadowActivity.IntentForResult toFree = shadowOf(list).getNextStartedActivityForResult();
		// The free category opens MenuListFreeView for a result with request code 1.
		assertEquals(1, toFree.requestCode);
		MenuListFreeView free = launch(MenuListFreeView.class, toFree.intent);

		ViewGroup days = free.findViewById(R.id.menu_area_free);
		assertEquals(7, days.getChildCount());
		assertEquals("1日目 あなたの魂の本質", ((TextView) days.getChildAt(0).findViewById(R.id.text_menu)).getText().toString());
		for (int i = 0; i < 7; i++) {
			// Days 1 to 3 are clickable and days 4 to 7 are locked. Only day 3, the newly opened
			// one, carries the new badge.
			assertEquals("day " + (i + 1), i < 3, button(days, i).hasOnClickListeners());
			assertEquals("day " + (i + 1), i >= 3, locked(days, i));
			assertEquals("day " + (i + 1), i == 2, ((ImageView) days.getChildAt(i).findViewById(R.id.image_badge)).getDrawable() != null);
		}
		ViewGroup specials = free.findViewById(R.id.menu_area_free_sp);
		assertEquals(2, specials.getChildCount());
		for (int i = 0; i < 2; i++) {
			// Locked specials show a placeholder title and have no click listener.
			assertEquals("？？？？？？？？", ((TextView) specials.getChildAt(i).findViewById(R.id.text_menu)).getText().toString());
			assertFalse(button(specials, i).hasOnClickListeners());
			assertTrue(locked(specials, i));
		}
		// The message greets the first saved profile by given name and matches the topic of the
		// newly opened day 3.
		assertEquals("こんにちは、花子さん。周囲から自分がどう思われているかは気になりますよね。今日はそれについてお話します。", message(free));

		button(days, 2).performClick();
		ShadowActivity.IntentForResult input = shadowOf(free).getNextStartedActivityForResult();
		assertEquals(InputView.class.getName(), input.intent.getComponent().getClassName());
		// Clicking day 3 opens InputView for free03 as a request for a result.
		assertEquals("free03", input.intent.getStringExtra("menu_key"));

		// The queue is cleared so that next(free) below sees only the intent from the open button.
		shadowOf(free).clearNextStartedActivities();
		free.findViewById(R.id.button_free_open).performClick();
		// The open button starts the billing flow for the release item, restarts this screen and
		// finishes it. The used count stays at 2.
		assertTrue(ShadowLog.getLogsForTag("IabHelper").stream().anyMatch(l -> l.msg.startsWith("launchPurchaseFlow menu_release ")));
		Intent again = next(free);
		assertEquals(MenuListFreeView.class.getName(), again.getComponent().getClassName());
		assertTrue(free.isFinishing());
		assertEquals(2, PreferenceUtils.getInt(context, "menu_free_used"));
	}

	@Test
	public void messageFollowsUsedAndOpenCountsAndTheGivenName() throws Exception {
		long now = System.currentTimeMillis();
		used(0, 0);
		// With nothing used, the message is empty.
		assertEquals("", message(openFree()));
		used(1, 0); // day 2 newly open, no profile
		assertEquals("こんにちは、あなた。自分がどんな状況にあるか、それを知ることが運命を知る上では必要不可欠です。あなたを取り巻く運気についてお話しします。",
				message(openFree()));
		saveProfiles();
		used(2, now); // nothing new today
		// With a last time of now no new day opens, so the message points to tomorrow's topic.
		assertEquals("運気は常に変化します。定期的に確認することが大切ですよ。明日は周囲の人からみた花子さんについてお話しますね。", message(openFree()));
		// With all seven used, the closing message leads on to the specials.
		used(7, 0);
		assertEquals("ここまでお付き合いくださって、ありがとうございました。花子さんに幸福が訪れるように、特別な占いを用意しました。よかったら占ってみてくださいね。",
				message(openFree()));
	}

	@Test
	public void allSevenUsedOpensTheSpecialsAndClosesTheOpenButton() throws Exception {
		used(6, 0); // day 7 open but not used yet: the specials stay locked
		// With six used, the second special stays locked.
		assertTrue(locked(openFree().findViewById(R.id.menu_area_free_sp), 1));
		used(7, 0);
		MenuListFreeView free = openFree();
		ViewGroup days = free.findViewById(R.id.menu_area_free);
		for (int i = 0; i < 7; i++) assertFalse(locked(days, i));
		ViewGroup specials = free.findViewById(R.id.menu_area_free_sp);
		assertEquals("特別鑑定 あなたの守護の力", ((TextView) specials.getChildAt(0).findViewById(R.id.text_menu)).getText().toString());
		assertFalse(locked(specials, 1));
		// Once unlocked, the second special opens free09.
		button(specials, 1).performClick();
		assertEquals("free09", next(free).getStringExtra("menu_key"));
		View open = free.findViewById(R.id.button_free_open);
		// With everything open, the open button is disabled and clicking it starts nothing.
		assertFalse(open.isEnabled());
		open.performClick();
		assertNull(next(free));
	}

	@Test
	public void freeMenuOpeningAndOrderRules() {
		long now = System.currentTimeMillis();
		// With a last time of now, only as many menus as were used are open, and none of them is
		// new.
		used(2, now);
		assertEquals(2, FreeMenuUtils.getEnabledNum(context));
		assertTrue(FreeMenuUtils.isEnabled(context, "free02"));
		assertFalse(FreeMenuUtils.isEnabled(context, "free03"));
		assertFalse(FreeMenuUtils.isNew(context, "free02"));
		// Saving a menu that is already used leaves both the count and the last time unchanged.
		FreeMenuUtils.save(context, "free02");
		assertEquals(2, FreeMenuUtils.getUsedNum(context));
		assertEquals(now, FreeMenuUtils.getLastTime(context));

		used(2, now - 82800000L); // 23 hours later the next one opens
		assertEquals(3, FreeMenuUtils.getEnabledNum(context));
		assertTrue(FreeMenuUtils.isEnabled(context, "free03"));
		assertFalse(FreeMenuUtils.isEnabled(context, "free04"));
		assertTrue(FreeMenuUtils.isNew(context, "free03"));
		assertFalse(FreeMenuUtils.isNew(context, "free02"));
		// Saving free01, which is below the used count, does not count. Saving free03, the newly
		// open one, raises the count to 3 and moves the last time to the save time.
		FreeMenuUtils.save(context, "free01");
		assertEquals(2, FreeMenuUtils.getUsedNum(context));
		FreeMenuUtils.save(context, "free03");
		assertEquals(3, FreeMenuUtils.getUsedNum(context));
		assertTrue(FreeMenuUtils.getLastTime(context) >= now);
		// Because the last time is now fresh, the open count stays at the 3 used.
		assertEquals(3, FreeMenuUtils.getEnabledNum(context));

		used(7, 0);
		assertEquals(7, FreeMenuUtils.getEnabledNum(context));
		// With all seven used nothing is new, not even day 7.
		assertFalse(FreeMenuUtils.isNew(context, "free07"));

		// free01 to free06 each report isAlarm true and a next menu one number up. free07 and ids
		// outside the series, such as kagu001, have neither.
		for (int i = 1; i <= 6; i++) {
			assertTrue(FreeMenuUtils.isAlarm(context, "free0" + i));
			assertEquals("free0" + (i + 1), FreeMenuUtils.getNextMenuID("free0" + i));
		}
		assertFalse(FreeMenuUtils.isAlarm(context, "free07"));
		assertFalse(FreeMenuUtils.isAlarm(context, "kagu001"));
		assertNull(FreeMenuUtils.getNextMenuID("free07"));
		assertNull(FreeMenuUtils.getNextMenuID("kagu001"));
	}
}
