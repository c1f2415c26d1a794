/*
 * Stand-in for Google Play Billing 3 (com.android.billingclient.api.SkuDetailsResponseListener): receives the answer to querySkuDetailsAsync.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
