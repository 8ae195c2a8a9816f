/*
 * Tests MenuListView through Robolectric controllers. It covers the rows in each category area,
 * the banner and icon ads, the free-area text read from preferences, the return to top once the
 * list timestamp is over thirty minutes old, and the gated categories that ask before they open.
 * open() prepares the menu database and writes the timestamp before setup, so the age check sees
 * the age the test chose. Preferences are written before each open because the screen reads them
 * while it starts.
 */
package jp.ne.telronor.apps.kagu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Menu list and its rules: free-area text, the 30-minute return to top, gated categories. */
public class MenuListTest extends AppTestBase {
	/**
	 * Every controller opened by a test is kept so stopCountdown can pause it after the test.
	 */
	private final List<ActivityController<MenuListView>> mOpened = new ArrayList<>();

	@After
	public void stopCountdown() {
		for (ActivityController<MenuListView> c : mOpened) c.pause();
	}

	/** Opens the list as MainView does, the menu table ready and the list timestamp the given age. */
	private MenuListView open(Intent intent, long ageMillis) throws Exception {
		// The timestamp is stored as a string of now minus ageMillis, so an age of 0 counts as
		// fresh.
		new DataBaseHelperApp(context).readyDataBase();
		PreferenceUtils.saveString(context, "menulist_timestamp", String.valueOf(System.currentTimeMillis() - ageMillis));
		ActivityController<MenuListView> c = Robolectric.buildActivity(MenuListView.class, intent).setup();
		mOpened.add(c);
		return c.get();
	}

	private MenuListView open(long ageMillis) throws Exception {
		return open(new Intent(context, MenuListView.class), ageMillis);
	}

