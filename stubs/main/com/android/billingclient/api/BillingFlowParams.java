/*
 * Stand-in for Google Play Billing 3 (com.android.billingclient.api.BillingFlowParams): carries the
 * SkuDetails of the product a purchase flow is for.
 */
package com.android.billingclient.api;

public final class BillingFlowParams {
    private SkuDetails skuDetails;

    SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            BillingFlowParams params = new BillingFlowParams();
            params.skuDetails = skuDetails;
            return params;
        }
    }
}
