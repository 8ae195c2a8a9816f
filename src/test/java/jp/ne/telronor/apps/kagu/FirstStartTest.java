/*
 * Tests MainView's start-up. The first start must create the device id, init flags, menu timestamp
 * and payment database, load 21 menus, and register for push. It must also log analytics and
 * billing calls and open the tutorial, and a second start keeps the id. Other tests cover the
 * alert for an owned purchase that was never downloaded, the top buttons, sending or clearing the
 * advertising id, and fetching today's message online but skipping the server offline.
 */
package jp.ne.telronor.apps.kagu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.util.IabHelper;
import com.google.util.Purchase;

import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** MainView: first start, advertising id, today's info. */
public class FirstStartTest extends AppTestBase {

	private static String log(String tag) {
		// All messages under one log tag are joined with newlines, so a test can look for a word
		// with contains.
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
	}

	private MainView start() {
		return launch(MainView.class, new Intent(Intent.ACTION_MAIN));
	}

	@Test
	public void firstStartSetsUpEverythingAndOpensTutorial() {
		MainView main = start();
		String id = PreferenceUtils.getString(context, "mkb_device_id");
		assertFalse(id.isEmpty());
		assertEquals(id, User.device_id);
		assertTrue(PreferenceUtils.getBoolean(context, "application_init"));
		// On an online first start the daily reset marker is 1; the offline test below expects 2.
		assertEquals(1, PreferenceUtils.getInt(context, "daily_person_reset"));
		assertEquals("0", PreferenceUtils.getString(context, "menulist_timestamp"));
		assertTrue(context.getDatabasePath("kagu_payment.db").exists());
		assertEquals(21, new DataBaseHelperApp(context).getMenuList().size());
		assertFalse(GCMRegistrar.getRegistrationId(context).isEmpty());
		assertTrue(log("FirebaseAnalytics").contains("app_open"));
		assertTrue(log("IabHelper").contains("queryInventoryAsync"));
		// No alert appears on a first start with nothing purchased.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(main.findViewById(R.id.btn_start) instanceof Button);
		// Without tutorialDone, the first start opens TutorialView as its next activity.
		assertEquals(TutorialView.class.getName(), next(main).getComponent().getClassName());
		// a second start keeps the device id
		start();
		assertEquals(id, PreferenceUtils.getString(context, "mkb_device_id"));
	}

	@Test
	public void ownedPurchaseIsReportedAndTopShowsItsButtons() throws Exception {
		IabHelper.setNextPurchaseForTest(7, new Purchase("kagu001", "GPA.1"));
		new IabHelper(context, "").launchPurchaseFlow(null, "kagu001", 1, (r, p) -> { }, "");
		tutorialDone();
		MainView main = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message starts with the fixed notice text followed by the owned menu's title.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("購入済みでダウンロードされていないメニューあの人の本当の気持ちがあります。"));
		int[] ids = {R.id.btn_start, R.id.btn_profile, R.id.btn_history, R.id.btn_osususme};
		String[] texts = {"占いをはじめる", "プロフィール", "購入履歴", "おすすめ占い"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], ((Button) main.findViewById(ids[i])).getText().toString());
		}
		// With the tutorial done, start-up shows the alert but starts no other activity.
		assertNull(next(main));
		main.findViewById(R.id.btn_history).performClick();
		assertEquals(PaymentHistoryView.class.getName(), next(main).getComponent().getClassName());
		// The test ends only after the background fetch has stored the daily message.
		waitFor(() -> !PreferenceUtils.getString(context, "daily_message").isEmpty());
	}

	@Test
	public void startSavesAdvertisingIdAndSendsIt() {
		start();
		// The id is sent from a background thread, so the test waits until the request reaches the
		// stub server.
		waitFor(() -> !requests("idfaRegist.html").isEmpty());
		String idfa = PreferenceUtils.getString(context, "idfa");
		assertFalse(idfa.isEmpty());
		String sent = requests("idfaRegist.html").get(0);
		// The request line is passed as the failure message, so a failing run shows what was sent.
		assertTrue(sent, sent.contains("idfa=" + idfa) && sent.contains("device_id=" + User.device_id));
	}

	@Test
	public void limitAdTrackingSavesNoIdAndSendsNothing() {
		PreferenceUtils.saveString(context, "idfa", "old-id");
		// With limited tracking, the stored "old-id" is cleared to empty and no registration
		// request is made.
		AdvertisingIdClient.setLimitAdTrackingForTest(true);
		start();
		waitFor(() -> PreferenceUtils.getString(context, "idfa").isEmpty());
		assertTrue(requests("idfaRegist.html").isEmpty());
	}

	@Test
	public void resumeOnlineFetchesTodaysInfo() {
		tutorialDone();
		start();
		waitFor(() -> !PreferenceUtils.getString(context, "daily_message").isEmpty());
		assertTrue(PreferenceUtils.getString(context, "daily_message").contains("の運勢："));
		assertFalse(requests("info.html").isEmpty());
	}

	@Test
	public void resumeOfflineMarksTheDailyResetAndSkipsTheServer() {
		tutorialDone();
		// A null active network makes the device look offline to MainView.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		// An offline start stores 2 instead of 1 and leaves first-run setup, push registration and
		// the info request undone.
		assertEquals(2, PreferenceUtils.getInt(context, "daily_person_reset"));
		// without a network the first-run setup is left for the next start
		assertFalse(PreferenceUtils.getBoolean(context, "application_init"));
		assertTrue(GCMRegistrar.getRegistrationId(context).isEmpty());
		assertTrue(requests("info.html").isEmpty());
	}
}
