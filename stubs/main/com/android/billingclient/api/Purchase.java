/*
 * Stand-in for Google Play Billing 3 (com.android.billingclient.api.Purchase and its PurchasesResult):
 * a purchased in-app product as the launcher reads it. Only BillingClient (the stand-in) makes them.
 */
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    static String tokenOf(String sku) {
        return "token." + sku;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Always PURCHASED (1) here; a real purchase may also be PENDING (2) or UNSPECIFIED_STATE (0).
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /**
     * Derived from the SKU here; real tokens come from the store.
     */
    public String getPurchaseToken() {
        return tokenOf(sku);
    }

    public boolean isAcknowledged() {
        return BillingClient.isAcknowledged(sku);
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    public static final class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
