/*
 * Simulated billing backend for testing: connection is reported finished after a short delay, the
 * client always reports ready, and product loading does nothing. purchase obtains an index from
 * the base class, lays a semi-transparent countdown overlay over the activity's window, and after
 * the countdown reports a successful purchase event and removes the overlay. Nothing contacts a
 * store, and no failure path exists.
 */
package com.privodex.payment.billing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.app.AppThread;
import com.privodex.lang.time.Time;

import java.util.List;

public class BillingClientDebug extends BillingClient {

    @Override
    public void loadProducts(List<String> productIdList, BillingType productType) {

    }

    @Override
    public void startConnection(Context context) {

        if (mConnectionListener != null) {
            // Deferred by 1.0f, the same step the purchase countdown uses, so callers receive the
            // finish callback asynchronously rather than during startConnection.
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    mConnectionListener.onConnectionFinished();
                }
            }, 1.0f);
        }
    }

    @Override
    public void stopConnection(Context context) {

    }

    @Override
    public boolean isReady(Context context) {
        return true;
    }

    @Override
    public int purchase(Activity activity, String productId, BillingEvent.OnEventListener eventListener) {
        // Taken from the base class so indices keep increasing across debug purchases just as for
        // real clients.
        int purchaseIndex = super.purchase(activity, productId, eventListener);

        // With a null listener no overlay appears and nothing is reported, though the index is
        // still consumed.
        if (eventListener != null) {

            // fake purchase: show a countdown overlay, then report success
            View view = activity.getWindow().getDecorView();
            // If the decor view is not a ViewGroup the overlay is skipped and no success event is
            // ever sent.
            if (view instanceof ViewGroup) {
                ViewGroup rootViewGroup = (ViewGroup) view;
                TextView textView = new TextView(view.getContext());

                textView.setMaxLines(5);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                // Filling the whole window lets the overlay cover the screen during the countdown.
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.WHITE);
                textView.setText("TEST PURCHASE MODE :: LOADING... 3\n\n| PRODUCT ID |\n" + productId);
                textView.setBackgroundColor(Color.argb(0.5f, 0.0f, 0.0f, 0.0f));
                rootViewGroup.addView(textView);

                // Text steps 3, 2, 1 at delays 0, 1.0 and 2.0, followed by completion at 3.0.
                AppThread.runAsync(() -> {
                    textView.setText("TEST PURCHASE MODE :: LOADING... 2\n\n| PRODUCT ID |\n" + productId);
                }, 1.0f);

                AppThread.runAsync(() -> {
                    textView.setText("TEST PURCHASE MODE :: LOADING... 1\n\n| PRODUCT ID |\n" + productId);
                }, 2.0f);

                AppThread.runAsync(() -> {
                    // The success event carries the same index this method returns, so callers can
                    // match it to their request.
                    eventListener.onEvent(BillingEvent.successEvent(productId, purchaseIndex, Time.now(), null));
                    rootViewGroup.removeView(textView);
                }, 3.0f);
            }
        }
        // Returned immediately, before the simulated purchase completes.
        return purchaseIndex;
    }
}
