/*
 * Stand-in for Google Play Billing 3 (com.android.billingclient.api.AcknowledgePurchaseResponseListener): receives the answer to acknowledgePurchase.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
