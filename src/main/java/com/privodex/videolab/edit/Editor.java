/*
 * Runs the video editing screen on top of the base editor class. It reacts to timeline, menu,
 * title, control and player callbacks, and performs quick clip edits (add, split, copy, delete,
 * reorder, edge trim) directly on mTrack or mEditingTrack, then pushes the result back through
 * changeEditingTrack. mType is NORMAL while the main menu and transition buttons show, and DETAIL
 * while a selected asset clip's video or image detail menu shows; performDetailMenuCanceled
 * switches back to NORMAL. Each overlay (save popup, save progress, save home, order,
 * subscription, welcome, tutorials, transition popup) lives in a field that is non-null while
 * attached, and dispatchBackPressed closes one of them per press in a fixed priority order. Saving
 * shuts the player down and builds the encoder on a one-thread executor, and two atomic flags let
 * a cancel from the progress layout stop an encoder that is still being built.
 */
package com.privodex.videolab.edit;

import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Size;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Constraints;
import androidx.fragment.app.Fragment;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.SizeF;
import com.privodex.app.AppActivityLayout;
import com.privodex.app.AppThread;
import com.privodex.av.asset.Asset;
import com.privodex.av.edit.Command;
import com.privodex.av.edit.CommanderBase;
import com.privodex.av.edit.EditorBase;
import com.privodex.av.edit.base.FragmentBase;
import com.privodex.av.edit.commander.ClipCommander;
import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.av.edit.ui.RootLayout;
import com.privodex.av.edit.ui.editor.MenuLayout;
import com.privodex.av.edit.ui.editor.TitleLayout;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.engine.legacy.encoder.AVEncoder;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.ClipBase;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.MultiTrackPremiumChecker;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.Progressable;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdLocation;
import com.privodex.payment.ad.interstitial.AdInterstitial;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.preset.animation.AnimationPresetData;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.guide.GuideImageSequenceTapHere;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuidePinchZoomTutorialLayout;
import com.privodex.ui.guide.GuideTapHereView;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.order.OrderFeature;
import com.privodex.ui.order.OrderLayout;
import com.privodex.ui.order.ui.OrderContentLayout;
import com.privodex.ui.order.ui.OrderItemLayout;
import com.privodex.ui.order.ui.OrderScrollView;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.ui.save.SaveHomeLayout;
import com.privodex.ui.save.SavePopupLayout;
import com.privodex.ui.save.SaveProgressLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.layout.MainLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.util.PositionUtil;
import com.privodex.videolab.edit.commander.crop.CropCommander;
import com.privodex.videolab.edit.commander.rotate.RotateCommander;
import com.privodex.videolab.edit.commander.transition.TransitionCommand;
import com.privodex.videolab.edit.commander.transition.TransitionCommander;
import com.privodex.videolab.edit.commander.transition.TransitionPopupMenu;
import com.privodex.videolab.edit.commander.trim.TrimCommand;
import com.privodex.videolab.edit.commander.trim.TrimCommander;
import com.privodex.videolab.edit.ui.editor.EditControlLayout;
import com.privodex.videolab.edit.ui.editor.EditMenuDetailLayout;
import com.privodex.videolab.edit.ui.guide.GuideOrderTutorialLayout;
import com.privodex.videolab.edit.ui.guide.GuideTrimTutorialLayout;
import com.privodex.videolab.edit.ui.guide.GuideWelcomeLayout;
import com.privodex.videolab.edit.ui.order.EditOrderContentLayout;
import com.privodex.videolab.edit.ui.order.EditOrderItemLayout;
import com.privodex.videolab.picker.PickerActivity;
import com.privodex.videolab.setting.SettingActivity;
import com.pelratec.GlobalInteraction;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class Editor extends com.privodex.av.edit.Editor implements EditMenuDetailLayout.OnMenuDetailEventListener, OrderContentLayout.OnEventListener, EditOrderContentLayout.OnItemEventListener, TransitionPopupMenu.OnEventListener, SavePopupLayout.OnEventListener, SaveProgressLayout.OnEventListener, SaveHomeLayout.OnEventListener, GuideWelcomeLayout.OnEventListener, SubscriptionLayout.OnSubscriptionEventListener, GuideTrimTutorialLayout.OnEventListener {

    /**
     * Each hint map holds four entries: "tag" is the menu button tag the hint points at, "key" is
     * the GuideManager key that records whether it was seen, "sequence" is the image-sequence
     * resource name, and "title" is the localized label text read when the class loads.
     */
    private static final OptionMap PRIMARY_TAP_HERE_TRANSITION_1_3_VALUE_MAP = OptionMap.getMap("tag", "Transitions", "key", "EDIT_TAP_HERE_TRANSITION_1_3", "sequence", "image_sequence_taphere_transition", "title", GlobalResource.getString("tap_here_transitions"));
    private static final OptionMap PRIMARY_TAP_HERE_FILTER_1_3_1_VALUE_MAP = OptionMap.getMap("tag", "Filter", "key", "EDIT_TAP_HERE_FILTER_1_3_1", "sequence", "image_sequence_taphere_filter", "title", GlobalResource.getString("tap_here_filter"));
    private static final OptionMap PRIMARY_TAP_HERE_STICKERS_1_2_VALUE_MAP = OptionMap.getMap("tag", "Stickers", "key", "EDIT_TAP_HERE_STICKERS_1_2", "sequence", "image_sequence_taphere_stickers", "title", GlobalResource.getString("tap_here_stickers"));
    private static final OptionMap PRIMARY_TAP_HERE_ADJUST_1_3_VALUE_MAP = OptionMap.getMap("tag", "Adjust", "key", "EDIT_TAP_HERE_ADJUST_1_3", "sequence", "image_sequence_taphere_adjust", "title", GlobalResource.getString("tap_here_adjust"));
    private static final OptionMap NONE_VALUE_MAP = OptionMap.getMap("tag", "", "key", "", "sequence", "", "title", "");

    /**
     * Returns the requested entry of the filter hint map, but only while GuideManager has not
     * recorded that hint's key as seen and the entry exists; otherwise it returns an empty string.
     * Every tap-here helper below reads its tag, key, sequence and title through this method. Once
     * the hint is marked seen, all of them therefore get the empty result.
     */
    private static String defaultPrimaryTapHereValueGet(String key) {
        return PRIMARY_TAP_HERE_FILTER_1_3_1_VALUE_MAP.containsKey(key)
                && !GuideManager.getManager()
                .getTapHereBoolValue(GlobalContext.context(), (String) PRIMARY_TAP_HERE_FILTER_1_3_1_VALUE_MAP.get("key")) ? (String) PRIMARY_TAP_HERE_FILTER_1_3_1_VALUE_MAP.get(key) : "";
    }

    /**
     * Identifier of the clip whose transition popup was last opened, or -1 when none.
     * onTransitionButtonClicked compares it with the tapped clip so a second tap on the same
     * button closes the popup instead of reopening it.
     */
    protected int beforeTransitionButtonId = -1;

    /**
     * Request code passed to the picker activity in onAddClipButtonClicked; the result goes to the
     * hosting activity, not this fragment.
     */
    public static int REQUEST_CODE = 1000;
    /**
     * Tag string for this editor.
     */
    public static String TAG = "Editor";

    /**
     * NORMAL shows the main menu, title and add-clip view. DETAIL is entered only when an
     * AssetClip is selected on the timeline, and it replaces them with the video or image detail
     * menu.
     */
    public enum Type {
        NORMAL, DETAIL
    }

    // View types
    protected Type mType;
    /**
     * Save-flow overlays. Each is non-null from the moment it is added to mBaseLayout until it is
     * removed. dispatchBackPressed, onResume and onPause test these fields for null to tell which
     * stage of saving is on screen.
     */
    protected SavePopupLayout mSavePopupLayout;
    protected SaveHomeLayout mSaveHomeLayout;
    protected SaveProgressLayout mSaveProgressLayout;
    protected SubscriptionLayout mSubscriptionLayout;

    /**
     * Both detail menus are bound in initChildView by view id. The video one serves VIDEO and
     * BLANK_VIDEO clips, and the image one serves IMAGE and BLANK_IMAGE clips. Detail-mode code
     * calls them without null checks, so both must exist in the layout.
     */
    protected EditMenuDetailLayout mMenuDetailVideoLayout;
    protected EditMenuDetailLayout mMenuDetailImageLayout;
    /**
     * A new order layout is built on every presentOrderLayout. dismissOrderLayout clears this
     * field at once, while the old view finishes its hide animation.
     */
    protected OrderLayout mOrderLayout;

    /**
     * Inflated on the first transition button tap and then kept in mRootLayout for reuse. It is
     * hidden with View.GONE rather than removed.
     */
    protected TransitionPopupMenu mTransitionPopupMenu;
    /**
     * Both ad views are created only when AdEngine reports ads enabled, and both are destroyed in
     * onDestroy. The icon ad is shown from the control bar's "ad" button, the save ad after saving
     * or reviewing.
     */
    protected AdInterstitial mIconInterstitialAdView;
    protected AdInterstitial mSaveInterstitialAdView;

    /**
     * Full-screen black view added to mBaseLayout in initChildBack; it stays until
     * hideFakeBlackBackgroundView sets it to GONE.
     */
    private View mFakeBlackBackgroundView;
    protected RootLayout mRootLayout;

    /**
     * Clip last selected on the timeline. It is the target of the Delete and Copy menu items. It
     * is cleared by performDetailMenuCanceled and after a delete, and it is replaced by the clone
     * after a copy.
     */
    protected Clip mSelectedClip;
    /**
     * 50 ms one-shot vibration built once in initChildBack and played by occurImpact before a
     * split.
     */
    protected VibrationEffect mVibrationEffect;

    private GuideTrimTutorialLayout mGuideTrimTutorialLayout;
    private GuideOrderTutorialLayout mGuideOrderTutorialLayout;
    private GuideWelcomeLayout mGuideWelcomeLayout;

    /**
     * Set to true when the settings activity is launched, so a second tap cannot launch it twice.
     * onPause also reads it to leave the tap-here hint running while settings is open.
     */
    private boolean mIsShownSettingLayout;
    /**
     * Set when a transition button tap passes through the quick popup path; logMenuButtonEvent
     * consumes it once to log "QuickTransition" instead of "Transitions".
     */
    private boolean mIsClickedQuickTransitionFlurry;
    /**
     * Makes sure the "processing interrupted" dialog is raised at most once between a pause and
     * the next resume; onPause and initChildBack reset it.
     */
    private boolean mIsDialogShowed;

    /**
     * Set when the user accepts the rating prompt after a save; afterReviewed then shows the save
     * interstitial on the next resume and clears it.
     */
    private boolean mIsReviewed = false;

    private Toast mToast;

    /**
     * Encoder preparation flags, held in AtomicReference because the executor thread writes them
     * while the main thread reads and writes them from the progress layout's cancel. The executor
     * runs the encoder build in onSavePopupEvent.
     */
    private AtomicReference<Boolean> mEncoderPreparing;
    private AtomicReference<Boolean> mEncoderPrepareCanceled;
    private ThreadPoolExecutor mEncoderPrepareExecutor;

    /**
     * Called from the encoder's thread when encoding fails. It runs synchronously on the main
     * thread to fade out the progress layout and show a generic error dialog with only an OK
     * button.
     */
    public AVEncoder.EncoderThreadExceptionListener mEncoderExceptionListener = new AVEncoder.EncoderThreadExceptionListener() {
        @Override
        public void onExceptionOccurred(int code, Exception exception) {
            AppThread.runSyncOnMain(new Runnable() {
                @Override
                public void run() {
                    removeSaveProgressLayout();
                    FragmentBase.showDialog(getContext(), null,
                            GlobalResource.getString("unexpected_error_message"),
                            GlobalResource.getString("ok"), null, null, null);
                }
            });
        }
    };


    /**
     * Every editor starts in NORMAL mode with no selected clip before its views are built.
     */
    @Override
    protected void initFinalizeFront() {
        super.initFinalizeFront();
        mType = Type.NORMAL;
        mSelectedClip = null;
    }

    @Override
    protected void initFinalizeOption(OptionMap options) {
        super.initFinalizeOption(options);
    }

    @Override
    public void initChildFront() {
        super.initChildFront();

    }

    /**
     * Called once for each child view while the base editor builds its layout. It picks out the
     * root layout and the two detail menus by type and id, and the null checks keep the first
     * matching view for each detail menu.
     */
    @Override
    public void initChildView(View view) {
        super.initChildView(view);

        if (view instanceof RootLayout) {
            mRootLayout = (RootLayout) view;
        }

        if (view instanceof EditMenuDetailLayout) {
            if (mMenuDetailVideoLayout == null
                    && view.getId() == GlobalResource.getId("id", "av_editor_menu_detail_video_layout")) {
                mMenuDetailVideoLayout = (EditMenuDetailLayout) view;
                mMenuDetailVideoLayout.setOnEventListener(this);
                mMenuDetailVideoLayout.setOnDetailEventListener(this);
            }

            if (mMenuDetailImageLayout == null
                    && view.getId() == GlobalResource.getId("id", "av_editor_menu_detail_image_layout")) {
                mMenuDetailImageLayout = (EditMenuDetailLayout) view;
                mMenuDetailImageLayout.setOnEventListener(this);
                mMenuDetailImageLayout.setOnDetailEventListener(this);
            }
        }

        // One core thread, one maximum thread and a queue capped at 100 mean save tasks run
        // strictly one at a time in submission order, and execute rejects a task once 100 are
        // waiting. This executor and both flags are created again on each initChildView call.
        LinkedBlockingQueue<Runnable> worksQueue = new LinkedBlockingQueue<>(100);
        mEncoderPrepareExecutor = new ThreadPoolExecutor(1, 1, 1,
                TimeUnit.MINUTES, worksQueue);

        mEncoderPreparing = new AtomicReference<>(false);
        mEncoderPrepareCanceled = new AtomicReference<>(false);
    }

    /**
     * Runs after all child views are bound. It refreshes the format icon and wires the play-area
     * touch listener, then creates the ads, starts the tap-here hint, adds the black cover view
     * and builds the vibration effect.
     */
    @Override
    public void initChildBack() {
        super.initChildBack();

        for (int index = 0; index < mMenuScrollLayout.getChildCount(); index++) {

            View menuButton = mMenuScrollLayout.getChildAt(index);

            if (menuButton instanceof MenuButton) {
                if (((MenuButton) menuButton).getItem().getCommanderClass().getSimpleName().equals("TransitionCommander")) {

                }
            }
        }

        // Sets the format menu icon from the editing track's current ratio; see
        // getFormatImageName.
        refreshFormatMenuIcon();

        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener();
        GestureDetector gestureDetector = new GestureDetector(getContext(), simpleOnGestureListener);

        // playLayoutTouchListener consumes every touch on the play area, leaving only the
        // detail-cancel and popup-hide reactions.
        if (mPlayLayout != null) {
            mPlayLayout.setOnTouchListener(playLayoutTouchListener);
        }

        initInterstitialAd();

        showHideTapHere(true);

        // The black view is added after the other children of mBaseLayout, so it draws above them
        // until it is hidden.
        initFakeBlackBackgroundView();

        // Created only once, so a repeated initChildBack keeps the same effect object.
        if (mVibrationEffect == null) {
            mVibrationEffect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
        }

        // A fresh view set has no interrupted-save dialog on screen yet.
        mIsDialogShowed = false;
    }

    /**
     * Brings every purchase-dependent view (format icon, shop icon, ad icon, subscription
     * countdown, watermark) up to date on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshFormatMenuIcon();
        refreshControlShopIcon();
        refreshControlAdIcon();

        refreshSubscriptionCountDown();

        refreshPlayLayoutWatermark();
        // Posted to the menu scroll layout so the hint is refreshed after the next layout pass,
        // when the menu buttons it is positioned against have measured sizes.
        mMenuScrollLayout.post(() -> refreshTapHere());

        // In NORMAL mode the transition buttons between clips are enabled and shown again, since
        // DETAIL mode and the transition menu hide them.
        if (mTimelineLayout != null && mType == Type.NORMAL) {
            if (mTimelineLayout != null) {

                if(mTimelineLayout.getTimelineContent() != null) {

                    if(mTimelineLayout.getTimelineContent().getMainLayout() != null) {
                        mTimelineLayout.getTimelineContent().getMainLayout().setTransitionButtonEnabled(true);
                        showHideMenuLayoutTransitionButtons(true);
                    }
                }
            }
        }

        // onPause paused an encoding in progress. If the progress layout is still up and the
        // encoder still exists, the user is asked to retry, which calls setResume, or to cancel,
        // which calls sendCancel. The dialog cannot be dismissed by tapping outside it.
        if (mSaveProgressLayout != null && mEncoder != null && !mIsDialogShowed) {
            mIsDialogShowed = true;

            AlertDialog dialog = showDialog(getActivity(), null, GlobalResource.getString("processing_interrupted"), false, GlobalResource.getString("retry"), GlobalResource.getString("cancel"), new Runnable() {
                @Override
                public void run() {
                    mEncoder.setResume();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (mEncoder != null) {
                        mEncoder.sendCancel();
                    }
                }
            }).show();

            // AlertDialog only returns its buttons after show(), so the caps and touch-outside
            // settings must follow the show call.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        // Shows the save interstitial if the user came back from accepting the rating prompt.
        afterReviewed();

        // Any transition popup left open before the pause is closed.
        if (mTransitionPopupMenu != null) {
            hideTransitionPopupMenu();
        }

        // Flag kept by the base editor; while it is set, the pinch-zoom tutorial is added again on
        // resume.
        if(mFirstCreatedMainTimeTutorial) {
            addPinchTutorial();
        }
    }

    /**
     * Pauses an encoding in progress and the save-home preview. It also clears the dialog flag so
     * the next onResume can ask about the interrupted save.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mSaveProgressLayout != null && mEncoder != null) {
            mEncoder.setPause();
        }

        if (mSaveHomeLayout != null) {
            mSaveHomeLayout.pauseVideo();
        }

        mIsDialogShowed = false;
        // presentSettingActivity sets the flag before this pause happens, so the hint keeps
        // running while settings is shown; the settings result receiver stops it later.
        if (!isShownSettingLayout()) {
            showHideTapHere(false);
        }
    }

    /**
     * Releases both interstitial ads. shutdown lets an already queued encoder preparation finish
     * but accepts no new tasks. The executor reference is then dropped, so the save path skips
     * encoding from here on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mIconInterstitialAdView != null) {
            mIconInterstitialAdView.destroy();
            mIconInterstitialAdView = null;
        }

        if (mSaveInterstitialAdView != null) {
            mSaveInterstitialAdView.destroy();
            mSaveInterstitialAdView = null;
        }

        if (mEncoderPrepareExecutor != null) {
            try {
                mEncoderPrepareExecutor.shutdown();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            mEncoderPrepareExecutor = null;
        }
    }

    /**
     * Returns true when the press is consumed. The checks run from the topmost overlay downward,
     * and each branch returns after closing a single layer, so repeated presses peel overlays one
     * at a time before the base editor handles the press.
     */
    @Override
    public boolean dispatchBackPressed() {

        // While global touch ignoring is on (during track changes), back presses are swallowed
        // entirely.
        if (GlobalInteraction.isIgnoringTouchEvents()) {
            return true;
        }

        // A subscription opened over the welcome is the topmost, so it closes first.
        if (mGuideWelcomeLayout != null && mSubscriptionLayout == null) {
            closeWelcomeLayout();
            return true;
        }

        if (mSubscriptionLayout != null) {
            dismissSubscription();
            return true;
        }

        // Lets the progress layout run its cancel handling, then fades the layout out.
        if(mSaveProgressLayout != null) {
            mSaveProgressLayout.onCancelProcessButton();
            removeSaveProgressLayout();
            return true;
        }

        if(mSavePopupLayout != null) {
            removeSavePopUpLayout();
            return true;
        }

        // Encoding shut the player down, so leaving the save-home screen recovers the player and
        // re-applies the track at the player's time. Touches are ignored until that refresh
        // completes.
        if(mSaveHomeLayout != null) {
            if (mPlayerService != null) {

                AppActivityLayout.beginIgnoringTouch();
                mPlayerService.commandRecover(null);
                refreshTrack(mPlayerService.getTime(), () ->
                        AppActivityLayout.endIgnoringTouch());
            }

            removeSaveHomeLayout();
            return true;
        }

        // The seek confirm is posted to the main thread so it runs after the order layout starts
        // closing, re-rendering the frame at the timeline's current time.
        if (mOrderLayout != null && mOrderLayout.isShown()) {
            AppThread.runAsyncOnMain(() -> {
                mPlayerService.commandSeekConfirm(mTimelineLayout.getTime());
            });

            removeOrderTutorialLayout();
            dismissOrderLayout();
            return true;
        }

        if (mPlayLayout != null && mPlayLayout.isFullScreen()) {
            dismissFullScreen();
            return true;
        }

        // performCancel on a visible detail menu leads back to onMenuDetailLayoutCanceled, which
        // restores NORMAL mode.
        if (mMenuDetailVideoLayout != null && mMenuDetailVideoLayout.isShown()) {
            mMenuDetailVideoLayout.performCancel();
            return true;
        }
        if (mMenuDetailImageLayout != null && mMenuDetailImageLayout.isShown()) {
            mMenuDetailImageLayout.performCancel();
            return true;
        }

        // Closes an open transition popup before the press reaches the base editor.
        if(mTimelineLayout != null) {

            if(mTimelineLayout.getTimelineContent() != null) {

                if(mTimelineLayout.getTimelineContent().getMainLayout() != null) {

                    if (mTimelineLayout.getTimelineContent().getMainLayout().isShownTransitionPopup()) {
                        hideTransitionPopupMenu();
                        return true;
                    }
                }
            }
        }

        return super.dispatchBackPressed();
    }

    /**
     * Transition buttons start enabled once the editor has finished building.
     */
    @Override
    protected void initFinalizeBack() {
        super.initFinalizeBack();

        if(mTimelineLayout != null) {

            if(mTimelineLayout.getTimelineContent() != null) {

                if(mTimelineLayout.getTimelineContent().getMainLayout() != null) {
                    mTimelineLayout.getTimelineContent().getMainLayout().setTransitionButtonEnabled(true);
                }
            }
        }
    }

    /**
     * Called after loading when the welcome guide was already seen. If the user no longer owns
     * premium but the track still uses premium items, a dialog offers to buy: Buy logs and opens
     * the subscription with access point "StudioExpiredBuy", and Cancel only logs.
     */
    private void checkPremiumExpired() {
        if(!GlobalPayment.ownedPremium() && mEditingTrack != null && MultiTrackPremiumChecker.hasPremiumItemCheckWithMultiTrack(mEditingTrack)) {
            showDialog(getActivity(), null, GlobalResource.getString("iap_subscription_expired"),
                GlobalResource.getString("iap_subscription_expired_buy"),
                GlobalResource.getString("cancel"),
                () -> {
                    GlobalLog.logEvent("Studio", GlobalLog.getParam("PremiumExpiredNotice", "Buy"));

                    HashMap<String, String> map = new HashMap<>();
                    map.put("accessPoint","StudioExpiredBuy");
                    presentSubscriptionWithOptions(map);
                }, () -> {
                    GlobalLog.logEvent("Studio", GlobalLog.getParam("PremiumExpiredNotice", "Cancel"));
                });
        }
    }

    /**
     * Builds the welcome guide constrained to all four parent edges so it covers the screen. It
     * starts its show animation and is added to mBaseLayout above the existing children.
     */
    private void initGuideWelcomeLayout() {
        mGuideWelcomeLayout = new GuideWelcomeLayout(getContext());
        mGuideWelcomeLayout.setOnEventListener(this);

        Constraints.LayoutParams layoutParams = new Constraints.LayoutParams(
                Constraints.LayoutParams.MATCH_PARENT,
                Constraints.LayoutParams.MATCH_PARENT);

        layoutParams.startToStart = ConstraintSet.PARENT_ID;
        layoutParams.endToEnd = ConstraintSet.PARENT_ID;
        layoutParams.topToTop = ConstraintSet.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
        mGuideWelcomeLayout.setLayoutParams(layoutParams);
        mGuideWelcomeLayout.showWelcomeLayout();

        mBaseLayout.addView(mGuideWelcomeLayout);
    }

    /**
     * Gets a fresh order layout from OrderFeature under the "EDIT_ORDER" key and attaches it
     * full-size. It wires this editor for confirm/cancel and mOrderItemRemoved for removals, and
     * hides the play watermark for as long as ordering lasts; dismissOrderLayout refreshes the
     * watermark again.
     */
    private void initOrderLayout() {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        mOrderLayout = OrderFeature.feature().getOrderLayout(getContext(), "EDIT_ORDER");
        mOrderLayout.setLayoutParams(layoutParams);
        mOrderLayout.setOnEventListener(this);
        mOrderLayout.setOnOrderItemRemoveListener(mOrderItemRemoved);

        int duration = (int)mTimelineLayout.getTime().getSeconds();
        float width = (float)mTimelineLayout.getRuler().getTotalLengthPassRanged();

        mBaseLayout.addView(mOrderLayout);

        mPlayLayout.showHideWatermarkView(false);
    }

    /**
     * The icon ad uses the INTERSTITIAL_VIDEO location and the save ad the INTERSTITIAL location.
     * When ads are disabled both fields stay null, and every show path checks for that.
     */
    protected void initInterstitialAd() {
        if (AdEngine.isAdEnabled()) {
            // create iconInterstitial ad
            mIconInterstitialAdView = new AdInterstitial(getActivity(), AdEngine.getAdmobAdIds(
                    GlobalResource.getString("advertise_edit_icon_interstitial_admob"),
                    AdLocation.INTERSTITIAL_VIDEO), true);

            // create saveInterstitial ad
            mSaveInterstitialAdView = new AdInterstitial(getActivity(), AdEngine.getAdmobAdIds(
                    GlobalResource.getString("advertise_edit_save_interstitial_admob"),
                    AdLocation.INTERSTITIAL), true);
        }
    }

    /**
     * Creates the black cover view and adds it at full parent size to mBaseLayout.
     */
    private void initFakeBlackBackgroundView() {
        mFakeBlackBackgroundView = new View(getContext());

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mFakeBlackBackgroundView.setLayoutParams(layoutParams);
        mFakeBlackBackgroundView.setBackgroundColor(Color.BLACK);
        mBaseLayout.addView(mFakeBlackBackgroundView);
    }

    /**
     * Listens for order items removed by the user. After each removal the player seeks to the
     * first remaining item so the preview shows a real frame. With no items left, the rendering
     * layout is hidden, and the cancel branch of onOrderContentLayoutEvent makes it visible again.
     */
    protected OrderScrollView.OnOrderItemRemoveListener mOrderItemRemoved
            = new OrderScrollView.OnOrderItemRemoveListener() {

        @Override
        public void onOrderItemRemoving(int index, boolean isFinal) {

        }

        @Override
        public void onOrderItemRemoved(OrderItemLayout orderItemLayout) {

            if(mOrderLayout.getContentLayout() != null) {
                List<OrderItemLayout> orderItemLayouts = mOrderLayout.getContentLayout().getItems(null);
                if (orderItemLayouts.size() > 0) {
                    EditOrderItemLayout editOrderItemLayout = (EditOrderItemLayout)orderItemLayouts.get(0);
                    performPlayerSeekToOrderItemLayout(editOrderItemLayout);
                } else {
                    mPlayLayout.getRenderingLayout().setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Converts the selected clip layout's time range into ruler x positions and tests whether
     * touchX falls inside, ends included. For example, a clip from 2 s to 5 s on a ruler of 100
     * points per second spans 200 to 500, so a touch at 500 returns true. With no selected clip it
     * returns false.
     */
    private boolean containSelectedTrimmer(float touchX) {
        ClipLayout selectedClipLayout  = mTimelineLayout.getTimelineContent().getMainLayout().getSelectedClipLayout();
        if(selectedClipLayout != null) {
            double layoutStartX = mTimelineLayout.getRuler().getPointFromTime(selectedClipLayout.getTimeRange().getStart());
            double layoutEndX = mTimelineLayout.getRuler().getPointFromTime(selectedClipLayout.getTimeRange().getEnd());
            if(touchX >= layoutStartX && touchX <= layoutEndX ) {
                return true;

            }
        }
        return false;
    }

    /**
     * Returning true consumes every touch, so the play area's own touch handling never runs. Only
     * a finger lift acts: in DETAIL mode it leaves the detail menu and refreshes the hint, and in
     * any mode it hides the transition popup.
     */
    protected View.OnTouchListener playLayoutTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mType == Type.DETAIL) {
                    performDetailMenuCanceled();

                    refreshTapHere();
                }

                hideTransitionPopupMenu();
            }

            return true;
        }
    };

    /**
     * Inserts the picked assets as AssetClips back to back and then seeks to the first new clip.
     * The insertion point depends on the clip under the playhead: before the first clip when the
     * playhead is within 0.067 s of zero, otherwise after that clip. When no clip lies under the
     * playhead the offset stays at zero.
     */
    public void performAddClip(List<Asset> assets, Progressable progressable) {

        Time seekTime = mTimelineLayout.getTime();
        Time insertOffsetTime = Time.zero();
        Time changeEditingTime = Time.zero();

        if (mTrack.getClips().size() > 0) {

            Clip clip = mTrack.getClipAt(seekTime);
            if (clip != null) {

                int clipIndex = mTrack.getClipIndex(clip.getIdentifier());

                if (clipIndex == 0) {

                    // Only the first clip can take an insertion before it, and only when the
                    // playhead sits at or below 0.067 s; every other case appends after the clip
                    // under the playhead.
                    if(seekTime.getSeconds() <= 0.067) {
                        insertOffsetTime = clip.getTimeRangePassRanged().getStart();
                    } else {
                        insertOffsetTime = clip.getTimeRangePassRanged().getEnd();
                    }
                } else {
                    insertOffsetTime = clip.getTimeRangePassRanged().getEnd();
                }
            }

        } else {

            // On an empty track the first asset decides the project's ratio, and its size comes
            // from that ratio scaled by GlobalFeature.getStandardVideoLength().
            int clipCount = assets.size();

            if (clipCount > 0) {
                Asset asset = assets.get(0);

                // Make ratio.
                Ratio naturalRatio = asset.getNaturalRatio();

                // Set ratio and size.
                mTrack.setRatio(asset.getNaturalRatio());
                mTrack.setSize(naturalRatio.getSizeF(GlobalFeature.getStandardVideoLength()));
            }
        }

        int insertIndex = 0;

        int clipCount = 0;
        // Each clip goes in at the running offset, and the offset then grows by that clip's
        // pass-ranged duration, which keeps the given asset order. For example, with an offset of
        // 4 s and assets of 3 s and 2 s, the clips start at 4 s and 7 s. insertIndex keeps the
        // track index returned for the first asset.
        for (Asset imageAsset : assets) {
            AssetClip assetClip = new AssetClip(new OptionMap(
                    "asset", imageAsset
                    , "track-path", mTrack.getTrackPath()
            ));

            int index = mTrack.insertClipToOffset(assetClip, insertOffsetTime);

            insertOffsetTime = insertOffsetTime.add(assetClip.getDurationPassRanged());

            if (clipCount == 0) {
                insertIndex = index;
            }

            clipCount++;
        }

        Clip firstClip = mTrack.getClip(insertIndex);
        if (firstClip != null) {
            changeEditingTime = firstClip.getLeadingStart();
        }

        // A 1 ms nudge puts the playhead just inside the new clip instead of on the boundary it
        // shares with the clip before it. Time zero has no earlier clip and is left as is.
        if (!changeEditingTime.isZero()) {
            changeEditingTime = changeEditingTime.add(new Time(0.001));
        }

        final Time seekTime2 = changeEditingTime;

        // Scrolling stays ignored until 180 ms after the timeline has switched to the new track
        // and been moved to the seek time. The progressable is reported complete at 1 only after
        // that switch.
        beginIgnoringScroll();

        changeEditingTrack(mTrack, seekTime2, true, true, () -> {

            if (mTimelineLayout != null) {
                mTimelineLayout.changeTrack(mTrack, true, true,true);

                // Refresh time range.
                mTimelineLayout.setTimeCeil(seekTime2, false);
            }

            onQuickCommandFinalize();

            if (progressable != null) {
                progressable.progress(1f, true, null);
            }
            mBaseLayout.postDelayed(() -> {
                endIgnoringScroll();
            }, 180);
        });
    }

    /**
     * With no clips the save, play and menu buttons are disabled, the add-clip hint is shown and
     * the playhead line is disabled. Any clip reverses all of this. Runs after every undo or redo.
     */
    private void refreshAddClipGuideViews() {

        if (mEditingTrack != null && mEditingTrack.getClips().size() == 0) {
            performEnabledDefaultFunctions(false);

            if (mTimelineLayout != null) {
                mTimelineLayout.showHideAddClipTapHereView(true);

                mTimelineLayout.setLineViewEnabled(false);
            }
        } else {
            performEnabledDefaultFunctions(true);

            if (mTimelineLayout != null) {
                mTimelineLayout.showHideAddClipTapHereView(false);

                mTimelineLayout.setLineViewEnabled(true);
            }
        }
    }

    public void refreshTrack() {
        refreshTrack(null, null);
    }

    /**
     * Re-applies mTrack as the editing track at the given time (both flags set) and runs the
     * runnable when the base editor completes.
     */
    public void refreshTrack(Time time, Runnable runnable) {
        changeEditingTrack(mTrack, time, true, true, runnable);
    }

    public void performDetailMenuCanceled() {
        performDetailMenuCanceled(false);
    }

    /**
     * Does nothing outside DETAIL mode. Otherwise it returns to NORMAL, drops the selection, and
     * restores the title, main menu, add-clip view and transition buttons. With immediate set,
     * both detail menus are hidden without animation. Otherwise only the visible ones animate out.
     */
    public void performDetailMenuCanceled(boolean immediate) {

        if (mType != Type.DETAIL) {
            return;
        }

        mType = Type.NORMAL;
        mSelectedClip = null;

        mTimelineLayout.changeMainLayoutSelectedType(MainLayout.SelectedType.DEFAULT);

        mTitleLayout.showHideLayout(true, false, null);
        mMenuLayout.showHideMenuLayout(true, true);
        mTimelineLayout.showHideAddClipView(true);
        mTimelineLayout.getTimelineMainLayout().setTransitionButtonEnabled(true);

        if (immediate) {
            mMenuDetailVideoLayout.showHideMenuLayout(false, false);
            mMenuDetailImageLayout.showHideMenuLayout(false, false);
        } else {

            if (mMenuDetailVideoLayout.isShown()) {
                mMenuDetailVideoLayout.showHideMenuLayout(false, true);
            }
            if (mMenuDetailImageLayout.isShown()) {
                mMenuDetailImageLayout.showHideMenuLayout(false, true);
            }
        }
        // Removes the trim handles from the previously selected clip.
        if(mTimelineLayout != null) {

            if(mTimelineLayout.getTimelineContent() != null) {

                if(mTimelineLayout.getTimelineContent().getMainLayout() != null) {
                    mTimelineLayout.getTimelineContent().getMainLayout().performUnselectedTrimmer();
                }
            }
        }

        // In NORMAL mode this hides the trim tutorial without animation.
        refreshTrimTutorial(null);
    }

    /**
     * Stops playback, closes the transition popup and tells the player to skip addon processing
     * while clips are reordered. It then hides the title and builds the order layout. The items
     * are filled in a post, once the new layout is attached and its content layout exists.
     */
    protected void presentOrderLayout() {

        if (mPlayerService.stateIsPlaying()) {
            stopPlayer();
        }

        if (mTransitionPopupMenu != null) {
            hideTransitionPopupMenu();
        }

        mPlayerService.commandIgnoringAddonProcessAndRefreshFrame(true);

        mTitleLayout.showHideLayout(false, null);

        initOrderLayout();

        mOrderLayout.post(() -> {

            // One item is added per timeline clip layout, in timeline order. Asset clips pass the
            // clip, its identifier narrowed to int, the front thumbnail path, the asset type and
            // the pass-ranged duration; any other clip adds an item with empty params.
            List<ClipLayout> clipLayouts = mTimelineLayout.getTimelineMainLayout().getClipLayouts();
            if (clipLayouts != null && !clipLayouts.isEmpty() && mOrderLayout != null && mOrderLayout.getContentLayout() != null) {

                EditOrderContentLayout editOrderContentLayout = (EditOrderContentLayout)mOrderLayout.getContentLayout();
                editOrderContentLayout.setOnItemEventListener(this);

                for (int i = 0; i < clipLayouts.size(); i++) {
                    ClipLayout clipLayout = clipLayouts.get(i);

                    HashMap<String, Object> params = new HashMap<String, Object>();

                    if (clipLayout.getClip() instanceof AssetClip) {
                        AssetClip assetClip = (AssetClip)clipLayout.getClip();

                        params.put("asset_clip", assetClip);
                        params.put("asset_clip_identifier", (int)assetClip.getIdentifier().longValue());
                        params.put("asset_thumbnail_uri", assetClip.getThumbnailFrontFilePath());
                        params.put("asset_type", assetClip.getAsset().type);
                        params.put("asset_duration", assetClip.getDurationPassRanged());
                    }
                    editOrderContentLayout.addItemLayout(params, false);
                }

                // The item under the current playhead is marked selected. Centering is posted
                // again because the item layouts were only just added and have no positions yet.
                Time seekTime = mTimelineLayout.getTime();

                Clip selectedClip = mEditingTrack.getClipAt(seekTime);
                int selectedIndex = mEditingTrack.getClips().indexOf(selectedClip);

                editOrderContentLayout.setScrollViewItemSelected(selectedIndex);
                editOrderContentLayout.refreshTimeText();

                final int lastIndex = selectedIndex;
                editOrderContentLayout.post(() ->
                    editOrderContentLayout.scrollToCenter(editOrderContentLayout.getItemLayoutAt(lastIndex), false)
                );
            }

            // The order tutorial is added only after the show animation finishes.
            if (mOrderLayout != null) {
                mOrderLayout.showHideLayout(true, true, () -> {
                    initOrderTutorialLayout();
                });
            }

        });
    }

    /**
     * Logs the full-screen event, closes the transition popup, and after entering full screen
     * hides the trim tutorial if the video detail menu is up.
     */
    @Override
    public void presentFullScreen() {

        GlobalLog.logEvent("Edit", GlobalLog.getParam("Navigation", "FullScreen"));

        if (mTransitionPopupMenu != null) {
            hideTransitionPopupMenu();
        }
        super.presentFullScreen();

        refreshTrimTutorial(null);
    }

    /**
     * Leaving full screen lets the trim tutorial show again when a video clip is selected in
     * DETAIL mode.
     */
    @Override
    public void dismissFullScreen() {
        super.dismissFullScreen();

        refreshTrimTutorial(null);
    }

    /**
     * Finds the item's clip among the sorted clips and seeks to its pass-ranged start. When the
     * clip before it has a transition, the transition's duration is added, so the seek lands after
     * that transition. For example, a clip starting at 6 s after a 1 s transition seeks to 7.001
     * s. An unmatched identifier seeks to zero.
     */
    protected void performPlayerSeekToOrderItemLayout(EditOrderItemLayout orderItemLayout) {
        if (orderItemLayout != null) {
            Time seekTime = Time.zero();

            int clipIdentifier = orderItemLayout.getClipIdentifier();
            List<Clip> clips = mEditingTrack.getSortClips();

            for (int index = 0; index < clips.size(); index++) {
                Clip clip = clips.get(index);

                if (clip.getIdentifier() == clipIdentifier) {
                    seekTime = clip.getTimeRangePassRanged().getStart();

                    int previousClipIndex = index - 1;
                    if (previousClipIndex >= 0) {
                        Clip previousClip = clips.get(previousClipIndex);
                        if (previousClip.hasTransition()) {
                            seekTime = seekTime.add(previousClip.getTransition().getDuration());
                        }
                    }
                    break;
                }
            }

            // The same 1 ms nudge as in performAddClip keeps a non-zero seek inside the target
            // clip.
            if (!seekTime.isZero()) {
                seekTime = seekTime.add(new Time(0.001f));
            }

            if (mPlayerService != null) {
                mPlayerService.commandSeekTo(seekTime);
            }
        }
    }

    /**
     * Enables or disables the save button, the play button and all menu buttons together.
     */
    protected void performEnabledDefaultFunctions(boolean enabled) {
        mTitleLayout.setSaveButtonEnabled(enabled);
        mControlLayout.setPlayButtonEnabled(enabled);
        mMenuLayout.setMenuButtonsEnabled(enabled);
    }

    /**
     * Maps an initial action to a main menu item: "sticker" selects "Stickers" and "text" selects
     * "Text". The commander then runs with the action in its options. Any other action, or a
     * missing menu item, stops after the base handling.
     */
    @Override
    protected void performInitialAction(String initialAction) {
        super.performInitialAction(initialAction);

        MenuItem initialMenuItem = null;

        if (initialAction != null) {
            if (initialAction.equals("sticker")) {
                initialMenuItem = mMenuLayout.getMenuItem("Stickers");
            } else if (initialAction.equals("text")) {
                initialMenuItem = mMenuLayout.getMenuItem("Text");
            }
            if (initialMenuItem != null) {
                OptionMap option = new OptionMap();
                option.put("action", initialAction);

                // Action perform.
                performCommander(mMenuLayout, initialMenuItem, option);
            }
        }
    }

    /**
     * Any open transition popup is closed before a commander takes over the screen.
     */
    @Override
    public void performCommander(MenuLayout menuLayout, MenuItem menuItem, OptionMap menuOption) {

        if (mTransitionPopupMenu != null) {
            hideTransitionPopupMenu();
        }

        super.performCommander(menuLayout, menuItem, menuOption);
    }

    /**
     * The field is cleared right away, so back handling and later calls treat ordering as finished
     * while the old view animates out. The captured local is removed from its parent only when the
     * hide animation ends. Addon processing and the watermark come back at once.
     */
    protected void dismissOrderLayout() {

        final OrderLayout orderLayout = mOrderLayout;

        mTitleLayout.showHideLayout(true, null);
        mOrderLayout = null;
        mPlayerService.commandIgnoringAddonProcessAndRefreshFrame(false);

        mPlayLayout.refreshWatermark();

        if (orderLayout != null) {
            orderLayout.showHideLayout(false, true, new Runnable() {
                @Override
                public void run() {
                    if (orderLayout.getParent() != null) {
                        ((ViewGroup)orderLayout.getParent()).removeView(orderLayout);
                    }
                }
            });
        }
    }

    /**
     * Trim gets a zero player time, the item name, and the selected clip layout and clip
     * identifiers, so a clip layout must be selected, as it is in DETAIL mode. Transition gets a
     * zero player time and also switches the main timeline layout into transition mode. Every
     * other commander gets the base editor's map.
     */
    @Override
    public OptionMap getOptionMap(MenuLayout menuLayout, MenuItem menuItem) {
        OptionMap map = null;

        if (menuItem.getCommanderClass().equals(TrimCommander.class)) {
            map = OptionMap.getMap(
                    "player_option_time", Time.zero()
                    , "menu_item_name", menuItem.getName()
                    , "selected_clip_layout_identifier", mTimelineLayout.getTimelineContent().getMainLayout().getSelectedClipLayout().getIdentifier()
                    , "selected_clip_identifier", mTimelineLayout.getTimelineContent().getMainLayout().getSelectedClipLayout().getClip().getIdentifier().intValue()
            );
        } else if (menuItem.getCommanderClass().equals(TransitionCommander.class)) {
            map = OptionMap.getMap("player_option_time", Time.zero());

            mTimelineLayout.getTimelineContent().getMainLayout().setIsTransitionMode(true, false);
        } else if (menuItem.getCommanderClass().isInstance(ClipCommander.class)) {

            map = super.getOptionMap(menuLayout, menuItem);

            OptionMap.getMap(
                    "selected_clip_layout_identifier", mTimelineLayout.getTimelineContent().getMainLayout().getSelectedClipLayout().getIdentifier()
                    ,"selected_clip_identifier", mTimelineLayout.getTimelineContent().getMainLayout().getSelectedClipLayout().getClip().getIdentifier().intValue()
                    , "editing_mode", Command.Mode.CLIP
            );
        } else {
            map = super.getOptionMap(menuLayout, menuItem);
        }

        return map;
    }

    /**
     * Taps are ignored while the title bar is hidden or faded to zero alpha. Each handled tap is
     * logged and closes the transition popup. Save stops playback and opens the save popup only
     * when the title bar reports save as enabled.
     */
    @Override
    public void onTitleLayout(TitleLayout titleLayout, View view) {

        if (titleLayout.getAlpha() == 0 || !titleLayout.isShown()) {
            return;
        }

        logNavigationButtonEvent(view.getId());

        if (mTransitionPopupMenu != null) {
            hideTransitionPopupMenu();
        }

        if (view.getId() == R.id.av_save_button) {
            stopPlayer();

            if (titleLayout.getSaveEnable()) {
                initSavePopUpLayout();
            }
        }
        else if (view.getId() == R.id.av_back_button) {
            getActivity().onBackPressed();
        }
        else if(view.getId() == R.id.av_undo_button) {
            undo();
        }
        else if(view.getId() == R.id.av_redo_button) {
            redo();
        }
    }

    /**
     * Runs when the editor is left. An empty track or a canceled load deletes the stored project
     * and syncs the update count, but only for gallery entries. Other entry types just decrease
     * the save count. A track that still has clips and loaded normally is kept untouched.
     */
    public void deleteCurrentProject() {
        if (mTrack != null && mTrack.getClips() != null) {

            if (mTrack.getClips().size() == 0 || isLoadingCanceled()) {

                if (mEnterType != EditorBase.EnterType.GALLERY) {
                    StudioManager.decreaseProjectSaveCount();
                    return;
                }

                StudioManager.deleteProject(mTrack);
                StudioManager.syncProjectUpdateCount();
            }
        } else {
            if (mEnterType != EditorBase.EnterType.GALLERY) {
                StudioManager.decreaseProjectSaveCount();
            }
        }
    }

    /**
     * Does nothing before initChildBack has created the view. GONE also removes the view from
     * layout.
     */
    public void hideFakeBlackBackgroundView() {

        if (mFakeBlackBackgroundView == null) {
            return;
        }
        mFakeBlackBackgroundView.setVisibility(View.GONE);
    }

    /**
     * Null-guarded shortcut that shows or hides the transition buttons on the main timeline
     * layout.
     */
    private void  showHideMenuLayoutTransitionButtons(boolean show) {

        if(mTimelineLayout != null) {

            if(mTimelineLayout.getTimelineContent() != null) {

                if(mTimelineLayout.getTimelineContent().getMainLayout() != null) {
                    mTimelineLayout.getTimelineContent().getMainLayout().showHideTransitionButtons(show);
                }
            }
        }
    }

    /**
     * Selecting any clip hides the transition buttons, stops playback and records the clip. Only
     * an AssetClip switches to DETAIL. The menus animate only when coming from NORMAL, so
     * switching between clips while already in DETAIL swaps menus without animation.
     */
    @Override
    public void onTimelineClipLayoutSelected(TimelineLayout timelineLayout, ClipLayout selectedClipLayout, Clip selectedClip) {
        super.onTimelineClipLayoutSelected(timelineLayout, selectedClipLayout, selectedClip);

        showHideMenuLayoutTransitionButtons(false);

        if (mPlayerService.stateIsPlaying()) {
            stopPlayer();
        }

        mSelectedClip = selectedClip;

        if (selectedClip instanceof AssetClip) {

            GlobalLog.logEvent("Edit", GlobalLog.getParam("Navigation", "Clip"));

            boolean animated = false;
            if (mType != Type.DETAIL) {
                mType = Type.DETAIL;
                animated = true;
            }

            // A clip whose load failed with FileNotFoundException or IllegalArgumentException
            // still opens its detail menu, but with the buttons disabled.
            boolean isEnableFunc = true;
            if(selectedClip.getException() instanceof FileNotFoundException || selectedClip.getException() instanceof IllegalArgumentException) {
                isEnableFunc = false;
            }

            mTimelineLayout.changeMainLayoutSelectedType(MainLayout.SelectedType.SINGLE);
            mTimelineLayout.getTimelineMainLayout().setTransitionButtonEnabled(false);
            hideTransitionPopupMenu();
            mTimelineLayout.getTimelineMainLayout().setSelectedClipLayout(selectedClipLayout);
            mTimelineLayout.showHideAddClipView(false);

            AssetClip assetClip = (AssetClip)selectedClip;

            // Video and blank video clips use the video detail menu and image clips the image one;
            // the other detail menu is hidden if it was showing.
            if (assetClip.getAsset().type == Asset.Type.VIDEO || assetClip.getAsset().type == Asset.Type.BLANK_VIDEO) {

                mTitleLayout.showHideLayout(false, false, null);
                mMenuLayout.showHideMenuLayout(false, animated);
                mMenuDetailVideoLayout.showHideMenuLayout(true, animated);
                mMenuDetailVideoLayout.setEnableButtons(isEnableFunc);

                if (mMenuDetailImageLayout.isShown()) {
                    mMenuDetailImageLayout.showHideMenuLayout(false, animated);
                }
            } else if (assetClip.getAsset().type == Asset.Type.IMAGE || assetClip.getAsset().type == Asset.Type.BLANK_IMAGE) {

                mTitleLayout.showHideLayout(false, false, null);
                mMenuLayout.showHideMenuLayout(false, animated);
                mMenuDetailImageLayout.showHideMenuLayout(true, animated);
                mMenuDetailImageLayout.setEnableButtons(isEnableFunc);

                if (mMenuDetailVideoLayout.isShown()) {
                    mMenuDetailVideoLayout.showHideMenuLayout(false, animated);
                }
            }

            // A new trim tutorial is added when GuideManager has not yet recorded the trim
            // tutorial key, or on every selection when staticAlwaysShow is on.
            GuideManager manager = GuideManager.getManager();
            if (manager != null) {
                if (!GuideManager.staticAlwaysShow) {
                    if (!manager.getBoolValue(GlobalContext.context(), getTrimTutorialKey())) {
                        initTrimTutorialLayout();
                    }
                } else {
                    initTrimTutorialLayout();
                }
            }
        }

        refreshTapHere();
    }

    /**
     * Ignored while the menu is disabled or the player is full screen. Command keys are matched by
     * substring in this order: Order, Delete, Copy, Split. Setting and Shop are matched by whole
     * key, ignoring case. Delete asks for confirmation first and clears the selection afterward.
     */
    @Override
    public void onMenuLayoutCommandItemClicked(MenuLayout menuLayout, MenuItem menuItem) {

        if (menuLayout.getEnabledAllMenu() == false) {
            return;
        }
        else if (mPlayLayout.isFullScreen()) {
            return;
        }

        logMenuButtonEvent(menuItem.getCommandKey());

        super.onMenuLayoutCommandItemClicked(menuLayout, menuItem);

        if (menuItem.getCommandKey().contains("Order")) {

            presentOrderLayout();
        } else if (menuItem.getCommandKey().contains("Delete")) {

            showDialog(getContext(),
                    GlobalResource.getString("edit_delete_clip_title"),
                    GlobalResource.getString("edit_delete_clip_message"),true, null,null, () -> {
                        quickDeleteClip(mSelectedClip);
                        mSelectedClip = null;
                    }, () -> {
                        // cancel does nothing
                    });
        } else if (menuItem.getCommandKey().contains("Copy")) {

            quickCopyClip(mSelectedClip);
        } else if (menuItem.getCommandKey().contains("Split")) {

            // Split acts on the clip under the playhead in the editing track, not on
            // mSelectedClip.
            Clip focusedClip = mEditingTrack.getClipAt(mTimelineLayout.getTime());

            quickSplitClip(focusedClip);
        } else if (menuItem.getCommandKey().equalsIgnoreCase("Setting")) {

            clearToast();

            presentSettingActivity();
        } else if (menuItem.getCommandKey().equalsIgnoreCase("Shop")) {

            if (mTransitionPopupMenu != null) {
                hideTransitionPopupMenu();
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("accessPoint","EditShop");
            presentSubscriptionWithOptions(map);
        }
    }

    /**
     * Launches settings only once: the flag stays set after launch, and nothing in this class
     * clears it except setShownSettingLayout. The ResultReceiver goes in as the "completion"
     * extra, and any result it receives stops the tap-here hint. The screen slides in from the
     * bottom while this one holds still.
     */
    protected void presentSettingActivity() {
        if (!isShownSettingLayout()) {
            Intent settingsActivityIntent = new Intent(getActivity(), SettingActivity.class);
            ResultReceiver resultReceiver = new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    showHideTapHere(false);
                }
            };

            settingsActivityIntent.putExtra("completion", resultReceiver);

            startActivityForResult(settingsActivityIntent, 0,
                    ActivityOptions.makeCustomAnimation(getContext(), R.anim.fragment_slide_in_from_bottom_linear, R.anim.activity_hold).toBundle());
            setShownSettingLayout(true);
        }
    }

    /**
     * Splits the clip at the playhead into two clips that share its source. The split is refused
     * with a dialog when the playhead is closer than TrimCommand.getVideoLimitSeconds() to either
     * edge. For example, with a 1 s limit and a clip spanning 10 to 20 s, a playhead at 10.5 s is
     * refused. The edit itself runs after the timeline's line-glow animation, just after a
     * vibration.
     */
    protected void quickSplitClip(Clip sender) {

        if(sender == null) {
            return;
        }

        Clip clip = mTrack.getClip(sender.getIdentifier());

        int index = mTrack.getClipIndex(sender.getIdentifier());
        TimeRange timeRange = clip.getTimeRangePassRanged();

        Time time = mTimelineLayout.getTime();

        boolean a = Math.abs(time.subtract(timeRange.getStart()).getSeconds()) < TrimCommand.getVideoLimitSeconds();
        boolean b = Math.abs(time.subtract(timeRange.getEnd()).getSeconds()) < TrimCommand.getVideoLimitSeconds();
        if(a || b) {
            showDialog(getContext(), null,
                    GlobalResource.getString("edit_clip_short"),
                    true, null, null,
                    () -> { },
                    null);
            return;
        }


        // duration is how far the split point lies into the clip, measured from its start; natural
        // is the clip's untrimmed source range.
        Runnable didEnd = () -> {

            Time duration = time.subtract(clip.getStart());
            TimeRange natural = clip.getNaturalTimeRange();

            if (time.getValue() != timeRange.getStartValue() && time.getValue() != timeRange.getEndValue()) {

                // The transition comes off the original before cloning and goes onto the second
                // half, so it stays between the split clip's outer end and the next clip.
                Transition saveTransition = clip.getTransition();
                clip.setTransition(null);

                Clip forgeClip = clip.clone();
                forgeClip.setIdentifier(ClipBase.generateClipIdentifier());

                // An image clip has no source range, so the two halves just get durations equal to
                // the distance from the split point to each edge.
                if (((AssetClip) clip).getAsset().type.isImageType()) {

                    double firstDuration = Math.abs(time.subtract(timeRange.getStart()).getSeconds());
                    double secondDuration = Math.abs(time.subtract(timeRange.getEnd()).getSeconds());

                    clip.setDuration(new Time(firstDuration));
                    forgeClip.setDuration(new Time(secondDuration));
                } else {
                    // For video, the secondary range is a cut from the end and the primary range a
                    // cut from the start. On an untrimmed 10 s clip split at 4 s, the first half
                    // gets a tail cut from 4 s for 6 s, and the second half a head cut of 4 s.
                    // With an existing 2 s head cut and a split 3 s in, the cut point is 5 s in
                    // the source.
                    PassRange passRange = clip.getPassRange();

                    Time forgeEndTime = null;

                    if (passRange == null) {
                        passRange = new PassRange();
                        passRange.setPrimaryRange(TimeRange.zero());
                        passRange.setSecondaryRange(new TimeRange(duration, timeRange.getDuration().subtract(duration)));
                    } else {

                        forgeEndTime = passRange.getPrimaryRange().getDuration().add(duration);

                        passRange.setSecondaryRange(new TimeRange(forgeEndTime, natural.getDuration().subtract(forgeEndTime)));
                    }
                    clip.setPassRange(passRange);

                    passRange = forgeClip.getPassRange();

                    Time forgeStartTime = null;

                    if (passRange == null) {
                        passRange = new PassRange();
                        passRange.setPrimaryRange(new TimeRange(Time.zero(), duration));
                    } else {

                        forgeStartTime = passRange.getPrimaryRange().getDuration().add(duration);
                        passRange.setPrimaryRange(new TimeRange(Time.zero(), forgeStartTime));
                    }
                    forgeClip.setPassRange(passRange);
                }

                // The second half starts where the shortened first half now ends. It gets a fresh
                // identifier and no animation preset, and it is inserted right after the original.
                forgeClip.setStart(clip.getStart().add(clip.getTimeRangePassRanged().getDuration()));
                forgeClip.setTransition(saveTransition);
                forgeClip.setAnimationValue(AnimationPresetData.noneValue());

                mTrack.insertClipIndex(forgeClip, index + 1);

                mTrack.logTimeRanges();

                final Time seekTime = forgeClip.getTimeRangePassRanged().getStart();

                // Touch is ignored until the track change completes and the timeline sits on the
                // second half's start. Detail mode is left at once, without waiting.
                AppActivityLayout.beginIgnoringTouch();
                changeEditingTrack(mTrack, seekTime, true, false, () -> {

                    mTimelineLayout.setTimeCeil(seekTime, false);

                    onQuickCommandFinalize();

                    AppActivityLayout.endIgnoringTouch();
                });

                performDetailMenuCanceled();

                refreshTapHere();
            }
        };

        occurImpact();

        getTimelineLayout().showLineGlowView(didEnd);
    }

    /**
     * Clones the clip under a new identifier and without a transition, and inserts the clone at
     * the original's index. The track is then re-applied and the clone's start is shown. If the
     * player is playing, all of this waits until the pause completes. Exceptions are printed and
     * otherwise ignored.
     */
    protected void quickCopyClip(Clip copyClip) {

        if (copyClip == null) {
            return;
        }

        try {
            Runnable didEnd = () -> {
                AppActivityLayout.beginIgnoringTouch();
                int copyIndex = mTrack.getClipIndex(copyClip.getIdentifier());

                Clip forgeClip = copyClip.clone();
                forgeClip.setIdentifier(ClipBase.generateClipIdentifier());

                forgeClip.setTransition(null);

                mTrack.insertClip(forgeClip, copyIndex);

                Time startTime = forgeClip.getStart();
                changeEditingTrack(mTrack, startTime, true, false, () -> {
                    if (mTimelineLayout != null) {
                        Time seekTime = forgeClip.getTimeRangePassRanged().getStart();
                        mTimelineLayout.setTimeCeil(seekTime, false);
                        mTimelineLayout.changeTrack(mTrack, true, true,true);

                        // The clone becomes the selection, while the timeline marks the clip
                        // layout at the next index as selected.
                        mSelectedClip = forgeClip;

                        MainLayout mainLayout = mTimelineLayout.getTimelineMainLayout();
                        mainLayout.setSelectedClipLayout(mainLayout.getClipLayouts().get(copyIndex + 1));
                    }

                    onQuickCommandFinalize();

                    AppActivityLayout.endIgnoringTouch();
                });
            };

            if(mPlayerService != null && mPlayerService.stateIsPlaying()) {
                mPlayerService.commandPause(didEnd::run);
            } else {
                didEnd.run();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the clip and then seeks to the clip that followed it (its start), or, when it was
     * the last clip, to the clip before it (its natural end). That previous clip loses its
     * transition because it becomes the last clip. A track that held only this clip ends with no
     * seek time.
     */
    protected void quickDeleteClip(Clip targetClip) {

        if (targetClip == null) {
            return;
        }

        try {
            if (mPlayerService.stateIsPlaying()) {
                stopPlayer();
            }

            AppActivityLayout.beginIgnoringTouch();
            // Remove clip and prepare remove clip information.
            int index = mTrack.getClipIndex(targetClip.getIdentifier());
            int nextIndex = index + 1;
            int previousIndex = index - 1;
            int trackClipCount = mTrack.getClips().size();
            boolean last = (index == (trackClipCount - 1));
            boolean leading;

            Clip seekClip = mTrack.getClip(nextIndex);
            if (seekClip != null) {
                leading = true;
            } else {
                seekClip = mTrack.getClip(previousIndex);

                if (seekClip != null) {
                    seekClip.setTransition(null);
                }
                leading = false;
            }

            mTrack.removeClip(targetClip);
            mTrack.sortClips();

            Time seekTime = null;

            if (seekClip != null) {
                if (leading) {
                    seekTime = seekClip.getStart();
                } else {
                    seekTime = seekClip.getNaturalTimeRange().getEnd();
                }
            }

            // The 1 ms nudge keeps the playhead inside the next clip. It is skipped at time zero
            // and when the deleted clip was the last one, since then the seek targets the previous
            // clip's end.
            if (seekTime != null
                    && !seekTime.isZero()
                    && last == false) {
                seekTime = seekTime.add(new Time(0.001));
            }

            final Time changeTime = seekTime;
            beginIgnoringScroll();
            // Both completion branches re-sync the timeline, leave detail mode, refresh the hint
            // and trim tutorial, and release touch and scroll. Only a non-null time also moves the
            // timeline to it first.
            changeEditingTrack(mTrack, changeTime, true, false, () -> {
                if (changeTime != null) {

                    mTimelineLayout.setTimeCeil(changeTime, false);
                    mTimelineLayout.changeTrack(mTrack, true, true,true);

                    onQuickCommandFinalize();
                    endIgnoringScroll();

                    AppActivityLayout.endIgnoringTouch();

                    performDetailMenuCanceled();

                    refreshTapHere();
                    refreshTrimTutorial(null);
                } else {
                    mTimelineLayout.changeTrack(mTrack, true, true,true);

                    performDetailMenuCanceled();

                    refreshTapHere();
                    refreshTrimTutorial(null);

                    AppActivityLayout.endIgnoringTouch();
                    onQuickCommandFinalize();
                    endIgnoringScroll();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays mVibrationEffect once, if the device reports a vibrator.
     */
    protected void occurImpact() {
        Vibrator vibe = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);

        if (vibe != null && vibe.hasVibrator()) {
            vibe.vibrate(mVibrationEffect);
        }
    }

    /**
     * Ignored while the menu is disabled or the player is full screen. Before the base editor
     * opens the commander, it updates the trim tutorial, the watermark and the transition buttons.
     * It also removes the primary hint once its menu item is used.
     */
    @Override
    public void onMenuLayoutCommandClassItemClicked(MenuLayout menuLayout, MenuItem menuItem) {

        if (menuLayout.getEnabledAllMenu() == false
                || mPlayLayout.isFullScreen()) {

            return;
        }

        logMenuButtonEvent(menuItem.getTagName());

        refreshTrimTutorial(menuItem);

        // The watermark is hidden for every command except Transitions on a track with fewer than
        // two clips, since that case only shows a dialog.
        boolean isPerformWatermarkHide = isPerformWatermarkHide(menuItem.getTagName());

        if (isPerformWatermarkHide) {
            mPlayLayout.showHideWatermarkView(false);
        }

        if (menuItem.getTagName().equalsIgnoreCase("transition")) {
            mTimelineLayout.getTimelineContent().getMainLayout().showHideTransitionButtons(false);
            showHideMenuLayoutTransitionButtons(false);
        }
        if(menuItem.getTagName().equalsIgnoreCase(defaultPrimaryTapHereValueGet("tag"))) {
            removeTapHereLayout(defaultPrimaryTapHereValueGet("key"));
        }

        // Transitions need at least two clips and at least one neighbouring pair where half of
        // each clip's pass-ranged duration is 200000 or more in Time's value units. For example,
        // values 500000 and 400000 halve to 250000 and 200000, and the pair qualifies. Failing
        // either test shows a dialog and stops here.
        if (menuItem.getCommanderClass().getSimpleName().equalsIgnoreCase("TransitionCommander")) {
            if (mEditingTrack.getClips().size() < 2) {
                showDialog(getActivity(), null, GlobalResource.getString("transitions_twoclips")
                    , GlobalResource.getString("ok")
                    , null
                    , null
                    , null);
                return;
            }

            boolean hasMoreThan2SecCliips = false;

            for (int index = 0; index < mEditingTrack.getClips().size() - 1; index++) {
                if (mEditingTrack.getClips().get(index).getDurationPassRanged().getValue() / 2 >= 200000
                    && mEditingTrack.getClips().get(index+1).getDurationPassRanged().getValue() / 2 >= 200000) {
                    hasMoreThan2SecCliips = true;
                }
            }

            if (hasMoreThan2SecCliips == false) {
                showDialog(getActivity(), null, GlobalResource.getString("edit_clip_short")
                    , GlobalResource.getString("ok")
                    , null
                    , null
                    , null);
                return;
            }
        }

        super.onMenuLayoutCommandClassItemClicked(menuLayout, menuItem);
    }

    /**
     * False only for the Transitions tag on a track with fewer than two clips; the watermark is
     * hidden for everything else.
     */
    private boolean isPerformWatermarkHide(String tagName) {
        boolean isHide = true;

        if (tagName.equalsIgnoreCase("Transitions") && mEditingTrack.getClips().size() < 2) {
            isHide = false;
        }

        return isHide;
    }

    /**
     * Leaves detail mode and shows the transition buttons again. The hint refresh waits 100 ms,
     * letting the menu layouts start their show and hide before the hint is repositioned.
     */
    @Override
    public void onMenuDetailLayoutCanceled(MenuLayout menuLayout) {
        performDetailMenuCanceled();

        showHideMenuLayoutTransitionButtons(true);
        mBaseLayout.postDelayed(() -> refreshTapHere(), 100);
    }

    /**
     * A null view means a tap on the control bar outside its buttons: it cancels any visible
     * detail menu and closes the transition popup. Any non-null view must carry a tag, because the
     * tag is compared with "ad" to open the icon interstitial.
     */
    @Override
    public void onControlLayout(ControlLayout controlLayout, View view) {
        super.onControlLayout(controlLayout, view);

        if (view == null) {

            if (mMenuDetailVideoLayout != null && mMenuDetailVideoLayout.isShown()) {
                mMenuDetailVideoLayout.performCancel();
            }
            if (mMenuDetailImageLayout != null && mMenuDetailImageLayout.isShown()) {
                mMenuDetailImageLayout.performCancel();
            }

            if(mTimelineLayout != null) {

                if(mTimelineLayout.getTimelineContent() != null) {

                    if(mTimelineLayout.getTimelineContent().getMainLayout() != null) {

                        if (mTimelineLayout.getTimelineContent().getMainLayout().isShownTransitionPopup()) {
                            hideTransitionPopupMenu();
                            return;
                        }
                    }
                }
            }
        }
        else if (view.getTag().equals("ad")) {
            GlobalLog.logEvent("Edit", GlobalLog.getParam("Navigation", "ADIcon"));

            if (mIconInterstitialAdView != null) {
                mIconInterstitialAdView.showAndLoadAd();
            }
        }
    }

    /**
     * CONFIRM rebuilds the track from the ordered items; any other event restores the frame and
     * rendering layout. Both paths finish through removeOrderRunnable, which removes the order
     * tutorial, refreshes the hint and dismisses the layout.
     */
    @Override
    public void onOrderContentLayoutEvent(OrderContentLayout contentLayout, OrderContentLayout.EventType eventType) {

        Runnable removeOrderRunnable = () -> {
            removeOrderTutorialLayout();
            refreshTapHere();
            dismissOrderLayout();
        };

        if (eventType == OrderContentLayout.EventType.CONFIRM) {

            if (contentLayout != null) {

                ArrayList<OrderItemLayout> clipItems = contentLayout.getItems(null);

                // An empty result clears every clip, re-applies the track at zero, scrolls the
                // timeline to the left edge and hides the rendering layout.
                if (clipItems == null || clipItems.isEmpty()) {

                    // Create track.
                    mTrack.setClips(new ArrayList<>());
                    mTrack.sortClips();

                    changeEditingTrack(mTrack, Time.zero(), true, true, () -> {

                        onQuickCommandFinalize();
                    });

                    // Refresh time range.
                    mTimelineLayout.changeTrack(mTrack);

                    mTimelineLayout.refreshLayout();
                    mTimelineLayout.changeScrollX(0, false);
                    mPlayLayout.showHideRenderingLayout(false);

                    removeOrderRunnable.run();

                    logOrderMenuEvent("Apply");
                    return;
                }

                AppActivityLayout.beginIgnoringTouch();

                ArrayList<Clip> selectedClips = new ArrayList<>();

                // Only items built from asset clips carry "asset_clip", so other items are dropped
                // from the new order.
                for (int i = 0; i < clipItems.size(); i++) {
                    if (clipItems.get(i).getItemData().containsKey("asset_clip"))
                        selectedClips.add(((Clip) clipItems.get(i).getItemData().get("asset_clip")));
                }

                int selectedIndex = contentLayout.getSelectedItemIndex();

                // Starts are restamped back to back in item order. For example, durations of 3, 5
                // and 2 s get starts of 0, 3 and 8 s.
                Time startTime = Time.zero();
                for(int i = 0; i < selectedClips.size(); i++) {
                    Clip clip = selectedClips.get(i);
                    clip.setStart(startTime);
                    startTime = startTime.add(clip.getDurationPassRanged());
                }

                boolean clipsChanged = false;

                // The order counts as changed when the clip count differs or any position holds a
                // different identifier than before.
                clipsChanged = (selectedClips.size() != mTrack.getClips().size());
                if (clipsChanged == false) {
                    for (int index = 0; index < selectedClips.size(); index ++) {
                        if (!mTrack.getClips().get(index).getIdentifier().equals(selectedClips.get(index).getIdentifier())) {
                            clipsChanged = true;
                            break;
                        }
                    }
                }

                // A changed order replaces the track's clips and asks the player to switch
                // multi-track at the time under the selected clip's ceiling scroll position. The
                // timeline is rebuilt in that switch's completion. An unchanged order only moves
                // the timeline to the selected clip.
                if (clipsChanged) {

                    logOrderAction(selectedClips);

                    mTrack.setClips(selectedClips);
                    mTrack.sortClips();

                    Clip selectedClip = mTrack.getClip(selectedIndex);

                    beginIgnoringScroll();

                    if (mPlayerService != null) {

                        double selectedScrollX = mTimelineLayout.getMathFunctionScrollX("ceil", selectedClip.getStart());
                        Time duration = mTimelineLayout.getRuler().getTimeFromPoint(selectedScrollX);

                        mPlayerService.commandChangeMultiTrack(mTrack, false, duration, () -> {
                            mTimelineLayout.changeTrack(mTrack);
                            mTimelineLayout.refreshLayout();
                            mTimelineLayout.setTimeCeil(selectedClip.getStart(), false);

                            onQuickCommandFinalize();
                            AppActivityLayout.endIgnoringTouch();

                            endIgnoringScroll();
                            removeOrderRunnable.run();
                        });
                    }
                } else {

                    Clip selectedClip = mTrack.getClip(selectedIndex);

                    mTimelineLayout.setTimeCeil(selectedClip.getStart(), false);

                    onQuickCommandFinalize();
                    AppActivityLayout.endIgnoringTouch();

                    removeOrderRunnable.run();
                }

                logOrderMenuEvent("Apply");
            }
        } else {
            // Cancel re-renders the frame at the timeline's time and shows the rendering layout
            // again, which may have been hidden when all items were removed.
            AppThread.runAsyncOnMain(() -> {
               if (mPlayerService != null) {
                   mPlayerService.commandSeekConfirm(mTimelineLayout.getTime());
               }
            });

            if (mPlayLayout != null) {
                mPlayLayout.getRenderingLayout().setVisibility(View.VISIBLE);
            }

            removeOrderRunnable.run();
        }
    }

    @Override
    public void onItemOrderEnded(EditOrderContentLayout orderContentLayout, EditOrderItemLayout itemLayout) {

        // 재생 위치 업데이트.
        performPlayerSeekToOrderItemLayout(itemLayout);
    }

    /**
     * Logs "DeleteClipGesture" when the item was dragged away and "Delete" when it was removed
     * with the button.
     */
    @Override
    public void onItemOrderRemove(EditOrderContentLayout orderContentLayout) {
        if (orderContentLayout.isItemDragged()) {
            logOrderMenuEvent("DeleteClipGesture");
        } else {
            logOrderMenuEvent("Delete");
        }
    }

    @Override
    public void onItemOrderRemoveAll(EditOrderContentLayout orderContentLayout) {
        logOrderMenuEvent("DeleteAll");
    }


    /**
     * Scroll x from the previous live scroll event. The popup closes only when the position
     * actually changes, so events at the same position leave it open.
     */
    private int mPrevScrollPositionX;

    @Override
    public void onTimelineScrollEvent(TimelineLayout timelineLayout, int scrollPositionX, int positionX, int offsetScrollPositionX, int flingVelocity, RelayHorizontalScrollView.EventState eventState) {
        super.onTimelineScrollEvent(timelineLayout, scrollPositionX, positionX, offsetScrollPositionX,flingVelocity, eventState);

        if (!eventState.isEnded()) {
            if (mPrevScrollPositionX != scrollPositionX) {
                if (mTimelineLayout.getTimelineContent().getMainLayout().isShownTransitionPopup()){
                    hideTransitionPopupMenu();
                }
            }
            mPrevScrollPositionX = scrollPositionX;
        }
    }

    /**
     * Logs the button and closes the popup. "Modify" opens the transition commander. "Delete"
     * removes the selected clip's transition. "Delete all" asks for confirmation first. The
     * transition commands identify the clip through the timeline's selected clip layout.
     */
    @Override
    public void onTransitionPopupMenu(TransitionPopupMenu transitionPopupMenu, View view) {

        logTransitionButtonEvent(view.getId());

        hideTransitionPopupMenu();

        if (view.getId() == com.privodex.videolab.R.id.av_transiotn_quick_menu_modify) {
            performTransitionCommander();
        } else if (view.getId() == com.privodex.videolab.R.id.av_transiotn_quick_menu_delete) {

            Command transitionCommand = new TransitionCommand();

            OptionMap transitionOption = new OptionMap();
            transitionOption.put("delete", true);
            transitionOption.put("current_clip", mTimelineLayout.getTimelineMainLayout().getSelectedClipLayout().getClip().getIdentifier());

            sendTransitionCommand(mTrack, transitionOption);

        } else if (view.getId() == com.privodex.videolab.R.id.av_transiotn_quick_menu_deleteall) {
            Runnable deleteAllAction = new Runnable() {
                @Override
                public void run() {

                    OptionMap transitionOption = new OptionMap();
                    transitionOption.put("delete_all", true);
                    transitionOption.put("current_clip", mTimelineLayout.getTimelineMainLayout().getSelectedClipLayout().getClip().getIdentifier());

                    sendTransitionCommand(mTrack, transitionOption);

                }
            };

            showDialog(getActivity(), GlobalResource.getString("transitions_remove_all_title"),GlobalResource.getString("transitions_remove_all_message"),
                GlobalResource.getString("ok"),
                GlobalResource.getString("cancel"),
                deleteAllAction , null);
        }

        transitionPopupMenu.setVisibility(View.GONE);

    }

    /**
     * Leaves transition mode and applies a TRACK-mode TransitionCommand straight to the track,
     * without opening a commander screen. The track is then re-applied and the quick command is
     * finalized.
     */
    public void sendTransitionCommand(MultiTrack track, OptionMap options) {
        mTimelineLayout.getTimelineMainLayout().setIsTransitionMode(false, false);

        TransitionCommand transitionCommand = new TransitionCommand();
        transitionCommand.setMode(Command.Mode.TRACK);
        transitionCommand.setOption(options);

        transitionCommand.commandTo(track, options);
        changeEditingTrack(track);

        onQuickCommandFinalize();
    }

    /**
     * Stops playback first. A positive index never opens the popup: index 1 shows the "clip too
     * short" dialog and leaves transition mode, and higher indices return silently. Otherwise the
     * popup is created once, sized to 86 by 107 through GlobalResource.getPx, and tagged with the
     * clip identifier.
     */
    @Override
    public void onTransitionButtonClicked(TimelineLayout timelineLayout, Clip clip, int index, SelectedImageView selectedImageView) {

        if (mPlayerService.stateIsPlaying()) {
            stopPlayer();
        }

        if (index > 0) {
            if (index == 1) {
                showDialog(getActivity(), null, GlobalResource.getString("edit_clip_short")
                        , GlobalResource.getString("ok")
                        , null
                        , null
                        , null);
                mTimelineLayout.getTimelineContent().getMainLayout().setIsTransitionMode(false, false);
                return;
            } else {
                return;
            }
        }

        long indentifier = clip.getIdentifier();
        SelectedImageView selectedImageButton = timelineLayout.getTimelineContent().getMainLayout().getTransitionButtons().get(indentifier);
        timelineLayout.getTimelineMainLayout().resetButtonImages((Long)selectedImageView.getTag());

        // Show transition popup menu.
        int[] loc = new int[2];
        selectedImageButton.getLocationOnScreen(loc);
        loc[0] += selectedImageButton.getWidth() / 2;

        if (mTransitionPopupMenu == null) {
            mTransitionPopupMenu = (TransitionPopupMenu) LayoutInflater.from(getContext()).inflate(com.privodex.videolab.R.layout.av_transition_quick_menu, null);
            mTransitionPopupMenu.setVisibility(View.INVISIBLE);
            mRootLayout.addView(mTransitionPopupMenu);
            mTransitionPopupMenu.setOnEventListener(this);

            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams((int) GlobalResource.getPx(86), (int)GlobalResource.getPx(107));
            mTransitionPopupMenu.setLayoutParams(layoutParams);
        }

        mTransitionPopupMenu.setIndentifier(indentifier);
        // Positioning waits for two posts, first on the button and then on the popup, so both are
        // laid out. The popup was added INVISIBLE, which still measures it, so its width and
        // height are real by then.
        selectedImageButton.post(new Runnable() {
            @Override
            public void run() {
                int[] loc = new int[2];
                selectedImageButton.getLocationOnScreen(loc);
                mTransitionPopupMenu.post(new Runnable() {
                    @Override
                    public void run() {

                        mIsClickedQuickTransitionFlurry = true;

                        // Open the transition commander when the clip has no transition yet.
                        if (clip.hasTransition() == false) {
                            performTransitionCommander();
                            return;
                        }

                        // A second tap on the button that opened the visible popup closes it and
                        // forgets the identifier.
                        if (mTransitionPopupMenu.getVisibility() == View.VISIBLE && beforeTransitionButtonId == clip.getIdentifier()) {
                            beforeTransitionButtonId = -1;
                            hideTransitionPopupMenu();
                            return;
                        } else {
                            beforeTransitionButtonId = clip.getIdentifier().intValue();
                        }

                        int transitionMenuWidth = mTransitionPopupMenu.getWidth();
                        int transitionMenuHeight = mTransitionPopupMenu.getHeight();

                        // The popup is centred over the button and its bottom sits on the top of
                        // the button's cutout rect. For example, a button at x 300 with width 40
                        // has its centre at 320, so a popup 172 wide goes to x 234.
                        Rect rect = PositionUtil.getCutoutRect(selectedImageButton);

                        loc[0] += selectedImageButton.getWidth() / 2;
                        mTransitionPopupMenu.setX(loc[0] - transitionMenuWidth / 2);
                        mTransitionPopupMenu.setY(rect.top - transitionMenuHeight);

                        mTransitionPopupMenu.setVisibility(View.VISIBLE);
                        mTransitionPopupMenu.bringToFront();

                        timelineLayout.getTimelineMainLayout().setTransitionButtonFocus(clip, selectedImageButton);
                    }
                });
            }
        });
    }

    /**
     * Runs the same two-clip and pair-length checks as onMenuLayoutCommandClassItemClicked, except
     * that here a half must be strictly above 200000, so a half of exactly 200000 fails. Too few
     * clips shows a toast, while failing the length check returns silently. On success it clicks
     * the menu button tagged Transitions, so the commander opens as if the user had tapped it.
     */
    public void performTransitionCommander() {
        // Two more clips are needed for transition.
        if (mTrack.getClips().size() < 2) {
            makeToast(GlobalResource.getString("transitions_twoclips"));
            return;
        }

        boolean hasMoreThan2SecCliips = false;

        for (int index = 0; index < mTrack.getClips().size() - 1; index++) {
            if (mTrack.getClips().get(index).getDurationPassRanged().getValue() / 2 > 200000
                    && mTrack.getClips().get(index+1).getDurationPassRanged().getValue() / 2 > 200000) {
                hasMoreThan2SecCliips = true;
            }
        }

        if (hasMoreThan2SecCliips == false) {
            return;
        }

        for (MenuButton menuButton : mMenuLayout.getMenuButtons()) {
            if (menuButton.getItem().getTagName().contains("Transitions")) {
                menuButton.performClick();
                break;
            }
        }
    }

    /**
     * Lets the menu layout redraw its shop button for the current purchase state.
     */
    private void refreshControlShopIcon() {
        if (mMenuLayout != null) {
            mMenuLayout.refreshShopButton();
        }
    }

    /**
     * Only an EditControlLayout has an ad icon to refresh.
     */
    private void refreshControlAdIcon() {
        if (mControlLayout != null && mControlLayout instanceof EditControlLayout) {
            ((EditControlLayout)mControlLayout).refreshAdIcon();
        }
    }

    /**
     * Updates the countdown only while a subscription layout is on screen.
     */
    protected void refreshSubscriptionCountDown() {
        if (mSubscriptionLayout == null) {
            return;
        }
        mSubscriptionLayout.refreshCountDown();
    }

    /**
     * Shows the save interstitial 800 ms after resuming, once for each accepted rating prompt and
     * only for users without premium. The flag is cleared at once so later resumes skip it.
     */
    private void afterReviewed() {
        if (mIsReviewed && GlobalPayment.ownedPremium() == false) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInterstitialAd();
                }
            }, 800);

            mIsReviewed = false;
        }
    }

    /**
     * Finds the first menu button tagged with "Format" and gives it the drawable for the track's
     * ratio. It falls back to the original-format icon when no name can be built or no drawable
     * has that name.
     */
    public void refreshFormatMenuIcon() {
        for (int index = 0; index < mMenuScrollLayout.getChildCount(); index++) {

            View menuButton = mMenuScrollLayout.getChildAt(index);
            if (menuButton instanceof MenuButton) {

                MenuButton formatButton = (MenuButton)menuButton;
                if (formatButton.getItem().getTagName().contains("Format")) {

                    String formatImageName = getFormatImageName();
                    if (formatImageName == null ||
                            GlobalResource.getId("drawable", formatImageName) == 0) {
                        formatButton.changeInnerFormatIcon(com.privodex.videolab.R.drawable.av_main_format_original);
                        return;
                    }

                    formatButton.changeInnerFormatIcon(GlobalResource.getId("drawable", getFormatImageName()));

                    break;
                }
            }
        }
    }

    /**
     * Builds a drawable name from the editing track's ratio, or returns null without a track or
     * when the ratio exceeds 21 horizontally or 16 vertically. A ratio returned as 16:9 gives
     * "edit_main_format_16_9_i", and one returned as 7:3 is renamed to give
     * "edit_main_format_21_9_i".
     */
    public String getFormatImageName() {

        if (mEditingTrack != null) {
            SizeF ratioSize = new SizeF(mEditingTrack.getRatio().horizontal, mEditingTrack.getRatio().vertical);

            if (ratioSize.width > 21 || ratioSize.height > 16) {
                return null;
            }

            Ratio ratio = Ratio.getRatio(ratioSize);

            if (ratio.horizontal == 7 && ratio.vertical == 3) {
                ratio.horizontal = 21;
                ratio.vertical = 9;
            }

            return "edit_main_format_" + ratio.horizontal + "_" + ratio.vertical + "_i";
        }

        return null;
    }

    // ##############################################################################
    // #MARK:- Save Progress
    // ##############################################################################

    public void initSaveProgressLayout() {
        // Inflates the progress overlay and adds it full size on top of mBaseLayout.
        // onSavePopupEvent calls this before the encoder is built, so the overlay is up throughout
        // preparation.
        mSaveProgressLayout = (SaveProgressLayout) LayoutInflater.from(getContext()).inflate(R.layout.ui_save_progress_layout, null);
        mSaveProgressLayout.setOnEventListener(this);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mSaveProgressLayout.setLayoutParams(layoutParams);

        mBaseLayout.addView(mSaveProgressLayout);
    }

    /*
     * Fades out and removes the save progress layout.
     */
    public void removeSaveProgressLayout() {
        // The field is cleared only when the 0.3 s fade ends, so until then dispatchBackPressed
        // and onResume still treat the progress overlay as present.
        if (mSaveProgressLayout != null) {
            mSaveProgressLayout.showHideProgressLayout(false, true);

            GlobalAnimator.animateView(mSaveProgressLayout, 0.3f,
                    new GlobalAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                            propertyValuesHolders.add(GlobalAnimator.getAlphaHolder(0));
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            mBaseLayout.removeView(mSaveProgressLayout);
                            if (mSaveProgressLayout != null) {
                                mSaveProgressLayout = null;
                            }
                        }
                    });
        }
    }

    // ##############################################################################
    // #MARK:- Save Home
    // ##############################################################################

    public void initSaveHomeLayout(OptionMap saveFilePathsOption) {
        // Shows the post-save screen with the result option the encoder handed to onFinalized.
        mSaveHomeLayout = (SaveHomeLayout) LayoutInflater.from(getContext()).inflate(R.layout.ui_save_home_layout, null);
        mSaveHomeLayout.setOnEventListener(this);
        mSaveHomeLayout.setSavedFileOptionMap(saveFilePathsOption);

        ConstraintLayout.LayoutParams layoutParams = ConstraintLayoutHelper.getParentFitParams();
        mSaveHomeLayout.setLayoutParams(layoutParams);

        mBaseLayout.addView(mSaveHomeLayout);
    }

    /**
     * Refreshes the control bar's ad icon drawable, then detaches the save-home screen and clears
     * the field.
     */
    public void removeSaveHomeLayout() {

        if (mControlLayout instanceof EditControlLayout) {
            ((EditControlLayout)mControlLayout).refreshAdIconDrawable();
        }

        mBaseLayout.removeView(mSaveHomeLayout);
        mSaveHomeLayout = null;
    }

    // ##############################################################################
    // #MARK:- Save Popup
    // ##############################################################################

    public void initSavePopUpLayout() {
        // Shows the quality popup at full size. The track's pass-ranged end time feeds its storage
        // display. The title bar is hidden until the popup is removed.
        mSavePopupLayout = (SavePopupLayout) LayoutInflater.from(getContext()).inflate(R.layout.ui_save_popup_layout, null);
        mSavePopupLayout.setOnEventListener(this);

        ConstraintLayout.LayoutParams layoutParams = ConstraintLayoutHelper.getParentFitParams();
        mSavePopupLayout.setLayoutParams(layoutParams);

        Time duration = mEditingTrack.getTrackEndTimePassRanged();
        mSavePopupLayout.setButtonStorage(duration);

        mBaseLayout.addView(mSavePopupLayout);
        mTitleLayout.showHideLayout(false, false, null);
    }

    /**
     * Detaches the popup and shows the title bar again without animation.
     */
    public void removeSavePopUpLayout() {
        mBaseLayout.removeView(mSavePopupLayout);
        mSavePopupLayout = null;
        mTitleLayout.showHideLayout(true, false, null);
    }

    /**
     * True when the user lacks premium but the editing track uses premium items; saving is then
     * redirected to the subscription screen.
     */
    protected boolean isPremiumItemCheck() {
        return !GlobalPayment.ownedPremium() && MultiTrackPremiumChecker.hasPremiumItemCheckWithMultiTrack(mEditingTrack);
    }

    /**
     * Goes back from the save-home screen as if its back item were tapped, then repeats the save
     * popup event after a delay of 1 in AppThread's units. Touch is released afterward, so the
     * caller must have begun ignoring it, and mSaveHomeLayout must be present.
     */
    private void retrySavePopupAfterHomeBack(SavePopupLayout popupLayout, SavePopupLayout.Event event, Object sender) {
        onMenuEventListener(mSaveHomeLayout, mSaveHomeLayout.getMenuItemLayoutBack());
        AppThread.runAsync(() -> {
            onSavePopupEvent(popupLayout, event, sender);
            AppActivityLayout.endIgnoringTouch();
        }, 1f);
    }

    /**
     * BACK closes the popup. SAVE picks the quality (MEDIUM unless the sender is a Quality) and
     * may redirect to the subscription screen or to a storage error before building the encoder.
     */
    @Override
    public void onSavePopupEvent(SavePopupLayout popupLayout, SavePopupLayout.Event event, Object sender) {
        if (event == SavePopupLayout.Event.BACK) {
            removeSavePopUpLayout();
        }
        else if (event == SavePopupLayout.Event.SAVE) {

            GlobalFeature.Quality quality = GlobalFeature.Quality.MEDIUM;

            if (sender instanceof GlobalFeature.Quality) {
                quality = (GlobalFeature.Quality)sender;
            }

            // Premium items without premium are checked before HD without premium, so a user
            // blocked by both sees the "StudioExpiredSave" access point.
            if (isPremiumItemCheck()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("accessPoint","StudioExpiredSave");
                presentSubscriptionWithOptions(map);
                return;
            }

            if(quality == GlobalFeature.Quality.HD && !GlobalPayment.ownedPremium()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("accessPoint","SaveHD");
                presentSubscriptionWithOptions(map);
                return;
            }

            Time duration = mEditingTrack.getTrackEndTimePassRanged();

            Runnable saveErrorRunnable = () -> {
                showDialog(getContext(), null,
                        GlobalResource.getString("storage_error"),
                        GlobalResource.getString("ok"),null,null,null);
            };

            // The required space is the byte estimate from GlobalFeature.getQuality() for the
            // track's length plus a 30 MiB margin. For example, an estimate of 200 MiB needs 230
            // MiB of free internal memory.
            long availableSize = GlobalFeature.getQuality().asByte(duration) + 1024 * 1024 * 30;

            if (availableSize > GlobalFeature.getAvailableInternalMemory()) {
                saveErrorRunnable.run();
                return;
            }

            logSaveEvent(quality);

            initSaveProgressLayout();

            // An encoder is built only when none exists. The output is named from the current
            // local time down to the second with an .mp4 suffix. The format is encoded at 30 fps
            // with 44100 Hz audio, at the size and bitrates the chosen quality gives for the
            // track's ratio.
            if(mEncoder == null) {

                String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp4";

                OptionMap map = new OptionMap();

                com.privodex.geometry.Size size = GlobalFeature.getQualityVideoSize(mEditingTrack.getRatio(), quality);

                map.put("width", size.width);
                map.put("height", size.height);
                map.put("video_bitrate", quality.asVideoBitrate());
                map.put("audio_bitrate", quality.asAudioBitrate(true));
                map.put("quality", quality);
                map.put("frame_rate", 30);
                map.put("sample_rate", 44100);
                map.put("file_name", fileName);

                // The player is shut down before encoding; the save-home back path and onCancel
                // recover it afterward.
                if (mPlayerService != null) {
                    mPlayerService.commandShutdown();
                }

                if (mEncoderPrepareExecutor != null) {
                    // Runs on the single executor thread. It clears any earlier cancel request,
                    // marks preparation as running, builds the encoder on the rendering layout for
                    // the track's pass-ranged end value, and wires its callbacks.
                    mEncoderPrepareExecutor.execute(() -> {

                        resetEncoderPrepareCanceled();
                        startEncoderPreparing();

                        mEncoder = new AVEncoder(getContext(), mPlayLayout.getRenderingLayout(), mEditingTrack.getTrackEndTimePassRanged().getValue(), map);
                        mEncoder.setExceptionListener(mEncoderExceptionListener);
                        mEncoder.setMultiTrack(mEditingTrack);
                        mEncoder.setEncoderProgress(new AVEncoder.ProgressCallback() {
                            @Override
                            public void onProgress(float progress, Time playingTime) {
                                // Progress above 1 is clamped to 1 before it reaches the progress
                                // bar, together with the playing time formatted as hours or
                                // minutes text.
                                if (progress > 1f) {
                                    progress = 1f;
                                }

                                if (mSaveProgressLayout != null) {
                                    String startText = playingTime.toTimeString("%d:%02d:%02d", "%01d:%02d");

                                    float finalProgress = progress;
                                    mSaveProgressLayout.setProgressingQueue(finalProgress, startText);
                                }
                            }

                            @Override
                            public void onComplete(Runnable finished) {
                                AppThread.runAsyncOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finished != null) {
                                            finished.run();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFinalized(OptionMap resultOption) {
                                if (mSaveProgressLayout != null) {
                                    mSaveProgressLayout.finalizeProgress(0, () -> {

                                        exportEventLog();

                                        removeSavePopUpLayout();

                                        if (mSaveProgressLayout != null) {
                                            mSaveProgressLayout.releaseProgressingAnimationQueue();
                                        }

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                removeSaveProgressLayout();
                                            }
                                        }, 300);

                                        initSaveHomeLayout(resultOption);
                                        saveProject();

                                        StudioManager.clearDraftProject();
                                        checkSaveCount();

                                        if (mEncoder != null) {
                                            mEncoder.release();
                                            mEncoder = null;
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onCancel() {

                                AppThread.runAsyncOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mPlayerService != null) {
                                            AppActivityLayout.beginIgnoringTouch();
                                            mPlayerService.commandRecover(null);
                                            refreshTrack(mPlayerService.getTime(), () ->
                                                    AppActivityLayout.endIgnoringTouch());
                                        }

                                        if (mSaveProgressLayout != null) {
                                            mSaveProgressLayout.releaseProgressingAnimationQueue();
                                        }

                                        if (mSaveHomeLayout != null) {
                                            removeSaveHomeLayout();
                                        }

                                        if (mSaveProgressLayout != null) {
                                            removeSaveProgressLayout();
                                        }

                                        if (mEncoder != null) {
                                            mEncoder.release();
                                            mEncoder = null;
                                        }
                                        Log.t("DO CANCEL");
                                    }
                                });
                            }
                        });

                        // A cancel that arrives while the encoder is being built sets the flag,
                        // and the encoder thread is then never started.
                        if (isEncoderPrepareCanceled() == false) {
                            if (mEncoder != null) {
                                mEncoder.startThread();
                            }
                        }

                        // Preparation is marked finished whether or not the encoder was started.
                        finishEncoderPreparing();

                    });
                }
            }
        }
    }

    /**
     * Null checks allow these flag helpers to be called before initChildView has created the
     * flags; until then the getters return false.
     */
    @SuppressWarnings("ConstantConditions")
    protected void startEncoderPreparing() {
        if (mEncoderPreparing != null) {
            mEncoderPreparing.set(true);
        }
    }

    protected void finishEncoderPreparing() {
        if (mEncoderPreparing != null) {
            mEncoderPreparing.set(false);
        }
    }

    protected void doEncoderPrepareCanceled() {
        if (mEncoderPrepareCanceled != null) {
            mEncoderPrepareCanceled.set(true);
        }
    }

    protected void resetEncoderPrepareCanceled() {
        if (mEncoderPrepareCanceled != null) {
            mEncoderPrepareCanceled.set(false);
        }
    }

    protected boolean isEncoderPreparing() {
        boolean result = false;
        if (mEncoderPreparing != null) {
            result = mEncoderPreparing.get();
        }

        return result;
    }

    protected boolean isEncoderPrepareCanceled() {
        boolean result = false;
        if (mEncoderPrepareCanceled != null) {
            result = mEncoderPrepareCanceled.get();
        }

        return result;
    }

    /**
     * Logs, at save time, the number of audio addons and audio tracks, each text and sticker
     * addon's length in seconds, and the total text and sticker counts from the design track
     * group.
     */
    private void exportEventLog() {
        GlobalLog.performSafety(() -> {
            AddonTrackGroup audioTrackGroup = mEditingTrack.getAddonTrackGroup(AddonTrackGroup.Type.AUDIO);

            int countSongs = audioTrackGroup.getAddons().size();
            int countTrack = audioTrackGroup.getNaturalTrackCount();

            GlobalLog.logEvent("Music", GlobalLog.getParams("CountSongs", String.valueOf(countSongs), "CountTracks",
                    String.valueOf(countTrack)));

            AddonTrackGroup designTrackGroup = mEditingTrack.getAddonTrackGroup(AddonTrackGroup.Type.DESIGN);

            int countText = 0;
            for (Addon addon : designTrackGroup.getAddons()) {
                if (addon instanceof TextAddon) {
                    countText++;

                    GlobalLog.logEvent("Text", GlobalLog.getParams("CountTextLength", String.valueOf(((TextAddon) addon).getDuration().getSeconds())));
                }
            }

            GlobalLog.logEvent("Text", GlobalLog.getParams("CountText", String.valueOf(countText)));

            int countSticker = 0;
            for (Addon addon : designTrackGroup.getAddons()) {
                if (addon instanceof StickerAddon) {
                    countSticker++;

                    GlobalLog.logEvent("Sticker", GlobalLog.getParams("CountStickerLength", String.valueOf(((StickerAddon) addon).getDuration().getSeconds())));
                }
            }

            GlobalLog.logEvent("Sticker", GlobalLog.getParams("CountSticker", String.valueOf(countSticker)));
        });
    }

    /**
     * Acts on the save-count event from GlobalPayment: AD shows the save interstitial,
     * SUBSCRIPTION opens the subscription screen, and REVIEW asks for a rating. Accepting the
     * rating opens the app's store path and arms afterReviewed; declining shows the interstitial
     * to users without premium.
     */
    protected void checkSaveCount() {
        GlobalPayment.PurchaseEvent event = GlobalPayment.checkSaveCountEvent();
        if (event == GlobalPayment.PurchaseEvent.AD) {
            showInterstitialAd();
        }
        else if (event == GlobalPayment.PurchaseEvent.SUBSCRIPTION) {
            HashMap<String, String> map = new HashMap<>();
            map.put("accessPoint","SavePopUp");
            presentSubscriptionWithOptions(map);
        }
        else if (event == GlobalPayment.PurchaseEvent.REVIEW) {
            showDialog(getActivity(), null, GlobalResource.getString("rate_review_message"),
                    GlobalResource.getString("rate_review_ok"), GlobalResource.getString("rate_review_cancel"), () -> {
                        GlobalLog.logEvent("AskRating", GlobalLog.getParam("SaveAskRating", "OK"));
                        GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalFeature.getAppPath())));
                        mIsReviewed = true;
                    }, () -> {
                        GlobalLog.logEvent("AskRating", GlobalLog.getParam("SaveAskRating", "Cancel"));
                        if (!GlobalPayment.ownedPremium()) {
                            showInterstitialAd();
                        }
                    });
        }
    }

    /**
     * Shows the save interstitial only when ads are enabled and the ad view exists.
     */
    private void showInterstitialAd() {
        if (AdEngine.isAdEnabled() && mSaveInterstitialAdView != null) {
            mSaveInterstitialAdView.showAndLoadAd();
        }
    }

    /**
     * The cancel flag is set first, so an encoder still being built on the executor is never
     * started. An encoder that already exists is told to cancel.
     */
    @Override
    public void onCancelProgressEvent(SaveProgressLayout saveProgressLayout, SaveProgressLayout.Event event) {

        doEncoderPrepareCanceled();

        if (mEncoder != null) {
            mEncoder.sendCancel();
        }
    }

    /**
     * Logs the tap. Back recovers the player, re-applies the track and removes the save-home
     * screen. Home finishes the activity. Studio returns RESULT_OK with "perform_action" set to
     * "studio" before finishing. The share buttons are only logged here.
     */
    @Override
    public void onMenuEventListener(SaveHomeLayout saveHomeLayout, View view) {
        logSaveHomeEvent(saveHomeLayout, view);

        if (view == saveHomeLayout.getMenuItemLayoutBack()) {
            if (mPlayerService != null) {
                AppActivityLayout.beginIgnoringTouch();
                mPlayerService.commandRecover(null);
                refreshTrack(mPlayerService.getTime(), () ->
                        AppActivityLayout.endIgnoringTouch());
            }

            removeSaveHomeLayout();
        }
        else if (view == saveHomeLayout.getMenuItemLayoutHome()) {

            getActivity().finish();
        }
        else if (view == saveHomeLayout.getMenuItemLayoutStudio()) {

            Intent intent = new Intent();
            intent.putExtra("perform_action", "studio");

            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }

        // Runs for every tap, including the share buttons.
        GlobalControl.setCurrentActivity(getActivity());
    }

    // ##############################################################################
    // #MARK:- Transition Popup
    // ##############################################################################

    public void hideTransitionPopupMenu() {

        // Only a visible popup is touched. It restores its clip's transition button, leaves
        // transition mode, hides itself and clears the main layout's popup flag, which
        // dispatchBackPressed and the scroll handler read.
        if (mTransitionPopupMenu != null) {
            if (mTransitionPopupMenu.isShown()) {
                mTimelineLayout.getTimelineMainLayout().resetTransitionButton(mTransitionPopupMenu.getIndentifier());
                mTimelineLayout.getTimelineMainLayout().setIsTransitionMode(false, false);
                mTransitionPopupMenu.setVisibility(View.GONE);

                mTimelineLayout.getTimelineContent().getMainLayout().setShowHideTransitionPopup(false);
            }
        }
    }

    // ##############################################################################
    // #MARK:- Toast
    // ##############################################################################

    public void makeToast(String text) {
        // Replaces any current toast with one built from the rounded toast layout. Its top edge
        // sits the toast height plus bottom margin above the control bar's y. For example, with
        // the control bar at 1500 px and 120 px of height and margin, the offset is 1380 px.
        clearToast();

        View layout = getLayoutInflater().inflate(com.privodex.videolab.R.layout.av_toast,null);
        SingleLineTextView toastTextView = layout.findViewById(com.privodex.videolab.R.id.av_rounded_toast_text);
        toastTextView.setText(text);

        if (mToast == null) {
            mToast = new Toast(getContext());
        }

        mToast.setGravity(Gravity.TOP, 0, (int)mControlLayout.getY() - GlobalResource.getPxInt(getResources().getDimension(com.privodex.videolab.R.dimen.av_toast_height) + getResources().getDimension(com.privodex.videolab.R.dimen.av_toast_margin_bottom)));
        mToast.setDuration(Toast.LENGTH_SHORT);

        mToast.setView(layout);
        mToast.show();
    }

    /**
     * The view is made transparent before cancel so it vanishes immediately instead of fading out.
     */
    public void clearToast() {
        if (mToast != null) {
            mToast.getView().setAlpha(0);
            mToast.cancel();
            mToast = null;
        }
    }

    /**
     * The tap-here hint is refreshed once the pinch-zoom tutorial is gone.
     */
    @Override
    public void onPinchZoomTutorialLayoutDismissed(GuidePinchZoomTutorialLayout.Type type) {
        super.onPinchZoomTutorialLayoutDismissed(type);

        refreshTapHere();
    }

    @Override
    public void onCommandBack(CommanderBase commander, CommanderBase.BackResult backResult) {
        super.onCommandBack(commander, backResult);

    }

    /**
     * The editing commander logs its apply result before the base editor handles the apply.
     */
    @Override
    public void onCommandApply(CommanderBase commander, CommanderBase.ApplyResult applyResult) {
        mEditingCommander.logFromResult(applyResult);

        super.onCommandApply(commander, applyResult);
    }

    /**
     * Once a commander screen is performed, the detail menus are hidden without animation.
     */
    @Override
    public void onCommandPerform(Fragment fragment) {
        super.onCommandPerform(fragment);

        performDetailMenuCanceled(true);
    }

    /**
     * Clip, crop and rotate commanders, and any of their subclasses, count as clip commanders.
     */
    @Override
    public boolean isClipCommander(Class commanderClass) {

        return ClipCommander.class.isAssignableFrom(commanderClass)
                || CropCommander.class.isAssignableFrom(commanderClass)
                || RotateCommander.class.isAssignableFrom(commanderClass);
    }

    /**
     * The event is logged even when full screen blocks the action. The picker is started from the
     * activity with REQUEST_CODE, so the activity, not this fragment, receives the result.
     */
    @Override
    public void onAddClipButtonClicked(TimelineLayout timelineLayout) {
        GlobalLog.logEvent("Edit", GlobalLog.getParam("Navigation", "AddClip"));

        if (mPlayLayout.isFullScreen()) {
            return;
        }

        super.onAddClipButtonClicked(timelineLayout);

        Intent intent = new Intent(getActivity(), PickerActivity.class);
        intent.putExtra("key", "editor");
        getActivity().startActivityForResult(intent, REQUEST_CODE);
    }

    // ##############################################################################
    // #MARK: - TrimCommand tutorial
    // ##############################################################################

    private void initTrimTutorialLayout() {

        // Adds a trim tutorial across the width of mRootLayout. Its bottom sits 20 (converted by
        // getPxInt) above the view with id "av_content_guideline", and this editor receives its
        // dismissal.
        mGuideTrimTutorialLayout = new GuideTrimTutorialLayout(getContext());

        Constraints.LayoutParams layoutParams = new Constraints.LayoutParams(
                Constraints.LayoutParams.MATCH_PARENT,
                Constraints.LayoutParams.WRAP_CONTENT);

            layoutParams.startToStart = ConstraintSet.PARENT_ID;
            layoutParams.endToEnd = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = GlobalResource.getId("id", "av_content_guideline");
            layoutParams.bottomMargin = GlobalResource.getPxInt(20);


        mGuideTrimTutorialLayout.onEventListener = this;
        mGuideTrimTutorialLayout.setLayoutParams(layoutParams);
        mRootLayout.addView(mGuideTrimTutorialLayout);
    }

    /**
     * Added only while the order layout exists, 215 (converted by getPxInt) above the bottom of
     * mRootLayout, with its show animation started at once.
     */
    private void initOrderTutorialLayout() {
        if (mOrderLayout != null) {

            mGuideOrderTutorialLayout = new GuideOrderTutorialLayout(getContext());

            Constraints.LayoutParams layoutParams = new Constraints.LayoutParams(
                    Constraints.LayoutParams.MATCH_PARENT,
                    Constraints.LayoutParams.WRAP_CONTENT);

            layoutParams.startToStart = ConstraintSet.PARENT_ID;
            layoutParams.endToEnd = ConstraintSet.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintSet.PARENT_ID;
            layoutParams.bottomMargin = GlobalResource.getPxInt(215);

            mGuideOrderTutorialLayout.setLayoutParams(layoutParams);
            mRootLayout.addView(mGuideOrderTutorialLayout);

            if(mGuideOrderTutorialLayout != null) {
                mGuideOrderTutorialLayout.showAnimateLayout();
            }
        }
    }

    /**
     * Hides the order tutorial with an invisible state and a zero-argument hide animation; the
     * view stays attached and the field keeps it.
     */
    private void removeOrderTutorialLayout() {
        if(mGuideOrderTutorialLayout == null) {
            return;
        }

        mGuideOrderTutorialLayout.setVisibility(View.INVISIBLE);
        mGuideOrderTutorialLayout.hideAnimateLayout(0);
    }

    /**
     * Chooses the trim tutorial's state. An empty track, or a Trim, Rotate, Duration or Crop menu
     * item, hides it immediately, while any other item leaves it as is. NORMAL mode hides it
     * without animation. In DETAIL mode it shows animated, except that a video detail menu in full
     * screen hides it animated.
     */
    private void refreshTrimTutorial(MenuItem item) {

        if (mTrack.getClips().size() == 0) {
            showHideTrimTutorial(false, false, true);
        }
        else if (item != null) {
            if (item.getTagName().equalsIgnoreCase("Trim")
                    || item.getTagName().equalsIgnoreCase("Rotate")
                    || item.getTagName().equalsIgnoreCase("Duration")
                    || item.getTagName().equalsIgnoreCase("Crop")
            ) {
                showHideTrimTutorial(false, false, true);
            }
        }
        else if (mType == Type.NORMAL) {
            showHideTrimTutorial(false, false, false);
        }
        else {

            if (mMenuDetailVideoLayout.isShown()) {

                if (mPlayLayout.isFullScreen()) {
                    showHideTrimTutorial(false, true, false);
                } else {
                    showHideTrimTutorial(true, true, false);
                }
            }
            else {
                showHideTrimTutorial(true, true, false);
            }
        }
    }

    /**
     * Does nothing while no trim tutorial exists.
     */
    private void showHideTrimTutorial(boolean show, boolean animated, boolean immediately) {
        if (mGuideTrimTutorialLayout == null) {
            return;
        }

        mGuideTrimTutorialLayout.showHideLayout(show, animated, immediately);
    }

    /**
     * Hides the tutorial at once, detaches it, drops its listener and clears the field, so a later
     * selection has to build a new one.
     */
    private void removeTrimTutorial() {
        if (mGuideTrimTutorialLayout == null) {
            return;
        }

        mGuideTrimTutorialLayout.showHideLayout(false, false, true);

        if (mGuideTrimTutorialLayout.getParent() != null) {
            ((ViewGroup)mGuideTrimTutorialLayout.getParent()).removeView(mGuideTrimTutorialLayout);
        }

        mGuideTrimTutorialLayout.onEventListener = null;
        mGuideTrimTutorialLayout = null;
    }

    private String getTrimTutorialKey() {
        return GuideTrimTutorialLayout.TRIM_TUTORIAL_KEY;
    }

    /**
     * Removes the tutorial and records its key as completed through GuideTutorialLayout.
     */
    @Override
    public void onTrimTutorialLayoutDismissed() {

        removeTrimTutorial();

        GuideTutorialLayout.completeTutorial(getTrimTutorialKey());
    }

    /**
     * Trim handles react only in DETAIL mode. Thumbnail loading for the clip stays paused and
     * scrolling stays ignored until onTimelineEdgeEnded, and the player enters seek mode.
     */
    @Override
    public void onTimelineEdgeBegin(TimelineLayout timelineLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position) {
        if (mType != Type.DETAIL) {
            return;
        }

        timelineLayout.setLoadThumbnailEnabled(clipLayout, false);

        beginIgnoringScroll();
        mPlayerService.commandSeekBegin(true);
    }

    /**
     * While a trim edge is dragged, the player previews the new in or out point. The clip is
     * cloned and given the layout's live pass range, and a right-edge drag also feeds that range
     * to the player.
     */
    @Override
    public void onTimelineEdgeMoved(TimelineLayout timelineLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position, Time time) {
        if (mType == Type.DETAIL) {

            Clip clip = clipLayout.getClip();

            AssetClip assetClip = null;

            boolean inOutRangeChanged = false;

            if (clip instanceof AssetClip) {

                assetClip = (AssetClip)clip.clone();

                PassRange originPassRange = clipLayout.getEditingPassRange().clone();
                PassRange editingPassRange = assetClip.getPassRange();

                // The timeline is relaid out when the clip's committed cut on the dragged side is
                // longer than the live one, which means the drag is lengthening the clip past its
                // current range.
                if ((position == TrimmerEdgeView.Position.LEFT && editingPassRange.getPrimaryRange().getDurationValue() > originPassRange.getPrimaryRange().getDurationValue())
                        || (position == TrimmerEdgeView.Position.RIGHT && editingPassRange.getSecondaryRange().getDurationValue() > originPassRange.getSecondaryRange().getDurationValue())) {
                    inOutRangeChanged = true;
                }

                assetClip.setPassRange(originPassRange);

                if (position == TrimmerEdgeView.Position.RIGHT) {
                    mPlayerService.commandRefreshPassRange(assetClip, null, false);
                }
            }

            // The left edge seeks to the dragged time clamped between the clip's start and its
            // pass-ranged end. The right edge seeks to the clip's start plus the clone's new
            // duration. For example, a start of 5 s and a new duration of 3.2 s seek to 8.2 s.
            Time resultTime = new Time(time);
            if (position == TrimmerEdgeView.Position.LEFT) {
                if (resultTime.getValue() <= clip.getStart().getValue()) {
                    resultTime = clip.getStart();
                } else if (resultTime.getValue() >= clip.getTimeRangePassRanged().getEndValue()) {
                    resultTime = clip.getTimeRangePassRanged().getEnd();
                }
            } else {

                if (assetClip != null) {
                    resultTime = Time.valueOf(clip.getStart().add(assetClip.getDurationPassRanged()).getValue());
                }
            }

            mPlayerService.commandSeekTo(resultTime);

            if (inOutRangeChanged) {
                mTimelineLayout.refreshAndRequestLayout(false, false, mTimelineLayout.getMeasuredHeight());
            }
        }
    }

    /**
     * Commits a trim when the drag ends. Thumbnails come back, the player receives the clip's
     * final pass range, and the clip is written back into the editing track at its index before
     * the track is refreshed and re-applied.
     */
    @Override
    public void onTimelineEdgeEnded(TimelineLayout timelineLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position) {
        if (mType != Type.DETAIL) {
            return;
        }

        timelineLayout.setLoadThumbnailEnabled(clipLayout, true);

        Clip templateClip = clipLayout.getClip();
        TimeRange naturalTimeRange = templateClip.getTimeRangePassRanged();

        if (templateClip instanceof AssetClip) {
            AssetClip assetClip = (AssetClip)templateClip;
            mPlayerService.commandRefreshPassRange(assetClip, null, false);
        }

        Time seekTime = null;

        // The left edge seeks to the clip's pass-ranged start. The right edge seeks to its
        // pass-ranged end minus the time that the layout's spacing length covers on the ruler.
        if (position == TrimmerEdgeView.Position.LEFT) {
            seekTime = naturalTimeRange.getStart();
        } else {
            Time trimmedDuration = timelineLayout.getRuler().getTimeFromPoint(clipLayout.getSpacingLength());
            seekTime = naturalTimeRange.getEnd().subtract(trimmedDuration);
        }

        AppActivityLayout.beginIgnoringTouch();
        int index = mEditingTrack.getClipIndex(templateClip.getIdentifier());
        List<Clip> clips = mEditingTrack.getClips();
        clips.set(index, templateClip);

        mEditingTrack.setClips(clips);
        mEditingTrack.refresh();

        timelineLayout.setTimeCeil(seekTime, false);

        final Time finalSeekTime = seekTime;
        // Touch and scroll ignoring, begun here and in onTimelineEdgeBegin, end only once the
        // editing track has been re-applied.
        changeEditingTrack(mEditingTrack, finalSeekTime, true, false, () -> {
            AppActivityLayout.endIgnoringTouch();

            endIgnoringScroll();

            onQuickCommandFinalize();
        });
    }

    // ##############################################################################
    // #MARK:- Subscription
    // ##############################################################################
    @Override
    public void onWatermarkClicked(boolean isFullScreen) {
        // The subscription access point tells a full-screen watermark tap apart from one in the
        // normal editor.
        GlobalLog.logEvent("Edit", GlobalLog.getParam("Navigation", "RemoveWatermark"));

        String accessPoint = isFullScreen ? "FullScreenRemoveWatermark" : "EditRemoveWatermark";

        HashMap<String, String> map = new HashMap<>();
        map.put("accessPoint",accessPoint);
        presentSubscriptionWithOptions(map);
    }

    /**
     * While a commander is open, every player event stops here and the base editor never sees it.
     * Otherwise a PLAY event closes the transition popup first.
     */
    @Override
    public void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event event, OptionMap option) {

        if (this.mEditingCommander != null) {
            return;
        }

        if (event == AVPlayerState.Event.PLAY) {
            if (mTransitionPopupMenu != null) {
                hideTransitionPopupMenu();
            }
        }

        super.onPlayerServiceEvent(player, event, option);
    }

    /**
     * Refreshes the watermark and shows one non-dismissable error dialog for each initial event
     * mentioning "removed_music".
     */
    @Override
    public void onLoadCompletedFront() {

        refreshPlayLayoutWatermark();

        for (String initialEvent : mInitialEvents) {

            if (initialEvent.contains("removed_music")) {

                AlertDialog dialog = showDialog(getActivity(), null,
                        GlobalResource.getString("studio_download_error"),
                        false,null, null, new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, null).show();

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                dialog.setCanceledOnTouchOutside(false);
            }
        }

    }


    /**
     * 500 ms after loading, unless loading was canceled, it checks clip status once and then
     * handles the welcome guide. A seen guide leads to the premium-expired check and the pinch
     * tutorial; otherwise the welcome guide is shown if the fragment still has a context. The
     * pending initial action is forwarded immediately, without that delay.
     */
    @Override
    public void onLoadCompletedBack() {
        super.onLoadCompletedBack();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(isLoadingCanceled()) {
                    return;
                }

                if(!mCheckClipStatus) {
                    mCheckClipStatus = true;
                    checkClipStatus(mOriginTrack);
                }

                String currentKey = GuideWelcomeLayout.WELCOME_LAYOUT_KEY;
                GuideManager guideManager = GuideManager.getManager();
                if (guideManager != null) {

                    if (!GuideManager.staticAlwaysShow) {
                        if (guideManager.getBoolValue(GlobalContext.context(), currentKey)) {

                            checkPremiumExpired();
                            addPinchTutorial();

                            return;
                        }
                        if (getContext() != null) {
                            initGuideWelcomeLayout();
                        }
                    } else {
                        initGuideWelcomeLayout();
                    }

                }
            }
        }, 500);

        if (isLoadingCanceled() || mInitialAction == null || mBaseLayout == null) {
            return;
        }

        mEditingCommander.initPerformActionBack(mInitialAction);
        mInitialAction = null;
    }

    /**
     * Marks the welcome as seen and opens the localized tutorial link. The welcome closes through
     * the runnable that openExternalUrl receives with a 2000 delay argument.
     */
    @Override
    public void onGuideWelcomeContentClicked(GuideWelcomeLayout welcomeLayout) {
        if (GuideManager.getManager() != null) {
            GuideManager.getManager().setBoolValue(getContext(), true, GuideWelcomeLayout.WELCOME_LAYOUT_KEY);
        }

        GlobalLog.logEvent("FirstAction", GlobalLog.getParams("WelcomeTutorial", "GoToVideo"));

        GlobalFeature.openExternalUrl(GlobalFeature.getTutorialLocalizedUri(), GlobalFeature.getTutorialLocalizedSubUri(),
            new Runnable() {
                @Override
                public void run() {
                    closeWelcomeLayout();
                }
            }, 2000);
    }

    @Override
    public void onGuideWelcomeClosed(GuideWelcomeLayout welcomeLayout) {
        GlobalLog.logEvent("FirstAction", GlobalLog.getParams("WelcomeTutorial", "Cancel"));

        closeWelcomeLayout();
    }

    /**
     * Marks the welcome as seen and animates it out. Until the hide finishes, the field stays set
     * and back presses still target it. Afterward the pinch tutorial is added.
     */
    private void closeWelcomeLayout() {
        if(mGuideWelcomeLayout == null) {
            return;
        }

        if (GuideManager.getManager() != null) {
            GuideManager.getManager().setBoolValue(getContext(), true, GuideWelcomeLayout.WELCOME_LAYOUT_KEY);
        }

        mGuideWelcomeLayout.hideWelcomeLayout(new Runnable() {
            @Override
            public void run() {
                addPinchTutorial();
                mGuideWelcomeLayout = null;
            }
        });
    }

    /**
     * Clears the toast, pauses playback and sets the play button to its paused state before the
     * subscription screen covers the editor.
     */
    protected void beforePresentSubscription() {
        clearToast();

        if (mPlayerService.stateIsPlaying()) {
            mPlayerService.commandPause();
        }

        if (mControlLayout != null) {
            mControlLayout.setPlayPause(false);
        }
    }

    protected void presentSubscriptionWithOptions(HashMap<String, String> options) {
        presentSubscriptionWithOptions(options, null);
    }

    /**
     * Logging and pausing happen on every call, but the inflated layout is attached only when no
     * subscription screen is already present. The completion runs after the present animation,
     * right after the tap-here hint is stopped.
     */
    protected void presentSubscriptionWithOptions(HashMap<String, String> options, Runnable completion) {
        subscriptionLog(options);

        beforePresentSubscription();

        View contentLayout = LayoutInflater.from(getContext()).inflate(R.layout.subscription_layout, null);
        if(contentLayout == null || !(contentLayout instanceof SubscriptionLayout)) {
            return;
        }

        if(mSubscriptionLayout == null) {
            GlobalControl.setCurrentActivity(getActivity());

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            mSubscriptionLayout = (SubscriptionLayout)contentLayout;
            mSubscriptionLayout.setLayoutParams(layoutParams);
            mSubscriptionLayout.eventListener = this;

            mBaseLayout.addView(mSubscriptionLayout);

            mSubscriptionLayout.presentWithOption(options, new Runnable() {
                @Override
                public void run() {

                    showHideTapHere(false);

                    if(completion != null) {
                        completion.run();
                    }
                }
            });
        }
    }

    /**
     * Resets the current activity, refreshes the hint, and after the dismiss animation destroys,
     * detaches and clears the subscription layout.
     */
    public void dismissSubscription() {

        if (mSubscriptionLayout != null) {

            GlobalControl.resetCurrentActivity(getActivity());

            refreshTapHere();
            
            mSubscriptionLayout.dismiss(() -> {

                if (mSubscriptionLayout != null) {
                    mSubscriptionLayout.destroy();

                    mBaseLayout.removeView(mSubscriptionLayout);
                    mSubscriptionLayout = null;
                }
            });
        }
    }

    /**
     * The subscription layout's own back button closes it the same way a system back press does.
     */
    @Override
    public void onBackButtonClicked() {
        if (mSubscriptionLayout != null) {
            dismissSubscription();
        }
    }

    /**
     * A purchase refreshes every premium-dependent view: the shop icon, the ad icon, the watermark
     * and the hint.
     */
    @Override
    public void onPurchaseSuccess() {
        refreshControlShopIcon();
        refreshControlAdIcon();

        refreshPlayLayoutWatermark();

        refreshTapHere();
    }

    /**
     * Nothing is logged without an "accessPoint" entry; otherwise the access point fills the
     * Route, RoutePurchaseTry and RoutePurchaseDone parameters of the prepared event.
     */
    private void subscriptionLog(HashMap<String, String> options) {

        GlobalLog.performSafety(() -> {
            if (options == null || options.get("accessPoint") == null) {
                return;
            }

            String accessName = options.get("accessPoint");

            GlobalLog.readyEvent("PremiumSubscription", GlobalLog.getParams("Route", accessName, "RoutePurchaseTry", accessName, "RoutePurchaseDone", accessName));
        });
    }

    // ##############################################################################
    // #MARK:- Tap here layout
    // ##############################################################################
    private void refreshTapHere() {

        // The hint is hidden on an empty track and in DETAIL mode. Otherwise it is shown, then
        // checked again 0.3 s later and hidden if a clip has been selected by then.
        if (mEditingTrack.getClips().size() == 0) {
            showHideTapHere(false);
            return;
        }

        if (mType == Type.DETAIL) {
            showHideTapHere(false);
            return;
        }else {
            showHideTapHere(true);
            AppThread.runAsync(() -> {
                if(mSelectedClip != null) {
                    showHideTapHere(false);
                }
            }, 0.3f);
        }
    }

    /**
     * Only the unseen primary hint is moved. It is centred over the menu button whose tag matches,
     * and its content offset is set for that button.
     */
    private void refreshTapHerePosition() {
        GuideManager manager = GuideManager.getManager();
        if(manager != null){

            boolean watched = manager.getBoolValue(getContext(), defaultPrimaryTapHereValueGet("key"));

            GuideTapHereView tapherePrimaryType = null;

            String tag = "";

            if (watched == false) {
                tapherePrimaryType = GuideManager.getManager().getTapHereView(defaultPrimaryTapHereValueGet("key"));
                tag = defaultPrimaryTapHereValueGet("tag");
            }

            if (tapherePrimaryType != null) {

                PointF originPoint = new PointF(tapherePrimaryType.getX(),tapherePrimaryType.getY());

                MenuButton findButton = null;

                for (int index = 0; index < mMenuLayout.getMenuButtons().size(); index++) {
                    if (((String)(mMenuLayout.getMenuButtons().get(index).getTag())).equalsIgnoreCase(tag)) {
                        findButton = mMenuLayout.getMenuButtons().get(index);
                        break;
                    }
                }

                Rect rect = PositionUtil.getRectOnParent(findButton);

                // The view itself keeps the unclamped x, while the x clamped to getPxInt(10) goes
                // into the content offset. For example, with a button centre of 30, a width of 82
                // and getPxInt(10) returning 10, x is -11 and is clamped to 10, giving an offset
                // of (10 + 41) - 30 = 21.
                originPoint.x = rect.centerX() - (float)(tapherePrimaryType.getMeasuredWidth()) / 2;

                tapherePrimaryType.setX(originPoint.x);
                tapherePrimaryType.setY(originPoint.y);

                if (originPoint.x < 0) {
                    originPoint.x = GlobalResource.getPxInt(10);
                }

                float buttonCenterX = rect.centerX();
                tapherePrimaryType.setTapHereContentOffset((originPoint.x + (float)tapherePrimaryType.getMeasuredWidth() / 2) - buttonCenterX, originPoint.x, originPoint.y);

            }
        }
    }

    /**
     * Showing adds the hint and plays its animation; hiding stops the animation and releases the
     * hint through GuideManager.
     */
    private void showHideTapHere(boolean show) {
        if (show) {
            showTapHereLayout();
            playTapHere();
        } else {
            stopTapHere();
            didFinishUsingTapHere();
        }
    }
    /**
     * Only the staticAlwaysShow mode adds the hint here, with no delay; the normal mode just reads
     * the main pinch tutorial's value.
     */
    protected void showTapHereLayout() {
        GuideManager manager = GuideManager.getManager();
        if (manager != null) {

            if(!GuideManager.staticAlwaysShow) {
                String addedMainKey = GuidePinchZoomTutorialLayout.Type.toStringKey(GuidePinchZoomTutorialLayout.Type.MAIN);

                manager.getBoolValue(getContext(), addedMainKey);
            }
            else {

                addTapHere(0f, defaultPrimaryTapHereValueGet("key"));
            }

        }
    }

    /**
     * Runs on the main thread after afterSeconds. If GuideManager has no hint view for the key
     * yet, one is built; otherwise the existing view is repositioned and made visible.
     */
    private void addTapHere(float afterSeconds, String key) {
        try {
            AppThread.runAsync(new Runnable() {

                @Override
                public void run() {
                    if(GuideManager.getManager() == null) return;

                    GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView(key);

                    if(tapHereView == null) {

                        HashMap<String, Object> imageSequenceMap = new HashMap<>();

                        // The hint is 78 wide and 82 tall before getPxInt conversion. Its content
                        // is 8 smaller each way, the label 90% of the content width by 13.5 tall,
                        // and the arrow 8 by 4 on a 16 by 16 shadow.
                        int tabHereSize = 82;
                        int tabHereTransitionSize = 78;


                        // The key is compared by reference, so the image sequence and title are
                        // attached only when the exact string returned by
                        // defaultPrimaryTapHereValueGet was passed in.
                        if (key == defaultPrimaryTapHereValueGet("key")) {

                            imageSequenceMap.put("stillImageResourceName", defaultPrimaryTapHereValueGet("sequence"));
                            imageSequenceMap.put("nameLabelTitleName", defaultPrimaryTapHereValueGet("title"));

                        }

                        int textColor = Color.parseColor("#595959");

                        imageSequenceMap.put("nameLabelTextColor", textColor);

                        // Wrap view size
                        com.privodex.geometry.Size wrapSize = new com.privodex.geometry.Size(GlobalResource.getPxInt(tabHereTransitionSize), GlobalResource.getPxInt(tabHereSize));

                        imageSequenceMap.put("size", wrapSize);
                        imageSequenceMap.put("nameLabelFontSize", GlobalResource.getPxInt(9));

                        imageSequenceMap.put("wrapViewSize", new Size(GlobalResource.getPxInt(tabHereTransitionSize), GlobalResource.getPxInt(tabHereSize)));
                        imageSequenceMap.put("tapHereContentViewSize", new Size(GlobalResource.getPxInt(tabHereTransitionSize-8), GlobalResource.getPxInt(tabHereSize-8)));
                        imageSequenceMap.put("textLabelSize", new Size((int)(GlobalResource.getPxInt(tabHereTransitionSize-8) * 0.9f), GlobalResource.getPxInt(13.5f)));
                        imageSequenceMap.put("arrowViewSize", new Size(GlobalResource.getPxInt(8), GlobalResource.getPxInt(4)));
                        imageSequenceMap.put("arrowShadowLayoutSize", new Size(GlobalResource.getPxInt(16), GlobalResource.getPxInt(16)));

                        String tag = defaultPrimaryTapHereValueGet("tag");
                        MenuButton findButton = null;

                        // Every child of the menu scroll layout must carry a String tag, since
                        // each tag is cast and compared with the hint's tag.
                        for (int index = 0; index < mMenuScrollLayout.getChildCount(); index++) {
                            if (((String)mMenuScrollLayout.getChildAt(index).getTag()).equalsIgnoreCase(tag)) {
                                findButton = (MenuButton)mMenuScrollLayout.getChildAt(index);
                                break;
                            }
                        }

                        // Once GuideManager has added the hint, its callback positions it over the
                        // found button.
                        GuideManager.getManager().addTapHere(getContext(), mMenuScrollLayout, findButton,
                                key, GuideManager.TapHereType.IMAGE_SEQUENCE, imageSequenceMap,
                                view -> {
                                   refreshTapHerePosition();
                                });

                    } else {
                        refreshTapHerePosition();

                        tapHereView.setVisibility(View.VISIBLE);
                    }
                }
            }, AppThread.Type.MAIN, afterSeconds);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the unseen primary hint a freshly generated view id and, if it is an image-sequence
     * hint, starts its animation.
     */
    private void playTapHere() {
        if (GuideManager.getManager() != null) {

            boolean watched = GuideManager.getManager().getBoolValue(getContext(), defaultPrimaryTapHereValueGet("key"));

            GuideTapHereView tapherePrimaryType = null;

            if (watched == false) {
                tapherePrimaryType = GuideManager.getManager().getTapHereView(defaultPrimaryTapHereValueGet("key"));
            }

            if(tapherePrimaryType != null) {
                tapherePrimaryType.setId(View.generateViewId());
            }

            if (tapherePrimaryType != null && (tapherePrimaryType instanceof GuideImageSequenceTapHere )) {
                ((GuideImageSequenceTapHere)tapherePrimaryType).playAnimationDrawable();
            }
        }
    }

    /**
     * Stops the image-sequence animation of the unseen primary hint; a seen hint is left alone.
     */
    private void stopTapHere() {
        if (GuideManager.getManager() != null) {

            boolean watched = GuideManager.getManager().getBoolValue(getContext(), defaultPrimaryTapHereValueGet("key"));

            GuideTapHereView tapherePrimaryType = null;

            if (watched == false) {
                tapherePrimaryType = GuideManager.getManager().getTapHereView(defaultPrimaryTapHereValueGet("key"));
            }


            if (tapherePrimaryType != null && (tapherePrimaryType instanceof GuideImageSequenceTapHere)) {
                ((GuideImageSequenceTapHere)tapherePrimaryType).stopAnimationDrawable();
            }
        }
    }

    /**
     * Tells GuideManager that the unseen primary hint is no longer in use.
     */
    private void didFinishUsingTapHere() {
        if (GuideManager.getManager() != null) {

            boolean watched = GuideManager.getManager().getBoolValue(getContext(), defaultPrimaryTapHereValueGet("key"));

            GuideTapHereView tapherePrimaryType = null;

            if (watched == false) {
                tapherePrimaryType = GuideManager.getManager().getTapHereView(defaultPrimaryTapHereValueGet("key"));
            }


            if (tapherePrimaryType != null) {
                GuideManager.getManager().didFinishUsingTapHere(tapherePrimaryType);
            }
        }
    }

    /**
     * Hides the hint registered under the given key, if GuideManager has one.
     */
    protected void removeTapHereLayout(String key) {
        if(GuideManager.getManager() != null) {

            GuideTapHereView tapHereView = GuideManager.getManager().getTapHereView(key);
            if(tapHereView != null) {
                GuideManager.getManager().hideTapHere(tapHereView);
            }
        }
    }

    /**
     * After an undo or redo, the ratio, clip count and premium content may differ, so the format
     * icon, add-clip guides, hint and watermark are refreshed.
     */
    @Override
    public void refreshUndoRedo() {
        super.refreshUndoRedo();

        refreshFormatMenuIcon();
        refreshAddClipGuideViews();
        refreshTapHere();
        refreshPlayLayoutWatermark();
    }

    public void setShownSettingLayout(boolean shownSettingLayout) {
        mIsShownSettingLayout = shownSettingLayout;
    }

    public boolean isShownSettingLayout() {
        return mIsShownSettingLayout;
    }

    /**
     * The enter type decides whether deleteCurrentProject deletes the project or only decreases
     * the save count, and it supplies the route logged when saving.
     */
    public void setEnterType(EditorBase.EnterType enterType) {
        this.mEnterType = enterType;
    }

    /**
     * Logs the title bar button as "Save", "Back", "Undo" or "Redo"; any other id is logged with
     * an empty name.
     */
    private void logNavigationButtonEvent(int viewId) {
        String tagName;
        if (viewId == R.id.av_save_button) {
            tagName = "Save";
        } else if (viewId == R.id.av_back_button) {
            tagName = "Back";
        } else if (viewId == R.id.av_undo_button) {
            tagName = "Undo";
        } else if (viewId == R.id.av_redo_button) {
            tagName = "Redo";
        } else {
            tagName = "";
        }

        GlobalLog.logEvent("Edit", GlobalLog.getParam("Navigation", tagName));
    }

    /**
     * Main menu tags are logged under "Edit"/"Menu", with Filter renamed to "Filters" and
     * Transitions logged as "QuickTransition" once after the popup path. Clip menu tags are logged
     * under "ClipEdit": only Asset.Type.IMAGE maps to "PhotoMenu", and every other asset type maps
     * to "VideoMenu". Unknown tags send empty strings.
     */
    private void logMenuButtonEvent(String tagName) {
        String event;
        String key;
        String value;

        if (tagName.equalsIgnoreCase("Shop")
                || tagName.equalsIgnoreCase("Format")
                || tagName.equalsIgnoreCase("Filter")
                || tagName.equalsIgnoreCase("Music")
                || tagName.equalsIgnoreCase("Text")
                || tagName.equalsIgnoreCase("Stickers")
                || tagName.equalsIgnoreCase("Transitions")
                || tagName.equalsIgnoreCase("Animation")
                || tagName.equalsIgnoreCase("Adjust")
                || tagName.equalsIgnoreCase("Volume")
                || tagName.equalsIgnoreCase("Order")
                || tagName.equalsIgnoreCase("History")
                || tagName.equalsIgnoreCase("Setting")
                || tagName.equalsIgnoreCase("Canvas")) {

            event = "Edit";
            key = "Menu";

            if (tagName.equalsIgnoreCase("Filter")) {

                value = "Filters";

            } else if (tagName.equalsIgnoreCase("Transitions")) {

                if (mIsClickedQuickTransitionFlurry) {
                    mIsClickedQuickTransitionFlurry = false;
                    value = "QuickTransition";
                } else {
                    value = "Transitions";
                }

            } else {
                value = tagName;
            }

        } else if (tagName.equalsIgnoreCase("Trim")
                || tagName.equalsIgnoreCase("Split")
                || tagName.equalsIgnoreCase("Rotate")
                || tagName.equalsIgnoreCase("Copy")
                || tagName.equalsIgnoreCase("Delete")
                || tagName.equalsIgnoreCase("Duration")
                || tagName.equalsIgnoreCase("Crop")) {

            event = "ClipEdit";
            value = tagName;

            if (mSelectedClip instanceof AssetClip) {
                key = ((AssetClip) mSelectedClip).getAsset().type == Asset.Type.IMAGE ? "PhotoMenu" : "VideoMenu";
            } else {
                key = "";
            }
        } else {
            event = "";
            key = "";
            value = "";
        }

        GlobalLog.logEvent(event, GlobalLog.getParam(key, value));
    }

    /**
     * Logs the popup button as "Modify", "Remove" or "RemoveAll" under the Transitions menu.
     */
    private void logTransitionButtonEvent(int viewId) {
        String tagName;

        if (viewId == com.privodex.videolab.R.id.av_transiotn_quick_menu_modify) {
            tagName = "Modify";
        } else if (viewId == com.privodex.videolab.R.id.av_transiotn_quick_menu_delete) {
            tagName = "Remove";
        } else if (viewId == com.privodex.videolab.R.id.av_transiotn_quick_menu_deleteall) {
            tagName = "RemoveAll";
        } else {
            tagName = "";
        }

        GlobalLog.logEvent("Transitions", GlobalLog.getParam("Menu", tagName));
    }

    /**
     * Logs the save-home tap by comparing views for the navigation items and view ids for the
     * share buttons.
     */
    private void logSaveHomeEvent(SaveHomeLayout layout, View view) {
        String tagName;
        if (view == layout.getMenuItemLayoutBack()) {
            tagName = "Back";
        } else if (view == layout.getMenuItemLayoutHome()) {
            tagName = "Home";
        } else if (view == layout.getMenuItemLayoutStudio()) {
            tagName = "Studio";
        } else if (view.getId() == layout.getFacebookButtonId()) {
            tagName = "Facebook";
        } else if (view.getId() == layout.getInstagramButtonId()) {
            tagName = "Instagram";
        } else if (view.getId() == layout.getSnapchatButtonId()) {
            tagName = "Snapchat";
        } else if (view.getId() == layout.getTwitterButtonId()) {
            tagName = "Twitter";
        } else if (view.getId() == layout.getTiktokButtonId()) {
            tagName = "TikTok";
        } else if (view.getId() == layout.getMoreButtonId()) {
            tagName = "More";
        } else {
            tagName = "";
        }

        GlobalLog.logEvent("Save", GlobalLog.getParam("SaveHome", tagName));
    }

    /**
     * Logs the route from the enter type, the quality name, the clip count and the length. The
     * length is rounded to whole seconds but kept as a double, so 12.4 s is logged as "12.0". A
     * quality other than HD, HIGH or MEDIUM is logged as an empty name.
     */
    private void logSaveEvent(GlobalFeature.Quality quality) {
        int clipsSize = mEditingTrack.getClips().size();
        double videoLength = Math.round(mEditingTrack.getTotalDurationSeconds());

        String route = mEnterType == EditorBase.EnterType.STUDIO ? "Studio" : mEnterType == EditorBase.EnterType.GALLERY ? "Gallery" : mEnterType == EditorBase.EnterType.LOAD ? "Load" : "";
        String saveQuality = "";

        if (quality == GlobalFeature.Quality.HD) {
            saveQuality = "HD";
        } else if (quality == GlobalFeature.Quality.HIGH) {
            saveQuality = "HIGH";
        } else if (quality == GlobalFeature.Quality.MEDIUM) {
            saveQuality = "MEDIUM";
        }

        String finalRoute = route;
        String finalQuality = saveQuality;
        String finalClipsSize = String.valueOf(clipsSize);
        String finalVideoLength = String.valueOf(videoLength);

        GlobalLog.performSafety(() -> {
            GlobalLog.logEvent("Save", GlobalLog.getParams("Route", finalRoute, "SaveQuality", finalQuality, "CountClip", finalClipsSize, "CountLength", finalVideoLength));
        });
    }

    private void logOrderMenuEvent(String tagName) {
        GlobalLog.performSafety(() -> {
            GlobalLog.logEvent("Order", GlobalLog.getParams("Menu", tagName));
        });
    }

    /**
     * Called before the track takes the new order. It logs "Yes" when any position holds a
     * different clip object than the current track, compared by reference; swapping the first two
     * clips logs "Yes".
     */
    private void logOrderAction(ArrayList<Clip> orderedClips) {
        String tagName = "No";
        for (int i = 0; i < orderedClips.size(); i++) {
            if (mTrack.getClip(i) != orderedClips.get(i)) {
                tagName = "Yes";
                break;
            }
        }

        String finalTagName = tagName;

        GlobalLog.performSafety(() -> {
            GlobalLog.logEvent("Order", GlobalLog.getParam("Order", finalTagName));
        });
    }

    @Override
    public void onOrderContentLayoutScrollViewStateChange(OrderScrollView.State state) {

    }
}
