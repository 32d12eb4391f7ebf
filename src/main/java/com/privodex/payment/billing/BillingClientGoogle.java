/*
 * Wraps the Play billing library's client so that the base BillingClient's connect, load, purchase
 * and restore calls reach the store. It keeps three maps in step: product details by id, product
 * types by id, and owned purchases by id. A purchase records the product, index and listener of
 * the flow in flight, loads the product's details first when they are missing, and then launches
 * the store's flow. The store answers in onPurchasesUpdated, which acknowledges and records the
 * bought items and ends the flow through finishPurchasing. Connecting and restoring both run
 * queryOwnedPurchases, which asks for one-time products and then subscriptions and swaps in the
 * new owned map. startConnection must run first, because the other calls use the client it builds.
 */
package com.privodex.payment.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Talks to Google Play through the billing library. Ownership is whatever the store reports:
 * after each purchase or purchase query the purchase listener gets the full list of owned
 * products, and products that were owned before but are gone fire the expired listeners.
 */
public class BillingClientGoogle extends BillingClient implements PurchasesUpdatedListener {

    /**
     * Failure code reported when the client is not ready to talk to the store.
     */
    private static final int SERVICE_DISCONNECTED = -1;

    /**
     * Built by the first startConnection and reused on every later connect; it is null until then,
     * and isReady treats null as not ready.
     */
    private com.android.billingclient.api.BillingClient mClient;
    /**
     * Details are cached by product id from every successful details query; launchBillingFlow can
     * only start for ids found here.
     */
    private final HashMap<String, ProductDetails> mProductDetails = new HashMap<>();
    /**
     * The type each id was loaded as, so that purchase can ask for the product again with the
     * right type.
     */
    private final HashMap<String, BillingType> mProductTypes = new HashMap<>();
    /** Owned product id to its purchase, as the store last reported. */
    private HashMap<String, Purchase> mOwnedPurchases = new HashMap<>();

    // the purchase in flight: only one billing flow runs at a time
    private String mPurchasingProductId;
    /**
     * The index super.purchase returned; it is echoed back in the success event and in the failure
     * report.
     */
    private int mPurchasingId;
    /**
     * Non-null only while a flow is in flight; finishPurchasing clears it so that the flow is
     * reported once.
     */
    private BillingEvent.OnEventListener mPurchasingListener;

