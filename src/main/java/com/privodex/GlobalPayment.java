/*
 * Keeps the app's billing state in static fields around one BillingClient. register picks the
 * client and wraps its purchase listener so that the owned-product set is replaced before the
 * app's own listener runs. start connects, and productLoadAsyncAll then asks for the four premium
 * keys, so the change*Key setters must run before loading. ownedPremium checks the owned set
 * against those keys plus the past pack ids. A separate preferences file holds a discount
 * countdown end time and a save counter, which checkSaveCountEvent turns into a review,
 * subscription or ad prompt. Every call that touches sClient needs register to have run first.
 */
package com.privodex;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.ProductDetails;
import com.privodex.lang.OptionMap;
import com.privodex.payment.billing.BillingClient;
import com.privodex.payment.billing.BillingClientDebug;
import com.privodex.payment.billing.BillingClientGoogle;
import com.privodex.payment.billing.BillingEvent;
import com.privodex.payment.billing.BillingType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * The app's payment service over one BillingClient. Premium is owned only while the store reports
 * a purchase of a premium or past product; nothing is kept across launches, so each start asks the
 * store again.
 */
public class GlobalPayment {

    /** What follows a save (see checkSaveCountEvent). */
    public enum PurchaseEvent {
        AD,
        SUBSCRIPTION,
        REVIEW
    }

    /** A product's price as the store formats it. */
    public static class Price {
        /**
         * Set once in either constructor, so both subscription pricing phases and one-time offers
         * can feed productChangePriceOnline.
         */
        public final String formattedPrice;

        public Price(ProductDetails.PricingPhase pricingPhase) {
            formattedPrice = pricingPhase.getFormattedPrice();
        }

        public Price(ProductDetails.OneTimePurchaseOfferDetails offerDetails) {
            formattedPrice = offerDetails.getFormattedPrice();
        }
    }

    /**
     * A file of its own, apart from GlobalPreferences' default store, so the countdown end and
     * save count never mix with the app's settings.
     */
    private static final String PREFERENCES_NAME = "payment";
    private static final String COUNT_DOWN_END_KEY = "count_down_end";
    private static final String SAVE_COUNT_KEY = "save_count";

    /** The save that asks for a review, once. */
    private static final int REVIEW_SAVE_COUNT = 3;
    /** Every such save offers the subscription to users without premium; the others show an ad. */
    private static final int SUBSCRIPTION_SAVE_INTERVAL = 4;

    /**
     * getPastProductKey puts this prefix before each name below, and getPremiumKeys treats the
     * results as premium.
     */
    private static final String PAST_PRODUCT_KEY_PREFIX = "com.privodex.videolab.iap.";
    private static final List<String> PAST_PRODUCT_NAMES = Arrays.asList("upgrade", "upgrade_scale", "filter", "layout", "background", "sticker");

    private static BillingClient sClient;
    private static BillingClient.OnPurchaseListener sPurchaseListener;
    /**
     * Replaced as a whole on each purchase completion and never edited in place; it is empty until
     * the store first reports, so ownedPremium is false at launch.
     */
    private static HashSet<String> sOwnedProductIds = new HashSet<>();

    /**
     * Written by the change*Key methods and read by productLoadAsyncAll and getPremiumKeys; a key
     * still unset is passed on as null.
     */
    private static String sPremiumNormalKey;
    private static String sPremiumDiscountKey;
    private static String sPremiumMonthlyKey;
    private static String sPremiumYearlyKey;
    /** Product id to its displayed price: the offline one until the store gives its own. */
    private static final HashMap<String, String> sPrices = new HashMap<>();

    /**
     * Sets up the billing client: the store's (debug false) or BillingClientDebug, which fakes
     * purchases but never reports ownership. The store's purchase screen is launched from
     * GlobalControl's current activity.
     */
    public static void register(boolean debug) {
        sClient = debug ? new BillingClientDebug() : new BillingClientGoogle();
        sClient.setOnPurchaseListener(new BillingClient.OnPurchaseListener() {
            @Override
            public void onPurchaseCompletion(ArrayList<String> productIdList, boolean isRestore, boolean isPurchased) {
                // the list is everything the store owns now
                sOwnedProductIds = new HashSet<>(productIdList);
                // A listener registered later simply misses this event, since nothing is queued.
                if (sPurchaseListener != null) sPurchaseListener.onPurchaseCompletion(productIdList, isRestore, isPurchased);
            }

            @Override
            public void onPurchaseFailure(String productId, int purchaseEventId, OptionMap optionMap) {
                // A failure leaves the owned set as it was.
                if (sPurchaseListener != null) sPurchaseListener.onPurchaseFailure(productId, purchaseEventId, optionMap);
            }
        });
    }

