/*
 * Sets up in onCreate: it registers with the shared player service, copies the given track and
 * runs the init hooks in a fixed order. Child views arrive one at a time through initChildView,
 * which keeps the first view of each kind and sets this object as its listener; initChildBack then
 * configures those views, and initFinalizeBack moves the player and runs an initial action. While
 * open, the commander mirrors the player's state in the play button, time text and seek bar, and
 * turns timeline scrolls and seek-bar drags into seek commands. The default methods return off or
 * empty values for subclasses to override.
 */
package com.privodex.av.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import com.privodex.GlobalPayment;
import com.privodex.R;
import com.privodex.av.edit.base.FragmentBase;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.av.edit.ui.OverlayBottomLayout;
import com.privodex.av.edit.ui.OverlayTopLayout;
import com.privodex.av.edit.ui.PlayLayout;
import com.privodex.av.edit.ui.RootLayout;
import com.privodex.av.edit.ui.commander.TitleLayout;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.gl.GLLayout;
import com.privodex.lang.OptionMap;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.lang.time.Time;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.payment.subscription.banner.SubscriptionBannerLayout;
import com.privodex.ui.SeekBar;
import com.privodex.ui.guide.GuidePinchZoomTutorialLayout;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.ui.timeline.TimelineLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A tool screen opened over the editor. It edits mEditingTrack, a copy of the editor's track
 * given in the InitialOption, and ends through performCommandBack (the listener drops the copy)
 * or performCommandApply (the listener takes mEditingTrack). Its layout's views are picked up by
 * type while the layout is walked; the editor's rendering layout is moved into its play layout.
 */
