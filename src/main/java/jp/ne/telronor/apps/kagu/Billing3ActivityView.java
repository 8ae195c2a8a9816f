/*
 * Runs in-app purchases for the menu named by the "menu_key" extra. The purchase listener consumes
 * a successful purchase, and the consume listener then calls successOnBilling. For an "already
 * owned" result, it searches the inventory for the same item and passes it to
 * successOnBillingReConsume. Every other outcome goes to falseOnBilling. Subclasses start the
 * purchase flow, forward activity results through handleActivityResult, and may record the
 * purchase with saveOnBilling and trackingOnBilling. mHelper is created in onCreate and set to
 * null in onDestroy, so none of these may run after destruction.
 */
package jp.ne.telronor.apps.kagu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.util.IabHelper;
import com.google.util.IabResult;
import com.google.util.Inventory;
import com.google.util.Purchase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * アプリ内決済の共通処理。購入 → 消費 → successOnBilling の順に呼ばれる。
 */
public abstract class Billing3ActivityView extends Activity {

	/**
	 * Null after onDestroy.
	 */
	IabHelper mHelper;
	/** 購入するアイテムID */
	String mMarketItemID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the product ID compared against inventory SKUs below.
		mMarketItemID = Functions.getMarketItemID(getIntent().getStringExtra("menu_key"));
		mHelper = new IabHelper(this, AppConst.PUBLIC_KEY);
		// The setup result is only logged; no flag records whether setup succeeded.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Functions.debuglog("Billing", "Setup finished: " + result);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// disposeWhenFinished is used so that an operation still in progress is not cut off; the
		// field is nulled either way.
		if (mHelper != null) {
			mHelper.disposeWhenFinished();
		}
		mHelper = null;
	}

	/** 購入完了 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(final IabResult result, Purchase purchase) {
			Functions.debuglog("Billing", "Purchase finished: " + result);
			// A successful purchase is consumed at once, so the same item can be bought again.
			if (result.isSuccess()) {
				reConsume(purchase);
			} else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
				// 購入済みで未消費のアイテムを探す
				mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult invResult, Inventory inventory) {
						// If the query fails, or no purchase has the SKU, falseOnBilling receives
						// the original purchase result, not invResult.
						if (invResult.isSuccess()) {
							for (Purchase p : inventory.getAllPurchases()) {
								// Only the first matching purchase is used.
								if (p.getSku().equals(mMarketItemID)) {
									successOnBillingReConsume(p);
									return;
								}
							}
						}
						falseOnBilling(result);
					}
				});
			} else {
				falseOnBilling(result);
			}
		}
	};

	/** 消費完了 */
	IabHelper.OnConsumeFinishedListener mReConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Functions.debuglog("Billing", "Consumption finished: " + result);
			// successOnBilling is reached only after both purchase and consume have succeeded.
			if (result.isSuccess()) {
				successOnBilling(purchase);
			} else {
				falseOnBilling(result);
			}
		}
	};

	boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// This returns false after onDestroy, when mHelper is null.
		return mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	void reConsume(Purchase purchase) {
		try {
			// Only one async operation may run at a time. If another is running, the exception is
			// only logged and no subclass callback is called for this purchase.
			mHelper.consumeAsync(purchase, mReConsumeFinishedListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Functions.debuglog("Billing", "Error consuming. Another async operation in progress.");
		}
	}

	/** 購入履歴保存 */
	void saveOnBilling(Context context, Purchase purchase, TableMenu menu, String resultData) {
		// The format is local time to the second. Because every field is zero-padded and ordered
		// from largest to smallest unit, text order matches time order, which the payment query's
		// "date DESC" relies on.
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		// This opens its own helper on each call and does not close the helper object.
		new DataBaseHelperPayment(context).insertPayment(purchase.getOrderId(), menu.getMenuId(),
				menu.getMenuTitle(), menu.getPayPrice(), date, resultData);
	}

	/** 購入トラッキング送信 */
	void trackingOnBilling(Context context, Purchase purchase, TableMenu menu, String type, String request) {
		// These are the purchase tracking fields. The price is sent as the decimal text of the
		// menu's integer price.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "purchase");
		params.put("menu_id", menu.getMenuId());
		params.put("type", type);
		params.put("request", request);
		params.put("transaction", purchase.getOrderId());
		params.put("price", String.valueOf(menu.getPayPrice()));
		Functions.tracking(context, params);
	}

	/**
	 * Hook for subclasses to start the purchase flow.
	 */
	abstract void startOnBilling();

	/**
	 * Called with the failing result from purchase, inventory lookup or consume.
	 */
	abstract void falseOnBilling(IabResult result);

	abstract void successOnBilling(Purchase purchase);

	abstract void successOnBillingReConsume(Purchase purchase);
}
