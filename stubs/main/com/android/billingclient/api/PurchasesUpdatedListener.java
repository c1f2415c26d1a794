/*
 * Stand-in for Google Play Billing 3 (com.android.billingclient.api.PurchasesUpdatedListener): receives the result of a purchase flow.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
