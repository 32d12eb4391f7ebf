/*
 * Keeps static ad settings and wraps the AdMob SDK calls for the rest of the ad code. The register
 * methods fill static flags, the test unit table and the enable delegator. SDK initialization, id
 * lists, request building and interstitial loading then read that state when they are called, so a
 * registration affects only calls made after it.
 */
package com.privodex.payment.ad;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Ad settings and the AdMob calls. Whether ads show at all is the app's decision, asked on every
 * call through the AdEnabledDelegator.
 */
public class AdEngine {

    /**
     * Implemented by the app and asked on every isAdEnabled call, so its answer can change while
     * the app runs.
     */
    public interface AdEnabledDelegator {
        boolean isAdEnabled();
    }

    private static AdEnabledDelegator sAdEnabledDelegator;
    private static boolean sTestDeviceEnabled;
    private static boolean sTestKeyEnabled;
    private static boolean sLogKeyEnabled;
    private static String sTestLocation;
    /** The network's sample unit per location, used instead of the app's ids while test keys are on. */
    private static final HashMap<AdLocation, String> sTestIds = new HashMap<>();

    public static void registerTestDeviceEnabled(boolean enabled) {
        sTestDeviceEnabled = enabled;
    }

    public static void registerTestKeyEnabled(boolean enabled) {
        sTestKeyEnabled = enabled;
    }

    public static void registerTestLocation(String location) {
        sTestLocation = location;
    }

    /**
     * AdMob's published sample units, which always serve test ads.
     */
    public static void registerTestIdsDefault() {
        // Puts each entry again on every call, replacing any id already stored for these
        // locations.
        sTestIds.put(AdLocation.ADAPTIVE_BANNER, "ca-app-pub-3940256099942544/9214589741");
        sTestIds.put(AdLocation.INTERSTITIAL, "ca-app-pub-3940256099942544/1033173712");
        sTestIds.put(AdLocation.INTERSTITIAL_VIDEO, "ca-app-pub-3940256099942544/8691691433");
        sTestIds.put(AdLocation.NATIVE_VIDEO, "ca-app-pub-3940256099942544/6300978111");
    }

    public static void registerLogKeyEnabled(boolean enabled) {
        sLogKeyEnabled = enabled;
    }

    public static boolean isTestLogKeyEnabled() {
        return sLogKeyEnabled;
    }

    public static void registerAdEnabledDelegator(AdEnabledDelegator delegator) {
        sAdEnabledDelegator = delegator;
    }

    /**
     * False until the app has registered its delegator.
     */
    public static boolean isAdEnabled() {
        // With no delegator registered, ads count as off.
        return sAdEnabledDelegator != null && sAdEnabledDelegator.isAdEnabled();
    }

    /**
     * Starts the ad SDK; completion runs once it is ready.
     */
    public static void registerInitialize(Context context, Runnable completion) {
        // The completion runs from the SDK's initialization callback; a null completion is
        // skipped.
        MobileAds.initialize(context, initializationStatus -> {
            if (completion != null) completion.run();
        });
    }

    /**
     * The AdMob units in ids, a comma-separated list of unit ids, for one location; with test keys
     * on, the location's sample unit instead.
     */
    public static List<AdId> getAdmobAdIds(String ids, AdLocation location) {
        List<AdId> adIds = new ArrayList<>();
        // With test keys on and a sample unit for the location, only that one unit is returned and
        // ids is not read at all.
        if (sTestKeyEnabled && sTestIds.containsKey(location)) {
            adIds.add(new AdId(AdType.ADMOB, sTestIds.get(location), location));
            return adIds;
        }
        // "a, ,b" gives a then b: blank parts are dropped and the rest trimmed, in order, which
        // AdNativeMediumBanner uses as its fallback order.
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) adIds.add(new AdId(AdType.ADMOB, id.trim(), location));
        }
        return adIds;
    }

    public static AdRequest newAdRequest() {
        // A fresh default request on every call, with no extras added.
        return new AdRequest.Builder().build();
    }

    public static void loadAdmobInterstitialAd(Activity activity, AdId adId, InterstitialAdLoadCallback callback) {
        // The load is asynchronous; success or failure arrives through callback.
        InterstitialAd.load(activity, adId.id, newAdRequest(), callback);
    }
}
