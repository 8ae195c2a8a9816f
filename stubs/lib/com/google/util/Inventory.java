// Stand-in for the in-app billing helper's Inventory; the real billing service can't be had here.
package com.google.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no per-SKU lookups, unlike the helper's.
 */
public class Inventory {
	private final List<Purchase> mPurchases;

	Inventory(List<Purchase> purchases) {
		mPurchases = new ArrayList<Purchase>(purchases);
	}

	public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(mPurchases); }
}
