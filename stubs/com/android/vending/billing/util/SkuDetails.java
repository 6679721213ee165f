// Stand-in for the in-app billing helper's SkuDetails: title from the SKU's last part, the SKU as description, no price.
package com.android.vending.billing.util;

public class SkuDetails {
	private final String sku;

	SkuDetails(String sku) {
		this.sku = sku;
	}

	public String getTitle() {
		return sku.substring(sku.lastIndexOf('.') + 1);
	}

	public String getDescription() {
		return sku;
	}

	/**
	 * Always empty; the real one gives the store's price.
	 */
	public String getPrice() {
		return "";
	}
}
