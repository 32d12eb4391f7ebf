/*
 * Routes the app at launch. It first sets up a full-screen window that keeps the screen on, then
 * reads a stored intro-skip preference and sends the user either to the intro screen or toward
 * home. A user without premium whose store flag under FIRST_APPEAR_KEY is set gets an app-open ad
 * request first, and home follows from its completion callback. The start-event flag read in
 * onCreate is kept in mEventStart and passed into the home intent. The process lifecycle observer
 * added in showAd is removed in onDestroy.
 */
package com.privodex.videolab;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.app.AppLtrActivity;
import com.privodex.app.AppThread;
import com.privodex.payment.ad.AdAppOpenManager;
import com.privodex.payment.ad.interstitial.AdInterstitial;
import com.privodex.support.store.StoreService;
import com.privodex.videolab.home.HomeActivity;
import com.privodex.videolab.intro.IntroActivity;

public class LaunchActivity extends AppLtrActivity implements DefaultLifecycleObserver, AdInterstitial.AdInterstitialDelegate {

    // Class (static) variables
    public static final String FIRST_APPEAR_KEY = "FirstAppear";

    // Instance (member) variables
    private boolean mEventStart;

    /**
     * Set only when showAd runs; it stays null on the direct-to-home and intro paths.
     */
    private AdAppOpenManager mAppOpenAdManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Action mode overlays the content
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);

        // Hardware accelerated
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Without title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Full screen view
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // All window features and flags are applied above, ahead of this call, because features
        // must be requested before content is set.
        super.onCreate(savedInstanceState);

        // Defaults to false when the launching intent lacks the extra; the value is forwarded as
        // startApplicationWithEvent.
        mEventStart = getIntent().getBooleanExtra("event_start_application", false);

        SharedPreferences preferences = GlobalPreferences.getSharedPreferences(getApplicationContext());

        // A missing IntroSkip key reads as 0, so a first launch takes the intro branch.
        if (preferences.getInt("IntroSkip", 0) != 0) {

            // The ad path needs both conditions; premium owners, or users whose flag is unset, go
            // straight to home.
            if (!GlobalPayment.ownedPremium() && StoreService.service().getBoolean(FIRST_APPEAR_KEY)) {
                showAd();
            } else {
                // Go to home activity
                startHomeActivity();
            }
        }
        // Show intro activity if the intro has not been skipped yet
        else {
            // Start intro activity
            Intent intent = new Intent(LaunchActivity.this, IntroActivity.class);
            // All extras of the launching intent are copied, so the intro screen receives the same
            // start-event extra.
            intent.putExtras(getIntent());
            startActivity(intent);

            // Finishing on both routes removes this screen from the back stack, so Back does not
            // return to it.
            finish();
        }

    }

    protected void startHomeActivity() {
        // Start home activity
        Intent intent = new Intent(this, HomeActivity.class);

        // Add and put application start flag
        intent.putExtra("startApplication", true);

        // Don't Show intro activity
        intent.putExtra("startApplicationWithIntro", false);

        // Event start application
        intent.putExtra("startApplicationWithEvent", mEventStart);

        // Clear activities above home activity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Because of CLEAR_TOP, if a home screen already exists in the task, the activities above
        // it are closed.
        startActivity(intent);

        // Add opening transition
        overridePendingTransition(GlobalResource.getId("anim", "control_activity_fade_in"), GlobalResource.getId("anim", "control_activity_fade_out"));

        finish();
    }

    protected void showAd () {
        // Registered before the ad request; onDestroy removes it, so the observer lasts no longer
        // than this activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        mAppOpenAdManager = AdAppOpenManager.Companion.sharedInstance(getApplication());
        // The runnable is the completion callback. Home is started from it through
        // AppThread.runAsync with a delay argument of 15, not directly, so this activity stays
        // open until then.
        mAppOpenAdManager.requestShowOrNotify(this, new Runnable() {
            @Override
            public void run() {
                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        startHomeActivity();
                    }
                }, 15L );
            }
        });
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not only at creation, so insets are recalculated each time the
        // screen returns.
        GlobalFeature.calculateWindowInset(this, false);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the process-wide lifecycle stops holding this
        // activity; removing an observer that was never added has no effect.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        super.onDestroy();
    }
}
