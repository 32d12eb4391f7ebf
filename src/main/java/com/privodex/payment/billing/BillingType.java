/*
 * Maps each product kind to the type string sent with the store's product and purchase queries.
 */
package com.privodex.payment.billing;

/**
 * The kind of store product: a one-time purchase or a subscription.
 */
public enum BillingType {
    INAPP("inapp"),
    SUBS("subs");

    /** The store's name for this product type. */
    public final String productType;

    BillingType(String productType) {
        this.productType = productType;
    }
}
