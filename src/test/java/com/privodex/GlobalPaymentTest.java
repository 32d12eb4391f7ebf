package com.privodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.privodex.payment.billing.BillingEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalPaymentTest {

    private static final String YEARLY_KEY = "com.privodex.videolab.sub.2999";

    @Before
    public void setUp() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
        com.android.billingclient.api.BillingClient.clearPurchases();
        GlobalPayment.register(false);
        GlobalPayment.changePremiumNormalKey("com.privodex.videolab.iap.pro5999");
        GlobalPayment.changePremiumDiscountKey("com.privodex.videolab.iap.pro2999.sale");
        GlobalPayment.changePremiumMonthlyKey("com.privodex.videolab.sub.599");
        GlobalPayment.changePremiumYearlyKey(YEARLY_KEY);
        GlobalPayment.start();
    }

    @Test
    public void purchaseAndRestoreThroughTheStoreLeavePremiumUnowned() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalControl.setCurrentActivity(activity);
        List<BillingEvent> events = new ArrayList<>();

        GlobalPayment.purchase(YEARLY_KEY, events::add);
        assertNotEquals(0, events.get(0).getCode());
        // the user is told that nothing was bought
        assertNotNull(ShadowDialog.getLatestDialog());

        GlobalPayment.restore(events::add);
        assertEquals(0, events.get(1).getCode());
        assertTrue(events.get(1).getRestoreKeys().isEmpty());

        assertFalse(GlobalPayment.ownedPremium());
    }

    @Test
    public void recordedPurchaseGivesPremiumUntilTheStoreNoLongerHasIt() {
        com.android.billingclient.api.BillingClient.recordPurchase(new Purchase("subs", YEARLY_KEY, 1000000L));
        int[] expiredCount = {0};
        GlobalPayment.addOnExpiredListener(() -> expiredCount[0]++);

        GlobalPayment.start();
        assertTrue(GlobalPayment.ownedPremium());
        assertEquals(new Date(1000000L), GlobalPayment.getPurchasedDate());

        com.android.billingclient.api.BillingClient.clearPurchases();
        GlobalPayment.restore(null);
        assertFalse(GlobalPayment.ownedPremium());
        assertEquals(1, expiredCount[0]);
    }

    @Test
    public void countDownOfferRunsForItsDurationAndReadsAsTime() {
        assertFalse(GlobalPayment.countDownAvailable());

        GlobalPayment.countDownStart(3723000L);
        assertTrue(GlobalPayment.countDownAvailable());
        assertTrue(GlobalPayment.countDownGetDuration() > 3722000L);
        assertEquals("01:02:03", GlobalPayment.countDownGetString(3723000L));
        assertEquals("01:00", GlobalPayment.countDownGetFiveMinuteString(3723000L));

        GlobalPayment.countDownRemoveTime();
        assertFalse(GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration()));
    }

    @Test
    public void savesBringAnAdThenAReviewThenTheOffer() {
        assertEquals(GlobalPayment.PurchaseEvent.AD, GlobalPayment.checkSaveCountEvent());
        assertEquals(GlobalPayment.PurchaseEvent.AD, GlobalPayment.checkSaveCountEvent());
        assertEquals(GlobalPayment.PurchaseEvent.REVIEW, GlobalPayment.checkSaveCountEvent());
        assertEquals(GlobalPayment.PurchaseEvent.SUBSCRIPTION, GlobalPayment.checkSaveCountEvent());
    }
}
