// Stand-in for the in-app billing helper's Inventory: the SKU details asked for and the purchases held.
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.HashSet;

public class Inventory {
	final HashMap<String, SkuDetails> details = new HashMap<String, SkuDetails>();
	final HashSet<String> purchases = new HashSet<String>();

	public boolean hasPurchase(String sku) {
		return purchases.contains(sku);
	}

	public boolean hasDetails(String sku) {
		return details.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}
}
