/*
 * Callback an activity implements to pick up its flow after a full-screen app-open ad is
 * dismissed.
 */
package com.privodex.payment.ad;

/**
 * An activity that wants to know when an app-open ad shown over it has closed.
 */
public interface AdAware {
    void onAppOpenAdClosed();
}