	/**
	 * Joins each row's text_menu with "|" so the order and content of an area compare in one
	 * string. Every child must hold a text_menu.
	 */
	private static String titles(View area) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) area).getChildCount(); i++) {
			sb.append(i > 0 ? "|" : "").append(((TextView) ((ViewGroup) area).getChildAt(i).findViewById(R.id.text_menu)).getText());
		}
		return sb.toString();
	}

	/**
	 * Returns the button of the free-area row whose title matches exactly. If there is none, it
	 * throws AssertionError naming the title.
	 */
	private static View row(MenuListView list, String title) {
		ViewGroup area = list.findViewById(R.id.menu_area_free);
		for (int i = 0; i < area.getChildCount(); i++) {
			View row = area.getChildAt(i);
			if (((TextView) row.findViewById(R.id.text_menu)).getText().toString().equals(title)) return row.findViewById(R.id.button_menu);
		}
		throw new AssertionError(title);
	}

	@Test
	public void menuListShowsRowsBannersAndOpensInput() throws Exception {
		tutorialDone();
		MainView main = launch(MainView.class, new Intent(Intent.ACTION_MAIN));
		main.findViewById(R.id.btn_start).performClick();
		// The list is launched with the intent from MainView's start button at age 0, so it starts
		// nothing at once.
		MenuListView list = open(next(main), 0);
		assertNull(next(list));
		// The free area holds the two free menus followed by the three gated ones; the other menus
		// fall into their category areas.
		assertEquals("無料 ふたりの相性診断|無料 今日のあなたの運勢|連携アプリ限定 恋の行方|レビュー限定 あなたの隠れた魅力|フォロー限定 来月の運勢",
				titles(list.findViewById(R.id.menu_area_free)));
		assertEquals("あの人の本当の気持ち|片思いの行方|結婚運 運命の人との出会い", titles(list.findViewById(R.id.menu_area_01)));
		assertEquals("今年の運勢", titles(list.findViewById(R.id.menu_area_02)));
		assertEquals("仕事運 あなたの天職", titles(list.findViewById(R.id.menu_area_03)));
		assertEquals("復縁 あの人との再会", titles(list.findViewById(R.id.menu_area_04)));
		assertEquals("ふたりの相性 完全鑑定", titles(list.findViewById(R.id.menu_area_05)));
		View first = ((ViewGroup) list.findViewById(R.id.menu_area_01)).getChildAt(0);
		assertNotNull(((ImageView) first.findViewById(R.id.image_badge)).getDrawable());

		// no free menu used yet and no wait left: the list says the free series was updated
		assertEquals("更新されました!　確認してください。", ((TextView) list.findViewById(R.id.text_free_mess)).getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.layout_title_time).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.image_new).getVisibility());

		int[] banners = {R.id.banner_top, R.id.banner_bottom, R.id.banner_icon_1, R.id.banner_icon_2, R.id.banner_icon_3, R.id.banner_icon_4};
		// The ads load asynchronously, so the test waits until every container has a child. Each
		// position must then have been requested exactly once.
		waitFor(() -> {
			for (int id : banners) if (((ViewGroup) list.findViewById(id)).getChildCount() == 0) return false;
			return true;
		});
		for (int id : banners) assertTrue(((ViewGroup) list.findViewById(id)).getChildAt(0) instanceof ImageView);
		for (String p : new String[] {"1, type=banner", "2, type=banner", "200, type=icon", "201, type=icon", "202, type=icon", "203, type=icon"}) {
			assertEquals(p, 1, requests("getAD.html {position=" + p).size());
		}

		// A tap starts InputView for a result with the menu id and "menulist" as tracking_prev.
		// The daily message is then filled in later, so the test polls for it.
		first.findViewById(R.id.button_menu).performClick();
		ShadowActivity.IntentForResult input = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(InputView.class.getName(), input.intent.getComponent().getClassName());
		assertEquals("kagu001", input.intent.getStringExtra("menu_key"));
		assertEquals("menulist", input.intent.getStringExtra("tracking_prev"));
		waitFor(() -> !PreferenceUtils.getString(context, "daily_message").isEmpty());
	}

	@Test
	public void freeAreaCountsDownUntilTheNextMenuAndTellsWhenComplete() throws Exception {
		// With 2 free menus used and the last one taken just now, the area counts down. The text
		// is 13 ideographic spaces followed by 22:59:ss, meaning the next menu opens 23 hours
		// after the last use.
		PreferenceUtils.saveInt(context, "menu_free_used", 2);
		PreferenceUtils.saveLong(context, "menu_free_lasttime", System.currentTimeMillis());
		MenuListView list = open(0);
		TextView text = list.findViewById(R.id.text_free_mess);
		waitFor(() -> text.getText().toString().contains(":"));
		assertTrue(text.getText().toString(), text.getText().toString().matches("\u3000{13}22:59:\\d\\d"));
		assertEquals(View.VISIBLE, list.findViewById(R.id.layout_title_time).getVisibility());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.image_new).getVisibility());

		// With 7 used the area shows the completion text and hides the countdown.
		PreferenceUtils.saveInt(context, "menu_free_used", 7);
		list = open(0);
		assertEquals("完成しました!　特典をご確認ください。", ((TextView) list.findViewById(R.id.text_free_mess)).getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.layout_title_time).getVisibility());
	}

	@Test
	public void savedDailyResultWithoutBodyStillOpensTheList() throws Exception {
		// A saved daily result with only a control block must not make the list finish.
		PreferenceUtils.saveInt(context, "daily_person_reset", 0);
		PreferenceUtils.saveString(context, "daily_result", "{\"control\":{\"error\":\"0\"}}");
		assertFalse(open(0).isFinishing());
	}

	@Test
	public void listOlderThanThirtyMinutesGoesBackToTop() throws Exception {
		// At 29 minutes the list stays open.
		MenuListView fresh = open(29 * 60 * 1000L);
		assertNull(next(fresh));
		assertFalse(fresh.isFinishing());

		// At 31 minutes it starts MainView with NEW_TASK|CLEAR_TOP, finishes, and rewrites the
		// timestamp to about now.
		MenuListView old = open(31 * 60 * 1000L);
		Intent top = next(old);
		assertEquals(MainView.class.getName(), top.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, top.getFlags());
		assertTrue(old.isFinishing());
		long saved = Long.parseLong(PreferenceUtils.getString(context, "menulist_timestamp"));
		assertTrue(System.currentTimeMillis() - saved < 60000);
	}

	@Test
	public void gatedCategoriesAskFirstAndOpenOnceDone() throws Exception {
		MenuListView list = open(0);
		// Each pair holds a row title and the title of the dialog its first tap must show.
		String[][] gated = {{"連携アプリ限定 恋の行方", "限定無料メニュー"}, {"レビュー限定 あなたの隠れた魅力", "レビュー連動メニュー"},
				{"フォロー限定 来月の運勢", "Twitter連動メニュー"}};
		for (String[] g : gated) {
			row(list, g[0]).performClick();
			assertEquals(g[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			// While a gate is unmet, a tap only shows its dialog and starts nothing.
			assertNull(next(list));
		}
		// review and follow: the tap returns at once and thanks about 3 seconds later
		for (int i = 1; i < gated.length; i++) {
			row(list, gated[i][0]).performClick();
			// Confirming runs posted work and leaves a dialog with the same title showing. After 3
			// more seconds the thanks dialog appears, and afterwards both flags read true.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(gated[i][1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals("ありがとうございます！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		}
		assertTrue(Functions.isStoreReview(context) && Functions.isTwitterFollow(context));

		PackageInfo partner = new PackageInfo();
		partner.packageName = "com.example.partnerapp";
		partner.applicationInfo = new ApplicationInfo();
		partner.applicationInfo.packageName = partner.packageName;
		// Installing the partner package meets the first gate. With all three met, each tap opens
		// its menu directly, and reset makes sure no dialog from earlier is counted.
		shadowOf(context.getPackageManager()).installPackage(partner);
		String[] ids = {"kagu100", "kagu200", "kagu300"};
		for (int i = 0; i < ids.length; i++) {
			ShadowAlertDialog.reset();
			row(list, gated[i][0]).performClick();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(ids[i], next(list).getStringExtra("menu_key"));
		}
	}
}
