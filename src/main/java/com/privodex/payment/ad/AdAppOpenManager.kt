/*
 * Keeps one app-open ad from the Google Mobile Ads SDK at a time and shows it either at first
 * launch, where a caller waits for a callback, or when the app comes back to the foreground. Both
 * flows share the appOpenAd slot and the isLoading, isShowing and loadTime flags, so a load
 * started by one flow blocks a load by the other until it ends. loadFirstAd fetches from the
 * first-launch unit and loadAd from the return unit; each close or show failure empties the slot
 * and calls loadAd, so later ads come from the return unit. requestShowOrNotify stores a Runnable
 * that firePendingFinished runs at most once, whether the ad closes, fails or cannot be shown.
 */
package com.privodex.payment.ad

import android.app.Activity
import android.app.Application
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.privodex.GlobalResource
import com.privodex.payment.ad.interstitial.AdInterstitial
import java.lang.ref.WeakReference

/**
 * AOA_1 (첫 실행) + AOA_2 (앱 포그라운드 복귀) 통합 관리.
 */
class AdAppOpenManager(
    private val app: Application,
) {
    private val adFirstUnitId = GlobalResource.getString("advertise_app_open_admob")
    private val adUnitId = GlobalResource.getString("advertise_app_back_open_admob")

    /**
     * The one loaded ad both flows share; null while none is loaded and after one has been shown
     * or failed to show.
     */
    private var appOpenAd: AppOpenAd? = null
    private var isLoading = false
    private var isShowing = false
    /**
     * Time of the last successful load in ms; 0 makes isAdFresh false, because the elapsed time is
     * then the whole current clock value.
     */
    private var loadTime = 0L

    // AOA_1 대기 소스
    private var showOnLoad = false
    /**
     * Weak so a waiting first-launch request does not keep a destroyed activity alive;
     * showPendingOnLoad treats a collected activity as nothing to show on.
     */
    private var pendingActivityRef: WeakReference<Activity?> = WeakReference(null)
    /**
     * Callback from the last requestShowOrNotify; a new request replaces it without running the
     * old one.
     */
    private var pendingFinished: Runnable? = null

    companion object {
        private var sharedManager: AdAppOpenManager? = null

        /**
         * Creates the manager on the first call and returns that same instance afterwards,
         * ignoring the app passed on later calls.
         */
        fun sharedInstance(app: Application): AdAppOpenManager {
            return sharedManager ?: AdAppOpenManager(app).also { sharedManager = it }
        }
    }

    // ───── Fresh 판별 ─────

    private val isAdFresh: Boolean
        get() = (System.currentTimeMillis() - loadTime) < 4 * 3600 * 1000L // 4시간

    /**
     * isAdFresh only compares loadTime with a 4 h window (14,400,000 ms), so it can be true while
     * appOpenAd is null; this needs both.
     */
    private val isAdAvailable: Boolean
        get() = appOpenAd != null && isAdFresh

    // ───── AOA_1: 첫 실행 ─────

    /** 앱 부팅 시 AOA_1 선로드. */
    fun loadFirstAd() {
        // Returns early so a load in flight or a fresh ad already held is neither duplicated nor
        // replaced.
        if (isLoading || isAdAvailable) return
        isLoading = true

        val request = AdRequest.Builder().build()
        AppOpenAd.load(app, adFirstUnitId, request, object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                isLoading = false
                loadTime = System.currentTimeMillis()

                // Shows at once if requestShowOrNotify is waiting on this load.
                showPendingOnLoad()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                appOpenAd = null
                isLoading = false
                // No retry here: any waiting first-launch caller is released so it does not wait
                // forever.
                firePendingFinished()
            }
        })
    }

    /** AOA_1 표시 요청. */
    fun requestShowOrNotify(activity: Activity, onFinished: Runnable) {
        // Stored before branching so every branch, including waiting for the running load, ends in
        // firePendingFinished.
        pendingFinished = onFinished

        // Checks freshness only; showInternal still releases the caller if the slot turns out
        // empty.
        if (isAdFresh) {
            showInternal(activity, callFinishedWhenClosed = true)
        } else if (!isLoading) {
            // No load is running (the first one already failed), so none will release the caller.
            firePendingFinished()
        } else {
            // Waiting case: when the running load ends, showPendingOnLoad shows on this activity
            // or releases the caller.
            showOnLoad = true
            pendingActivityRef = WeakReference(activity)
        }
    }

    // ───── AOA_2: 앱 포그라운드 복귀 ─────

    /** AOA_2 선로드. */
    fun loadAd() {
        if (isLoading || isAdAvailable) return
        isLoading = true

        val request = AdRequest.Builder().build()
        AppOpenAd.load(app, adUnitId, request, object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                isLoading = false
                loadTime = System.currentTimeMillis()

                showPendingOnLoad()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                appOpenAd = null
                isLoading = false
                // Releases the first-launch caller only when it is waiting on this load; otherwise
                // its stored callback is left alone.
                if (showOnLoad) {
                    showOnLoad = false
                    firePendingFinished()
                }
                // Starts a new load straight after each failure.
                loadAd()
            }
        })
    }

    /** AOA_2 표시 (포그라운드 복귀 시). */
    fun showAd(activity: Activity) {
        // Skips while this manager or the interstitial is already showing full-screen content.
        if (isShowing || AdInterstitial.showing) return
        val ad = appOpenAd ?: return

        // A stale ad is never shown on return; a reload starts instead and nothing appears this
        // time.
        if (!isAdFresh) {
            loadAd()
            return
        }
        isShowing = true

        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                isShowing = false
                loadAd()
                // Only activities implementing AdAware are told the ad closed; a show failure
                // notifies nobody.
                if (activity is AdAware) activity.onAppOpenAdClosed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                appOpenAd = null
                isShowing = false
                loadAd()
            }

            override fun onAdShowedFullScreenContent() {}
        }

        ad.show(activity)
    }

    // ───── 내부 ─────

    /**
     * requestShowOrNotify was called before the load that just finished: shows now, or releases
     * the caller at once if the activity has been collected.
     */
    private fun showPendingOnLoad() {
        if (showOnLoad) {
            showOnLoad = false
            // null when the activity was collected while the load was running.
            val activity = pendingActivityRef.get()
            if (activity != null) {
                showInternal(activity, callFinishedWhenClosed = true)
            } else {
                firePendingFinished()
            }
        }
    }

    /**
     * Shows the held ad for the first-launch flow; if the ad is missing or stale, or another is
     * showing, it releases the caller at once instead.
     */
    private fun showInternal(activity: Activity, callFinishedWhenClosed: Boolean) {
        val ad = appOpenAd
        if (isShowing || !isAdFresh || ad == null) {
            if (callFinishedWhenClosed) firePendingFinished()
            return
        }
        isShowing = true

        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                isShowing = false
                // Zeroing loadTime makes isAdFresh false, so a later requestShowOrNotify does not
                // treat the empty slot as fresh.
                loadTime = 0L
                // Preloads from the return unit, not the first-launch unit.
                loadAd()
                if (callFinishedWhenClosed) firePendingFinished()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                appOpenAd = null
                isShowing = false
                loadTime = 0L
                loadAd()
                if (callFinishedWhenClosed) firePendingFinished()
            }

            override fun onAdShowedFullScreenContent() {}
        }

        ad.show(activity)
    }

    /**
     * Clears the field before running it, so the Runnable runs at most once and one stored during
     * its run is kept.
     */
    private fun firePendingFinished() {
        val r = pendingFinished
        pendingFinished = null
        r?.run()
    }

    /**
     * Exact class match; subclasses of AdActivity give false.
     */
    fun isAdActivityClass(classValue: Class<out Activity>): Boolean {
        return classValue == AdActivity::class.java
    }
}
