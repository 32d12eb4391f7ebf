/*
 * Abstract base for billing backends: subclasses implement connecting, readiness checks and
 * product loading, and report results through the connection, product and purchase listeners
 * stored here. purchase only advances a per-client counter and returns it as the purchase index,
 * so overriding subclasses call it first to obtain their index. Expiry listeners are kept in a
 * lazily created list and notified together by performExpiredList.
 */
package com.privodex.payment.billing;

import android.app.Activity;
import android.content.Context;

import com.privodex.lang.OptionMap;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingClient {

    /**
     * Starts at 0, so the first purchase on a client gets index 1, the second 2, and so on.
     */
    protected int mPurchasingIndex;
    protected List<OnExpiredListener> mExpiredListenerList;


    public interface OnConnectionListener {
        public void onConnectionFinished();
        public void onConnectionFailed();
        public void onConnectionDisconnected();
    }

    protected OnConnectionListener mConnectionListener;
    public void setOnConnectionListener(OnConnectionListener listener) {
        mConnectionListener = listener;
    }

    public interface OnLoadProductListener {
        public void onLoadProduct(Object data);
    }

    protected BillingClient.OnLoadProductListener mLoadProductListener;
    public void setOnLoadProductListener(BillingClient.OnLoadProductListener listener) {
        mLoadProductListener = listener;
    }

    public interface OnPurchaseListener {
        public void onPurchaseCompletion(ArrayList<String> productIdList, boolean isRestore, boolean isPurchased);
        public void onPurchaseFailure(String productId, int purchaseEventId, OptionMap optionMap);
    }

    protected BillingClient.OnPurchaseListener mPurchaseListener;
    public void setOnPurchaseListener(BillingClient.OnPurchaseListener listener) {
        mPurchaseListener = listener;
    }

    public abstract void loadProducts(List<String> productIdList, BillingType productType);

    public abstract void startConnection(Context context);
    public abstract void stopConnection(Context context);

    public abstract boolean isReady(Context context);


    /**
     * Base behaviour only reserves the next index; the activity, product id and event listener are
     * unused here.
     */
    public int purchase(Activity activity, String productId, BillingEvent.OnEventListener eventListener) {
        ++mPurchasingIndex;
        return mPurchasingIndex;
    }

    /**
     * No-op by default; subclasses that support restoring purchases override it.
     */
    public void restore(Activity activity, BillingEvent.OnEventListener eventListener) {

    }

    public interface OnExpiredListener {
        void onExpiredListener();
    }

    public void addOnExpiredListener(OnExpiredListener listener) {
        // Created on first add, so a client that never registers listeners holds no list.
        if (mExpiredListenerList == null) mExpiredListenerList = new ArrayList<>();
        mExpiredListenerList.add(listener);
    }

    public void removeOnExpiredListener(OnExpiredListener listener) {
        // Removing before any add is a harmless no-op.
        if (mExpiredListenerList == null) return;
        mExpiredListenerList.remove(listener);
    }

    /**
     * Listeners fire only for (true, false); for example (true, true) or (false, false) notify
     * nobody.
     */
    public void performExpiredList(boolean purchaseOptionSuccess, boolean isLoadingOptionsAvailable) {
        if (mExpiredListenerList == null) return;

        if (purchaseOptionSuccess && !isLoadingOptionsAvailable) {
            for (OnExpiredListener expiredListener : mExpiredListenerList) {
                expiredListener.onExpiredListener();
            }
        }
    }
}
