/*
 * Stand-in for Google Play Billing 3 (com.android.billingclient.api.BillingClientStateListener): the answer to BillingClient.startConnection.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
