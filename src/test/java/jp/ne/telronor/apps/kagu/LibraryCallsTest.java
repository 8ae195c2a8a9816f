/*
 * Calls the shared helper classes the way the screens do. These are Functions.startApp routing,
 * LayoutUtils menu rows and badge lookup, the fade-in trigger of ExScrollView and the static
 * PictureManager cache. Drawables are compared by the resource id Robolectric recorded when
 * creating them, not by pixels. The test class runs in legacy graphics mode. PictureManager state
 * is static and shared, so that test clears it first.
 */
package jp.ne.telronor.apps.kagu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

/** The shared library classes as their callers use them; PictureManager's cache rules. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LibraryCallsTest extends AppTestBase {
	/**
	 * OWN is this app's own package, so startApp routes it to internal screens. PARTNER counts as
	 * installed only after the test registers a launcher activity for it.
	 */
	private static final String OWN = "jp.ne.telronor.apps.kagu";
	private static final String PARTNER = "jp.example.apps.partner";
	private static final String LINK = "http://portal-api.example/apps/partner.html";

	/**
	 * Robolectric records which resource a drawable was made from, so one id comparison checks the
	 * chosen image.
	 */
	private static int resId(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	/**
	 * Joins the action and the data URI so one assertion checks a view intent.
	 */
	private static String view(Intent intent) {
		return intent.getAction() + " " + intent.getDataString();
	}

	@Test
	public void startAppOpensOwnScreensOtherAppsLinksAndStore() {
		PrivacyView a = launch(PrivacyView.class, new Intent(context, PrivacyView.class));
		// The last argument picks tracking_prev: here "1" gave "menulist" and "5" gave
		// "result_banner". With an empty menu id and "5" nothing starts. A null menu id with "1"
		// returns to MainView with NEW_TASK|CLEAR_TOP, and a real menu id opens InputView for it.
		Functions.startApp(a, OWN, "", "", "5");
		assertNull(next(a));

		Functions.startApp(a, OWN, "", null, "1");
		Intent top = next(a);
		assertEquals(MainView.class.getName(), top.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, top.getFlags());
		assertEquals("menulist", top.getStringExtra("tracking_prev"));

		Functions.startApp(a, OWN, "", "kagu001", "5");
		Intent input = next(a);
		assertEquals(InputView.class.getName(), input.getComponent().getClassName());
		assertEquals("kagu001", input.getStringExtra("menu_key"));
		assertEquals("result_banner", input.getStringExtra("tracking_prev"));

		// With no package, or a package that is not installed, a non-empty link is opened in a
		// view intent. An empty link falls back to the market details URI for the package.
		Functions.startApp(a, null, LINK, "", "6");
		assertEquals(Intent.ACTION_VIEW + " " + LINK, view(next(a)));
		Functions.startApp(a, PARTNER, LINK, "", "1");
		assertEquals(Intent.ACTION_VIEW + " " + LINK, view(next(a)));
		Functions.startApp(a, PARTNER, "", "", "1");
		assertEquals(Intent.ACTION_VIEW + " market://details?id=" + PARTNER, view(next(a)));

		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		ComponentName partnerTop = new ComponentName(PARTNER, PARTNER + ".Top");
		// A launcher filter makes PARTNER resolvable, so startApp launches its top activity
		// directly with the menu id in call_menu_id and does not open the link.
		pm.addActivityIfNotPresent(partnerTop);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(partnerTop, launcher);
		Functions.startApp(a, PARTNER, LINK, "p100", "1");
		Intent partner = next(a);
		assertEquals(partnerTop, partner.getComponent());
		assertEquals("p100", partner.getStringExtra("call_menu_id"));
	}

	@Test
	public void menuRowShowsCategoryButtonAndBadgeWithFallbacks() {
		TableMenu menu = new TableMenu();
		menu.setMenuId("kagu004");
		menu.setMenuTitle("今年の運勢");
		menu.setCategoryId(4);
		menu.setBadgeFlg(3);
		// Category 4 picks style_btn_title4 and badge flag 3 the osusume image. Category 7 falls
		// back to style_btn_title00, and flag 0 leaves the badge with no drawable.
		View row = LayoutUtils.getRowMenuView(context, menu, 1);
		assertEquals("今年の運勢", ((TextView) row.findViewById(R.id.text_menu)).getText().toString());
		assertEquals(R.drawable.style_btn_title4, resId(row.findViewById(R.id.button_menu).getBackground()));
		assertEquals(R.drawable.uranavi_osusume_2x, resId(((ImageView) row.findViewById(R.id.image_badge)).getDrawable()));

		menu.setCategoryId(7);
		menu.setBadgeFlg(0);
		row = LayoutUtils.getRowMenuView(context, menu, 1);
		assertEquals(R.drawable.style_btn_title00, resId(row.findViewById(R.id.button_menu).getBackground()));
		assertNull(((ImageView) row.findViewById(R.id.image_badge)).getDrawable());

		// The array index is the badge flag. Flags 0 and 7 both map to 0, meaning no resource.
		int[] badges = {0, R.drawable.uranavi_new_2x, R.drawable.uranavi_hot_2x, R.drawable.uranavi_osusume_2x,
				R.drawable.uranavi_ichioshi_2x, R.drawable.uranavi_ninki_2x, R.drawable.uranavi_teiban_2x, 0};
		for (int flg = 0; flg < badges.length; flg++) assertEquals(badges[flg], LayoutUtils.getBadgeResourceID(context, flg));
	}

	@Test
	public void resultScrollStartsFadeInsOnceScrolledPastPerson() {
		// These are the expected start offsets in milliseconds by view index. The person starts at
		// once and soul at 1200; situation and future both start at 2200; the three texts start at
		// 3200; and soul2 matches soul at 1200.
		long[] offsets = {0, 1200, 2200, 2200, 3200, 3200, 3200, 1200};
		for (boolean twoPersons : new boolean[] {false, true}) {
			ImageView[] v = new ImageView[8];
			for (int i = 0; i < v.length; i++) v[i] = new ImageView(context);
			ExScrollView scroll = new ExScrollView(context);
			// The threshold is 300. A scroll to y=300 starts nothing, and the first scroll past
			// it, to 301, starts every fade.
			scroll.setScrollPerson(300);
			scroll.setPerson(v[0]);
			scroll.setSoul(v[1]);
			scroll.setSituation(v[2]);
			scroll.setFuture(v[3]);
			scroll.setSoulText(v[4]);
			scroll.setSituationText(v[5]);
			scroll.setFutureText(v[6]);
			scroll.setSoul2(twoPersons ? v[7] : null);
			scroll.setAnimationFlag(false);

			// onScrollChanged is called directly with the arguments (left, top, oldLeft, oldTop).
			scroll.onScrollChanged(0, 300, 0, 0);
			assertNull(v[0].getAnimation());
			scroll.onScrollChanged(0, 301, 0, 300);
			for (int i = 0; i < (twoPersons ? 8 : 7); i++) {
				Animation anim = v[i].getAnimation();
				assertTrue(anim instanceof AlphaAnimation);
				assertEquals(offsets[i], anim.getStartOffset());
				assertEquals(1000, anim.getDuration());
				assertTrue(anim.getFillAfter());
			}
			// With a single person soul2 is null, so view 7 stays without an animation.
			if (!twoPersons) assertNull(v[7].getAnimation());
			Animation first = v[0].getAnimation();
			// A later scroll must not restart the fades; the very same Animation object stays
			// attached.
			scroll.onScrollChanged(0, 600, 0, 301);
			assertSame(first, v[0].getAnimation());
		}
	}

	@Test
	public void pictureCacheKeepsBitmapsAndTimesApart() {
		// The cache is static and shared across tests, so it is cleared before anything is stored.
		PictureManager.deleteAllPicture();
		Bitmap bmp = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		String a = "http://portal-api.example/adv/img/1.png", b = "http://portal-api.example/adv/img/2.png";
		String timeOnly = "http://portal-api.example/adv/img/3.png", nullStored = "http://portal-api.example/adv/img/4.png";
		PictureManager.addPicture(a, bmp);
		assertSame(bmp, PictureManager.getPicture(a));
		// A URL with no time set reads as 0.
		assertEquals(0, PictureManager.getPictureCacheTime(a));
		PictureManager.setPictureCacheTime(a, 100);
		assertEquals(100, PictureManager.getPictureCacheTime(a));
		assertNull(PictureManager.getPicture("http://portal-api.example/adv/img/none.png"));
		// Storing null reads back as null, just like an unknown URL.
		PictureManager.addPicture(nullStored, null);
		assertNull(PictureManager.getPicture(nullStored));

		PictureManager.setPictureCacheTime(timeOnly, 200);
		// deletePicture keeps the time of a URL that holds no picture, as the 200 shows. It drops
		// both the picture and the time where a picture was stored, as for a.
		PictureManager.deletePicture(timeOnly);
		assertEquals(200, PictureManager.getPictureCacheTime(timeOnly));
		PictureManager.deletePicture(a);
		assertNull(PictureManager.getPicture(a));
		assertEquals(0, PictureManager.getPictureCacheTime(a));

		PictureManager.addPicture(b, bmp);
		PictureManager.setPictureCacheTime(b, 300);
		// deleteAllPicture clears every time as well, including entries that only had a time.
		PictureManager.deleteAllPicture();
		assertNull(PictureManager.getPicture(b));
		assertEquals(0, PictureManager.getPictureCacheTime(b));
		assertEquals(0, PictureManager.getPictureCacheTime(timeOnly));
	}
}
