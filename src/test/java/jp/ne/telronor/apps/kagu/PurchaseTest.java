/*
 * Exercises the in-app purchase paths through IabHelper: setNextPurchaseForTest presets the
 * outcome of the next purchase, and calls are counted from its log tag. Each test runs a reading
 * through ReadingTest.reading, opens the preview ResultView or a screen reached from it, taps a
 * pay button and checks what follows. assertBought gathers the checks for a completed purchase:
 * consumption, the payment row, the tracking request and the full-result intent. A cancel, an
 * already-owned item and the free-series product menu_release each take their own path.
 */
package jp.ne.telronor.apps.kagu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.google.util.IabHelper;
import com.google.util.Purchase;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class PurchaseTest extends AppTestBase {

	/** How many times the billing stand-in got the call. */
	static long billing(String call) {
		// Counts IabHelper log lines that start with the given text, so adding the SKU, as in
		// "launchPurchaseFlow kagu001", narrows the count to that product; counts add up over the
		// whole test.
		return ShadowLog.getLogsForTag("IabHelper").stream().filter(l -> l.msg.startsWith(call)).count();
	}

	/** The purchase is saved, tracked and the full result opened by the activity. */
	void assertBought(Activity from, Intent reading, String orderId) throws Exception {
		// The payment row is looked up by order id, so finding it proves the purchase was stored
		// with the menu, the price 480 and the reading's result data.
		HashMap<String, String> saved = new DataBaseHelperPayment(context).getPayment(orderId);
		assertEquals("kagu001", saved.get("menu_id"));
		assertEquals("480", saved.get("price"));
		assertEquals(reading.getStringExtra("menu_result_data"), saved.get("result_data"));
		// The paying screen must have started ResultView in full mode (menu_preview_flg false),
		// carrying the order id.
		Intent full = next(from);
		assertEquals(ResultView.class.getName(), full.getComponent().getClassName());
		assertEquals("false", full.getStringExtra("menu_preview_flg"));
		assertEquals(orderId, full.getStringExtra("billing_order_id"));
		// Tracking is sent asynchronously, so the test waits until exactly one request carries the
		// order id before it checks the action.
		waitFor(() -> requests("transaction=" + orderId).size() == 1);
		assertTrue(requests("transaction=" + orderId).get(0).contains("action=purchase"));
		ResultView result = launch(ResultView.class, full);
		assertEquals("鑑定は以上となります。", ResultViewTest.text(result, R.id.text_owari));
	}

	@Test
	public void unpaidByDefaultResetsButtonsAndTracksCancel() throws Exception {
		saveProfiles();
		ResultView preview = launch(ResultView.class, ReadingTest.reading("kagu001"));
		// With no outcome preset, the flow does not pay; the second tap still launching shows that
		// the first one left the button usable.
		preview.findViewById(R.id.button_pay2).performClick();
		preview.findViewById(R.id.button_pay2).performClick();
		assertEquals(2, billing("launchPurchaseFlow kagu001"));
		// A user cancel from the first subtitle row's pay button must send cancel tracking of type
		// ichibu, with no consumption, no payment row and no next screen.
		IabHelper.setNextPurchaseForTest(IabHelper.IABHELPER_USER_CANCELLED, null);
		((LinearLayout) preview.findViewById(R.id.subtitle_area)).getChildAt(0).findViewById(R.id.button_preview_pay).performClick();
		waitFor(() -> !requests("action=cancel").isEmpty());
		String cancel = requests("action=cancel").get(0);
		// The regex needs action=cancel to end at a comma or closing brace, so an action value
		// that only begins with cancel would not match.
		assertTrue(cancel, cancel.matches(".*action=cancel[,}].*") && cancel.contains("type=ichibu") && cancel.contains("menu_id=kagu001"));
		assertEquals(0, billing("consumeAsync"));
		assertTrue(new DataBaseHelperPayment(context).getPaymentList().isEmpty());
		assertNull(next(preview));
	}

	@Test
	public void paidPurchaseIsConsumedSavedTrackedAndOpensFullResult() throws Exception {
		saveProfiles();
		Intent reading = ReadingTest.reading("kagu001");
		ResultView preview = launch(ResultView.class, reading);
		// An OK purchase from the third subtitle row's pay button is consumed at once and then
		// goes through the shared bought checks.
		IabHelper.setNextPurchaseForTest(IabHelper.BILLING_RESPONSE_RESULT_OK, new Purchase("kagu001", "GPA.0001"));
		((LinearLayout) preview.findViewById(R.id.subtitle_area)).getChildAt(2).findViewById(R.id.button_preview_pay).performClick();
		assertEquals(1, billing("consumeAsync kagu001"));
		assertBought(preview, reading, "GPA.0001");
	}

	@Test
	public void detailPayButtonsStartThePurchase() throws Exception {
		saveProfiles();
		Intent reading = ReadingTest.reading("kagu001");
		ResultView preview = launch(ResultView.class, reading);
		// The detail screen is opened from the preview's person-detail button, and its own pay
		// buttons start the purchase.
		preview.findViewById(R.id.btn_person_detail).performClick();
		ResultPersonDetailView detail = launch(ResultPersonDetailView.class, next(preview));
		// pay1 with no outcome preset starts no screen; pay3 after a preset OK completes the
		// purchase, giving two launches of the flow in all.
		detail.findViewById(R.id.button_preview_pay1).performClick();
		assertNull(next(detail));
		IabHelper.setNextPurchaseForTest(IabHelper.BILLING_RESPONSE_RESULT_OK, new Purchase("kagu001", "GPA.0002"));
		detail.findViewById(R.id.button_preview_pay3).performClick();
		assertEquals(2, billing("launchPurchaseFlow kagu001"));
		assertBought(detail, reading, "GPA.0002");
	}

	@Test
	public void alreadyOwnedIsConsumedOnTheNextTap() throws Exception {
		saveProfiles();
		Intent reading = ReadingTest.reading("kagu001");
		ActivityController<ResultView> controller = Robolectric.buildActivity(ResultView.class, reading).setup();
		ResultView preview = controller.get();
		// An already-owned answer neither opens the result nor consumes; the purchase is only
		// finished on a later tap.
		IabHelper.setNextPurchaseForTest(IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, new Purchase("kagu001", "GPA.0007"));
		preview.findViewById(R.id.button_pay2).performClick();
		assertNull(next(preview));
		assertEquals(0, billing("consumeAsync"));
		controller.pause().resume();
		preview.findViewById(R.id.button_pay2).performClick();
		// The launch count stays at 1 after the second tap, so the owned item is consumed without
		// another purchase flow.
		assertEquals(1, billing("launchPurchaseFlow"));
		assertEquals(1, billing("consumeAsync kagu001"));
		assertBought(preview, reading, "GPA.0007");

		// the person-detail and free-series screens let their next tap through as well
		preview.findViewById(R.id.btn_person_detail).performClick();
		ResultPersonDetailView detail = launch(ResultPersonDetailView.class, next(preview));
		IabHelper.setNextPurchaseForTest(IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, new Purchase("kagu001", "GPA.0008"));
		detail.findViewById(R.id.button_preview_pay1).performClick();
		assertNull(next(detail));
		detail.findViewById(R.id.button_preview_pay2).performClick();
		// Counts add up, so 2 means GPA.0008 was consumed on the pay2 tap after pay1 met the owned
		// item.
		assertEquals(2, billing("consumeAsync kagu001"));
		assertBought(detail, reading, "GPA.0008");

		MenuListFreeView free = launch(MenuListFreeView.class, new Intent(context, MenuListFreeView.class));
		IabHelper.setNextPurchaseForTest(IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, new Purchase("menu_release", "GPA.0009"));
		free.findViewById(R.id.button_free_open).performClick();
		assertNull(next(free));
		free.findViewById(R.id.button_free_open).performClick();
		assertEquals(1, billing("consumeAsync menu_release"));
		// Consuming the owned menu_release sets the used count to 7, the same value the paid
		// release reaches in freeOpenNowBuysTheMenuRelease.
		assertEquals(7, FreeMenuUtils.getUsedNum(context));
		// Three launches in all, one per screen; each follow-up tap consumed the owned item
		// without launching.
		assertEquals(3, billing("launchPurchaseFlow"));
	}

	@Test
	public void freeOpenNowBuysTheMenuRelease() throws Exception {
		saveProfiles();
		ResultView free = launch(ResultView.class, ReadingTest.reading("free01"));
		free.findViewById(R.id.btn_free_open).performClick();
		// A tap with no outcome preset launches the menu_release flow and leaves the used count at
		// 1, the value it had after the free01 result opened.
		assertEquals(1, billing("launchPurchaseFlow menu_release"));
		assertEquals(1, FreeMenuUtils.getUsedNum(context));
		IabHelper.setNextPurchaseForTest(IabHelper.BILLING_RESPONSE_RESULT_OK, new Purchase("menu_release", "GPA.0003"));
		free.findViewById(R.id.btn_free_open).performClick();
		assertEquals(1, billing("consumeAsync menu_release"));
		assertEquals(7, FreeMenuUtils.getUsedNum(context));
		assertEquals("無料メニューを開放しました", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After the release the button is disabled, and unlike a menu purchase no payment row is
		// stored.
		assertFalse(free.findViewById(R.id.btn_free_open).isEnabled());
		assertTrue(new DataBaseHelperPayment(context).getPaymentList().isEmpty());
	}
}
