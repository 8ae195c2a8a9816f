// Stand-in for the in-app billing helper (IabHelper); the billing service can't be had here and is
// not rebuilt. Listeners are called at once. A purchase answers unpaid (billing unavailable) unless
// a test has called setNextPurchaseForTest.
package com.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	private static final String TAG = "IabHelper";

	/** Purchases owned and not consumed yet. */
	private static final List<Purchase> sOwned = new ArrayList<Purchase>();
	private static int sNextResponse = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
	private static Purchase sNextPurchase;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception {
	}

	/** For tests only: the next launchPurchaseFlow answers response once (0 with the purchase; 7 puts the purchase among the owned). */
	public static void setNextPurchaseForTest(int response, Purchase purchase) {
		sNextResponse = response;
		sNextPurchase = purchase;
	}

	/** For tests only: back to unpaid with nothing owned. */
	public static void resetForTest() {
		setNextPurchaseForTest(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
		sOwned.clear();
	}

	public IabHelper(Context context, String base64PublicKey) {
		Log.d(TAG, "IabHelper");
	}

	public void enableDebugLogging(boolean enable) {
		Log.d(TAG, "enableDebugLogging " + enable);
	}

	/**
	 * Always reports success, unlike the helper, which binds the billing service and can report
	 * billing unavailable.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		Log.d(TAG, "startSetup");
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "OK"));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Log.d(TAG, "queryInventoryAsync owned:" + sOwned.size());
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "OK"), new Inventory(sOwned));
	}

	/**
	 * Never throws IabAsyncInProgressException and needs no finished setup, unlike the helper,
	 * which rejects overlapping async calls and unsetup use.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload)
			throws IabAsyncInProgressException {
		int response = sNextResponse;
		Purchase purchase = sNextPurchase;
		setNextPurchaseForTest(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
		Log.d(TAG, "launchPurchaseFlow " + sku + " response:" + response);
		if (purchase != null && (response == BILLING_RESPONSE_RESULT_OK || response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)) {
			sOwned.add(purchase);
		}
		String message = response == BILLING_RESPONSE_RESULT_OK ? "OK"
				: response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED ? "Item already owned"
				: response == IABHELPER_USER_CANCELLED ? "User canceled" : "Billing unavailable";
		listener.onIabPurchaseFinished(new IabResult(response, message), response == BILLING_RESPONSE_RESULT_OK ? purchase : null);
	}

	/**
	 * Removes the purchase and reports success at once, with no service call that could fail.
	 */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		Log.d(TAG, "consumeAsync " + purchase.getSku());
		sOwned.remove(purchase);
		listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "OK"));
	}

	/** The stand-in starts no activity, so no result is its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "handleActivityResult " + requestCode);
		return false;
	}

	public void disposeWhenFinished() {
		Log.d(TAG, "disposeWhenFinished");
	}
}
