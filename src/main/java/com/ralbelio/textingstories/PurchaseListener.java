/*
 * BillingManager calls onBillingReady after its first successful connection and onPurchasesUpdated
 * with successful purchase lists.
 */
package com.ralbelio.textingstories;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseListener {
    void onBillingReady();

    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