    /**
     * Like the other register* helpers, this writes straight to sClient and so needs register to
     * have run.
     */
    public static void registerOnConnectionListener(BillingClient.OnConnectionListener listener) {
        sClient.setOnConnectionListener(listener);
    }

    public static void registerOnLoadProductListener(BillingClient.OnLoadProductListener listener) {
        sClient.setOnLoadProductListener(listener);
    }

    /**
     * The listener hears of purchases after the owned list has been updated.
     */
    public static void registerOnPurchaseListener(BillingClient.OnPurchaseListener listener) {
        sPurchaseListener = listener;
    }

    /**
     * Connects to the store; the connection listener then loads the products.
     */
    public static void start() {
        // Nothing else opens the connection, so register must come first and the listeners should
        // be set before this call.
        sClient.startConnection(GlobalContext.context());
    }

    public static boolean isReady() {
        // The null check lets callers ask before register without failing.
        return sClient != null && sClient.isReady(GlobalContext.context());
    }

    // keys and prices

    public static void changePremiumNormalKey(String key) {
        sPremiumNormalKey = key;
    }

    public static void changePremiumDiscountKey(String key) {
        sPremiumDiscountKey = key;
    }

    public static void changePremiumMonthlyKey(String key) {
        sPremiumMonthlyKey = key;
    }

    public static void changePremiumYearlyKey(String key) {
        sPremiumYearlyKey = key;
    }

    public static String getPremiumNormalKey() {
        return sPremiumNormalKey;
    }

    public static String getPremiumDiscountKey() {
        return sPremiumDiscountKey;
    }

    public static String getPremiumYearlyKey() {
        return sPremiumYearlyKey;
    }

    /**
     * The product id of an earlier app's in-app pack, e.g. "filter".
     */
    public static String getPastProductKey(String name) {
        return PAST_PRODUCT_KEY_PREFIX + name;
    }

    /**
     * The offline price is what getPrice gives until productChangePriceOnline writes the same key;
     * a later offline call would overwrite the store's price again.
     */
    public static void productChangePriceOffline(String key, String price) {
        sPrices.put(key, price);
    }

    public static void productChangePriceOnline(String key, Price price) {
        sPrices.put(key, price.formattedPrice);
    }

    /**
     * Null for a key that neither price method has set.
     */
    public static String getPrice(String key) {
        return sPrices.get(key);
    }

    /**
     * Asks the store for the one-time products and the subscriptions; each one found goes to the
     * load-product listener.
     */
    public static void productLoadAsyncAll() {
        // Normal and discount are requested as one-time products and monthly and yearly as
        // subscriptions, in two separate calls.
        sClient.loadProducts(Arrays.asList(sPremiumNormalKey, sPremiumDiscountKey), BillingType.INAPP);
        sClient.loadProducts(Arrays.asList(sPremiumMonthlyKey, sPremiumYearlyKey), BillingType.SUBS);
    }

    // purchase

    /**
     * Buys the product from the resumed activity. A failure other than the user's own cancel
     * shows the error message before the listener hears of it.
     */
    public static void purchase(String key, final BillingEvent.OnEventListener listener) {
        sClient.purchase(GlobalControl.getCurrentActivity(), key, new BillingEvent.OnEventListener() {
            @Override
            public void onEvent(BillingEvent event) {
                // Success (code 0) and the user's own cancel show no dialog; the caller's listener
                // is still told of every event, success included.
                if (event.getCode() != 0 && event.getCode() != com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED) {
                    GlobalControl.showPositiveDialog(null, GlobalResource.getString("iap_error_message"),
                            GlobalResource.getString("ok"), null);
                }
                if (listener != null) listener.onEvent(event);
            }
        });
    }

    /**
     * Asks the store what it owns; the event's restore keys list it.
     */
    public static void restore(BillingEvent.OnEventListener listener) {
        sClient.restore(GlobalControl.getCurrentActivity(), listener);
    }

    public static boolean ownedPremium() {
        // Ten keys are scanned, four current premium ids and six past packs; owning any one of
        // them is enough.
        for (String key : getPremiumKeys()) {
            if (sOwnedProductIds.contains(key)) return true;
        }
        return false;
    }

