/*
 * Loads one AdMob interstitial for the first id in the list, keeps it until it is shown, and tears
 * itself down when the activity it was built with is destroyed. Three counters gate loadAd so that
 * a new request starts only after the previous one has loaded and been shown, or has failed. A
 * successful load stores the ad, attaches a full-screen callback and notifies the delegate, while
 * showAd displays the stored ad once and drops it. showAndLoadAd additionally arms a reload that
 * runs when the shown ad is dismissed.
 */
package com.privodex.payment.ad.interstitial;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.privodex.lang.Log;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdId;
import com.privodex.payment.ad.AdType;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdInterstitial {

    public interface AdInterstitialDelegate {
        public void onAdLoaded();
    }

    private final String TAG = "AdInterstitial";
    /**
     * Held weakly so this object does not keep the activity from being garbage collected.
     */
    private final WeakReference<Activity> activityRef;


    /**
     * Told only about successful loads; failures reach no listener.
     */
    public AdInterstitialDelegate delegate;

    private final AdId primaryAdId;
    private InterstitialAd admobInterstitalAd;

    /**
     * Static, so every instance shares it. It is set on show and cleared when the shown ad is
     * dismissed or fails to show.
     */
    public static boolean showing = false;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public AdInterstitial(Activity activity, List<AdId> adIdList, boolean isAutoLoad) {
        activityRef = new WeakReference<>(activity);

        // An empty list leaves primaryAdId null.
        if (adIdList.size() > 0)
            primaryAdId = adIdList.get(0);
        else
            primaryAdId = null;

        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            // Only destruction of the activity passed to the constructor triggers destroy; other
            // activities in the application are ignored.
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == activityRef.get()) destroy();
            }
        };

        // Registered on the Application, so it outlives the activity unless destroy unregisters
        // it.
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        if (isAutoLoad) loadAd();
    }

    public AdInterstitial(Activity activity, List<AdId> adIdList) {
        this(activity, adIdList, false);
    }

    /**
     * Drops any unshown ad and unregisters the lifecycle callback; after this the held ad is gone
     * and showAd does nothing until another load succeeds.
     */
    public void destroy() {
        admobInterstitalAd = null;
        activityRef.get().getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }


    /**
     * Load, success-or-failure and show counts; e.g. from 0/0/0 a load moves loading to 1, so
     * further loadAd calls are ignored until the load finishes and the ad is shown (1/1/1).
     */
    private int loadingAdTotalCount = 0;
    private int loadedAdTotalCount = 0;
    private int shownAdTotalCount = 0;

    public void loadAd() {
        // Requires all three counts equal, i.e. no request pending and no loaded ad still waiting
        // to be shown.
        if (loadingAdTotalCount == loadedAdTotalCount && loadedAdTotalCount == shownAdTotalCount) {
            if (primaryAdId.type == AdType.ADMOB) {
                AdEngine.loadAdmobInterstitialAd(activityRef.get(), primaryAdId, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        admobInterstitalAd = interstitialAd;
                        admobInterstitalAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // A dismissal triggers a reload only after showAndLoadAd.
                                showing = false;
                                // afterAutoLoad is set by showAndLoadAd, so only dismissals after
                                // that call start a new load and then clear the flag.
                                if (afterAutoLoad) {
                                    loadAd();
                                    showing = false;
                                    afterAutoLoad = false;
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                showing = false;
                            }
                        });
                        ++loadedAdTotalCount;
                        if (delegate != null) delegate.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // bring the counters back in line so a later loadAd() can retry
                        ++loadedAdTotalCount;
                        shownAdTotalCount = loadedAdTotalCount;
                    }
                });
                // Counted after the request is issued, whatever its outcome.
                ++loadingAdTotalCount;
            }
        }
    }


    public void showAd() {
        if (primaryAdId.type == AdType.ADMOB) {
            if (AdEngine.isTestLogKeyEnabled()) Log.a("!AD SHOW #" + primaryAdId.id);
            if (admobInterstitalAd != null) {
                admobInterstitalAd.show(activityRef.get());
                // Cleared right after show so the same ad is never shown twice; a second showAd
                // does nothing until the next load.
                admobInterstitalAd = null;
                showing = true;
                ++shownAdTotalCount;
            }
        }
    }

    private boolean afterAutoLoad = false;

    public void showAndLoadAd() {
        showAd();
        // Set after showAd returns, even when no ad was available to show.
        afterAutoLoad = true;
    }

}
