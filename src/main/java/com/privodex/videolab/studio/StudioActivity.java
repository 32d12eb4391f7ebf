/*
 * Hosts the studio screen: a StudioFragment whose title and list callbacks come back here. Each
 * way of leaving passes a result to the calling activity through "perform_action" extras and then
 * finishes. A "sync" value in the launch intent makes every exit call
 * StudioManager.syncProjectUpdateCount first. Adding a project goes through PickerActivity, and an
 * "editor" answer from it is passed on as this activity's own result. Users without premium may
 * see a subscription overlay added to the fragment's base layout. A timer may also poll the
 * payment countdown every 500 ms until it runs out.
 */
package com.privodex.videolab.studio;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.payment.inapp.InAppServiceEvent;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.ui.FragmentActivity;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.videolab.R;
import com.privodex.videolab.picker.PickerActivity;
import com.privodex.videolab.studio.ui.StudioFragment;
import com.privodex.videolab.studio.ui.StudioFragmentLayout;
import com.privodex.videolab.studio.ui.StudioProjectEditMenuPopUpLayout;
import com.privodex.videolab.studio.ui.StudioTitleLayout;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class StudioActivity extends FragmentActivity implements StudioTitleLayout.OnEventListener, StudioFragmentLayout.StudioFragmentLayoutEventListener, SubscriptionLayout.OnSubscriptionEventListener {

    private StudioFragment mStudioFragment;
    /**
     * Stays null until initBaseLayout finds a RefConstraintLayout in the fragment; while it is
     * null no subscription overlay can be shown.
     */
    private RefConstraintLayout mStudioBaseLayout;
    /**
     * Non-null exactly while an overlay is attached, which keeps a second one from being added.
     */
    private SubscriptionLayout mSubscriptionLayout;

    /**
     * The timer runs on its own thread and posts each tick to mCountDownHandler, so countDown runs
     * on the thread that created the handler.
     */
    private Timer mCountDownTimer;
    private Handler mCountDownHandler;

    /**
     * Set only when the launch intent carries "perform_action" equal to "sync".
     */
    private boolean mNeedSyncProject;

    private ActivityResultLauncher<Intent> mPickerLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get a view.
        View view = getLayoutInflater().inflate(R.layout.studio_activity, null);

        setContentView(view);

        mStudioFragment = new StudioFragment();
        // Listeners are attached before the fragment is added, so its first callbacks already
        // reach this activity.
        mStudioFragment.setStudioFragmentLayoutListener(this);

        mStudioFragment.setStudioTitleLayoutEventListener(this);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A fragment restored from saved state has no listeners, so the new one takes its place.
        Fragment restoredFragment = getSupportFragmentManager().findFragmentById(R.id.studio_activity_frame_layout);
        if (restoredFragment != null) fragmentTransaction.remove(restoredFragment);
        fragmentTransaction.add(R.id.studio_activity_frame_layout, mStudioFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            GlobalFeature.registerWindowInset(this);
        }

        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why it runs from onCreate.
        initActivityLaunchers();
        initSubscriptionEvent();

        if (getIntent().hasExtra("perform_action")) {
            String action = getIntent().getStringExtra("perform_action");

            if (action != null && action.equals("sync")) {
                mNeedSyncProject = true;
            }
        }

    }

    private void initActivityLaunchers(){
        mPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only an OK result carrying "perform_action" = "editor" is passed on; any
                    // other result leaves the studio open.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();

                        if(data != null){
                            String action = data.getStringExtra("perform_action");
                            if(action != null && action.equals("editor")){
                                // A new result intent is built, so extras from the picker itself
                                // are not passed through.
                                Intent intent = new Intent();
                                intent.putExtra("perform_action", "editor");
                                intent.putExtra("key", "picker");
                                intent.putExtra("function", "load");

                                if (mNeedSyncProject) {
                                    StudioManager.syncProjectUpdateCount();
                                }

                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open subscription overlay and does nothing else.
        if (mSubscriptionLayout != null && mSubscriptionLayout.isShown()) {
            dismissSubscription();
            return;
        }

        // Runs on every back press that gets this far, including one that only closes the project
        // popup.
        if (mNeedSyncProject) {
            StudioManager.syncProjectUpdateCount();
        }

        final Fragment fragment;
        fragment = getStudioFragment();

        // If a studio fragment is shown on main activity view.
        if (fragment != null && fragment.isVisible()) {

            // If has a popup layout,
            if (((StudioFragment)fragment).hasPopUpLayout()) {
                // The popup is found by the name of its resource id at run time, not through a
                // generated R constant.
                StudioProjectEditMenuPopUpLayout popUpLayout = (StudioProjectEditMenuPopUpLayout) findViewById(GlobalResource.getId("id", "studio_project_edit_menu_pop_up_root_layout"));

                if (popUpLayout != null) {
                    popUpLayout.removeCurrentView();
                }
            }

            // If doesn't have a popup layout, perform activity back action.
            else {
                finish();
            }
        }

        else {
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshSubscriptionCountDown();

        // The "tap here" hint is shown while resumed and hidden again in onPause.
        mStudioFragment.showHideStudioTapHere(true);

        if (mSubscriptionLayout != null) {
            // Keeps the overlay above any views the fragment added while the activity was paused.
            mSubscriptionLayout.bringToFront();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mStudioFragment.showHideStudioTapHere(false);

    }

    private Fragment getStudioFragment() {
        // Looks the fragment up by the id of the container it was added to.
        return getSupportFragmentManager().findFragmentById(mStudioFragment.getId());
    }

    @Override
    public void finish() {
        // Every exit logs "Back", including exits that already logged "Resume" or that come from
        // the picker.
        studioEventLog("Back");

        super.finish();
        // Stops the countdown timer so it no longer posts ticks once the activity is finishing.
        resetCountDown();

        overridePendingTransition(com.privodex.R.anim.activity_hold, com.privodex.R.anim.fragment_slide_out_to_bottom);
    }

    @Override
    public void onClickedBackButton() {
        if (mNeedSyncProject) {
            StudioManager.syncProjectUpdateCount();
        }

        finish();
    }

    @Override
    public void onProjectSelected(long projectId) {
        studioEventLog("Resume");

        // The numeric id is sent as a string, e.g. 42 becomes "42".
        String trackId = "" + projectId;

        Intent intent = new Intent();
        intent.putExtra("perform_action", "editor");
        intent.putExtra("track",  trackId);
        intent.putExtra("key", "studio");

        // The result is set before finish so the caller receives it.
        setResult(RESULT_OK, intent);

        if (mNeedSyncProject) {
            StudioManager.syncProjectUpdateCount();
        }

        finish();
    }

    @Override
    public void onProjectDeleted(long projectId) {
    }

    @Override
    public void onProjectAddButtonClicked() {
        studioEventLog("NewVideo");

        Intent intent = new Intent(this, PickerActivity.class);
        intent.putExtra("entered", "studio");

        // The picker's reply is handled by the launcher callback registered in
        // initActivityLaunchers.
        mPickerLauncher.launch(intent);
    }

    @Override
    public void onProjectRemoveAdViewClicked() {
        HashMap<String, String> options = new HashMap<>();
        options.put("accessPoint", "StudioRemoveAD");

        presentSubscriptionWithOptions(options);
    }

    @Override
    public void onProjectPromotionViewClicked() {
        HashMap<String, String> options = new HashMap<>();
        options.put("accessPoint", "StudioPromotionBanner");

        presentSubscriptionWithOptions(options);
    }

    //region Initialize
    protected void initBaseLayout() {
        // instanceof is false for null, so a fragment without a base layout leaves
        // mStudioBaseLayout null.
        if (mStudioFragment != null && mStudioFragment.getBaseLayout() instanceof RefConstraintLayout) {
            mStudioBaseLayout = (RefConstraintLayout) mStudioFragment.getBaseLayout();
        }
    }

    protected void initSubscriptionEvent() {
        // Premium owners never see the event overlay or get a countdown.
        if (!GlobalPayment.ownedPremium()) {
            // A non-empty event string means an in-app event is available. The first time, the
            // event is marked started and the overlay is shown, and the countdown begins only from
            // the overlay's completion. Later launches start the countdown directly.
            if (InAppServiceEvent.availableInAppEvent(getBaseContext()) != null && InAppServiceEvent.availableInAppEvent(getBaseContext()).length() > 0) {
                if (!InAppServiceEvent.isInAppEventStarted(getBaseContext())) {
                    presentEventSubscription(new Runnable() {
                        @Override
                        public void run() {
                            initCountDown();
                        }
                    });
                } else {
                    initCountDown();
                }
            } else if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
                initCountDown();
            }
        }
    }
    //endregion Initialize

    //region Count Down
    private void initCountDown() {
        mCountDownTimer = new Timer();
        // Created on the main thread, since this runs from onCreate, so countDown runs on the main
        // thread.
        mCountDownHandler = new Handler();

        mCountDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The first tick comes 500 ms after scheduling, then one every 500 ms.
                mCountDownHandler.post(() -> countDown());            // The method countDown will run every 500ms.
            }
        }, 500, 500);
    }

    private void countDown() {
        if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
            GlobalPayment.countDownGetString(GlobalPayment.countDownGetDuration());
        }
        else {
            // Once the countdown duration is no longer available the timer is cancelled and
            // polling stops.
            resetCountDown();
        }
    }

    private void resetCountDown() {
        // Both checks make repeated calls do nothing, so finish can call this after the countdown
        // has already stopped itself.
        if(mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if(mCountDownHandler != null) {
            mCountDownHandler = null;
        }
    }
    //endregion Count Down

    //region Subscription
    protected void presentSubscriptionWithOptions(HashMap<String, String> options) {
        presentSubscriptionWithOptions(options, null);
    }

    protected void presentSubscriptionWithOptions(HashMap<String, String> options, Runnable completion) {
        // The access point is logged even if the overlay ends up not being shown.
        subscriptionLog(options);

        if (mStudioBaseLayout == null) {
            initBaseLayout();
        }

        if (mStudioBaseLayout != null) {
            View view = LayoutInflater.from(getBaseContext()).inflate(com.privodex.R.layout.subscription_layout, null);
            // A request made while an overlay is already attached is dropped, and its completion
            // never runs.
            if (view != null && view instanceof SubscriptionLayout && mSubscriptionLayout == null) {

                // The current activity is registered here and reset in dismissSubscription.
                GlobalControl.setCurrentActivity(this);

                ViewGroup.LayoutParams frameParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                mSubscriptionLayout = (SubscriptionLayout)view;
                mSubscriptionLayout.setLayoutParams(frameParams);
                mSubscriptionLayout.eventListener = this;

                mStudioBaseLayout.addView(mSubscriptionLayout);
                // Wrapping the completion lets callers pass null.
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

    protected void presentEventSubscription(Runnable completion) {
        // Marking the event as started before the delayed presentation sends later launches into
        // the countdown-only branch.
        InAppServiceEvent.inAppEventStart(getBaseContext());

        // The no-argument Handler uses the current thread's looper, and the overlay appears 200 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> options = new HashMap<>();
                options.put("accessPoint", "Notification");

                presentSubscriptionWithOptions(options, completion);
            }
        }, 200);

    }

    protected void dismissSubscription() {
        if (mSubscriptionLayout != null) {
            GlobalControl.resetCurrentActivity(this);

            mSubscriptionLayout.dismiss(() -> {
                // Checked again because the dismiss callback runs later and the field may be
                // cleared by then.
                if (mSubscriptionLayout != null) {
                    mSubscriptionLayout.destroy();
                    mStudioBaseLayout.removeView(mSubscriptionLayout);
                    // Clearing the field allows a later presentSubscriptionWithOptions call to
                    // attach a fresh overlay.
                    mSubscriptionLayout = null;
                }
            });
        }
    }

    protected void refreshSubscriptionCountDown() {
        if (mSubscriptionLayout == null) {
            return;
        }

        // Runs from onResume so the overlay's countdown text reflects time spent paused.
        mSubscriptionLayout.refreshCountDown();
    }

    @Override
    public void onBackButtonClicked() {
        // Called by the overlay's own back button, and takes the same path as the system back
        // press.
        if (mSubscriptionLayout != null) {
            dismissSubscription();
        }
    }

    @Override
    public void onPurchaseSuccess() {
        // After a purchase the fragment's ad view is removed; the overlay itself is left to its
        // own dismissal.
        mStudioFragment.removeAdView();
    }
    //endregion Subscription

    //region Log
    private void subscriptionLog(HashMap<String, String> options) {
        GlobalLog.performSafety(() -> {
            if (options != null) {
                if (options.get("accessPoint") != null) {
                    String accessPoint = options.get("accessPoint");
                    // The one access point is reported under all three route keys of the
                    // "PremiumSubscription" event.
                    GlobalLog.readyEvent("PremiumSubscription", GlobalLog.getParams("Route", accessPoint, "RoutePurchaseTry", accessPoint, "RoutePurchaseDone", accessPoint));
                }
            }
        });
    }

    private void studioEventLog(String menuAction) {
        GlobalLog.logEvent("Studio", GlobalLog.getParam("MenuAction" , menuAction));
    }
    //endregion Log

}