    private static List<String> getPremiumKeys() {
        // Rebuilt on each call so a key changed later is picked up; the order, current keys and
        // then past packs, decides which date getPurchasedDate returns.
        List<String> keys = new ArrayList<>(Arrays.asList(sPremiumNormalKey, sPremiumDiscountKey, sPremiumMonthlyKey, sPremiumYearlyKey));
        for (String name : PAST_PRODUCT_NAMES) keys.add(getPastProductKey(name));
        return keys;
    }

    /**
     * When the first owned premium product was bought, or null without one.
     */
    public static Date getPurchasedDate() {
        // Only the store client tracks purchase dates, so the debug client always gives null.
        if (!(sClient instanceof BillingClientGoogle)) return null;
        for (String key : getPremiumKeys()) {
            // The first key with a date wins in getPremiumKeys order, which is not necessarily the
            // earliest date.
            Date date = ((BillingClientGoogle) sClient).getPurchasedDate(key);
            if (date != null) return date;
        }
        return null;
    }

    public static void addOnExpiredListener(BillingClient.OnExpiredListener listener) {
        // Handed straight to the client; pair each add with a remove to stop hearing expiries.
        sClient.addOnExpiredListener(listener);
    }

    public static void removeOnExpiredListener(BillingClient.OnExpiredListener listener) {
        sClient.removeOnExpiredListener(listener);
    }

    // count down: a limited-time offer of the discount product

    private static SharedPreferences getPreferences() {
        return GlobalContext.context().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Starts the offer for duration milliseconds from now.
     */
    public static void countDownStart(long duration) {
        // Stores the absolute end time, so the offer keeps running while the app is closed; a call
        // while an offer runs restarts it.
        getPreferences().edit().putLong(COUNT_DOWN_END_KEY, System.currentTimeMillis() + duration).apply();
    }

    public static void countDownRemoveTime() {
        // Afterwards countDownGetDuration reads the default 0 and reports that no offer runs.
        getPreferences().edit().remove(COUNT_DOWN_END_KEY).apply();
    }

    /**
     * Milliseconds left in the offer, 0 when none runs.
     */
    public static long countDownGetDuration() {
        long end = getPreferences().getLong(COUNT_DOWN_END_KEY, 0);
        // An end already passed gives 0 rather than a negative value; for example, an end 1,000 ms
        // ago gives 0.
        return Math.max(0, end - System.currentTimeMillis());
    }

    public static boolean countDownAvailable() {
        return countDownAvailable(countDownGetDuration());
    }

    public static boolean countDownAvailable(long duration) {
        // Lets a caller test a duration it already read without reading the preferences again.
        return duration > 0;
    }

    /**
     * "HH:MM:SS", e.g. 3,723,000 ms gives "01:02:03".
     */
    public static String countDownGetString(long duration) {
        long seconds = duration / 1000;
        // Hours don't wrap at 24, so 90,000,000 ms gives "25:00:00"; any part of a second is
        // dropped.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * "HH:MM" with the minutes cut down to five, for logs: 3,723,000 ms gives "01:00".
     */
    public static String countDownGetFiveMinuteString(long duration) {
        // Integer division floors twice, so anything under five minutes, such as 299,999 ms, gives
        // "00:00".
        long minutes = duration / 60000 / 5 * 5;
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    // saves

    /**
     * Counts a save and tells what follows it: the third save asks for a review; without premium
     * every fourth save offers the subscription and the others show an ad. Null: nothing follows.
     */
    public static PurchaseEvent checkSaveCountEvent() {
        SharedPreferences preferences = getPreferences();
        // The count is stored before deciding, so every call counts a save even when nothing
        // follows; the count is never reset.
        int count = preferences.getInt(SAVE_COUNT_KEY, 0) + 1;
        preferences.edit().putInt(SAVE_COUNT_KEY, count).apply();

        // Checked before ownership, so users with premium also get the review prompt, and save 3
        // never shows an ad.
        if (count == REVIEW_SAVE_COUNT) return PurchaseEvent.REVIEW;
        if (ownedPremium()) return null;
        // With an interval of 4, saves 4, 8 and 12 offer the subscription, while saves 1, 2, 5, 6
        // and 7 show an ad.
        if (count % SUBSCRIPTION_SAVE_INTERVAL == 0) return PurchaseEvent.SUBSCRIPTION;
        return PurchaseEvent.AD;
    }
}
