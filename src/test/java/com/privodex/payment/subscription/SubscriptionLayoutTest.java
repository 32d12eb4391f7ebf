/*
 * Drives SubscriptionLayout through continue, restore and back with the payment layer started
 * while nothing is owned. It checks the alert each click raises, that premium stays unowned, and
 * that back reaches the event listener. Global context, payment registration, the yearly key,
 * start and the current activity are all set before the layout is inflated.
 */
package com.privodex.payment.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;

import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionLayoutTest {

    @Test
    public void continueAndRestoreFindNothingBoughtAndBackCloses() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
        GlobalPayment.register(false);
        GlobalPayment.changePremiumYearlyKey("com.privodex.videolab.sub.2999");
        GlobalPayment.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The current activity is set before any click, since the clicks below raise alert
        // dialogs.
        GlobalControl.setCurrentActivity(activity);

        SubscriptionLayout layout = (SubscriptionLayout) LayoutInflater.from(activity)
                .inflate(com.privodex.R.layout.subscription_layout, null);
        boolean[] backClicked = {false};
        // onPurchaseSuccess throws, so any path that reports a purchase fails the test.
        layout.eventListener = new SubscriptionLayout.OnSubscriptionEventListener() {
            @Override
            public void onBackButtonClicked() {
                backClicked[0] = true;
            }

            @Override
            public void onPurchaseSuccess() {
                throw new AssertionError("nothing can be bought");
            }
        };

        // With nothing purchasable, continue raises an alert whose message is the
        // iap_error_message string, and premium stays unowned.
        layout.onContinueClicked();
        assertEquals(GlobalResource.getString("iap_error_message"), latestDialog().getMessage().toString());
        assertFalse(GlobalPayment.ownedPremium());

        // With no purchase history, restore raises an alert titled with the
        // restore_no_purchase_history string.
        layout.onRestoreClicked();
        assertEquals(GlobalResource.getString("restore_no_purchase_history"), latestDialog().getTitle().toString());
        assertFalse(GlobalPayment.ownedPremium());

        // The real back button is clicked, so the assertion covers its wiring to eventListener.
        layout.findViewById(com.privodex.R.id.subscription_back_button).performClick();
        assertTrue(backClicked[0]);
    }

    /**
     * Robolectric records the most recently shown AlertDialog; its shadow exposes the title and
     * message read above.
     */
    private static ShadowAlertDialog latestDialog() {
        return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }
}
