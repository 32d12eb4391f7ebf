// Stand-in for Play Billing's BillingClient (the library is not served): only the members the app
// calls. Its store holds no product and no purchase, so nothing can be bought; only a test's own
// call to recordPurchase puts a purchase in it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final List<Purchase> sPurchases = new ArrayList<>();

    /** Puts a purchase in the stand-in store; only tests call this. */
    public static void recordPurchase(Purchase purchase) {
        sPurchases.add(purchase);
    }

    /** Empties the stand-in store, as when every purchase has ended. */
    public static void clearPurchases() {
        sPurchases.clear();
    }

    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Does nothing here; Play Billing's build throws unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Checks nothing; Play Billing's build throws when no listener was set.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    /** Connects at once, but answers later on the main thread, as the store does. */
    public void startConnection(BillingClientStateListener listener) {
        // isReady is true before the setup callback runs; in Play Billing it turns true only once
        // connected.
        mReady = true;
        new Handler(Looper.getMainLooper()).post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        mReady = false;
    }

    public boolean isReady() {
        return mReady;
    }

    /** The store knows no product, so the list is always empty. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>());
    }

    /** No product can be sold: the flow ends at once as unavailable and nothing is bought. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
        mListener.onPurchasesUpdated(result, null);
        return result;
    }

    /**
     * There is no readiness check, so it answers even after endConnection, where Play Billing
     * reports a disconnected service.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : sPurchases) {
            if (purchase.productType.equals(params.productType)) list.add(purchase);
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }
}
