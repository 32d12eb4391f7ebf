/*
 * Runs the home screen: it lays out the menu, the promotion and branding area and the premium
 * banner, then turns menu taps into launches of the studio, editor, picker and settings screens
 * through result launchers that chain into one another. A subscription layout can be laid over the
 * screen from several entry points and is torn down by dismissSubscription. The first launch of a
 * non-premium user gets a delayed interstitial ad, and the rest of the resume work in
 * viewDidAppear waits until FIRST_APPEAR_KEY has been stored. Static pattern ids are read from and
 * advanced in shared preferences on every appearance. Instance flags keep onResume work and menu
 * taps from running twice while another screen is opening.
 */
package com.privodex.videolab.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.DefaultLifecycleObserver;

import com.privodex.GlobalCheckUpdate;
import com.privodex.GlobalCodec;
import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.app.AppActivity;
import com.privodex.app.AppActivityLayout;
import com.privodex.app.AppApplication;
import com.privodex.app.AppThread;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdLocation;
import com.privodex.payment.ad.interstitial.AdInterstitial;
import com.privodex.payment.billing.BillingClient;
import com.privodex.payment.inapp.InAppServiceEvent;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.preset.PresetStore;
import com.privodex.preset.setting.SettingPresetData;
import com.privodex.support.store.StoreService;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuideTapHereView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.videolab.R;
import com.privodex.videolab.edit.EditActivity;
import com.privodex.videolab.home.ui.menu.HomeMenuButtonLayout;
import com.privodex.videolab.home.ui.menu.HomeMenuItem;
import com.privodex.videolab.home.ui.menu.HomeMenuLayout;
import com.privodex.videolab.home.ui.premium.HomePremiumLayout;
import com.privodex.videolab.home.ui.promotion.HomePromotionLayout;
import com.privodex.videolab.picker.PickerActivity;
import com.privodex.videolab.setting.SettingActivity;
import com.privodex.videolab.studio.StudioActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

