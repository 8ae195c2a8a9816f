package jp.ne.telronor.apps.kagu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.util.IabHelper;
import com.google.util.Purchase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ResultDownloadTest extends AppTestBase {

	/** Opens the app by the link as the browser does and returns the started ResultDownloadView. */
	ResultDownloadView download(String id) {
		tutorialDone();
		// MainView receives the link as a VIEW intent and passes its path, which is the id with a
		// leading slash, as result_download_key.
		MainView main = launch(MainView.class, new Intent(Intent.ACTION_VIEW, Uri.parse("kagu://result/" + id)));
		Intent in = next(main);
		assertEquals(ResultDownloadView.class.getName(), in.getComponent().getClassName());
		assertEquals("/" + id, in.getStringExtra("result_download_key"));
		return launch(ResultDownloadView.class, in);
	}

	@Test
	public void linkRefusesAnUnpaidReadingThenDownloadsItAsHistoryOnceBought() throws Exception {
		saveProfiles();
		Intent reading = ReadingTest.reading("kagu001");
		String data = reading.getStringExtra("menu_result_data");
		// The reading's control.request value serves as the download key.
		String id = ResultViewTest.request(reading);
		ResultDownloadView view = download(id);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("購入されていない鑑定結果です。", shadowOf(dialog).getMessage().toString());
		// Confirming the alert closes the screen without starting anything.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(view::isFinishing);
		assertNull(next(view));

		IabHelper.setNextPurchaseForTest(IabHelper.BILLING_RESPONSE_RESULT_OK, new Purchase("kagu001", "GPA.0010"));
		ResultView preview = launch(ResultView.class, reading);
		preview.findViewById(R.id.button_pay2).performClick();
		assertEquals("GPA.0010", next(preview).getStringExtra("billing_order_id"));
		// Waits for the purchase tracking request so that the order is recorded before the second
		// download.
		waitFor(() -> !requests("transaction=GPA.0010").isEmpty());
		view = download(id);
		Intent started = ReadingTest.started(view);
		// Index 1 is the second resultDownload.html request, the one made after the purchase.
		assertTrue(requests("resultDownload.html").get(1).contains("key=" + id));
		assertEquals(ResultView.class.getName(), started.getComponent().getClassName());
		assertEquals("true", started.getStringExtra("menu_history_flg"));
		assertEquals(data, started.getStringExtra("menu_result_data"));
		assertTrue(view.isFinishing());
		ResultView result = launch(ResultView.class, started);
		assertEquals("あの人の本当の気持ち", ResultViewTest.text(result, R.id.menu_title));
		// Opened as history, the result has no pay button.
		assertNull(result.findViewById(R.id.button_pay2));
	}
}