public class CommanderBase extends FragmentBase implements
        TitleLayout.OnEventListener,
        ControlLayout.OnEventListener,
        PlayLayout.OnEventListener,
        PlayerService.EventCallback,
        TimelineLayout.OnEventListener,
        GuidePinchZoomTutorialLayout.OnEventListener,
        SubscriptionLayout.OnSubscriptionEventListener,
        SubscriptionBannerLayout.OnSubscriptionBannerEventListener {

    /** What the editor gives a commander before it is added. */
    public static class InitialOption {
        public MultiTrack track;
        /**
         * Keys read from it here are "selected_clip_identifier", "action" and
         * "player_option_time".
         */
        public OptionMap additionalOption;
        /** The editor's rendering layout, lent to the commander's play layout while it is open. */
        public GLLayout renderingLayout;
    }

    public static class BackResult {
        public Time time;
        public Clip clip;
        public boolean fixTime;
        public boolean animated;
        public Runnable completion;

        /**
         * Short form: no clip and fixTime false.
         */
        public static BackResult newResult(Time time, boolean animated, Runnable completion) {
            return newResult(time, null, false, animated, completion);
        }

        public static BackResult newResult(Time time, Clip clip, boolean fixTime, boolean animated, Runnable completion) {
            BackResult result = new BackResult();
            result.time = time;
            result.clip = clip;
            result.fixTime = fixTime;
            result.animated = animated;
            result.completion = completion;
            return result;
        }
    }

    public static class ApplyResult {
        public enum Type {
            NORMAL
        }

        public Command command;
        public Type type;
        /** The edited track the editor takes over. */
        public MultiTrack track;
        public Clip clip;
        /** The time the editor moves to afterwards; null keeps the player's time. */
        public Time time;
        public boolean fixTime;
        public boolean animated;
        public Runnable completion;

        /**
         * Short form with fixTime false.
         */
        public static ApplyResult newResult(Command command, Type type, MultiTrack track, Clip clip, Time time, boolean animated, Runnable completion) {
            return newResult(command, type, track, clip, time, false, animated, completion);
        }

        public static ApplyResult newResult(Command command, Type type, MultiTrack track, Clip clip, Time time, boolean fixTime, boolean animated, Runnable completion) {
            ApplyResult result = new ApplyResult();
            result.command = command;
            result.type = type;
            result.track = track;
            result.clip = clip;
            result.time = time;
            result.fixTime = fixTime;
            result.animated = animated;
            result.completion = completion;
            return result;
        }
    }

    public interface OnCommandListener {
        void onCommandBack(CommanderBase commander, BackResult backResult);

        void onCommandApply(CommanderBase commander, ApplyResult applyResult);
    }

    /** A full-screen player layout; none is made in this build, so mFullScreenLayout stays null. */
    public interface FullScreenLayout {
        void setPlaySeekBarValue(float value);

        void refreshTimeText();

        void setPlayPause(boolean playing);

        void presentFullScreen(PlayLayout playLayout, boolean rotated, boolean animated);

        void dismissFullScreen();
    }

    protected OnCommandListener mListener;
    protected InitialOption mInitialOption;

    /** The editor's track, as it was when the commander opened. */
    protected MultiTrack mTrack;
    /** The copy this commander edits. */
    protected MultiTrack mEditingTrack;
    protected Clip mEditingFocusedClip;
    /**
     * Starts empty and is refilled from the editing track in initOption and after each task change
     * in Commander.
     */
    protected List<Clip> mEditingClips = new ArrayList<>();

    protected PlayerService mPlayerService;
    protected AVPlayer mPlayer;

    /**
     * Set only by destroy(), not by onDestroy(); asynchronous completions check it so they do
     * nothing once the editor has removed the commander.
     */
    protected boolean mDestroyed;
    /**
     * Set on every resume and never cleared in this class.
     */
    protected boolean mFirstResumed;
    /**
     * A nesting counter: timeline scrolls are ignored while it is above zero, so each
     * beginIgnoringScroll() needs a matching endIgnoringScroll().
     */
    protected int mIgnoringScrollCount;
    /** Set by a reported scroll until it ends; the end of a scroll made by code seeks nothing. */
    private boolean mScrollSeeking;

    protected ViewGroup mRootLayout;
    protected TitleLayout mTitleLayout;
    protected View mContentLayout;
    protected ControlLayout mControlLayout;
    protected OverlayTopLayout mOverlayTopLayout;
    protected OverlayBottomLayout mOverlayBottomLayout;
    protected PlayLayout mPlayLayout;
    protected TimelineLayout mTimelineLayout;
    protected ViewGroup mMenuLayout;
    protected Guideline mControlGuideline;
    protected Guideline mMenuGuideline;
    protected SubscriptionBannerLayout mSubscriptionBannerLayout;
    protected SubscriptionLayout mSubscriptionLayout;
    protected FullScreenLayout mFullScreenLayout;

    protected Bitmap mPreviewBitmap;
    /**
     * 200×200 pixels, made by initImages; stays null when the clip has no thumbnail file or it
     * cannot be decoded.
     */
    protected Bitmap mThumbnailSquareBitmap;

    /**
     * The last toast shown, kept so the next one can cancel it first.
     */
    protected Toast mToast;

    public void setInitialOption(InitialOption initialOption) {
        mInitialOption = initialOption;
    }

    public void setOnCommandListener(OnCommandListener listener) {
        mListener = listener;
    }

    /***********************************************************************************************
     * Init
     **********************************************************************************************/

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched before the init hooks, because initImages asks the service for the player's
        // time.
        mPlayerService = PlayerService.service();
        mPlayer = mPlayerService.getPlayer();
        mPlayerService.addEventCallback(this);

        // Without an initial option, mTrack and mEditingTrack stay null and the task and timeline
        // set-up are skipped.
        if (mInitialOption != null) {
            initOption(mInitialOption);
        }
        initEditingTrack();
        initValues();
        initDetails();
        initImages();
    }

    /**
     * The editing track is a copy of the given track, so back leaves the editor's track as it was.
     * A "selected_clip_identifier" in the menu option names the focused clip of the copy.
     */
    protected void initOption(InitialOption initialOption) {
        mTrack = initialOption.track;
        if (mTrack != null) {
            mEditingTrack = new MultiTrack(mTrack);
            mEditingClips = new ArrayList<>(mEditingTrack.getClips());

            OptionMap options = initialOption.additionalOption;
            // Only a Number counts; a missing or differently typed value leaves no focused clip,
            // and an unknown identifier gives null from getClip as well.
            if (options != null && options.get("selected_clip_identifier") instanceof Number) {
                mEditingFocusedClip = mEditingTrack.getClip(((Number) options.get("selected_clip_identifier")).longValue());
            }
        }
    }

    protected void initEditingTrack() { }

    protected void initValues() { }

    protected void initDetails() { }

    /**
     * The square thumbnail of the clip being edited (for a track tool the one under the playhead),
     * made before the tool's views ask for it.
     */
    protected void initImages() {
        // With a focused clip, or with no editing track at all, the focused clip (possibly null)
        // is used; otherwise the clip under the player's current time.
        Clip clip = mEditingFocusedClip != null || mEditingTrack == null ? mEditingFocusedClip : mEditingTrack.getClipAt(mPlayerService.getTime());
        String path = clip instanceof AssetClip ? ((AssetClip) clip).getThumbnailFrontFilePath() : null;
        Bitmap front = path != null ? BitmapFactory.decodeFile(path) : null;
        if (front != null) {
            // A centered square crop of the shorter side, then scaling: a 1920×1080 thumbnail
            // gives side 1080 at x 420, y 0, scaled to 200×200.
            int length = Math.min(front.getWidth(), front.getHeight());
            Bitmap square = Bitmap.createBitmap(front, (front.getWidth() - length) / 2, (front.getHeight() - length) / 2, length, length);
            mThumbnailSquareBitmap = Bitmap.createScaledBitmap(square, 200, 200, true);
        }
    }

    @Override
    public void initChildView(View view) {
        super.initChildView(view);

        // Every branch checks the field for null, so only the first view of each kind is kept and
        // later ones are ignored.
        if (view instanceof RootLayout && mRootLayout == null) {
            mRootLayout = (RootLayout) view;
        } else if (view instanceof TitleLayout && mTitleLayout == null) {
            mTitleLayout = (TitleLayout) view;
            mTitleLayout.setOnEventListener(this);
            mTitleLayout.setText(defaultTitle());
        } else if ((view instanceof com.privodex.av.edit.ui.commander.ContentLayout
                || view instanceof com.privodex.av.edit.ui.ContentLayout) && mContentLayout == null) {
            // Both content layout classes count as content, whichever one the layout uses.
            mContentLayout = view;
        } else if (view instanceof ControlLayout && mControlLayout == null) {
            mControlLayout = (ControlLayout) view;
            mControlLayout.setOnEventListener(this);
        } else if (view instanceof OverlayTopLayout && mOverlayTopLayout == null) {
            mOverlayTopLayout = (OverlayTopLayout) view;
        } else if (view instanceof OverlayBottomLayout && mOverlayBottomLayout == null) {
            mOverlayBottomLayout = (OverlayBottomLayout) view;
        } else if (view instanceof PlayLayout && mPlayLayout == null) {
            mPlayLayout = (PlayLayout) view;
            mPlayLayout.setOnEventListener(this);
        } else if (view instanceof TimelineLayout && mTimelineLayout == null) {
            mTimelineLayout = (TimelineLayout) view;
            mTimelineLayout.setOnEventListener(this);
        } else if (view instanceof SubscriptionBannerLayout && mSubscriptionBannerLayout == null) {
            mSubscriptionBannerLayout = (SubscriptionBannerLayout) view;
            mSubscriptionBannerLayout.setSubscriptionBannerEventListener(this);
        } else if (view instanceof Guideline) {
            // Guidelines are told apart by id; any other guideline is ignored.
            if (view.getId() == R.id.av_control_guideline) {
                mControlGuideline = (Guideline) view;
            } else if (view.getId() == R.id.av_menu_guideline) {
                mMenuGuideline = (Guideline) view;
            }
        } else if (view.getId() == R.id.av_menu_layout && view instanceof ViewGroup) {
            // Tested last, so a view that matched one of the kinds above never becomes the menu
            // layout.
            mMenuLayout = (ViewGroup) view;
        }
    }

    /**
     * The overlays show only where the commander uses them; the play layout takes the editor's
     * rendering layout and shows the time and seek bar as the commander asks. The timeline shows
     * the editing track at the player's time.
     */
    @Override
    public void initChildBack() {
        super.initChildBack();

        // The timeline shows the copy being edited, not the editor's track, positioned at the
        // player's time without animation.
        if (mTimelineLayout != null && mEditingTrack != null) {
            mTimelineLayout.changeTrack(mEditingTrack);
            mTimelineLayout.setTime(mPlayerService.getTime(), false);
        }

        // Falls back to the base layout when the layout held no RootLayout.
        if (mRootLayout == null) {
            mRootLayout = mBaseLayout;
        }
        if (mOverlayTopLayout != null) {
            mOverlayTopLayout.setVisibility(defaultUseOverlayTopLayout() ? View.VISIBLE : View.GONE);
        }
        if (mOverlayBottomLayout != null) {
            mOverlayBottomLayout.setVisibility(defaultUseOverlayBottomLayout() ? View.VISIBLE : View.GONE);
        }
        if (mPlayLayout != null) {
            if (mInitialOption != null && mInitialOption.renderingLayout != null) {
                // The editor's rendering layout is lent to this play layout for as long as the
                // commander is open.
                mPlayLayout.setRenderingLayout(mInitialOption.renderingLayout);
            }
            mPlayLayout.setPlayTimeLayoutEnabled(defaultUsePlayTimeLayout());
            mPlayLayout.setPlayControlLayoutEnabled(defaultUsePlaySeekBar());
        }
        if (mSubscriptionBannerLayout != null) {
            initSubscriptionBannerLayout();
            // The banner starts hidden; refreshPremiumBannerView() decides later whether to show
            // it.
            mSubscriptionBannerLayout.setVisibility(View.GONE);
        }
    }

    protected void initSubscriptionBannerLayout() { }

    /** An "action" in the menu option runs as the initial action once the commander is shown. */
    @Override
    protected void initFinalizeBack() {
        super.initFinalizeBack();

        // Runs before the initial action, so an action sees the player already moving to its start
        // time.
        initPlayerTime();

        OptionMap options = mInitialOption != null ? mInitialOption.additionalOption : null;
        if (options != null && options.get("action") instanceof String) {
            // Only a String value runs; any other type is skipped.
            initPerformAction(options.getString("action"));
        }
    }

    /**
     * Moves the player to the "player_option_time" of the menu option when there is one; without
     * it the player stays at its time.
     */
    public void initPlayerTime() {
        OptionMap options = mInitialOption != null ? mInitialOption.additionalOption : null;
        // Only a Time value moves the player; any other type leaves it where it is.
        if (options != null && options.get("player_option_time") instanceof Time) {
            Time time = options.get("player_option_time");
            // Timeline, time text and seek bar are updated only once the frame at the new time has
            // been refreshed.
            mPlayerService.commandRefreshFrame(time, () -> {
                if (mTimelineLayout != null) {
                    mTimelineLayout.setTime(time, false);
                }
                refreshTimeText();
                refreshPlayerSeekBar();
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mFirstResumed = true;
    }

    /**
     * A commander still open when the editor goes stops listening to the player, and its
     * timeline's tracks go with it as they do when the editor removes it (destroy).
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayerService != null) {
            mPlayerService.removeEventCallback(this);
        }
        // When destroy() already ran, it has already cleaned up SubTrackManager, so the cleanup is
        // not repeated here.
        if (!mDestroyed) {
            SubTrackManager.destroy();
        }
    }

    /** Called by the editor when it removes the commander. */
    public void destroy() {
        // Set first, so refresh completions still in flight see it and stop.
        mDestroyed = true;

        if (mPlayerService != null) {
            mPlayerService.removeEventCallback(this);
        }
        if (mTitleLayout != null) {
            mTitleLayout.destroy();
        }
        SubTrackManager.destroy();
        CommanderAddNotice.hideAllNotice();
        // Dropping the listener means a back or apply after this point no longer reaches the
        // editor.
        mListener = null;
    }

    /***********************************************************************************************
     * Defaults
     **********************************************************************************************/

    public String defaultTitle() {
        return "";
    }

    public int defaultFakeBlurResourceId() {
        return R.drawable.av_commander_fake_blur_background;
    }

    public boolean defaultUseOverlayTopLayout() {
        return false;
    }

    public boolean defaultUseOverlayBottomLayout() {
        return false;
    }

    public boolean defaultUsePlaySeekBar() {
        return false;
    }

    public boolean defaultUsePlayTimeLayout() {
        return false;
    }

    /** Height kept free under a notice shown by CommanderAddNotice. */
    public int defaultNoticeMarginHeight() {
        return 0;
    }

    public int getToastOffsetY() {
        return 0;
    }

    public int getOverlayLayoutBottomHeight() {
        return mOverlayBottomLayout != null ? mOverlayBottomLayout.getHeight() : 0;
    }

    public boolean getShownOverlayBottomLayout() {
        return mOverlayBottomLayout != null && mOverlayBottomLayout.isShown();
    }

    public boolean needToShowAdAfterConfirm() {
        return false;
    }

    public ViewGroup getBaseLayout() {
        return mBaseLayout;
    }

    public PlayLayout getPlayLayout() {
        return mPlayLayout;
    }

    /***********************************************************************************************
     * Back / apply
     **********************************************************************************************/

    @Override
    public boolean dispatchBackPressed() {
        // An open subscription screen takes the back press and is closed; either way the press
        // counts as handled.
        if (mSubscriptionLayout != null) {
            dismissSubscription();
            return true;
        }
        performBack();
        return true;
    }

    @Override
    public void onTitleLayout(TitleLayout titleLayout, View view) {
        if (view.getId() == R.id.av_back_button) {
            performBack();
        } else if (view.getId() == R.id.av_apply_button) {
            performApply();
        }
    }

    public void performBack() {
        // In the base class back always succeeds; a subclass can check first before calling this.
        onCheckPerformBackSuccess();
    }

    protected void onCheckPerformBackSuccess() {
        stopPlayer();
        performCommandBack(true, null);
    }

    /** A premium item in the edited track without a subscription asks for one instead of applying. */
    public void performApply() {
        if (getSubscriptionEnabledFromEditingTrack()) {
            performApplyToSubscription();
        } else {
            onCheckPerformApplyFrontSuccess();
        }
    }

    protected void onCheckPerformApplyFrontSuccess() {
        stopPlayer();
        // The listener receives the result before the after-apply hook runs.
        performCommandApply(true, null);
        onCheckPerformApplyBackSuccess();
    }

    protected void onCheckPerformApplyBackSuccess() { }

    public void performApplyToSubscription() {
        presentSubscriptionWithOptions(accessPointOptions(getSubscriptionApplyName()));
    }

    /** The access point logged when the subscription is asked for from the banner; null for none. */
    public String getSubscriptionBannerName() {
        return null;
    }

    /** The access point logged when applying asks for the subscription; null for none. */
    public String getSubscriptionApplyName() {
        return null;
    }

    private static HashMap<String, String> accessPointOptions(String accessPoint) {
        // With no access point name, the subscription screen receives null options.
        if (accessPoint == null) {
            return null;
        }
        HashMap<String, String> options = new HashMap<>();
        options.put("accessPoint", accessPoint);
        return options;
    }

    public void performCommandBack(boolean animated, Runnable completion) {
        if (mListener != null) {
            // The time is null and no clip is given; the listener receives only the animation flag
            // and completion.
            mListener.onCommandBack(this, BackResult.newResult(null, animated, completion));
        }
    }

    public void performCommandApply(boolean animated, Runnable completion) {
        if (mListener != null) {
            // The result carries the edited command (null in this class), the editing track and
            // the focused clip, with no time.
            mListener.onCommandApply(this, ApplyResult.newResult(getEditedCommand(), ApplyResult.Type.NORMAL,
                    mEditingTrack, mEditingFocusedClip, null, animated, completion));
        }
    }

    public Command getEditedCommand() {
        return null;
    }

    public void logFromResult(ApplyResult applyResult) { }

    /** An initial action given with the menu, run when the commander is shown. */
    protected void initPerformAction(String action) { }

    /** An initial action run once the editor finished loading. */
    public void initPerformActionBack(String action) { }

    /***********************************************************************************************
     * Player
     **********************************************************************************************/

    public void stopPlayer() {
        stopPlayer(null);
    }

    public void stopPlayer(Runnable completion) {
        if (mControlLayout != null) {
            // The button shows paused at once, even before the player has actually paused.
            mControlLayout.setPlayPause(false);
        }
        // When the player is not playing, the completion runs at once on this thread; otherwise it
        // runs once the pause has been carried out.
        if (mPlayerService.stateIsPlaying()) {
            mPlayerService.commandPause(completion);
        } else if (completion != null) {
            completion.run();
        }
    }

    /** True when the player stands at (or past) the end of the track. */
    public boolean isOnPlayerEndTime() {
        // 0.99 allows for a player that stops just short of the end: at 9.95 s of 10 s the ratio
        // is 0.995, which counts as the end.
        return mPlayerService.getTimeRatio() >= 0.99;
    }

    public void performPlayerSeekToStart(Runnable completion) {
        // UI updates and the completion wait until the frame at zero has been refreshed.
        mPlayerService.commandRefreshFrame(Time.zero(), () -> {
            if (mTimelineLayout != null) {
                mTimelineLayout.setTime(Time.zero(), false);
            }
            refreshTimeText();
            refreshPlayerSeekBar();
            if (completion != null) {
                completion.run();
            }
        });
    }

    /** The player reached the end. */
    public void setFinishPlayer() {
        if (mControlLayout != null) {
            mControlLayout.setPlayPause(false);
        }
    }

    /** Moves the player to the timeline's time. */
    public void timelinePositionToCurrentTime() {
        if (mTimelineLayout != null) {
            // A confirmed seek, unlike the commandSeekTo calls made while scrolling.
            mPlayerService.commandSeekConfirm(mTimelineLayout.getTime());
        }
    }

    public void timelinePositionToCurrentTimeAfterStopPlayer(Runnable completion) {
        // Seeking waits for the pause to finish, so the player does not carry on playing after the
        // seek.
        stopPlayer(() -> {
            timelinePositionToCurrentTime();
            if (completion != null) {
                completion.run();
            }
        });
    }

    public Time getTimeTextTotalTime() {
        return mPlayerService.getTotalDuration();
    }

    public void refreshTimeText() {
        // The total comes from getTimeTextTotalTime(), which a subclass can override to show
        // another length.
        refreshTimeText(mPlayerService.getTimeSeconds(), getTimeTextTotalTime().getSeconds());
    }

    public void refreshTimeText(double seconds, double totalSeconds) {
        if (mPlayLayout != null) {
            mPlayLayout.refreshTimeText(seconds, totalSeconds);
        }
    }

    public void refreshPlayerSeekBar() {
        if (mPlayLayout != null) {
            mPlayLayout.setPlaySeekBarRatio((float) mPlayerService.getTimeRatio());
        }
    }

    public void presentFullScreen() {
        if (mPlayLayout != null) {
            mPlayLayout.presentFullScreen(null);
        }
    }

    public void dismissFullScreen() {
        if (mPlayLayout != null) {
            mPlayLayout.dismissFullScreen();
        }
    }

    /** The edited track goes to the player; the frame stays at the player's time. */
    public void refreshEditingTrack(boolean full) {
        refreshEditingTrack(full, null);
    }

    public void refreshEditingTrack(boolean full, Runnable completion) {
        // The player's current time is passed along, so after the swap the frame stays at the same
        // time.
        mPlayerService.commandChangeMultiTrack(mEditingTrack, full, mPlayerService.getTime(), completion);
    }

    public void changeEditingTrack(MultiTrack track) {
        mEditingTrack = track;
        refreshEditingTrack(false);
    }

    public void refreshPlayLayoutRatio() {
        if (mPlayLayout != null && mEditingTrack != null) {
            mPlayLayout.changeRatio(mEditingTrack.getRatio());
        }
    }

    public void beginIgnoringScroll() {
        // Each call must be paired with endIgnoringScroll(), or scroll seeking stays off.
        mIgnoringScrollCount++;
    }

    public void endIgnoringScroll() {
        // Never goes below zero, so an extra end is ignored instead of cancelling a later begin.
        if (mIgnoringScrollCount > 0) {
            mIgnoringScrollCount--;
        }
    }

    /***********************************************************************************************
     * Subscription
     **********************************************************************************************/

    public boolean isSubscriptionOwned() {
        return GlobalPayment.ownedPremium();
    }

    /** True when the edited track holds a premium item the user does not own. */
    public boolean getSubscriptionEnabledFromEditingTrack() {
        return false;
    }

    public boolean isSubscriptionEnabledFromCommander() {
        return false;
    }

    /** The banner shows while the commander's current choice needs a subscription. */
    public void refreshPremiumBannerView() {
        if (mSubscriptionBannerLayout != null) {
            // Shown only without premium and only when the current choice or the edited track
            // needs it: not owned with a premium choice shows it, owned always hides it.
            boolean show = !isSubscriptionOwned() && (isSubscriptionEnabledFromCommander() || getSubscriptionEnabledFromEditingTrack());
            // Acts only when the state changes; the view is made visible first so that the hide
            // animation too starts from a visible banner.
            if (show != mSubscriptionBannerLayout.isShown()) {
                mSubscriptionBannerLayout.setVisibility(View.VISIBLE);
                showHideSubscriptionBanner(show);
            }
        }
    }

    public void subscriptionBannerChangeShownWithOptions(HashMap<String, String> options) {
        refreshPremiumBannerView();
    }

    public void showHideSubscriptionBanner(boolean show) {
        if (show) {
            mSubscriptionBannerLayout.showAnimation();
        } else {
            mSubscriptionBannerLayout.hideAnimation();
        }
    }

    @Override
    public void onSubscriptionBannerClicked() {
        presentSubscriptionWithOptions(accessPointOptions(getSubscriptionBannerName()));
    }

    public void presentSubscriptionWithOptions(HashMap<String, String> options) {
        // Only one subscription screen at a time, and none without a base layout.
        if (mSubscriptionLayout != null || mBaseLayout == null) {
            return;
        }
        stopPlayer();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.subscription_layout, mBaseLayout, false);
        // An inflated view that is not a SubscriptionLayout is dropped without being added.
        if (!(view instanceof SubscriptionLayout)) {
            return;
        }
        mSubscriptionLayout = (SubscriptionLayout) view;
        mSubscriptionLayout.eventListener = this;
        mBaseLayout.addView(mSubscriptionLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSubscriptionLayout.presentWithOption(options, null);
    }

    public void dismissSubscription() {
        final SubscriptionLayout subscriptionLayout = mSubscriptionLayout;
        // Cleared at once, so back presses and a new presentSubscriptionWithOptions() treat the
        // screen as gone while it animates out.
        mSubscriptionLayout = null;
        if (subscriptionLayout != null) {
            subscriptionLayout.dismiss(() -> {
                ViewParent parent = subscriptionLayout.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(subscriptionLayout);
                }
                subscriptionLayout.destroy();
            });
        }
        // Refreshed because a purchase may have changed ownership, which decides whether the
        // banner shows.
        refreshPremiumBannerView();
    }

    @Override
    public void onBackButtonClicked() {
        dismissSubscription();
    }

    @Override
    public void onPurchaseSuccess() {
        dismissSubscription();
    }

    /***********************************************************************************************
     * Events
     **********************************************************************************************/

    public void makeToast(String message) {
        if (getContext() == null) {
            return;
        }
        // The previous toast is cancelled so that messages replace each other instead of queueing.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, getToastOffsetY());
        mToast.show();
    }

    /**
     * The play button: while playing, pause; at the track's end, play again from the start; else
     * play from the timeline's time. Tools that handle play themselves do not call this.
     */
    @Override
    public void onControlLayout(ControlLayout controlLayout, View view) {
        // A null view and any other control are ignored.
        if (view == null || view.getId() != R.id.av_play_button) {
            return;
        }
        if (mPlayerService.stateIsPlaying()) {
            mPlayerService.commandPause();
        } else if (isOnPlayerEndTime()) {
            // At the end, the player first returns to zero and starts playing from zero only after
            // that frame is refreshed.
            performPlayerSeekToStart(() -> mPlayerService.commandPlayPause(Time.zero()));
        } else {
            // Without a timeline, null is passed as the start time.
            mPlayerService.commandPlayPause(mTimelineLayout != null ? mTimelineLayout.getTime() : null);
        }
    }

    /**
     * A scroll by the user moves the player to the timeline's time, as in the editor. A trim or
     * cut timeline holds the whole clip and has no playhead; its trimmer's play bar shows the time.
     */
    @Override
    public void onTimelineScrollEvent(TimelineLayout timelineLayout, int x, int y, int deltaX, int deltaY, RelayHorizontalScrollView.EventState state) {
        // Ignored while scroll ignoring is on, while playing, and on trim or cut timelines.
        if (mIgnoringScrollCount > 0 || mPlayerService.stateIsPlaying() || timelineLayout.getType().isTrimCut()) {
            return;
        }
        // Scrolling seeks live; when the scroll ends, the position is confirmed only if this
        // scroll started the seeking, so a scroll made by code confirms nothing.
        if (!state.isEnded()) {
            mScrollSeeking = true;
            mPlayerService.commandSeekTo(timelineLayout.getTime());
        } else if (mScrollSeeking) {
            mScrollSeeking = false;
            mPlayerService.commandSeekConfirm(timelineLayout.getTime());
        }
    }

    @Override
    public void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event event, OptionMap optionMap) {
        // The latest player reported by the service replaces the one fetched in onCreate.
        mPlayer = player;
        if (event == AVPlayerState.Event.PLAY) {
            if (mControlLayout != null) {
                mControlLayout.setPlayPause(true);
            }
        } else if (event == AVPlayerState.Event.PAUSE) {
            if (mControlLayout != null) {
                mControlLayout.setPlayPause(false);
            }
        } else if (event == AVPlayerState.Event.END) {
            setFinishPlayer();
        } else if (event.isProgressing()) {
            refreshTimeText();
            refreshPlayerSeekBar();
        }
    }

    @Override
    public void onPlayLayoutClicked(PlayLayout playLayout) { }

    @Override
    public void onRenderingLayoutParamsUpdated(PlayLayout playLayout) { }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mPlayerService.commandSeekBegin(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean animation) {
        // The seek target is the total duration multiplied by the bar's value, confirmed once the
        // finger lifts.
        mPlayerService.commandSeekConfirm(mPlayerService.getTotalDuration().multiply(seekBar.getValue()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, float percent, int progress, boolean fromUser) {
        // Bar changes made by code do not seek, which keeps refreshPlayerSeekBar() from sending
        // seeks back to the player.
        if (fromUser) {
            mPlayerService.commandSeekTo(mPlayerService.getTotalDuration().multiply(percent));
        }
    }

    public void onFullScreenStartTracking(SeekBar seekBar) {
        // The full-screen seek bar reuses the regular handlers, so both bars seek the same way.
        onStartTrackingTouch(seekBar);
    }

    public void onFullScreenMoveTracking(SeekBar seekBar, float percent, int progress, boolean fromUser) {
        onProgressChanged(seekBar, percent, progress, fromUser);
    }

    public void onFullScreenStopTracking(SeekBar seekBar) {
        // Stopping from full screen passes no animation.
        onStopTrackingTouch(seekBar, false);
    }

    @Override
    public void onPinchZoomTutorialLayoutDismissed(GuidePinchZoomTutorialLayout.Type type) { }
}
