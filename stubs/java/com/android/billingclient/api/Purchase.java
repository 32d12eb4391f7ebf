// Stand-in for Play Billing's Purchase (the library is not served). The stand-in store makes none:
// only a test builds one and records it with BillingClient.recordPurchase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    final String productType;
    private final String mProductId;
    private final long mPurchaseTime;

    public Purchase(String productType, String productId, long purchaseTime) {
        this.productType = productType;
        mProductId = productId;
        mPurchaseTime = purchaseTime;
    }

    public List<String> getProducts() {
        return Collections.singletonList(mProductId);
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return true;
    }

    /**
     * Returns the product id, whereas Play Billing gives each purchase its own token.
     */
    public String getPurchaseToken() {
        return mProductId;
    }
}
