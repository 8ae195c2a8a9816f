// Stand-in for the in-app billing helper's Purchase; the real billing service can't be had here.
package com.google.util;

public class Purchase {
	private final String mSku;
	private final String mOrderId;

	/**
	 * Unlike the helper's, not parsed from signed purchase JSON.
	 */
	public Purchase(String sku, String orderId) {
		mSku = sku;
		mOrderId = orderId;
	}

	public String getSku() { return mSku; }
	public String getOrderId() { return mOrderId; }
	public String getOriginalJson() { return "{\"productId\":\"" + mSku + "\",\"orderId\":\"" + mOrderId + "\"}"; }
}