public class HomeActivity extends AppActivity

        implements HomePremiumLayout.OnEventListener,
                   HomeMenuButtonLayout.OnEventListener,
                   SubscriptionLayout.OnSubscriptionEventListener,
                   HomePromotionLayout.OnEventListener,
                   BillingClient.OnExpiredListener,
                   DefaultLifecycleObserver,
                   AdInterstitial.AdInterstitialDelegate {

    private static final String TAG = "HomeActivity";

    /* --------------------------------------------------------------------------------------
     * Request & Result Code
     * -------------------------------------------------------------------------------------- */
    private static final int PERMISSION = 0x01;

    /**
     * Store key that is set to true once the first-launch interstitial has been scheduled; until
     * then viewDidAppear skips its work for non-premium users.
     */
    public static final String FIRST_APPEAR_KEY = "FirstAppear";

    /**
     * Shared preference keys holding the next menu, branding and banner pattern index;
     * refreshPatterns reads each one into a static field and writes it back plus one.
     */
    private static final String HOME_MENU_SEQUENCE_PATTERN_KEY = "HomeMenuSequencePattern";
    private static final String HOME_BRANDING_SEQUENCE_PATTERN_KEY = "HomeBrandingSequencePattern";
    private static final String HOME_BANNER_SEQUENCE_PATTERN_KEY = "HomeBannerSequencePattern";

    /**
     * Number of banner patterns that getHomeBannerPatternCount reports; the menu and branding
     * counts are fixed at 6 instead.
     */
    public static final int BANNER_PATTERN_COUNT = 2;

    /**
     * Store key set to true whenever initSubscription presents the subscription layout on its own.
     */
    private static final String HOME_FIRST_SUBSCRIPTION_KEY = "HOME_FIRST_SUBSCRIPTION_KEY";

    /**
     * Guide keys for the home tap-here hints; didFinishUsingHomeTapHere clears both of them when
     * the screen pauses.
     */
    private static final String TAP_HERE_MAKE_VIDEO_KEY = "TAP_HERE_MAKE_VIDEO_KEY";
    private static final String TAP_HERE_CANVAS_KEY = "TAP_HERE_CANVAS_KEY";

    /**
     * Option map with tag, key, image sequence name and localized title for a transitions hint;
     * defaultPrimaryTapHereValueGet reads only the filter map below.
     */
    private static final OptionMap PRIMARY_TAP_HERE_TRANSITION_1_3_VALUE_MAP = OptionMap.getMap("tag", "Transitions",
                                                                                                "key", "HOME_TAP_HERE_TRANSITION_1_3",
                                                                                                "sequence", "image_sequence_taphere_transition",
                                                                                                "title", GlobalResource.getString("tap_here_transitions"));

    /**
     * Option map whose entries defaultPrimaryTapHereValueGet returns, such as its "key" value that
     * the new_video menu branch uses to find and hide the hint.
     */
    private static final OptionMap PRIMARY_TAP_HERE_FILTER_1_3_1_VALUE_MAP = OptionMap.getMap("tag", "Filter",
                                                                                               "key", "HOME_TAP_HERE_FILTER_1_3_1",
                                                                                               "sequence", "image_sequence_taphere_filter",
                                                                                               "title", GlobalResource.getString("tap_here_filter"));

    /**
     * Looks up key in the filter option map and casts the value to String; a key that is absent
     * yields an empty string rather than null.
     */
    private static String defaultPrimaryTapHereValueGet(String key) {

        if (PRIMARY_TAP_HERE_FILTER_1_3_1_VALUE_MAP.containsKey(key)) {

            return (String) PRIMARY_TAP_HERE_FILTER_1_3_1_VALUE_MAP.get(key);
        }

        return "";
    }

    /**
     * Static pattern indices shared by every instance and read by other classes through the public
     * getters; they hold whatever was last read from preferences, and stay 0 until a register
     * method runs.
     */
    private static int homeMenuPatternId;
    private static int homeBrandingPatternId;
    private static int homeBannerPatternId;

    /**
     * Public entry points that copy the stored pattern index for one sequence into its static
     * field, so views can read it without a Context.
     */
    public static void registerHomeMenuPatternId(Context context) {

        registerHomeSequencePatternId(context, HOME_MENU_SEQUENCE_PATTERN_KEY);
    }

    public static void registerHomeBrandingPatternId(Context context) {

        registerHomeSequencePatternId(context, HOME_BRANDING_SEQUENCE_PATTERN_KEY);
    }


    public static void registerHomeBannerPatternId(Context context) {

        registerHomeSequencePatternId(context, HOME_BANNER_SEQUENCE_PATTERN_KEY);
    }

    /**
     * Reads the int under key, defaulting to 0 when nothing is stored, and assigns it to the
     * matching static field; a key other than the three known ones is read but dropped.
     */
    private static void registerHomeSequencePatternId(Context context, String key) {

        int patternId = GlobalPreferences.getSharedPreferences(context).getInt(key, 0);

        if (key.equals(HOME_MENU_SEQUENCE_PATTERN_KEY)) {
            homeMenuPatternId = patternId;
        } else if (key.equals(HOME_BRANDING_SEQUENCE_PATTERN_KEY)) {
            homeBrandingPatternId = patternId;
        } else if (key.equals(HOME_BANNER_SEQUENCE_PATTERN_KEY)) {
            homeBannerPatternId = patternId;
        }
    }

    /**
     * Stores patternId plus one under key with apply, so the write is asynchronous; with a stored
     * 3, refreshPatterns reads 3 into the field and writes 4 for the next appearance.
     */
    private static void setHomeSequencePatternId(Context context, String key, int patternId) {

        // The stored value is not wrapped here, so callers that index a pattern list must bring it
        // into range against the pattern counts themselves.
        GlobalPreferences.getSharedPreferences(context).edit().putInt(key, patternId + 1).apply();
    }

    /**
     * Fixed pattern counts that callers can use as the range for the stored indices.
     */
    public static int getHomeMenuPatternCount(){
        return 6;
    }
    public static int getHomeBrandingPatternCount(){
        return 6;
    }
    public static int getHomeBannerPatternCount(){
        return BANNER_PATTERN_COUNT;
    }

    /**
     * Return the value last loaded by the register methods, not a fresh preference read.
     */
    public static int getHomeMenuPatternId(){
        return homeMenuPatternId;
    }

    public static int getHomeBrandingPatternId(){

        return homeBrandingPatternId;
    }

    public static int getHomeBannerPatternId(){
        return homeBannerPatternId;
    }

    /**
     * Steps an index forward and wraps it to 0 once it reaches max; with patternId 5 and max 6,
     * nextId becomes 6, which is not below 6, so 0 is returned.
     */
    private static int getNextId(int patternId, int max) {

        int nextId = patternId + 1;

        if (nextId >= max) {
            nextId = 0;
        }

        return nextId;
    }


    /* --------------------------------------------------------------------------------------
     * Variables
     * -------------------------------------------------------------------------------------- */
    private ConstraintLayout mWrapLayout;

    /**
     * Single toast reused across makeToast calls until clearToast nulls it.
     */
    protected Toast mToast;

    /**
     * Created in initAd only for a non-premium user who has never had FIRST_APPEAR_KEY set;
     * otherwise it stays null.
     */
    private AdInterstitial firstInterstitialAd;

    /* --------------------------------------------------------------------------------------
     * Bundle Variables
     * -------------------------------------------------------------------------------------- */

    private Bundle mSavedInstanceState;

    /**
     * True until the first onStart, which registers the window inset once.
     */
    private boolean mFirstTime = true;

    /* --------------------------------------------------------------------------------------
     * Layout Variables
     * -------------------------------------------------------------------------------------- */

    private HomeMenuLayout mMenuLayout;
    /**
     * The promotion area, which is looked up with a null check in onCreate but used directly in
     * onResume, onPause and the premium callbacks.
     */
    private HomePromotionLayout mPromotionLayout;

    /**
     * Non-null only while a subscription layout is attached to mWrapLayout;
     * presentSubscriptionWithOptions checks it so at most one is shown, and dismissSubscription
     * clears it.
     */
    private SubscriptionLayout mSubscriptionLayout;

    /* --------------------------------------------------------------------------------------
     * Attribute Status Variables
     * -------------------------------------------------------------------------------------- */

    private Timer mCountDownTimer;
    /**
     * Handler the timer thread posts countDown through; both are created in initCountDown and
     * released by resetCountDownTimer.
     */
    private Handler mCountDownHandler;

    /**
     * Premium state as it was when the activity was built, compared with the current state to
     * notice a purchase made since then; it is only ever moved from false to true.
     */
    private boolean mCacheOwnedPremium = GlobalPayment.ownedPremium();

    /* --------------------------------------------------------------------------------------
     * Prepare Status Variables
     * -------------------------------------------------------------------------------------- */
    private ActivityResultLauncher<Intent> mStudioLauncher;
    /**
     * Result launchers registered in initActivityLaunchers; the studio and editor launchers call
     * each other's launch from their result callbacks to move between those screens.
     */
    private ActivityResultLauncher<Intent> mEditorLauncher;
    private ActivityResultLauncher<Intent> mPickerLauncher;
    private ActivityResultLauncher<Intent> mSettingLauncher;

    /**
     * While true, onResume skips viewDidAppear; the editor result callback sets it for the delay
     * before it opens the studio.
     */
    private boolean mIgnoringOnResume = false;


    /**
     * Read from the launching intent's extras; only mStartApplication is acted on here, where it
     * triggers showAd.
     */
    private boolean mStartApplication = false;
    /**
     * Kept from the intent extras but not otherwise read in this class.
     */
    private boolean mStartApplicationWithIntro = false;


    /**
     * Order matters here: the launchers must be registered during onCreate before the activity
     * starts, the ad object must exist before showAd schedules it, and touches stay blocked from
     * here until initSubscription posts the release.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /* --------------------------------------------------------------------------------------
         * Read Intent Extras
         * -------------------------------------------------------------------------------------- */
        Bundle tempBundle = new Bundle(getIntent().getExtras());

        // Each flag is only overwritten when its extra is present, so a missing extra keeps the
        // false default.
        if (tempBundle.containsKey("startApplication")) {
            mStartApplication = tempBundle.getBoolean("startApplication");
        }

        if (tempBundle.containsKey("startApplicationWithIntro")) {
            mStartApplicationWithIntro = tempBundle.getBoolean("startApplicationWithIntro");
        }

        // Builds the first interstitial before the layout so onAdLoaded and showAd can use it.
        initAd();

        /* --------------------------------------------------------------------------------------
         * Load Main Layout
         * -------------------------------------------------------------------------------------- */
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // On API 35 and above the inset is registered here as well as in the first onStart.
            GlobalFeature.registerWindowInset(this);
        }

        // Hides the support action bar; getSupportActionBar is dereferenced directly, so the theme
        // must provide one.
        getSupportActionBar().hide();

        @SuppressLint("InflateParams")
        View inflatedView = View.inflate(this, R.layout.home_activity, null);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The home layout is added to the base activity's container at full size rather than set
        // as the content view.
        mAppActivityLayout.addView(inflatedView, params);

        // Views are found by resource name at run time through GlobalResource, so the ids in
        // home_activity must match these strings exactly.
        mWrapLayout = (ConstraintLayout) findViewById(GlobalResource.getId("id", "home_wrap_layout"));

        mPromotionLayout = (HomePromotionLayout) findViewById(GlobalResource.getId("id", "promotionLayout"));
        if (mPromotionLayout != null) {
            mPromotionLayout.promotionClickListener = this;
        }

        mMenuLayout = (HomeMenuLayout) findViewById(GlobalResource.getId("id", "menuLayout"));
        // The premium layout and both button rows report taps back to this activity through the
        // listener interfaces it implements.
        mMenuLayout.mPremiumLayout.setOnEventListener(this);
        mMenuLayout.mTopMenuButtonLayout.setOnEventListener(this);
        mMenuLayout.mBottomMenuButtonLayout.setOnEventListener(this);
        if (mMenuLayout != null) {
            mMenuLayout.refresh();
        }

        // Requests storage and notification permissions at start; onCreateAfterPermission runs at
        // once only if everything is already granted.
        performCheckPermissions(this::onCreateAfterPermission);

        // Registers this activity as the current one for the global helpers; viewDidAppear and
        // presentSubscriptionWithOptions set it again.
        GlobalControl.setCurrentActivity(this);

        /* --------------------------------------------------------------------------------------
         * Begin Ignoring Touch Event
         * -------------------------------------------------------------------------------------- */
        AppActivityLayout.beginIgnoringTouch();

        /* --------------------------------------------------------------------------------------
         * Prepare Workers
         * -------------------------------------------------------------------------------------- */
        initExpiredListener();
        // Schedules the update alert two seconds later, off the creation path.
        initCheckLatestAppVersion();

        /* --------------------------------------------------------------------------------------
         * Initialize Activity Launchers
         * -------------------------------------------------------------------------------------- */
        initActivityLaunchers();

        // The interstitial is only scheduled when the launching intent asked for an application
        // start.
        if (mStartApplication) {
            showAd();
        }

        // Menu taps are accepted from the first frame; onResume sets this again after other
        // screens return.
        mIsMenuButtonClickable = true;
    }

    /**
     * 업데이트 체크 및 수행.
     */
    private void initCheckLatestAppVersion() {
        // Runs the update dialog after a 2.0 second delay through AppThread; what thread it lands
        // on is decided by AppThread.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {

                GlobalCheckUpdate.showUpdateAlertDialog();
            }
        }, 2.0f);
    }

    /**
     * 프리미엄 신청에 대하여 (프로모션 관련)<br>
     * 1. 이벤트 시작한적 없으면, 자동으로 이벤트 타이머 시작함.<br>
     * 2. 구독 레이아웃 띄워줌.<br>
     * 3. 타이머 진행중이면, 타이머만 적용함.
     */
    protected void initSubscription() {

        // Premium owners skip all of the offer logic and only get the banner refresh and touch
        // release below.
        if (!GlobalPayment.ownedPremium()) {

            // An in-app event is available when the returned string is non-null and non-empty; the
            // service is called twice for the test.
            if (InAppServiceEvent.availableInAppEvent(getBaseContext()) != null && InAppServiceEvent.availableInAppEvent(getBaseContext()).length() > 0) {

                // First sight of an available event: mark the event started, block touches, and
                // show the subscription layout 200 ms later; the countdown only starts once the
                // layout's present completion runs.
                if (!InAppServiceEvent.isInAppEventStarted(getBaseContext())) {

                    // Records that the subscription layout was shown automatically on the home
                    // screen.
                    StoreService.service().setValue(HOME_FIRST_SUBSCRIPTION_KEY, true);

                    InAppServiceEvent.inAppEventStart(getBaseContext());
                    AppActivityLayout.beginIgnoringTouch();
                    // The completion passed here is dropped if a subscription layout is already
                    // attached, so neither the countdown nor the touch release would run from this
                    // path.
                    presentSubscription("Notification", 200, () -> {
                        initCountDown();
                        AppActivityLayout.endIgnoringTouch();
                    });

                } else {
                    // The event already started earlier, so only the banner countdown is resumed.
                    initCountDown();
                }

            } else {
                // With no event available, a non-premium user gets the plain notice layout after
                // one second, again with touches blocked until it has been presented.
                StoreService.service().setValue(HOME_FIRST_SUBSCRIPTION_KEY, true);
                AppActivityLayout.beginIgnoringTouch();
                presentSubscription("HomeFirstNotice", 1000, () -> {
                    AppActivityLayout.endIgnoringTouch();
                });
            }

            // Syncs the event interval bookkeeping for every non-premium visit, whichever branch
            // ran above.
            InAppServiceEvent.syncLastIntervalEventTime();
            InAppServiceEvent.syncLastIntervalEventCount(true);
        }

        // Switches the banner between its premium and non-premium look for the current state.
        mMenuLayout.mPremiumLayout.refreshPremiumLayoutType();

        // Posted to the activity layout's queue so the touch block begun in onCreate is lifted
        // after the work already queued there.
        mAppActivityLayout.post(() -> {

            AppActivityLayout.endIgnoringTouch();
        });
    }

    /**
     * Creates the first-launch interstitial only for a non-premium user who has not yet seen it;
     * the activity becomes its delegate so onAdLoaded can show it.
     */
    private void initAd() {
        if (GlobalPayment.ownedPremium()) {

            return;
        } else {

            if (!StoreService.service().getBoolean(FIRST_APPEAR_KEY)) {
                // The ad ids come from the resource string advertise_home_first_full_admob passed
                // through AdEngine for the interstitial location.
                firstInterstitialAd = new AdInterstitial(this, AdEngine.getAdmobAdIds(GlobalResource.getString("advertise_home_first_full_admob"), AdLocation.INTERSTITIAL),true);
                firstInterstitialAd.delegate = this;
            }
        }
    }

    /**
     * Schedules the first-launch interstitial: 1500 ms later a background task posts showAd to the
     * main thread and marks FIRST_APPEAR_KEY so it is never scheduled again.
     */
    private void showAd() {
        if (GlobalPayment.ownedPremium()) {
            return;
        } else {
            // Checked again here because the store value may have changed since initAd built the
            // ad.
            if (!StoreService.service().getBoolean(FIRST_APPEAR_KEY)) {
                // Waits 1500 ms on a background thread so the home screen can appear before the ad
                // is shown.
                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        // Showing the ad is moved to the main thread because it touches views.
                        AppThread.runAsync(new Runnable() {
                            @Override
                            public void run() {

                                firstInterstitialAd.showAd();
                            }

                        },AppThread.Type.MAIN);

                        // Written on the background thread right after posting the show, so the
                        // flag is set even before the ad has appeared.
                        StoreService.service().setValue(HomeActivity.FIRST_APPEAR_KEY, true);
                    }
                }, AppThread.Type.BACK,1500);

            }
        }
    }

    /**
     * 별도의 Activity를 띄우기 위한 Launcher에 대해 초기화 처리.
     */
    private void initActivityLaunchers() {

        /* --------------------------------------------------------------------------------------
         * Studio Activity 되돌아 오는 것 LISTENER
         * -------------------------------------------------------------------------------------- */
        mStudioLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

            // Result code -1 is Activity.RESULT_OK; any other result from the studio is ignored.
            if (result.getResultCode() == -1) {

                Intent resultIntent = result.getData();

                // 편집기 진입지시.
                if (resultIntent != null && resultIntent.hasExtra("perform_action")) {

                    // The studio's perform_action chooses the next screen: editor opens
                    // EditActivity with forwarded extras, and picker opens the picker; other
                    // values do nothing.
                    String performAction = resultIntent.getStringExtra("perform_action");

                    if (performAction != null) {

                        // Rebuilds a fresh editor intent from the studio result, copying key,
                        // track, function and init-action only when each is present and non-null.
                        if (performAction.equals("editor")) {
                        // 프로젝트키와 트랙파라메터를 이용해서 편집으로 진입함.

                        Intent intent = new Intent(GlobalContext.context(), EditActivity.class);

                        // The key extra names the project to open and is passed through unchanged.
                        if (resultIntent.hasExtra("key")) {

                            String key = resultIntent.getStringExtra("key");

                            if (key != null) {
                                intent.putExtra("key", key);
                            }
                        }

                        // The track arrives as a String and is forwarded as a long; Long.parseLong
                        // throws on a non-numeric string, and a negative id such as -1 is left out
                        // of the intent.
                        if (resultIntent.hasExtra("track")) {

                            String track = resultIntent.getStringExtra("track");

                            if (track != null) {
                                long trackId = Long.parseLong(track);

                                // Only ids of zero or more reach the editor, so a value of -1
                                // means open without a track.
                                if (trackId >= 0) {
                                    intent.putExtra("track", trackId);
                                }
                            }
                        }

                        // The function and init-action extras are forwarded as they are for the
                        // editor to act on when it opens.
                        if (resultIntent.hasExtra("function")) {

                            String function = resultIntent.getStringExtra("function");

                            if (function != null) {

                                intent.putExtra("function", function);
                            }
                        }

                        if (resultIntent.hasExtra("init-action")) {

                            String initAction = resultIntent.getStringExtra("init-action");

                            if (initAction != null) {
                                intent.putExtra("init-action", initAction);
                            }
                        }

                        // The editor is opened through mEditorLauncher so its result returns to
                        // the editor callback below.
                        ActivityOptionsCompat options = defaultActivityOptionsCompat();
                        mEditorLauncher.launch(intent, options);


                        } else if (performAction.equals("picker")) {

                            // The picker is opened with the default slide animation and no init
                            // action.
                            presentPickerActivity(defaultActivityOptionsCompat());
                        }
                    }

                }
            }

        });

        /* -------------------------------------------------------------------------------------- *
         * 편집기 LISTENER
         * -------------------------------------------------------------------------------------- */
        mEditorLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

            // The editor asks to go back to the studio by returning RESULT_OK with perform_action
            // studio; other results are ignored.
            if (result.getResultCode() == -1) {

                // 편집기 진입지시.
                Intent resultIntent = result.getData();

                if (resultIntent != null && resultIntent.hasExtra("perform_action")) {

                    String performAction = resultIntent.getStringExtra("perform_action");

                    // onResume is suppressed while the editor closes so viewDidAppear does not run
                    // between the editor going away and the studio opening.
                    if (performAction != null && performAction.equals("studio")) {

                        // 편집화면이 break되어 나갈동안 ignoreOnResume 처리함.
                        beginIgnoringOnResume();

                        // After a 180 ms delay on the main looper the studio is launched with
                        // perform_action sync, and onResume handling is turned back on right after
                        // the launch call.
                        new Handler().postDelayed(() -> {

                            Intent intent = new Intent(GlobalContext.context(), StudioActivity.class);
                            // The sync action tells the studio to refresh its project list after
                            // the edit.
                            intent.putExtra("perform_action", "sync");

                            mStudioLauncher.launch(intent, defaultActivityOptionsCompat());

                            // Re-enabled once launch has been called; a resume that came during
                            // the delay was skipped and does not run again.
                            endIgnoringOnResume();

                        }, 180);
                    }
                }
            }

        });

        /* --------------------------------------------------------------------------------------
         * Picker Activity 되돌아 오는 것 LISTENER
         * -------------------------------------------------------------------------------------- */
        mPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

            // A picker result with perform_action editor starts a new edit, forwarding the same
            // four extras and the same track rules as the studio result callback.
            if (result.getResultCode() == Activity.RESULT_OK) {

                // 편집기 진입지시.
                Intent resultIntent = result.getData();
                if (resultIntent != null && resultIntent.hasExtra("perform_action")) {

                    String performAction = resultIntent.getStringExtra("perform_action");

                    // Any other perform_action from the picker is ignored.
                    if (performAction != null && performAction.equals("editor")) {

                        // 새로 만들기
                        Intent intent = new Intent(GlobalContext.context(), EditActivity.class);

                        if (resultIntent.hasExtra("key")) {

                            String key = resultIntent.getStringExtra("key");

                            if (key != null) {
                                intent.putExtra("key", key);
                            }
                        }

                        if (resultIntent.hasExtra("track")) {

                            String track = resultIntent.getStringExtra("track");

                            if (track != null) {
                                // As in the studio callback, a non-numeric track string makes
                                // parseLong throw, and a negative id is not forwarded.
                                long trackId = Long.parseLong(track);

                                if (trackId >= 0) {
                                    intent.putExtra("track", trackId);
                                }
                            }
                        }

                        if (resultIntent.hasExtra("function")) {

                            String function = resultIntent.getStringExtra("function");

                            if (function != null) {

                                intent.putExtra("function", function);
                            }
                        }

                        if (resultIntent.hasExtra("init-action")) {

                            String initAction = resultIntent.getStringExtra("init-action");

                            if (initAction != null) {
                                intent.putExtra("init-action", initAction);
                            }
                        }

                        // Like the studio path, the new project opens through mEditorLauncher so a
                        // later studio request is handled.
                        ActivityOptionsCompat options = defaultActivityOptionsCompat();
                        mEditorLauncher.launch(intent, options);
                    }
                }
            }
        });

        /* --------------------------------------------------------------------------------------
         * setting 에서 오는 것
         * -------------------------------------------------------------------------------------- */

        mSettingLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

            // Settings returns custom result codes instead of RESULT_OK to say what the home
            // screen should do next.
            int resultCode = result.getResultCode();

            // The two subscription codes open the subscription layout with an access point that
            // names the settings entry used, which subscriptionLog records.
            if (resultCode == SettingActivity.BANNER_SUBSCRIPTION_OPEN) {

                HashMap<String, String> options = new HashMap<>();
                options.put("accessPoint", "SettingShop");

                presentSubscriptionWithOptions(options);

            } else if (resultCode == SettingActivity.REMOVE_WATERMARK_SUBSCRIPTION_OPEN) {

                // Subscription opened from the settings watermark entry; the settings-shown flag
                // is cleared when that layout is dismissed.
                HashMap<String, String> options = new HashMap<>();
                options.put("accessPoint", "SettingRemoveWatermark");

                presentSubscriptionWithOptions(options);

            } else if (resultCode == SettingActivity.SETTING_CLOSE) {

                // A normal close restarts the banner pulse after half a second and allows settings
                // to open again.
                animatePulsePremiumBannerWithDelay(0.5f);
                setShownSettingLayout(false);

            } else {
                // Any other code only restarts the banner pulse; the settings-shown flag is left
                // as it is.
                animatePulsePremiumBannerWithDelay(0.5f);
            }
        });
    }

    /**
     * 카운트 다운 시작.
     * Subscription Layout 에 필요한 카운트 다운 타이머임.
     */
    private void initCountDown() {

        // A fresh Timer and Handler are created on each call, replacing any earlier pair without
        // cancelling it.
        mCountDownTimer = new Timer();
        mCountDownHandler = new Handler();
        // First tick after 500 ms, then one every 500 ms on the Timer's own thread.
        mCountDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The tick is moved onto the Handler's looper because countDown updates views.
                mCountDownHandler.post(() -> countDown());
            }
        }, 500, 500);
    }

    /**
     * 결재건 만료 이벤트 리스너 등록.<br>
     *
     */
    private void initExpiredListener() {
        // Registers for payment expiry so onExpiredListener can redraw the premium views;
        // onDestroy removes it.
        GlobalPayment.addOnExpiredListener(this);
    }

    /**
     * 첫 로딩 후에 애니메이션 필요한것들에 대하여.<br>
     * 1. 구독 얼럿 팝업<br>
     * 2. Banner PLUS 아이콘<br>
     */
    private boolean mViewDidAppearedOnce = false;

    /**
     * 화면이 다시 나타날 때 수행하는 작업들. onResume 에서 호출됨.
     */
    private void viewDidAppear(){

        // A non-premium user whose first launch has not yet scheduled the interstitial gets none
        // of this work; once showAd stores FIRST_APPEAR_KEY, a later resume runs it.
        if (!GlobalPayment.ownedPremium() && !StoreService.service().getBoolean(FIRST_APPEAR_KEY)) {

            return;

        } else {
            // 화면 로딩 이후, 애니메이션 종료 이후에 초기화할 것들이 있음.
            if (!mViewDidAppearedOnce) {

                // The subscription offer and banner pulse start 300 ms after the first qualifying
                // appearance, and never again for this instance.
                AppThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        initSubscription();
                        animatePulsePremiumBannerWithDelay(0.5f);
                    }
                },300);

                // Set right away rather than inside the task, so a quick second resume cannot
                // schedule the offer twice.
                mViewDidAppearedOnce = true;
            }

            // The branding video is only refreshed when no subscription layout covers it;
            // dismissSubscription refreshes it when the layout goes.
            if (mSubscriptionLayout == null) {
                refreshBrandingVideo();
            }

            // 편집기에서 저장 후
            if (StudioManager.isProjectUpdated()) {

                // Syncing the update count acknowledges the save, so the draft-saved toast shows
                // once per save.
                StudioManager.syncProjectUpdateCount();

                // Posted with zero delay so the toast is placed after the menu layout has its
                // current height.
                mMenuLayout.postDelayed(() -> {

                    makeToast(GlobalResource.getString("draft_saved"));
                }, 0);
            }

            // Each appearance advances the stored pattern indices by one, so the next visit uses
            // the next pattern.
            refreshPatterns();

            // Keeps an open subscription layout's countdown current; with none attached this does
            // nothing.
            refreshSubscriptionCountDown();

            // Redraws the menu and the premium banner type, which may have changed while another
            // screen was in front.
            if (mMenuLayout != null) {
                mMenuLayout.refresh();
                mMenuLayout.mPremiumLayout.refreshPremiumLayoutType();
            }

            // Registers this activity with GuideManager on every appearance so the tap-here hints
            // can be added.
            GuideManager.pushManager(this);

            // Adds the make-video hint when the rules in showHomeTapHere allow it; onPause removes
            // it.
            showHideHomeTapHere(true);

            // 구독창 있으면, 최 상단에 위치.
            if (mSubscriptionLayout != null) mSubscriptionLayout.bringToFront();

            // Promotion ads only resume when the settings screen is not recorded as open.
            if (!isShownSettingLayout()) resumeAd();

            // Sets this as the current activity again, since other screens may have replaced it
            // while in front.
            GlobalControl.setCurrentActivity(this);
        }
    }

    /**
     * Registers the window inset on the first start only; later starts skip it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (mFirstTime) {
            mFirstTime = false;

            GlobalFeature.registerWindowInset(this);
        }
    }

    /**
     * The branding player view is hidden on every resume, even when the rest of the resume work is
     * skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mPromotionLayout.showHideBrandingPlayerView(false);

        // Skipped while the editor-to-studio handoff is pending, and menu taps stay as they were.
        if (isIgnoringOnResume()) return;

        // All appearance work runs through viewDidAppear, which may itself return early on a first
        // launch.
        viewDidAppear();

        // Re-enables menu taps after another screen has returned, even if its launch path left
        // them disabled.
        mIsMenuButtonClickable = true;
    }

    /**
     * Undoes what resume started: the branding video, the tap-here hints, any toast and the
     * promotion ads.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Stops the branding player only when the user was premium both at construction and now.
        performStopBrandingVideo();

        // Acknowledges project updates so a save made elsewhere is compared against this point
        // when the screen returns.
        StudioManager.syncProjectUpdateCount();

        showHideHomeTapHere(false);

        clearToast();

        // Pauses promotion ads while the screen is hidden; resumeAd starts them again.
        pauseAd();
    }

    /**
     * Resume and pause forward to the promotion layout when it exists.
     */
    protected void resumeAd() {

        if(mPromotionLayout != null) {
            mPromotionLayout.onResumeAd();
        }
    }

    protected void pauseAd() {

        if(mPromotionLayout != null) {
            mPromotionLayout.onPauseAd();
        }
    }
    /**
     * Only the PERMISSION request is handled; the read permissions decide success, and the storage
     * denial dialog offers to open app settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION: {

                // The read permission names the grant results are checked against; notification
                // and write results do not affect the outcome.
                String[] readPermissionKeys = GlobalControl.getPermissionsForReadTotal();
                // Starts true and is ANDed with each returned info, so an empty info list counts
                // as fully granted.
                boolean isGranted = true;

                // Filters the returned permissions and results down to the entries GlobalControl
                // matches against the read keys.
                GlobalControl.PermissionInfo[] infos = GlobalControl.getPermissionInfosFilter(readPermissionKeys, permissions, grantResults);

                for (int i = 0; i < infos.length; i++) {

                    GlobalControl.PermissionInfo info = infos[i];

                    // An entry counts only if it was granted and its key equals, ignoring case,
                    // one of the read permission names.
                    boolean state = false;

                    if (info.grantResult == PackageManager.PERMISSION_GRANTED) {

                        for (int k = 0; k < readPermissionKeys.length; k++) {

                            String key = readPermissionKeys[k];

                            if (info.key.equalsIgnoreCase(key)) {
                                state = true;
                            }
                        }
                    }

                    // One denied or unmatched entry turns the result to false for good.
                    isGranted &= state;
                }

                // On success only onCreateAfterPermission runs; a completion passed to
                // performCheckPermissions before the request is not run from here.
                if (isGranted) {
                    // all granted
                    onCreateAfterPermission();

                } else {
                    // do not have permission.
                    showDialog(this, GlobalControl.getTitle(Manifest.permission.READ_EXTERNAL_STORAGE, "deny"),
                            GlobalControl.getMessage(Manifest.permission.READ_EXTERNAL_STORAGE, "deny"),
                            GlobalResource.getString("ok"), null, () -> {

                                // The positive button opens this app's details page in system
                                // settings using a package URI.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));

                                // Request code 0 is passed but its result is not handled in this
                                // class.
                                startActivityForResult(intent, 0);

                            }, null);
                }

                break;
            }
        }
    }

    /**
     * Builds the permission list, then runs completion at once when everything is already granted,
     * or asks the system and leaves the outcome to onRequestPermissionsResult.
     */
    public void performCheckPermissions(Runnable completion) {

        List<String> permissionsList = new ArrayList<>();

        // Notification
        for (String permission : GlobalControl.getPermissionsForNotification()) {
            // A notification permission is added only when GlobalControl says it should be
            // requested for this activity.
            if (permission != null && GlobalControl.shouldCheckPermissionRequest(this, permission)) {
                permissionsList.add(permission);
            }
        }

        // Read, Write
        for (String permission : GlobalControl.getPermissionsForReadTotalAndWrite()) {
            // Every non-null read and write permission is always included in the check.
            if (permission != null) permissionsList.add(permission);
        }

        // With an empty list nothing is requested and completion is never run, so callers
        // depending on it do nothing.
        String[] permissions = permissionsList.toArray(new String[0]);

        if (permissions.length > 0) {

            // A request is made when any permission is missing; the completion is not called on
            // this path.
            if (!GlobalControl.isGrantedPermissions(this, permissions)) {
                GlobalControl.shouldShowPermissionsRequestRationale(this, permissions);
                requestPermissions(permissions, PERMISSION);

            } else {
                // Runs on the calling thread, so menu callbacks launch their activities straight
                // away.
                if (completion != null) completion.run();
            }
        }
    }

    /**
     * Presents the subscription layout without a completion.
     */
    protected void presentSubscriptionWithOptions(HashMap<String, String> options) {

        presentSubscriptionWithOptions(options, null);
    }

    /**
     * Logs the access point and stops the branding video first, then attaches a full-screen
     * subscription layout only if none is showing; a second call while one is up is ignored,
     * completion included.
     */
    protected void presentSubscriptionWithOptions(HashMap<String, String> options, Runnable completion) {

        // The access point is recorded before the attach check, so ignored calls are still logged.
        subscriptionLog(options);

        performStopBrandingVideo();

        // The layout comes from the library's subscription_layout resource and must inflate to a
        // SubscriptionLayout.
        @SuppressLint("InflateParams")
        View newView = LayoutInflater.from(getBaseContext()).inflate(com.privodex.R.layout.subscription_layout, null);

        if (newView != null) {
            if (newView instanceof SubscriptionLayout) {
                // Only one subscription layout may exist; mSubscriptionLayout guards this and
                // dismissSubscription clears it.
                if (mSubscriptionLayout == null) {

                    // Made current again so code reached from the subscription layout works
                    // against this activity.
                    GlobalControl.setCurrentActivity(this);

                    // Toast, banner pulse, promotion ads and button sequence animations all stop
                    // while the subscription layout is in front.
                    stopHomeAnimations();

                    // Setting Layout Property.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    // Listener set before presenting so the back and purchase events reach this
                    // activity.
                    mSubscriptionLayout = (SubscriptionLayout) newView;
                    mSubscriptionLayout.setLayoutParams(params);
                    mSubscriptionLayout.eventListener = this;

                    // Added last to mWrapLayout so it sits above the home views; viewDidAppear
                    // brings it to the front again on resume.
                    mWrapLayout.addView(mSubscriptionLayout);

                    // The completion runs when presentWithOption finishes presenting, which
                    // callers use to start the countdown or release touches.
                    mSubscriptionLayout.presentWithOption(options, new Runnable() {
                        @Override
                        public void run() {

                            if (completion != null) {
                                completion.run();
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Stops all home animations and ad loading so nothing runs under the subscription layout.
     */
    private void stopHomeAnimations(){
        clearToast();
        stopAnimatePulsePremiumBanner();
        pauseAd();

        // 구독화면에서는 위젯 애니메이션 일체 중단시킴.
        if (mMenuLayout != null) {
            mMenuLayout.stopSequenceButtonAnimation();

        }

        if (mPromotionLayout != null) {
            mPromotionLayout.stopLoadAd();
        }
    }

    /**
     * Delays the presentation by delayTimeMs on the main looper and passes accessPoint as the only
     * option.
     */
    protected void presentSubscription(String accessPoint, long delayTimeMs, Runnable completion) {

        // Handler() uses the calling thread's looper, so the caller must be on a thread that has
        // one.
        new Handler().postDelayed(() -> {

            HashMap<String, String> options = new HashMap<>();
            options.put("accessPoint", accessPoint);

            presentSubscriptionWithOptions(options, completion);

        }, delayTimeMs);
    }

    /**
     * Refreshes patterns and the branding video while the layout still covers them, then removes
     * it in the dismiss callback; without a layout it does nothing.
     */
    protected void dismissSubscription() {

        if (mSubscriptionLayout != null) {

            // Advances the stored pattern indices, as viewDidAppear does, so the home view changes
            // once the layout closes.
            refreshPatterns();

            refreshBrandingVideo();

            // Cleanup waits for the dismiss animation to finish before the view is removed.
            mSubscriptionLayout.dismiss(new Runnable() {
                @Override
                public void run() {

                    // Clearing the field here is what allows presentSubscriptionWithOptions to
                    // show a layout again.
                    mWrapLayout.removeView(mSubscriptionLayout);
                    mSubscriptionLayout = null;

                    // A subscription opened from settings has now closed, so settings may be
                    // opened again.
                    if (isShownSettingLayout()) {
                        setShownSettingLayout(false);
                    }

                    resumeAd();

                    animatePulsePremiumBannerWithDelay(0.5f);
                }
            });
        }
    }

    /**
     * Refreshes the open subscription layout's countdown and returns at once when none is showing.
     */
    protected void refreshSubscriptionCountDown() {

        if (mSubscriptionLayout == null) {
            return;
        }

        mSubscriptionLayout.refreshCountDown();
    }

    /**
     * One tick of the banner countdown: while the event duration is still available the remaining
     * time string is shown, and once it runs out the timer stops and the banner switches type.
     */
    private void countDown() {

        // The duration is fetched twice, once for the test and once for the text.
        if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {

            String time = GlobalPayment.countDownGetString(GlobalPayment.countDownGetDuration());
            mMenuLayout.mPremiumLayout.setCountDownTime(time);

        } else { // 종료

            // Cancels the Timer so no further ticks are scheduled once the event has ended.
            resetCountDownTimer();

            mMenuLayout.mPremiumLayout.refreshPremiumLayoutType();
        }
    }

    /**
     * Safe to call more than once: each field is only touched when non-null, and both end up null.
     */
    private void resetCountDownTimer() {

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        if (mCountDownHandler != null) {
            // The Handler is dropped without removing posts it already holds.
            mCountDownHandler = null;
        }
    }

    /**
     * Loads the three stored indices into the static fields, then advances the menu index always
     * and either the branding index for premium users or the banner index for the rest, before the
     * views redraw.
     */
    private void refreshPatterns(){
        // The register calls must come first because the writes below use the static values they
        // load.
        registerHomeMenuPatternId(this);
        registerHomeBrandingPatternId(this);
        registerHomeBannerPatternId(this);

        // The menu sequence advances on every call regardless of premium state.
        setHomeSequencePatternId(this, HOME_MENU_SEQUENCE_PATTERN_KEY, getHomeMenuPatternId());
        // Only one of branding and banner advances per call, picked by the current premium state.
        if (GlobalPayment.ownedPremium()) {
            setHomeSequencePatternId(this, HOME_BRANDING_SEQUENCE_PATTERN_KEY, getHomeBrandingPatternId());
        } else {
            setHomeSequencePatternId(this, HOME_BANNER_SEQUENCE_PATTERN_KEY, getHomeBannerPatternId());
        }

        // Views redraw from the static ids just loaded; the values just written are used on the
        // next call.
        if (mMenuLayout != null) {
            mMenuLayout.refreshSequenceButton();
        }

        // The promotion image is picked again for the current pattern.
        if (mPromotionLayout != null) {
            mPromotionLayout.refreshPromotionImage();
        }
    }

    /**
     * 프로모안에서 환불이나 결재가 돌연히 발생될 수 있음.
     * 1. 광고 -> 비디오 변경.
     */
    private void refreshBrandingVideo() {


        // A purchase since construction rebuilds the promotion children once and moves the cache
        // to true; after that, premium visits only reset the video player, and non-premium visits
        // do nothing.
        if (!mCacheOwnedPremium && GlobalPayment.ownedPremium()) {

            mPromotionLayout.refreshChildViews();
            mCacheOwnedPremium = true;

        } else if (GlobalPayment.ownedPremium()) {
            // Already premium before: the existing player is reset rather than rebuilt.
            mPromotionLayout.resetVideoPlayer();
        }
    }

    /**
     * Stops the branding player only when the user was premium at construction or has been marked
     * since by refreshBrandingVideo, and still is.
     */
    private void performStopBrandingVideo() {

        // Both checks are needed because a non-premium promotion area has no branding player state
        // set up by refreshBrandingVideo.
        if (mCacheOwnedPremium && GlobalPayment.ownedPremium()) {
            mPromotionLayout.stopPlayer();
        }
    }

    /**
     * Starts the premium banner pulse after delayTimeSecond seconds through AppThread, giving the
     * screen time to settle after a transition.
     */
    private void animatePulsePremiumBannerWithDelay(float delayTimeSecond) {

        // The float argument is a delay in seconds, as in the 0.5 passed by callers.
        AppThread.runAsync(new Runnable() {
            @Override
            public void run() {
                mMenuLayout.mPremiumLayout.animatePulseStart();
            }
        }, delayTimeSecond);
    }

    /**
     * Stops the banner pulse at once, with no delay.
     */
    private void stopAnimatePulsePremiumBanner() {

        mMenuLayout.mPremiumLayout.animatePulseStop();
    }

    /**
     * Back closes the subscription layout first; only with none showing does the activity handle
     * back normally.
     */
    @Override
    public void onBackPressed() {

        // Returns after dismissing so one back press never also closes the activity.
        if (mSubscriptionLayout != null) {
            dismissSubscription();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Every banner type opens the same subscription layout with the HomeBanner access point; type
     * is not read.
     */
    @Override
    public void onPremiumButtonEvented(HomePremiumLayout.Type type) {

        // Logged under SubscriptionBanner, which asStringForFlurry passes through unchanged.
        logActionEvent("SubscriptionBanner");

        HashMap<String, String> options = new HashMap<>();
        options.put("accessPoint", "HomeBanner");

        presentSubscriptionWithOptions(options, null);
    }

    /**
     * Opens settings once, and only when the setting preset holds at least one item.
     */
    @Override
    public void onSettingButtonEvented(View view) {

        // 설정 항목이 없으면 세팅으로 진입할 수 없음.
        if (PresetStore.store().getData(SettingPresetData.KEY).getTotalItemCount() == 0) return;

        // Any toast is cleared before leaving so it does not stay over the settings screen.
        clearToast();

        // The shown flag stops a second tap from launching settings twice before it returns.
        if (!isShownSettingLayout()) {

            logActionEvent("Setting");

            // 설정 페이지 이동
            Intent intent = new Intent(this, SettingActivity.class);
            mSettingLauncher.launch(intent, defaultActivityOptionsCompat());

            // Set after launch; cleared by the SETTING_CLOSE result or when a subscription opened
            // from settings is dismissed.
            setShownSettingLayout(true);
        }
    }

    /**
     * Same subscription layout as the premium banner, logged the same way but with the HomeNoAd
     * access point.
     */
    @Override
    public void onNoAdButtonEvented(View view) {

        logActionEvent("SubscriptionBanner");

        HashMap<String, String> options = new HashMap<>();
        options.put("accessPoint", "HomeNoAd");

        presentSubscriptionWithOptions(options, null);
    }

    /**
     * Gate for menu taps: cleared while a launch is in flight and set again when it ends or the
     * screen resumes.
     */
    private boolean mIsMenuButtonClickable;

    /**
     * Dispatches a menu tap by its tag name; the studio and newest branches disable further taps
     * until their launch is done, and the other tags launch straight away.
     */
    @Override
    public void onHomeMenuItem(HomeMenuButtonLayout homeMenuButtonLayout, HomeMenuItem item) {

        // Taps that come while a launch is pending are dropped without logging.
        if (!isIgnoringMenuClick()) {
            clearToast();

            // Logs the raw tag, which asStringForFlurry maps, for example newest to QuickEdit.
            logActionEvent(item.getTagName());
            // Activity 이북 연출 수행.
            ActivityOptionsCompat options = defaultActivityOptionsCompat();

            // 스튜디오로 들어감.
            if (item.getTagName().equals("studio")) {

                // Taps stay disabled until the permission callback runs; if permissions must be
                // requested that callback is not run, and the next onResume enables taps again.
                beginIgnoringMenuClick();
                // 저장소 권한 확인하고, 수행...
                performCheckPermissions(() -> {

                    Intent intent = new Intent(this, StudioActivity.class);
                    // The studio result comes back to mStudioLauncher, which may forward to the
                    // editor or picker.
                    mStudioLauncher.launch(intent, options);

                    // The update count is synced before entering so a save made in the studio can
                    // be noticed on return.
                    StudioManager.syncProjectUpdateCount();

                    // Any draft project is cleared each time the studio is opened from the menu.
                    if (StudioManager.hasDraft()) {
                        StudioManager.clearDraftProject();
                    }

                    // Taps come back as soon as the launch call returns, without waiting for the
                    // studio to appear.
                    endIgnoringMenuClick();
                });

                // 최신 영상 편집 시작.
            } else if (item.getTagName().equals("newest")) {

                // Quick edit of the newest project, taking its id from the button layout that was
                // tapped.
                beginIgnoringMenuClick();
                performCheckPermissions(() -> {
                    // The project id is read inside the permission callback, at launch time, not
                    // at tap time.
                    long trackId = homeMenuButtonLayout.getProjectIdentifier();

                    Intent intent = new Intent(this, EditActivity.class);
                    intent.putExtra("track", trackId);
                    intent.putExtra("key", "studio");

                    // Run on a background thread so the wait for shared data does not block the
                    // main thread.
                    AppThread.runAsync(() -> {

                        // Waits a single 0.1 second if shared data is not loaded yet; it does not
                        // check again before launching.
                        if (!AppApplication.isSharedLoaded()) {
                            AppThread.sleepCurrentThreadUnException(0.1f);
                        }

                        // The editor launch and tap re-enable go back to the main thread.
                        AppThread.runAsyncOnMain(() -> {

                            mEditorLauncher.launch(intent, options);
                            endIgnoringMenuClick();
                        });

                    }, AppThread.Type.BACK);
                });

                // 새영상 만들기 시작. -> 새동영상 시작시, 탭히어 숨김.
            } else if (item.getTagName().equals("new_video")) {

                // Hides the new-video hint before starting a new video; removeHomeTapHere also
                // returns when no GuideManager exists.
                if (GuideManager.getManager().getTapHereView(defaultPrimaryTapHereValueGet("key")) != null) {

                    removeHomeTapHere(defaultPrimaryTapHereValueGet("key"));
                }

                presentPickerActivity(options);

            } else if (item.getTagName().equals("add_sticker")) {

                // The sticker and text entries open the picker with an init action that the picker
                // result forwards to the editor.
                presentPickerActivity(options, "sticker");

            } else if (item.getTagName().equals("add_text")) {

                presentPickerActivity(options, "text");

            } else if (item.getTagName().equals("moldiv")) {

                // The external app is opened when installed, otherwise its store page is opened
                // through its URI.
                if (!GlobalFeature.getInstalledPackage(GlobalFeature.PackageMode.MOLDIV.asPackageName())) {

                    // Opens the package's store or web page with ACTION_VIEW when the package is
                    // not installed.
                    GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, GlobalFeature.PackageMode.MOLDIV.asUri()));
                } else {
                    // getLaunchIntentForPackage can return null for a package with no launcher
                    // activity; it is passed on to startActivityExternal unchanged.
                    GlobalControl.startActivityExternal(getBaseContext().getPackageManager().getLaunchIntentForPackage(GlobalFeature.PackageMode.MOLDIV.asPackageName()));
                }
            }
        }
    }

    /**
     * Overloads that default the options and init action to null.
     */
    public void presentPickerActivity() {

        presentPickerActivity(null);
    }
    /**
     * With null options the picker opens with the system's default transition.
     */
    public void presentPickerActivity(ActivityOptionsCompat options) {

        presentPickerActivity(options, null);
    }

    /**
     * Opens the picker after the permission check; initAction becomes the init-action extra only
     * when it is non-null.
     */
    public void presentPickerActivity(ActivityOptionsCompat options, String initAction) {

        performCheckPermissions(() -> {

            Intent intent = new Intent(this, PickerActivity.class);

            // Leaving the extra out when null lets the picker start in its plain mode.
            if (initAction != null) {
                intent.putExtra("init-action", initAction);
            }

            // Both launches go through mPickerLauncher so the picker's editor request is handled.
            if (options != null) {
                mPickerLauncher.launch(intent, options);

            } else {
                mPickerLauncher.launch(intent);
            }

        });
    }
    /**
     * After a purchase the banner type and promotion children are redrawn; mCacheOwnedPremium is
     * not changed here.
     */
    @Override
    public void onPurchaseSuccess() {

        mMenuLayout.mPremiumLayout.refreshPremiumLayoutType();

        mPromotionLayout.refreshChildViews();
    }

    /**
     * The subscription layout's own back button closes it the same way the system back key does.
     */
    @Override
    public void onBackButtonClicked() {

        if (mSubscriptionLayout != null) {

            dismissSubscription();
        }
    }

    /**
     * An expiry redraws the promotion area and banner for the lapsed state.
     */
    @Override
    public void onExpiredListener() {

        mPromotionLayout.refreshChildViews();

        mMenuLayout.mPremiumLayout.refreshPremiumLayoutType();
    }

    /**
     * Releases the global codec, this activity's guide manager entry, the expiry listener and the
     * countdown timer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.a("### HomeActivity DESTROY");

        // Codec resources are global, so destroying this activity frees them for the whole app.
        GlobalCodec.destroy();

        // Pops the GuideManager entry that viewDidAppear pushed.
        GuideManager.popManager(this);

        // Undoes initExpiredListener so GlobalPayment stops calling back into a destroyed
        // activity.
        GlobalPayment.removeOnExpiredListener(this);

        // Cancels the countdown timer so its thread no longer posts ticks.
        resetCountDownTimer();
    }

    /**
     * Animation options used for launches from this screen: the new activity slides in from the
     * bottom while this one holds still.
     */
    private ActivityOptionsCompat defaultActivityOptionsCompat() {

        return ActivityOptionsCompat.makeCustomAnimation(this, com.privodex.R.anim.fragment_slide_in_from_bottom_linear, com.privodex.R.anim.activity_hold);
    }

    /* --------------------------------------------------------------------------------------
     * Toast Status Functions
     * -------------------------------------------------------------------------------------- */
    public void makeToast(String message) {

        // The custom toast view and its text are built only when no toast is held; a later call
        // while mToast is set shows the view built earlier with its first message.
        if (mToast == null) {

            // Built on the base context with the av_toast layout as its custom view.
            mToast = new Toast(this.getBaseContext());

            @SuppressLint("InflateParams")
            final View root = getLayoutInflater().inflate(R.layout.av_toast, null);

            final SingleLineTextView textView = root.findViewById(R.id.av_rounded_toast_text);
            textView.setText(message);
            textView.setVisibility(View.VISIBLE);

            // The inflated root becomes the toast's custom view, which clearToast later fades
            // through its alpha.
            mToast.setView(root);
        }

        // yOffset stays 0 when there is no menu layout, placing the toast at the bottom edge.
        float yOffset = 0;

        if (mMenuLayout != null) {
            // Half the spare height of the menu layout beyond the menu height resource; for a 900
            // px layout and a 700 px resource this gives 100.
            yOffset = (mMenuLayout.getHeight() - GlobalResource.getDimension("home_menu_layout_height")) / 2.0f;
            // Adds the bottom button row's height, so with a 200 px row the offset becomes 300.
            yOffset += mMenuLayout.mBottomMenuButtonLayout.getHeight();
            // Pulls the toast 22 dp down from there; if getPxInt(22.0f) gives 66, the final offset
            // is 234 px up from the bottom.
            yOffset = yOffset - GlobalResource.getPxInt(22.0f);
        }

        // make Toast at center bottom.
        mToast.setGravity(Gravity.BOTTOM, 0, (int) yOffset);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Hides and drops the current toast so the next makeToast builds a new view with the new text.
     */
    public void clearToast() {

        if (mToast != null) {
            View view = mToast.getView();

            // A view whose alpha is already 0 counts as cleared, so nothing is changed and mToast
            // is kept.
            if (view != null && view.getAlpha() != 0) {
                view.setAlpha(0);
                mToast.cancel();
                // Dropping the reference makes the next makeToast inflate a fresh view.
                mToast = null;
            }
        }
    }

    /**
     * The remove-ad button in the promotion area opens the subscription layout without an action
     * log.
     */
    @Override
    public void onPromotionRemoveAdClicked() {

        HashMap<String, String> options = new HashMap<>();
        options.put("accessPoint", "HomeRemoveAd");

        presentSubscriptionWithOptions(options, null);
    }

    /**
     * A tap on the brand image is logged, then opens the subscription layout from the
     * HomeBrandImage access point.
     */
    @Override
    public void onPromotionBrandImageClicked() {

        logActionEvent("BrandImage");

        HashMap<String, String> options = new HashMap<>();
        options.put("accessPoint", "HomeBrandImage");

        presentSubscriptionWithOptions(options, null);
    }

    /**
     * A promotion ad click is only logged; no screen is opened.
     */
    @Override
    public void onAdClicked() {

        logActionEvent("Ad");
    }

    /* --------------------------------------------------------------------------------------
     * Logging Functions
     * -------------------------------------------------------------------------------------- */

    private void logActionEvent(String text) {

        // Converts menu tags to display names before logging; other text passes through.
        String asString = asStringForFlurry(text);

        // logAppOnce records the first action of the app, while the Home event is logged for every
        // action.
        GlobalLog.logAppOnce("FirstAction", "FirstAction", GlobalLog.getParams("FirstAction", asString));
        // Every action is logged under the Home event with the MainMenu parameter.
        GlobalLog.logEvent("Home", GlobalLog.getParams("MainMenu", asString));
    }

    /**
     * Maps the six menu tags to fixed names, for example studio to Studio and newest to QuickEdit;
     * any other text, such as SubscriptionBanner, is returned as it is.
     */
    private String asStringForFlurry(String text) {

        if (text.equals("studio")) {
            return "Studio";

        } else if (text.equals("add_text")) {
            return "AddText";

        } else if (text.equals("add_sticker")) {
            return "AddSticker";

        } else if (text.equals("moldiv")) {
            return "MoldivAD";

        } else if (text.equals("new_video")) {
            return "NewVideo";

        } else if (text.equals("newest")) {
            return "QuickEdit";

        } else {
            return text;
        }
    }

    /**
     * Stores appLaunchCount plus one under a key made from Version_ and the app's version name;
     * commit writes it synchronously.
     */
    private void setAppLaunchCount(int appLaunchCount) {

        // Keyed by version name, so each app version starts its own count.
        GlobalPreferences.getSharedPreferences(getBaseContext()).edit().putInt("Version_" + GlobalFeature.getAppPackageVersionName(), appLaunchCount + 1).commit();
    }

    /**
     * Returns the stored count for this version, defaulting to 1, and stores the next value; the
     * first call returns 1 and leaves 2.
     */
    private int getAppLaunchCount() {

        // The default of 1 means a version never launched before counts as its first launch.
        int versionLaunchCount = GlobalPreferences.getSharedPreferences(getBaseContext()).getInt("Version_" + GlobalFeature.getAppPackageVersionName(), 1);

        // Reading also advances the count, so each call counts as one launch.
        setAppLaunchCount(versionLaunchCount);

        return versionLaunchCount;
    }

    /* --------------------------------------------------------------------------------------
     * Subscription Logging
     * -------------------------------------------------------------------------------------- */
    private void subscriptionLog(HashMap<String, String> options) {

        // Runs inside GlobalLog.performSafety, which wraps the logging call.
        GlobalLog.performSafety(() -> {

            // Skipped when options or the accessPoint value is null, so no event is prepared
            // without a route.
            if (options != null && options.get("accessPoint") != null) {

                String key = options.get("accessPoint");

                // The same access point is stored under the route, try and done parameters of a
                // prepared PremiumSubscription event.
                GlobalLog.readyEvent("PremiumSubscription", GlobalLog.getParams("Route", key,
                        "RoutePurchaseTry", key,
                        "RoutePurchaseDone", key));
            }
        });
    }


    /* --------------------------------------------------------------------------------------
     * Tap Here Event
     * -------------------------------------------------------------------------------------- */

    private void showHideHomeTapHere(boolean visible) {

        // true adds the make-video hint; false finishes both home hints.
        if (visible) { // add
            showHomeTapHere();

        } else { // remove
            didFinishUsingHomeTapHere();
        }
    }

    /**
     * Adds the make-video hint when GuideManager is set to always show, or otherwise only while
     * the user has no saved projects.
     */
    private void showHomeTapHere() {

        // staticAlwaysShow bypasses the project count check.
        if (!GuideManager.staticAlwaysShow) {
            // 내가 저장한 영상이 없는 경우에만 노출.
            int projectCount = StudioManager.getProjectCount();

            // Once any project exists, the hint is no longer added.
            if (projectCount == 0) {

                addHomeTapHereLayout(TAP_HERE_MAKE_VIDEO_KEY);
            }

        } else {

            addHomeTapHereLayout(TAP_HERE_MAKE_VIDEO_KEY);
        }
    }

    /**
     * Adds a fading text hint pointing at the new-video button in mWrapLayout, then nudges it 12
     * dp down and tracks app height changes for one second.
     */
    private void addHomeTapHereLayout(String key) {

        // The title is always the make-video text, whatever key is passed.
        String title = GlobalResource.getString("tap_here_make_video");

        HashMap<String, Object> options = new HashMap<>();
        options.put("key", key);
        options.put("title", title);
        options.put("textSize", GlobalResource.getPx(11.0f));
        options.put("verticalSpacing", GlobalResource.getPx(6.0f));
        options.put("horizontalSpacing", GlobalResource.getPx(11.5f));
        options.put("arrowSpacing", GlobalResource.getPx(6.0f));

        // The new-video button in the bottom row is the anchor the hint points at.
        View sourceView = mMenuLayout.mBottomMenuButtonLayout.getViewById(R.id.newVideoButton);
        GuideManager.TapHereType type = GuideManager.TapHereType.TEXT_FADE;

        // The callback receives the hint view after GuideManager has placed it, so the adjustments
        // below work from its placed position.
        GuideManager.getManager().addTapHere(this, mWrapLayout, sourceView, key, type, options, tapHereView -> {

            // Adjust target y position exception caustion.
            com.privodex.geometry.PointF sourcePoint = new com.privodex.geometry.PointF(tapHereView.getX(), tapHereView.getY());

            // Moves the placed hint 12 dp down from where GuideManager put it.
            tapHereView.setY(sourcePoint.y + GlobalResource.getPx(12.0f));

            // Holds the last seen app height so each layout change can shift the hint by half the
            // difference.
            AtomicReference<Integer> refAppHeight = new AtomicReference<>(mAppActivityLayout.getHeight());

            View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    // Integer math on the height change; if the layout shrinks from 2000 to 1900
                    // px the hint moves up 50 px, and Java division rounds a change of -101 to
                    // -50.
                    tapHereView.setY(tapHereView.getY() + (mAppActivityLayout.getHeight() - refAppHeight.get()) / 2);
                    refAppHeight.set(mAppActivityLayout.getHeight());
                }
            };

            // The listener follows app height changes only while the screen settles.
            mAppActivityLayout.addOnLayoutChangeListener(listener);

            // Removed after 1000 ms, so later resizes no longer move the hint.
            mAppActivityLayout.postDelayed(() -> mAppActivityLayout.removeOnLayoutChangeListener(listener), 1000);
        });
    }
    /**
     * Schedules an image-sequence hint for key on the main thread after delay: an existing hint is
     * made visible again, otherwise a new one is built from size options and anchored to the
     * new-video button.
     */
    private void addHomeVideoTapHere(float delay, String key) {

        try {
            // The try covers only the scheduling call, not errors raised later inside the task.
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {

                    // manager 가 없으면, 바로 종료 처리 필요함.
                    if (GuideManager.getManager() == null) {
                        return;
                    }

                    // A hint already registered under key is shown again rather than added twice.
                    GuideTapHereView currentTapHereView = GuideManager.getManager().getTapHereView(key);

                    // Hide of Show...
                    if (currentTapHereView == null) {

                        // Sizes are converted from dp to pixels through GlobalResource before
                        // being handed to GuideManager.
                        HashMap<String, Object> options = new HashMap<>();

                        // Only the key taken from the filter option map gets the still image
                        // sequence and title; any other key is built without them.
                        if (key == defaultPrimaryTapHereValueGet("key")) {

                            options.put("stillImageResourceName", defaultPrimaryTapHereValueGet("sequence"));
                            options.put("nameLabelTitleName", defaultPrimaryTapHereValueGet("title"));
                        }

                        options.put("nameLabelTextColor", Color.parseColor("#595959"));

                        // The hint, its wrap view and its content view use fixed dp sizes, with
                        // the text label at 90 percent of the content width.
                        options.put("size", new com.privodex.geometry.Size(GlobalResource.getPxInt(78.0f), GlobalResource.getPxInt(82.0f)));

                        options.put("nameLabelFontSize", GlobalResource.getPxInt(9.0f));

                        options.put("wrapViewSize", new Size(GlobalResource.getPxInt(78.0f), GlobalResource.getPxInt(82.0f)));
                        options.put("tapHereContentViewSize", new Size(GlobalResource.getPxInt(70.0f), GlobalResource.getPxInt(74.0f)));
                        // The label width is 90 percent of 70 dp; if getPxInt(70.0f) gives 210,
                        // the width is 189 px.
                        options.put("textLabelSize", new Size((int) (GlobalResource.getPxInt(70.0f) * 0.9f), GlobalResource.getPxInt(13.5f)));
                        options.put("arrowViewSize", new Size(GlobalResource.getPxInt(8.0f), GlobalResource.getPxInt(4.0f)));
                        options.put("arrowShadowLayoutSize", new Size(GlobalResource.getPxInt(16.0f), GlobalResource.getPxInt(16.0f)));

                        // Anchored to the same new-video button as the text hint.
                        View sourceView = mMenuLayout.mBottomMenuButtonLayout.getViewById(R.id.newVideoButton);
                        GuideManager.TapHereType type = GuideManager.TapHereType.IMAGE_SEQUENCE;

                        // HomeActivity.this is needed because this refers to the Runnable inside
                        // the anonymous class.
                        GuideManager.getManager().addTapHere(HomeActivity.this, mWrapLayout, sourceView, key, type, options, tapHereView -> {

                            // Adjust target y position exception caustion.
                            PointF sourcePoint = new PointF(tapHereView.getX(), tapHereView.getY());

                            // The image hint is moved 19 dp down, more than the 12 dp used for the
                            // text hint.
                            tapHereView.setY(sourcePoint.y + GlobalResource.getPx(19.0f));

                            AtomicReference<Integer> refAppHeight = new AtomicReference<>(mAppActivityLayout.getHeight());

                            View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                                    // Same half-of-height-change shift as the text hint, followed
                                    // for one second.
                                    tapHereView.setY(tapHereView.getY() + (mAppActivityLayout.getHeight() - refAppHeight.get()) / 2);
                                    refAppHeight.set(mAppActivityLayout.getHeight());
                                }
                            };

                            mAppActivityLayout.addOnLayoutChangeListener(listener);

                            // The listener is removed after one second, as for the text hint.
                            mAppActivityLayout.postDelayed(() -> mAppActivityLayout.removeOnLayoutChangeListener(listener), 1000);
                        });
                    } else {
                        // Showing the existing view again keeps its earlier position and state.
                        currentTapHereView.setVisibility(View.VISIBLE);
                    }
                }
            }, AppThread.Type.MAIN, delay);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finishes both home hints if they exist; returns at once when no GuideManager is set.
     */
    private void didFinishUsingHomeTapHere() {

        if (GuideManager.getManager() == null) {
            return;
        }

        // Each key is looked up and finished separately, so either hint may be missing.
        GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView(TAP_HERE_MAKE_VIDEO_KEY);
        if (tapHereView != null) {

            GuideManager.getManager().didFinishUsingTapHere(tapHereView);
        }

        // The canvas hint is finished here too, though this class only adds the make-video one.
        tapHereView = GuideManager.getManager().getTapHereView(TAP_HERE_CANVAS_KEY);
        if (tapHereView != null) {

            GuideManager.getManager().didFinishUsingTapHere(tapHereView);
        }
    }

    /**
     * Hides rather than finishes the hint for key, and does nothing when the manager or the hint
     * is missing.
     */
    protected void removeHomeTapHere(String key) {

        if (GuideManager.getManager() == null) {
            return;
        }

        // A key with no registered hint, including the empty string from
        // defaultPrimaryTapHereValueGet, is simply skipped.
        GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView(key);
        if (tapHereView != null) {
            GuideManager.getManager().hideTapHere(tapHereView);
        }
    }

    /**
     * Does nothing here; it is called when all permissions are already granted at start and after
     * a granted permission result, and a subclass can override it.
     */
    protected void onCreateAfterPermission() {

    }

    /**
     * Shows the first interstitial once it loads, unless another interstitial is already showing.
     */
    @Override
    public void onAdLoaded() {

        // The static showing flag stops two interstitials from stacking.
        if (!AdInterstitial.showing) {
            firstInterstitialAd.showAd();
        }
    }

    // 커스텀 다이얼로그 띄워주는 function
    public static void showDialog(Context context, CharSequence title, CharSequence message,
                                  CharSequence positiveBtText, CharSequence negativeBtText,
                                  Runnable positiveRunnable, Runnable negativeRunnable) {

        // Short form that always upper-cases nothing on the buttons and shows the dialog at once.
        showDialog(context, title, message, true, positiveBtText, negativeBtText, positiveRunnable, negativeRunnable);
    }

    /**
     * Builds a dialog where each button appears if its text or its runnable is given, with ok or
     * cancel as the default text; cancelling runs the negative runnable when there is one, or the
     * positive runnable for a dialog with only a positive button.
     */
    public static AlertDialog.Builder showDialog(Context context, CharSequence title, CharSequence message, boolean toUpper,
                                                 CharSequence positiveBtText, CharSequence negativeBtText,
                                                 Runnable positiveRunnable, Runnable negativeRunnable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }

        // A null text with a runnable still gets a button, labeled with the localized ok.
        if (positiveBtText != null || positiveRunnable != null) {
            // The runnable runs before the dialog is dismissed.
            builder.setPositiveButton(positiveBtText == null ? GlobalResource.getString("ok") : positiveBtText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (positiveRunnable != null) {
                                positiveRunnable.run();
                            }

                            dialog.dismiss();
                        }
                    });

            // With no negative button, cancelling the dialog counts as accepting it and runs the
            // positive runnable.
            if (negativeBtText == null && negativeRunnable == null) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (positiveRunnable != null) {
                            positiveRunnable.run();
                        }
                    }
                });
            }
        }

        // The negative button follows the same rule, with cancel as its default text.
        if (negativeBtText != null || negativeRunnable != null) {
            builder.setNegativeButton(negativeBtText == null ? GlobalResource.getString("cancel") : negativeBtText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (negativeRunnable != null) {
                                negativeRunnable.run();
                            }

                            dialog.dismiss();
                        }
                    });

            // A negative runnable replaces any cancel listener set above, so cancelling runs it
            // instead.
            if (negativeRunnable != null) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (negativeRunnable != null) {
                            negativeRunnable.run();
                        }
                    }
                });
            }
        }

        // The dialog is created here, but only shown when toUpper is true; otherwise the caller
        // must show the returned builder.
        builder.create();

        // When true, the dialog is shown at once through showCapitalizedDialog.
        if (toUpper) {
            showCapitalizedDialog(builder);
        }

        return builder;
    }

    /* --------------------------------------------------------------------------------------
     * Boolean Control Methods
     * -------------------------------------------------------------------------------------- */
    private boolean mIsShownSettingLayout = false;

    /**
     * Records whether settings are open; it gates settings launches and ad resumes.
     */
    private void setShownSettingLayout(boolean b) {

        mIsShownSettingLayout = b;
    }

    private boolean isShownSettingLayout() {

        return mIsShownSettingLayout;
    }

    /**
     * Shows the builder's dialog, turns off all-caps on both buttons, and keeps it open on outside
     * touches.
     */
    public static void showCapitalizedDialog(AlertDialog.Builder builder) {

        if (builder != null) {
            // builder.show creates and shows a new dialog each time it is called.
            AlertDialog dialog = builder.show();
            // Buttons are fetched after show, once the dialog's buttons have been created.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            // Only outside touches are blocked; the back key can still cancel and trigger the
            // cancel listeners.
            dialog.setCanceledOnTouchOutside(false);
        }
    }
    /**
     * Brackets the editor-to-studio handoff so onResume skips viewDidAppear in between.
     */
    public void beginIgnoringOnResume() {

        mIgnoringOnResume = true;
    }

    public void endIgnoringOnResume() {

        mIgnoringOnResume = false;
    }

    /**
     * Read by onResume before it does any appearance work.
     */
    public boolean isIgnoringOnResume() {

        return mIgnoringOnResume;
    }

    /**
     * Disables menu taps until endIgnoringMenuClick or the next onResume.
     */
    public void beginIgnoringMenuClick() {

        mIsMenuButtonClickable = false;
    }

    public void endIgnoringMenuClick() {

        mIsMenuButtonClickable = true;
    }

    /**
     * Inverts the clickable flag, so true means taps are being dropped.
     */
    public boolean isIgnoringMenuClick() {

        return !mIsMenuButtonClickable;
    }
}
