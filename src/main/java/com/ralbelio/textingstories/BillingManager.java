/*
 * Wraps the Play Billing client for in-app purchases. The constructor builds the client with
 * itself as the purchase listener and connects. Each successful connection sets isConnected, runs
 * the waiting Runnable, then asynchronously fills skuDetailsMap with details for a fixed SKU list.
 * purchaseSku and queryPurchases send their work through runWhenConnected, which reconnects first
 * when the flag is down. Successful purchase results, whether from the library or from
 * queryPurchases, reach the PurchaseListener through onPurchasesUpdated.
 */
package com.ralbelio.textingstories;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    Activity activity;
    Context context;
    /**
     * Filled by the SKU details query after each successful connection and keyed by SKU string;
     * purchaseSku looks up its details here, and put overwrites entries on a reconnect.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Set true only by a successful setup and false on a service disconnect; a failed setup leaves
     * it as it was.
     */
    boolean isConnected = false;
    BillingClient billingClient;
    PurchaseListener listener;
    /**
     * Rebuilt on each successful connection with the eight SKUs whose details are queried.
     */
    private List<String> ownedSkus;
    /**
     * Holds the response code of the most recent setup attempt, whether it succeeded or not.
     */
    int billingResponseCode;
    public BillingManager(Activity activity, Context context, PurchaseListener listener) {
        this.activity = activity;
        this.context = context;
        this.listener = listener;

        // Initialize the BillingClient.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();

        // Start a connection to the Google Billing service.
        startConnection(new Runnable() {
            @Override
            public void run() {

                listener.onBillingReady();
            }
        });
    }

    /**
     * Runs the work at once when connected; otherwise it runs only inside the setup callback of a
     * new connection, so it does not run if that setup fails.
     */
    private void runWhenConnected(Runnable runnable) {
        if (isConnected) {
            runnable.run();
        } else {
            startConnection(runnable);
        }
    }

    /**
     * Called by the Billing Library when new purchases are detected.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Code 0 is BillingResponseCode.OK and 1 is USER_CANCELED. Only OK results are passed on,
        // and purchases may be null.
        if (result.getResponseCode() == 0) {
            listener.onPurchasesUpdated(result, purchases);
        } else if (result.getResponseCode() == 1) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.i(TAG, "onPurchasesUpdated() \u2013 user cancelled the purchase flow \u2013 skipping");
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + result.getResponseCode());
        }

    }
    /**
     * Checks the SUBSCRIPTIONS feature; any non-zero code counts as unsupported and is logged.
     */
    public boolean areSubscriptionsSupported() {
        BillingResult billingResult = billingClient.isFeatureSupported("subscriptions");
        if (billingResult.getResponseCode() != 0) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == 0;
    }
    public void purchaseSku(final String sku) {

        // requireNonNull throws when the SKU has no entry in the map, for example an unknown SKU
        // or one missing from the details reply, and the catch turns that into a purchase error
        // message.
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                try {
                    BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(Objects.requireNonNull(skuDetailsMap.get(sku)))
                            .build();
                    billingClient.launchBillingFlow(activity, purchaseParams);
                }catch (NullPointerException e){
                    GameRenderer.uiCallback.showPurchaseError("Error! Try again later");
                }
            }
        };

        // A non-empty map only shows that some details have arrived; the requested SKU itself is
        // checked inside the Runnable. An empty map, as before the first details reply, shows a
        // connection toast instead.
        if (!skuDetailsMap.isEmpty()) {
            runWhenConnected(purchaseFlowRequest);
        } else {
            Toast.makeText(context,"Please Check Internet Connection",Toast.LENGTH_SHORT).show();
        }
    }
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // In-app purchases are fetched first. Subscription purchases are appended to that
                // same list only when both lists exist and the subscription query returned 0, so a
                // failed subscription query leaves just the in-app results.
                Purchase.PurchasesResult resultList = billingClient.queryPurchases("inapp");
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult = billingClient.queryPurchases("subs");
                    if (subscriptionResult.getResponseCode() == 0 && subscriptionResult.getPurchasesList() != null && resultList.getPurchasesList() != null) {
                        resultList.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                    }
                } else {
                    resultList.getResponseCode();
                }
                queryInventoryResult(resultList);
            }
        };
        runWhenConnected(queryToExecute);
    }
    /**
     * Feeds a successful inventory query back through onPurchasesUpdated with a freshly built OK
     * result, so the listener handles stored and new purchases the same way.
     */
    private void queryInventoryResult(Purchase.PurchasesResult resultList) {
        if (billingClient == null || resultList.getResponseCode() != 0) {
            Log.w(TAG, "Billing client was null or result code (" + resultList.getResponseCode()
                    + ") was bad \u2013 quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");
        onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), resultList.getPurchasesList());
    }
    public void startConnection(final Runnable executeOnConnected) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On success the waiting Runnable runs before the SKU details query starts, so
                // work run here may see an empty or stale skuDetailsMap.
                if (billingResult.getResponseCode() == 0) {
                    isConnected = true;
                    if (executeOnConnected != null) {
                        executeOnConnected.run();
                    }
                    ownedSkus=new ArrayList<>();
                    ownedSkus.add("com.example.textingstories.ads");
                    ownedSkus.add("com.example.textingstories.userpic");
                    ownedSkus.add("com.example.textingstories.sendimg");
                    ownedSkus.add("com.example.textingstories.type");
                    ownedSkus.add("com.example.textingstories.logo");
                    ownedSkus.add("com.example.textingstories.screenshot");
                    ownedSkus.add("com.example.textingstories.languages");
                    ownedSkus.add("com.example.textingstories.greenbubble");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(ownedSkus).setType("inapp");
                        // The reply arrives later on its own callback; a failed reply or a null
                        // list leaves the map unchanged.
                        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult detailsResult, List<SkuDetails> skuDetailsList) {
                            if (detailsResult.getResponseCode() == 0 && skuDetailsList != null) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                }
                            }                        }
                    });
                }

                billingResponseCode = billingResult.getResponseCode();
            }
            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect, the next runWhenConnected call opens a new connection before running
                // its work.
                isConnected = false;
            }
        });
    }

}
