// Stand-in for Google Play in-app billing behind the game's purchase manager. The store has no price
// to tell and the user never pays: a purchase is never completed (no onPurchaseComplete comes back).
package com.calvora.core.billing;

public class PurchaseManager {
	private static final PurchaseManager instance = new PurchaseManager();

	public static PurchaseManager getInstance() {
		return instance;
	}

	public void purchase(String sku, String payload) {
	}

	public String getPrice(String sku) {
		return "";
	}
}
