/*
 * An immutable result handed to an OnEventListener: a code, plus the owned product ids for a
 * restore. Only the factory methods build it; successEvent and restoreEvent both carry code 0, so
 * getRestoreKeys tells them apart.
 */
package com.privodex.payment.billing;

import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.util.ArrayList;

/**
 * The outcome of a purchase or restore. Code 0 is success; any other code is the store's
 * response code for the failure.
 */
public class BillingEvent {

    public interface OnEventListener {
        void onEvent(BillingEvent event);
    }

    private final int mCode;
    /**
     * Set only by restoreEvent; the list is kept as passed, not copied.
     */
    private final ArrayList<String> mRestoreKeys;

    private BillingEvent(int code, ArrayList<String> restoreKeys) {
        mCode = code;
        mRestoreKeys = restoreKeys;
    }

    /**
     * A completed purchase of productId, the purchaseIndex-th one asked for, at time.
     */
    public static BillingEvent successEvent(String productId, int purchaseIndex, Time time, OptionMap optionMap) {
        return new BillingEvent(0, null);
    }

    /**
     * The code is passed through as given, so it can be a store code or BillingClientGoogle's
     * SERVICE_DISCONNECTED.
     */
    public static BillingEvent failureEvent(int code) {
        return new BillingEvent(code, null);
    }

    /**
     * A completed restore; restoreKeys holds the products the store still owns, empty when none.
     */
    public static BillingEvent restoreEvent(ArrayList<String> restoreKeys) {
        return new BillingEvent(0, restoreKeys);
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Null for purchase events.
     */
    public ArrayList<String> getRestoreKeys() {
        return mRestoreKeys;
    }
}
