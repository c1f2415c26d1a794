/*
 * Stand-in for Google Play Billing 3 (com.android.billingclient.api.BillingClient): only the members
 * BillingManager and AndroidLauncher call. Written from those callers. It answers unpaid: no purchase
 * succeeds and queryPurchases returns nothing unless a test grants a SKU with grantForTest(sku).
 * Every answer reaches the caller through its listener, posted to the main (UI) thread. It keeps the
 * SKUs of the purchase flows it was asked to open (launchedForTest); a test may take SKUs off the
 * store's offer (offerForTest), as when the store cannot be reached or a product is not set up.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    private static final Set<String> granted = new LinkedHashSet<>();
    private static final Set<String> acknowledged = new LinkedHashSet<>();
    private static final List<String> launched = new ArrayList<>();
    private static Set<String> offered;

    /** Test hook: the store counts sku as paid. Nothing in main code calls it. */
    public static synchronized void grantForTest(String sku) {
        granted.add(sku);
    }

    /** Test hook: only these SKUs have details from now on (none: the store answers no details). */
    public static synchronized void offerForTest(String... skus) {
        offered = new LinkedHashSet<>(java.util.Arrays.asList(skus));
    }

    /** Test hook: the SKUs of the purchase flows launched so far, in order. */
    public static synchronized List<String> launchedForTest() {
        return new ArrayList<>(launched);
    }

    /** Test hook: forget every grant, acknowledgement and launched flow; every SKU is offered. */
    public static synchronized void resetForTest() {
        granted.clear();
        acknowledged.clear();
        launched.clear();
        offered = null;
    }

    static synchronized boolean isAcknowledged(String sku) {
        return acknowledged.contains(sku);
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored and build() checks nothing here, while the real Billing 3 builder
     * throws when the listener is missing or enablePendingPurchases was not called.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Setup here always ends in OK (0) and onBillingServiceDisconnected is never called, unlike
     * the real client, which can report billing unavailable or lose the service.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                stateListener.onBillingSetupFinished(result(0));
            }
        });
    }

    /**
     * The feature name is ignored: every feature counts as supported once connected, where the
     * real client answers per feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(connected ? 0 : -1);
    }

    /** Opens no store page: a granted SKU comes back purchased, any other as cancelled by the user (1). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) return result(-1);
        final String sku = params.getSkuDetails().getSku();
        synchronized (BillingClient.class) {
            launched.add(sku);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (BillingClient.class) {
                    if (!granted.contains(sku)) {
                        listener.onPurchasesUpdated(result(1), null);
                        return;
                    }
                }
                List<Purchase> list = new ArrayList<>();
                list.add(new Purchase(sku));
                listener.onPurchasesUpdated(result(0), list);
            }
        });
        return result(0);
    }

    /** The granted in-app SKUs; no subscriptions. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) return new Purchase.PurchasesResult(result(-1), null);
        List<Purchase> list = new ArrayList<>();
        if ("inapp".equals(skuType)) {
            synchronized (BillingClient.class) {
                for (String sku : granted) list.add(new Purchase(sku));
            }
        }
        return new Purchase.PurchasesResult(result(0), list);
    }

    /** Details (with a price) for every SKU asked that is offered; no SKU offered answers SERVICE_UNAVAILABLE (2). */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    detailsListener.onSkuDetailsResponse(result(-1), null);
                    return;
                }
                List<SkuDetails> list = new ArrayList<>();
                synchronized (BillingClient.class) {
                    if (offered != null && offered.isEmpty()) {
                        detailsListener.onSkuDetailsResponse(result(2), null);
                        return;
                    }
                    for (String sku : params.getSkusList()) {
                        // Every offered SKU gets the fixed price "$0.99" here, not a price set in
                        // the store.
                        if (offered == null || offered.contains(sku)) list.add(new SkuDetails(sku, params.getSkuType(), "$0.99"));
                    }
                }
                detailsListener.onSkuDetailsResponse(result(0), list);
            }
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                synchronized (BillingClient.class) {
                    for (String sku : granted) {
                        if (Purchase.tokenOf(sku).equals(params.getPurchaseToken())) acknowledged.add(sku);
                    }
                }
                ackListener.onAcknowledgePurchaseResponse(result(0));
            }
        });
    }
}
