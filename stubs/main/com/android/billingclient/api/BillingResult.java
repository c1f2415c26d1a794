/*
 * Stand-in for Google Play Billing 3 (com.android.billingclient.api.BillingResult): a response code
 * and its builder, as BillingManager uses them.
 */
package com.android.billingclient.api;

/**
 * Only the response code is held here; the real result also carries a debug message.
 */
public final class BillingResult {
    private int responseCode;

    public int getResponseCode() {
        return responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private int responseCode;

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.responseCode = responseCode;
            return result;
        }
    }
}
