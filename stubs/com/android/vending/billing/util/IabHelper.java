// Stand-in for the in-app billing helper IabHelper: a store that answers unpaid; only a test's own grantForTest lets a purchase through.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;

public class IabHelper {
	// SKUs a test has granted; nothing else adds to it
	private static final HashSet<String> granted = new HashSet<String>();
	// the purchases the store keeps
	private final SharedPreferences store;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context context, String base64PublicKey) {
		store = context.getSharedPreferences("iabStandInStore", Context.MODE_PRIVATE);
	}

	// tests only: the next purchase of this SKU goes through
	public static void grantForTest(String sku) {
		granted.add(sku);
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
			}
		});
	}

	// details for each SKU asked for, and the purchases the store keeps
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		for (String sku : moreSkus)
			inventory.details.put(sku, new SkuDetails(sku));
		inventory.purchases.addAll(store.getAll().keySet());
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
		// Unlike the real helper, no purchase screen starts: a one-time grant decides at once, and
		// the result is posted.
		final boolean paid = granted.remove(sku);
		if (paid)
			store.edit().putBoolean(sku, true).commit();
		handler.post(new Runnable() {
			public void run() {
				if (paid)
					listener.onIabPurchaseFinished(new IabResult(true, "Success"), new Purchase(sku));
				else
					listener.onIabPurchaseFinished(new IabResult(false, "Purchase failed: not paid"), null);
			}
		});
	}

	// no purchase screen is started, so no activity result is ours
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		handler.removeCallbacksAndMessages(null);
	}
}
