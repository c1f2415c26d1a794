/*
 * Stand-in for Google Play Billing 3 (com.android.billingclient.api.SkuDetails): a product id, its
 * type and a price. Only BillingClient (the stand-in) makes them.
 */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;

    SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }
}
