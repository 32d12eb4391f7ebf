/*
 * Tests GlobalPayment against purchases recorded through BillingClient.recordPurchase. They cover
 * premium ownership and the purchase date after start, the expired callback once restore finds no
 * purchase, the countdown offer's timing and text, and the events returned as saves are counted.
 * setUp registers the application context before the payment registration and sets the yearly key,
 * which the recorded purchase must match to count as premium.
 */
package com.privodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class GlobalPaymentTest {

    private static final String YEARLY_KEY = "com.privodex.videolab.sub.2999";

    @Before
    public void setUp() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
        GlobalPayment.register(false);
        GlobalPayment.changePremiumYearlyKey(YEARLY_KEY);
    }

    @Test
    public void recordedPurchaseGivesPremiumUntilTheStoreNoLongerHasIt() {
        // The purchase uses the yearly key so it counts as premium; its time of 1000000 ms is what
        // getPurchasedDate must return.
        com.android.billingclient.api.BillingClient.recordPurchase(new Purchase("subs", YEARLY_KEY, 1000000L));
        // A one-element array, because the listener lambda can only capture an effectively final
        // variable.
        int[] expiredCount = {0};
        GlobalPayment.addOnExpiredListener(() -> expiredCount[0]++);

        GlobalPayment.start();
        // The results of start are delivered on the main looper, so it is run before checking
        // ownership.
        ShadowLooper.idleMainLooper();
        assertTrue(GlobalPayment.ownedPremium());
        assertEquals(new Date(1000000L), GlobalPayment.getPurchasedDate());

        com.android.billingclient.api.BillingClient.clearPurchases();
        // No looper run follows restore, so the test expects ownership to drop and the expired
        // callback to fire once by the time it returns.
        GlobalPayment.restore(null);
        assertFalse(GlobalPayment.ownedPremium());
        assertEquals(1, expiredCount[0]);
    }

    @Test
    public void countDownOfferRunsForItsDurationAndReadsAsTime() {
        assertFalse(GlobalPayment.countDownAvailable());

        // 3723000 ms is 1 h 2 min 3 s, which is why the full string reads 01:02:03.
        GlobalPayment.countDownStart(3723000L);
        assertTrue(GlobalPayment.countDownAvailable());
        // The bound is one second below the duration given, leaving room for time that passes
        // between the calls.
        assertTrue(GlobalPayment.countDownGetDuration() > 3722000L);
        assertEquals("01:02:03", GlobalPayment.countDownGetString(3723000L));
        assertEquals("01:00", GlobalPayment.countDownGetFiveMinuteString(3723000L));

        GlobalPayment.countDownRemoveTime();
        // With the time removed, the offer is reported unavailable for the duration now returned.
        assertFalse(GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration()));
    }

    @Test
    public void savesBringAnAdThenAReviewThenTheOffer() {
        // The sequence assumes the save count starts from zero in this test: two ads, then the
        // review prompt on the third save and the subscription offer on the fourth.
        assertEquals(GlobalPayment.PurchaseEvent.AD, GlobalPayment.checkSaveCountEvent());
        assertEquals(GlobalPayment.PurchaseEvent.AD, GlobalPayment.checkSaveCountEvent());
        assertEquals(GlobalPayment.PurchaseEvent.REVIEW, GlobalPayment.checkSaveCountEvent());
        assertEquals(GlobalPayment.PurchaseEvent.SUBSCRIPTION, GlobalPayment.checkSaveCountEvent());
    }
}