    @Override
    public void startConnection(Context context) {
        // A reconnect reuses the same client, so this object is registered as the purchases
        // listener only once.
        if (mClient == null) {
            mClient = com.android.billingclient.api.BillingClient.newBuilder(context)
                    .setListener(this).enablePendingPurchases().build();
        }
        mClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                    // ownership is settled before the connection is announced
                    queryOwnedPurchases(false, null);
                    if (mConnectionListener != null) mConnectionListener.onConnectionFinished();
                } else if (mConnectionListener != null) {
                    mConnectionListener.onConnectionFailed();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The disconnect is only reported and no reconnect starts here, so the caller must
                // call startConnection again.
                if (mConnectionListener != null) mConnectionListener.onConnectionDisconnected();
            }
        });
    }

    @Override
    public void stopConnection(Context context) {
        if (mClient != null) mClient.endConnection();
    }

    @Override
    public boolean isReady(Context context) {
        // The context is not used, which is why internal callers such as queryProductDetails pass
        // null.
        return mClient != null && mClient.isReady();
    }

    @Override
    public void loadProducts(List<String> productIdList, BillingType productType) {
        // Types are remembered before the query, so purchase can ask again with the right type
        // even if this query fails.
        for (String productId : productIdList) mProductTypes.put(productId, productType);
        queryProductDetails(productIdList, productType, null);
    }

    /**
     * Asks the store for the products' details, caches them and hands each to the load-product
     * listener; then runs completion (if any) once.
     */
    private void queryProductDetails(List<String> productIdList, BillingType productType, Runnable completion) {
        // When the client is not ready, completion still runs, so a waiting purchase reports
        // ITEM_UNAVAILABLE instead of waiting for ever.
        if (!isReady(null)) {
            if (completion != null) completion.run();
            return;
        }

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIdList) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId).setProductType(productType.productType).build());
        }
        mClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, productDetailsList) -> {
                    // A failed query caches nothing, but completion below still runs.
                    if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                        for (ProductDetails productDetails : productDetailsList) {
                            // A later answer overwrites earlier details for the same id.
                            mProductDetails.put(productDetails.getProductId(), productDetails);
                            if (mLoadProductListener != null) mLoadProductListener.onLoadProduct(productDetails);
                        }
                    }
                    if (completion != null) completion.run();
                });
    }

    @Override
    public int purchase(Activity activity, String productId, BillingEvent.OnEventListener eventListener) {
        // The base class supplies the index that identifies this purchase in the events.
        int purchaseIndex = super.purchase(activity, productId, eventListener);

        // These three fields describe the flow that finishPurchasing will report.
        mPurchasingProductId = productId;
        mPurchasingId = purchaseIndex;
        mPurchasingListener = eventListener;

        // The store is asked for the product again when its details are not known yet.
        if (mProductDetails.containsKey(productId)) {
            launchBillingFlow(activity, productId);
        } else {
            // An id never passed to loadProducts is queried as a one-time product.
            BillingType productType = mProductTypes.containsKey(productId) ? mProductTypes.get(productId) : BillingType.INAPP;
            // The launch waits for the details answer; launchBillingFlow then reports
            // ITEM_UNAVAILABLE if the product is still not cached.
            queryProductDetails(Collections.singletonList(productId), productType,
                    () -> launchBillingFlow(activity, productId));
        }
        // Returns at once; the outcome arrives later through eventListener.
        return purchaseIndex;
    }

    private void launchBillingFlow(Activity activity, String productId) {
        ProductDetails productDetails = mProductDetails.get(productId);
        // When both are true, missing details take precedence over a lost connection in the
        // reported code.
        if (productDetails == null || !isReady(activity)) {
            finishPurchasing(productDetails == null ?
                    com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : SERVICE_DISCONNECTED);
            return;
        }

        BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        // a subscription is bought through its first offer
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        // One-time products have no offers, so they are launched without a token.
        if (offers != null && !offers.isEmpty()) params.setOfferToken(offers.get(0).getOfferToken());

        BillingResult result = mClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params.build())).build());
        // OK here only means the store's screen opened; the result comes later through
        // onPurchasesUpdated.
        if (result.getResponseCode() != com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
            finishPurchasing(result.getResponseCode());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Non-OK codes, such as the user cancelling, fall through to finishPurchasing with that
        // code.
        if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK && purchases != null) {
            boolean purchased = false;
            for (Purchase purchase : purchases) {
                // Pending purchases are skipped: they are neither acknowledged nor counted as
                // owned until the store reports them as purchased.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                acknowledge(purchase);
                // One purchase can cover several products, so each of its ids maps to it; entries
                // are only added here, and removal waits for the next owned query.
                for (String productId : purchase.getProducts()) mOwnedPurchases.put(productId, purchase);
                purchased = true;
            }
            if (purchased) {
                // The full owned list goes out, not just the new item, flagged as not a restore.
                if (mPurchaseListener != null) mPurchaseListener.onPurchaseCompletion(getOwnedProductIds(), false, true);
                // Code 0 is BillingEvent's success code.
                finishPurchasing(0);
                return;
            }
        }
        finishPurchasing(billingResult.getResponseCode());
    }

    /**
     * Reports the purchase in flight once, as success (code 0) or failure.
     */
    private void finishPurchasing(int code) {
        // The listener is taken and cleared before any callback runs, so a second call, such as a
        // late onPurchasesUpdated, does nothing, and a new purchase started from the callback
        // keeps its own listener.
        BillingEvent.OnEventListener listener = mPurchasingListener;
        if (listener == null) return;
        mPurchasingListener = null;

        if (code == 0) {
            listener.onEvent(BillingEvent.successEvent(mPurchasingProductId, mPurchasingId, Time.now(), null));
        } else {
            // The purchase listener also hears of failures, with the same product and index,
            // before the caller's own listener does.
            if (mPurchaseListener != null) mPurchaseListener.onPurchaseFailure(mPurchasingProductId, mPurchasingId, null);
            listener.onEvent(BillingEvent.failureEvent(code));
        }
    }

    @Override
    public void restore(Activity activity, BillingEvent.OnEventListener eventListener) {
        // Fails at once with SERVICE_DISCONNECTED instead of waiting for a connection.
        if (!isReady(activity)) {
            if (eventListener != null) eventListener.onEvent(BillingEvent.failureEvent(SERVICE_DISCONNECTED));
            return;
        }
        queryOwnedPurchases(true, eventListener);
    }

    /**
     * Asks the store for the owned one-time products, then the owned subscriptions, and replaces
     * the owned list with the answer. A failed query changes nothing.
     */
    private void queryOwnedPurchases(boolean isRestore, BillingEvent.OnEventListener eventListener) {
        // A fresh map is filled by both queries, so the old owned list survives any failure.
        HashMap<String, Purchase> owned = new HashMap<>();
        queryPurchases(BillingType.INAPP, owned, inAppCode -> {
            // A failed one-time query stops the chain here: subscriptions are not asked for, and
            // the listener gets that code.
            if (inAppCode != 0) {
                if (eventListener != null) eventListener.onEvent(BillingEvent.failureEvent(inAppCode));
                return;
            }
            queryPurchases(BillingType.SUBS, owned, subsCode -> {
                if (subsCode != 0) {
                    if (eventListener != null) eventListener.onEvent(BillingEvent.failureEvent(subsCode));
                    return;
                }
                // Expired means some id owned before is missing now; for example, {a, b} before
                // and {a} now sets it, while {a} before and {a, b} now does not.
                boolean expired = !owned.keySet().containsAll(mOwnedPurchases.keySet());
                mOwnedPurchases = owned;

                // Reported even when nothing changed, so after every successful query the listener
                // sees the current full list.
                if (mPurchaseListener != null) mPurchaseListener.onPurchaseCompletion(getOwnedProductIds(), isRestore, false);
                // The base class's expired handling runs only when something was lost.
                if (expired) performExpiredList(true, false);
                // Also reached on the startup query, where eventListener is null.
                if (eventListener != null) eventListener.onEvent(BillingEvent.restoreEvent(getOwnedProductIds()));
            });
        });
    }

    /**
     * Callback for one purchases query; code is the store's response code, and 0 means OK.
     */
    private interface OnQueryFinished {
        void onQueryFinished(int code);
    }

    private void queryPurchases(BillingType productType, HashMap<String, Purchase> owned, OnQueryFinished finished) {
        // Adds into the caller's map instead of replacing it, so the INAPP and SUBS answers merge.
        mClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType.productType).build(),
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                            acknowledge(purchase);
                            for (String productId : purchase.getProducts()) owned.put(productId, purchase);
                        }
                    }
                    // Called on failure too, so the chain in queryOwnedPurchases always either
                    // moves on or stops.
                    finished.onQueryFinished(billingResult.getResponseCode());
                });
    }

    /**
     * The store refunds a purchase that is not acknowledged within three days.
     */
    private void acknowledge(Purchase purchase) {
        // Purchases that are already acknowledged come back on every query, so they are skipped.
        if (purchase.isAcknowledged()) return;
        // The result is ignored; an unacknowledged purchase is tried again the next time a query
        // or an update reports it.
        mClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build(), billingResult -> { });
    }

    private ArrayList<String> getOwnedProductIds() {
        // A copy, so callers cannot change the owned map, and later updates do not change lists
        // already handed out.
        return new ArrayList<>(mOwnedPurchases.keySet());
    }

    /**
     * When the owned product was bought, or null when it is not owned.
     */
    public Date getPurchasedDate(String productId) {
        Purchase purchase = mOwnedPurchases.get(productId);
        // The purchase time is in milliseconds since the epoch.
        return purchase == null ? null : new Date(purchase.getPurchaseTime());
    }
}
