/*
 * Drives the animation-preset editing screen for the clips of one timeline track, where the user
 * picks a preset and its duration for the selected clip. Picking an item in the quick layout
 * replaces mCurrentValue. getCommandOptionMap then places it under "canvas-animation", adds an
 * incrementing "tag", and submits it on a single-thread executor as a clip command, while "apply
 * all" issues a track command instead. When a task changes the track, onChangeTask reloads
 * mCurrentValue and resizes the per-clip timeline content and overlay views. onChangeTaskFinalize
 * plays a preview range only for the newest tag. Dragging the duration seek bar writes straight
 * into the clip's option map and only issues a command on touch-up.
 */
package com.privodex.videolab.edit.commander.animation;

import android.view.View;

import com.privodex.GR;
import com.privodex.GlobalContext;
import com.privodex.GlobalLog;
import com.privodex.GlobalResource;
import com.privodex.av.edit.Command;
import com.privodex.av.edit.CommandTask;
import com.privodex.av.edit.CommanderAddNotice;
import com.privodex.av.edit.CommanderBase;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.animation.AnimationPresetData;
import com.privodex.preset.animation.AnimationPresetItem;
import com.privodex.preset.animation.AnimationPresetValue;
import com.privodex.ui.SeekBar;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.ui.ref.RefImageView;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.videolab.R;
import com.privodex.videolab.edit.TrackCommander;
import com.pelratec.GlobalInteraction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnimationCommander extends TrackCommander implements PlayerService.EventCallback,
        AnimationQuickLayout.EventCallback,
        AnimationOverlayBottomLayout.OnAnimationOverlayListener {

    static final String TAG = "AnimationCommander";

    private AnimationQuickLayout mQuickLayout;
    private AnimationOverlayBottomLayout mAnimationOverlayBottomLayout;

    private RefImageView mApplyAllButton;
    private AnimationApplyAllTutorialLayout mApplyAllTutorialLayout;

    /**
     * Created in initFinalizeBack and shut down in destroy; being single-threaded, command tasks
     * submitted through performCommandTaskBlock run one at a time in submission order, off the
     * calling thread.
     */
    ExecutorService mCommandExecutor;

    private AnimationHistoryQuickLayout mHistoryLayout;
    /**
     * Item view in the quick bar matching the current preset; it is cleared in
     * changeThumbnailQuickItemLayout and otherwise only replaced when a lookup finds a view, so a
     * failed lookup keeps the previous one.
     */
    private AnimationQuickItemLayout mCurrentQuickItemLayout = null;
    /**
     * History-bar item view matching the current preset, read by onPlayerServiceEvent to show or
     * hide its play icon; null when the preset is not in the history bar.
     */
    private AnimationQuickItemLayout mCurrentHistoryItemLayout = null;

    /**
     * Filled in clip order by initTimelineContentLayouts, so position i belongs to the clip at
     * timeline index i; views whose inflated type does not match are not added, which is why
     * callers bound-check the index.
     */
    private ArrayList<AnimationTimelineContentLayout> mTimelineContentLayouts = new ArrayList<>();
    private ArrayList<AnimationTimelineOverlayLayout> mTimelineOverlayLayouts = new ArrayList<>();

    /**
     * Preset and duration being edited for the selected clip, and the source of "canvas-animation"
     * in getCommandOptionMap; rebuilt by updateCurrentValues whenever the selection or track
     * changes.
     */
    private AnimationPresetValue mCurrentValue = null;

    /**
     * Presets applied during this session, most recent last, with no duplicates, no null and no
     * item named NONE; read by performHistory when the edit is applied.
     */
    private ArrayList<AnimationPresetItem> mTempHistoryPresetItem = new ArrayList<>();

    /**
     * Becomes true once the apply check succeeds; from then on getCommandOptionMap adds no
     * "canvas-animation" entry at all.
     */
    private boolean currentValueDisabled = false;
    /**
     * Incremented for every command issued and sent as its "tag"; onChangeTaskFinalize previews
     * only when the tag equals this count. For example, two quick taps send tags 5 and 6, and when
     * tag 5 finalizes the count is already 6, so only the second command previews.
     */
    private int commandTaskTotalCount = 0;


    @Override
    public String defaultTitle() {
        return GlobalResource.getString("animation");
    }

    @Override
    public Integer defaultLayoutId() { return R.layout.av_animation_commander; }

    @Override
    public Class defaultCommandClass() { return AnimationCommand.class; }

    @Override
    public TrimmerEdgeView.HandleType defaultHandleType() {
        return TrimmerEdgeView.HandleType.NO_HANDLE;
    }

    @Override
    public boolean defaultUseOverlayBottomLayout() {
        return true;
    }

    @Override
    public int defaultNoticeMarginHeight() {
        // Negative pixel offset of 55 dp (44 + 11), pushed further down by the overlay bottom
        // layout's height when it is shown. For example, with a 120 px overlay visible the result
        // is the pixel value of -55 dp minus 120.
        int height = GlobalResource.getPxInt(-(44f + 11f));

        if (mOverlayBottomLayout.isShown()) {
            height -= mOverlayBottomLayout.getHeight();
        }

        return height;
    }

    @Override
    protected void initEditingTrack() {
        super.initEditingTrack();
    }

    @Override
    protected void initTimelineTimeFront() {
        // Nothing.
    }

    @Override
    public void initChildView(View view) {
        super.initChildView(view);

        // Dispatches on the child's type, or on its id for the apply-all button, keeping a
        // reference to each child and wiring its callbacks.
        if (view instanceof AnimationQuickLayout) {

            mQuickLayout = (AnimationQuickLayout) view;
            mQuickLayout.setEventCallback(this);

            mHistoryLayout = mQuickLayout.getAnimationHistoryQuickLayout();

        } else if (view.getId() == R.id.av_animation_apply_all_button) {

            mApplyAllButton = (SelectedImageView) view;
            mApplyAllButton.setImageDrawable(GlobalResource.getDrawable("edit_apply_all_short"));
            mApplyAllButton.setOnClickListener(clickedView -> {

                logFromEvent("ApplyToAllClips");

                // The first tap while the tutorial is still pending hides it with force and marks
                // it complete, so it is not shown again.
                if (GuideTutorialLayout.needsToShowTutorial(AnimationApplyAllTutorialLayout.TUTORIAL_KEY)) {
                    showHideApplyAllTutorial(false, true, true);
                    GuideTutorialLayout.completeTutorial(AnimationApplyAllTutorialLayout.TUTORIAL_KEY);
                }

                // Bumping the count makes this track-wide command the newest, so any clip command
                // still finishing no longer triggers a preview.
                commandTaskTotalCount++;
                OptionMap commandMap = getCommandOptionMap();

                // Relies on mCurrentValue having been set by updateCurrentValues in initChildBack;
                // a NONE preset has nothing to play, so no preview is requested.
                if (!mCurrentValue.getItem().getName().equalsIgnoreCase("NONE")) {
                    commandMap.put("playPreview", true);
                }

                // Records which clip was selected when the button was pressed, so
                // onChangeTaskFinalize previews only if that clip is still selected.
                commandMap.put("clip-identifier-filter", getSelectedEditingClip().getIdentifier());
                commandMap.put("tag", commandTaskTotalCount);

                taskCommandToTrack(commandMap);
                makeToast(GlobalResource.getString("applied_all_clips"));

            });

        } else if (view instanceof AnimationApplyAllTutorialLayout) {

            mApplyAllTutorialLayout = (AnimationApplyAllTutorialLayout) view;
            // Starts hidden and fully transparent so that showHideApplyAllTutorial can later fade
            // it in.
            mApplyAllTutorialLayout.setVisibility(View.GONE);
            mApplyAllTutorialLayout.setAlpha(0f);

        } else if (view instanceof AnimationOverlayBottomLayout) {

            mAnimationOverlayBottomLayout = (AnimationOverlayBottomLayout) view;
            mAnimationOverlayBottomLayout.setAnimationOverlayListener(this);
            mAnimationOverlayBottomLayout.showHideAnimationOverlayLayout(true, false);

        }

    }

    @Override
    public void initChildBack() {
        super.initChildBack();

        // The content and overlay views must exist before anything sizes them, and
        // updateCurrentValues must run before the next two steps because both read mCurrentValue.
        initTimelineContentLayouts();

        updateCurrentValues();

        refreshOverlayBottomLayout();

        int currentIndex = mQuickLayout.getItemAdapter().totalItemIndexOf(mCurrentValue.getItem());

        // Deferred to the view's message queue instead of run inline, using the index computed for
        // the current preset.
        mQuickLayout.post(() -> mQuickLayout.scrollToCenterWithItemIndex(currentIndex, false));

        GuideManager guide = GuideManager.getManager();

        // The tutorial is shown after 600 ms at alpha 0.6 only when a guide manager exists and
        // either the always-show flag is set or the tutorial key is not yet stored as true.
        if (guide != null) {
            if (!GuideManager.staticAlwaysShow) {

                if (!guide.getBoolValue(GlobalContext.context(), AnimationApplyAllTutorialLayout.TUTORIAL_KEY)) {
                    mRootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showHideApplyAllTutorial(true, true, false, 0.6f);
                        }
                    }, 600);
                }

            } else {

                mRootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showHideApplyAllTutorial(true, true, false, 0.6f);
                    }
                }, 600);

            }
        }
    }

    @Override
    protected void initTitleBackgroundOverlayView() {
        super.initTitleBackgroundOverlayView();
    }

    @Override
    protected void initTimelineTimePerform() {
        super.initTimelineTimePerform();
    }

    @Override
    protected void initTimelineTimeBack() {
        super.initTimelineTimeBack();
    }

    @Override
    protected void initFinalizeBack() {
        super.initFinalizeBack();

        // performCommandTaskBlock needs this executor, so commands can only be issued once this
        // initialization step has run.
        mCommandExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * For each clip layout, inflates one content view and one overlay view, attaches the content
     * view to the clip's content slot and the overlay to its thumbnail layout, records both by
     * index, and sizes them from the clip's stored animation.
     */
    protected void initTimelineContentLayouts() {

        List<ClipLayout> clipLayouts = mTimelineLayout.getTimelineMainLayout().getClipLayouts();

        for (int index = 0; index < clipLayouts.size(); index++) {
            
            Clip clip = clipLayouts.get(index).getClip();

            // Animation Content Layout.
            View contentLayout = getLayoutInflater().inflate(R.layout.av_animation_commander_timeline_content, null);

            if (contentLayout instanceof AnimationTimelineContentLayout) {

                AnimationTimelineContentLayout contentView = (AnimationTimelineContentLayout) contentLayout;

                mTimelineLayout.getTimelineMainLayout().addClipContentLayout(index, contentView);
                mTimelineContentLayouts.add(contentView);

            }

            // Animation Overlay Layout.
            View overlayLayout = getLayoutInflater().inflate(R.layout.av_animation_commander_timeline_overlay, null);

            if (overlayLayout instanceof AnimationTimelineOverlayLayout) {

                AnimationTimelineOverlayLayout overlayView = (AnimationTimelineOverlayLayout) overlayLayout;

                mTimelineLayout.getTimelineMainLayout().getClipLayouts().get(index).getThumbnailLayout().addView(overlayView);
                mTimelineOverlayLayouts.add(overlayView);

            }

            // Clips with no stored "canvas-animation" leave their new views at whatever size they
            // were inflated with.
            changeDurationTimelineSubLayouts(index, clip);
            
        }
    }

    /**
     * Moves the quick-bar selection to the preset stored on the clip, or to a default item when
     * none is stored, and records the matching quick-bar and history-bar views.
     */
    private void changeThumbnailQuickItemLayout(Clip clip) {
        mCurrentHistoryItemLayout = null;
        mCurrentQuickItemLayout = null;
        OptionMap optionMap = clip.getOperationLayer().getOptionMap();

        if (optionMap.containsKey("canvas-animation")) {
            AnimationPresetValue value = (AnimationPresetValue) optionMap.get("canvas-animation");
            // Returns with both view references already cleared, so nothing stays highlighted from
            // the previous clip.
            if (value == null) return;
            AnimationPresetItem item = value.getItem();
            if (item == null) return;
            AnimationQuickItemLayout layout = mQuickLayout.getItemBar().getItemLayout(item.getGroupName(), item.getName());
            if (layout != null) {
                mCurrentQuickItemLayout = layout;
            }
            mQuickLayout.getItemBar().changedSelectedItem(item.getGroupName(), item.getName());
            int itemIndex = mQuickLayout.getItemAdapter().totalItemIndexOf(item);
            mQuickLayout.scrollToCenterWithItemIndex(itemIndex, false);

            AnimationQuickItemLayout history = mHistoryLayout.getItemBar().getItemLayout(item.getGroupName(), item.getName());

            if (history != null) {
                mCurrentHistoryItemLayout = history;
            }

        } else {

            AnimationPresetItem item;
            // The default is the first item of group 0, or the first item of group 1 when group 0
            // is empty; that case needs group 1 to have at least one item.
            if (mQuickLayout.getPresetData().getGroup(0).getItems().size() > 0) {

                String groupName = mQuickLayout.getPresetData().getGroup(0).getName();
                item = mQuickLayout.getPresetData().getItem(0, 0);
                mQuickLayout.getItemBar().changedSelectedItem(groupName,  item.getName());

            } else  {

                String groupName = mQuickLayout.getPresetData().getGroup(1).getName();
                item = mQuickLayout.getPresetData().getItem(1, 0);
                mQuickLayout.getItemBar().changedSelectedItem(groupName,  item.getName());

            }

            // In the default case the list scrolls to index 0 whichever group supplied the item.
            mQuickLayout.scrollToCenterWithItemIndex(0, false);

            AnimationQuickItemLayout history = mHistoryLayout.getItemBar().getItemLayout(item.getGroupName(), item.getName());

            if (history != null) {
                mCurrentHistoryItemLayout = history;
            }
        }
    }

    private void changeDurationTimelineSubLayouts(Clip clip) {
        // Finds the clip's position in the editing track by identifier, then sizes the views at
        // that position.
        int index = mEditingTrack.getClipIndex(clip.getIdentifier());
        changeDurationTimelineSubLayouts(index, clip);
    }

    private void changeDurationTimelineSubLayouts(int index, Clip clip) {
        OptionMap optionMap = clip.getOperationLayer().getOptionMap();

        // Only a non-null stored value changes the views; otherwise they keep their previous
        // duration and range.
        if (optionMap.containsKey("canvas-animation")) {
            AnimationPresetValue value = (AnimationPresetValue) optionMap.get("canvas-animation");
            if (value == null) return;
            changeDurationTimelineSubLayouts(index, value, clip.getTimeRangePassRanged());
        }
    }

    private void changeDurationTimelineSubLayouts(int index, AnimationPresetValue value, TimeRange timeRange) {

        Time duration = Time.zero();

        // A NONE preset is drawn with zero duration, so its views show no animation span even if
        // the value still holds a duration.
        if (!value.getItem().isNone()) {
            duration = value.getDuration();
        }

        // Content and overlay lists are checked separately because either may be shorter if an
        // inflation produced an unexpected type.
        if (index < mTimelineContentLayouts.size()) {

            mTimelineContentLayouts.get(index).setDuration(duration, timeRange);

        }

        if (index < mTimelineOverlayLayouts.size()) {

            mTimelineOverlayLayouts.get(index).setDuration(duration, timeRange);

        }
    }

    public void updateCurrentValues() {
        // Passes the selected clip, so this resolves to the Clip overload, not the track overload.
        updateCurrentValues(getSelectedEditingClip());
    }

    public void updateCurrentValues(MultiTrack targetTrack) {
        // Only the clip identical to the track's selected clip is reloaded; if nothing on the
        // track is selected, no clip matches and mCurrentValue stays unchanged.
        Clip selectedClip = mTimelineLayout.getSelectedClipFrom(targetTrack);

        List<Clip> clips = targetTrack.getClips();
        for (Clip clip : clips) {
            if (clip == selectedClip) {
                updateCurrentValues(clip);
            }
        }
    }

    /**
     * Starts from a NONE value, then fills it from the clip's stored animation or from the default
     * first item. It then refreshes the duration seek bar and quick-bar selection, and restores
     * category or history highlighting.
     */
    public void updateCurrentValues(Clip clip) {
        mCurrentValue = AnimationPresetData.noneValue();

        if (clip.getOperationLayer().getOptionMap().containsKey("canvas-animation")) {
            AnimationPresetValue optionMapValue = (AnimationPresetValue) clip.getOperationLayer().getOptionMap().get("canvas-animation");
            // The stored value is applied to the new value through update(), not assigned, so
            // mCurrentValue is not the reference kept in the option map.
            mCurrentValue.update(optionMapValue);
        } else {

            AnimationPresetItem item;
            // Same default choice as in changeThumbnailQuickItemLayout: first item of group 0, or
            // of group 1 when group 0 is empty.
            if (mQuickLayout.getPresetData().getGroup(0).getItems().size() > 0) {

                String groupName = mQuickLayout.getPresetData().getGroup(0).getName();
                item = mQuickLayout.getPresetData().getItem(0, 0);
                mQuickLayout.getItemBar().changedSelectedItem(groupName,  item.getName());

            } else  {

                String groupName = mQuickLayout.getPresetData().getGroup(1).getName();
                item = mQuickLayout.getPresetData().getItem(1, 0);
                mQuickLayout.getItemBar().changedSelectedItem(groupName,  item.getName());

            }

            mCurrentValue.setItem(item);
        }

        mAnimationOverlayBottomLayout.refreshDurationSeekBarValue(
                mCurrentValue, clip.getTimeRangePassRanged(), false);

        AnimationPresetItem animationPresetItem = mCurrentValue.getItem();

        if (animationPresetItem != null) {
            // An item without a group name cannot be located in the item bar, so the list just
            // scrolls to the start.
            if (animationPresetItem.getGroupName() != null) {
                mQuickLayout.getItemBar().changedSelectedItem(animationPresetItem.getGroupName(), animationPresetItem.getName());
                int selectedItemIndex = mQuickLayout.getItemAdapter().totalItemIndexOf(animationPresetItem);
                mQuickLayout.scrollToCenterWithItemIndex(selectedItemIndex, false);

            } else {
                mQuickLayout.scrollToCenterWithItemIndex(0, false);
            }
        } else {
            mQuickLayout.scrollToCenterWithItemIndex(0, false);
        }

        // Exactly one of the category tab and the history view is shown as active, matching
        // whichever list is currently displayed.
        if (mQuickLayout.isHistoryShown()) {
            mQuickLayout.getCategoryBar().getSelectedLayout().setSelected(false);
            mQuickLayout.setHistoryLayout(true);
        } else {
            mQuickLayout.getCategoryBar().getSelectedLayout().setSelected(true);
            mQuickLayout.setHistoryLayout(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        destroyApplyAllTutorial();
    }

    private void destroyApplyAllTutorial() {
        // Nulling the reference makes a second call, from onDestroy or elsewhere, do nothing.
        if (mApplyAllTutorialLayout != null) {
            mApplyAllTutorialLayout.destroy();
            mApplyAllTutorialLayout = null;
        }
    }

    @Override
    public void destroy() {
        if (mQuickLayout != null) {
            mQuickLayout.destroy();
            mQuickLayout = null;
        }
        if (mCurrentQuickItemLayout != null) {
            mCurrentQuickItemLayout = null;
        }
        if (mCurrentHistoryItemLayout != null) {
            mCurrentHistoryItemLayout = null;
        }
        if (mHistoryLayout != null) {
            mHistoryLayout = null;
        }

        List<ClipLayout> clipLayouts = mTimelineLayout.getTimelineMainLayout().getClipLayouts();
        for (ClipLayout clipLayout : clipLayouts) {
            // Removes every child of each clip layout, which also detaches the content and overlay
            // views added by initTimelineContentLayouts.
            clipLayout.removeAllViews();
        }

        if (mTimelineContentLayouts != null) {
            mTimelineContentLayouts = null;
        }
        if (mTimelineOverlayLayouts != null) {
            mTimelineOverlayLayouts = null;
        }
        if (mAnimationOverlayBottomLayout != null) {
            mAnimationOverlayBottomLayout.destroy();
            mAnimationOverlayBottomLayout = null;
        }
        if (mApplyAllButton != null) {
            mApplyAllButton = null;
        }
        if (mCommandExecutor != null) {
            // shutdown() stops new submissions but still lets already queued command tasks run.
            mCommandExecutor.shutdown();
            mCommandExecutor = null;
        }
        if (mCurrentValue != null) {
            mCurrentValue = null;
        }
        if (mTempHistoryPresetItem != null) {
            mTempHistoryPresetItem = null;
        }
        super.destroy();
    }

    private void performCommandTaskBlock(Runnable runnable) {
        // The history is updated on the calling thread before the task is queued, so an item
        // counts as used even if its command runs later.
        performTempHistory(mCurrentValue.getItem());
        mCommandExecutor.submit(() -> runnable.run());
    }

    public void performTempHistory(AnimationPresetItem item) {
        // ArrayList.remove uses equals, so re-adding an existing item moves it to the end: for
        // example [A, B] plus A gives [B, A].
        if (item == null || item.getName().equalsIgnoreCase("NONE")) return;
        mTempHistoryPresetItem.remove(item);
        mTempHistoryPresetItem.add(item);
    }

    @Override
    public void performBack() {
        logFromEvent("Cancel");
        // Stops any preview range playback and hides the overlay before the base class leaves the
        // screen.
        mPlayerService.commandPlayRangeCancel();
        mOverlayBottomLayout.setVisibility(View.GONE);
        super.performBack();
    }

    @Override
    public void performApply() {
        logFromEvent("Apply");
        mPlayerService.commandPlayRangeCancel();
        super.performApply();
    }

    private void performAnimationCommandTaskRunnable() {
        // The clip and option map are captured now on the calling thread, so the queued task still
        // targets this clip even if the selection changes before it runs.
        Clip clip = getSelectedEditingClip();

        commandTaskTotalCount++;
        OptionMap optionMap = getCommandOptionMap();
        optionMap.put("refresh_track", true);
        optionMap.put("playPreview", true);
        optionMap.put("tag", commandTaskTotalCount);

        performCommandTaskBlock(() -> taskCommandToClip(clip, optionMap));
    }

    /**
     * For each preset used this session, pushes it to the history bar once for every clip whose
     * current animation has the same name, compared case-insensitively; a preset later replaced on
     * every clip is not pushed, and one used on three clips is pushed three times.
     */
    public void performHistory() {
        List<ClipLayout> clipLayouts = mTimelineLayout.getTimelineMainLayout().getClipLayouts();
        for (AnimationPresetItem animationPresetItem : mTempHistoryPresetItem) {
            for (ClipLayout clipLayout : clipLayouts) {
                Clip timelineClip = mEditingTrack.getClip((long) clipLayout.getIdentifier());
                if (timelineClip.hasAnimation()) {
                    if (animationPresetItem.getName().equalsIgnoreCase(timelineClip.getAnimationValue().getItem().getName())) {
                        mHistoryLayout.updateHistoryData(animationPresetItem);
                    }
                }
            }
        }
    }

    @Override
    protected void performUndo() {
        super.performUndo();
    }

    @Override
    protected void performRedo() {
        super.performRedo();
    }

    public Clip getTargetEditingClip() {
        return mTimelineLayout.getTargetClipFrom(mEditingTrack);
    }

    public Clip getSelectedEditingClip() {
        return mTimelineLayout.getSelectedClipFrom(mEditingTrack);
    }

    public int getSelectedClipIndex() {
        return mTimelineLayout.getSelectedClipIndex();
    }

    @Override
    public int getOverlayLayoutBottomHeight() {
        return GR.dimenInt("av_overlay_bottom_layout_height");
    }

    @Override
    public OptionMap getCommandOptionMap() {
        // Three cases: enabled with a current value adds a value built from it, enabled without
        // one adds a NONE value, and disabled adds no "canvas-animation" key.
        OptionMap optionMap = super.getCommandOptionMap();
        if (!currentValueDisabled && mCurrentValue != null) {
            optionMap.put("canvas-animation", AnimationPresetValue.value(mCurrentValue));
        } else {
            if (!currentValueDisabled) {
                optionMap.put("canvas-animation", AnimationPresetData.noneValue());
            }
        }
        return optionMap;
    }

    @Override
    public int getToastOffsetY() {
        // Sums the heights below the player so the toast clears them. For example, a 120 px
        // control layout plus 34 dp plus a 200 px content layout, plus 32 dp when the seek bar is
        // visible and another 64 dp if the banner is also shown; without the seek bar a shown
        // banner adds 45 dp instead. Returns 0 before the control layout exists.
        if (mControlLayout != null) {
            int offset = 0;
            offset += mControlLayout.getHeight() + GlobalResource.getPxInt(34);
            if (mContentLayout != null) {
                offset += mContentLayout.getHeight();
            }
            if (mAnimationOverlayBottomLayout.isSeekBarVisible()) {
                offset += GlobalResource.getPxInt(32);
                if (mSubscriptionBannerLayout != null && mSubscriptionBannerLayout.isShown()) {
                    offset += GlobalResource.getPxInt(64);
                }
            } else if (mSubscriptionBannerLayout != null && mSubscriptionBannerLayout.isShown()) {
                offset += GlobalResource.getPxInt(45);
            }
            return offset;
        }
        return 0;
    }

    @Override
    public void taskCommandToTrack(OptionMap optionMap) {
        super.taskCommandToTrack(optionMap);
    }

    @Override
    public void taskCommandToClip(Clip clip, OptionMap optionMap) {
        super.taskCommandToClip(clip, optionMap);
    }

    @Override
    protected void onCheckPerformApplyFrontSuccess() {
        // History is taken from the clips' final state first; then current values are disabled so
        // later commands in the apply path carry no animation entry.
        performHistory();
        mOverlayBottomLayout.setVisibility(View.GONE);

        currentValueDisabled = true;

        // When playing, the base apply step runs only in the pause completion, so it never runs
        // while playback is active.
        if (mPlayerService.stateIsPlaying()) {
            mPlayerService.commandPause(() -> super.onCheckPerformApplyFrontSuccess());
        } else {
            super.onCheckPerformApplyFrontSuccess();
        }
    }

    @Override
    public void onChangeTask(CommandTask task, int taskIndex, Command command, MultiTrack track, OptionMap optionMap) {
        if (optionMap != null) {
            optionMap.getBoolean("playPreview");
        }
        // After the base class handles the change, the selection and all clip views are reloaded
        // from the changed track.
        super.onChangeTask(task, taskIndex, command, track, optionMap);

        updateCurrentValues(track);

        // Views are addressed by position in track.getClips(), so this relies on that order
        // matching the timeline clip layouts.
        int index = 0;
        List<Clip> clips = track.getClips();
        for (Clip clip : clips) {
            changeDurationTimelineSubLayouts(index, clip);
            index++;
        }
    }

    @Override
    public void onChangeTaskFinalize(OptionMap optionMap) {
        super.onChangeTaskFinalize(optionMap);

        // Maps without a tag, and any task whose tag is older than the latest issued command,
        // finish without a preview.
        if (optionMap.containsKey("tag")) {
            int tag = optionMap.getInt("tag");
            if (commandTaskTotalCount == tag) {
                if (optionMap.getBoolean("playPreview")) {
                    // Preview is requested by clip commands from
                    // performAnimationCommandTaskRunnable and by apply-all when the preset is not
                    // NONE.
                    Clip playClip = getSelectedEditingClip();

                    // Only preview when the selected clip is the one the command was issued for.
                    if (optionMap.containsKey("clip-identifier-filter")) {
                        if (playClip.getIdentifier() != optionMap.getLong("clip-identifier-filter")) {
                            playClip = null;
                        }
                    }

                    // Reads the preset the command carried, not mCurrentValue, so the preview
                    // matches what was actually applied.
                    AnimationPresetValue animationPresetValue = (AnimationPresetValue) optionMap.get("canvas-animation");
                    if (animationPresetValue.getItem() != null) {
                        if (!animationPresetValue.getItem().isNone()) {
                            if (playClip != null) {
                                Time start = playClip.getStart();
                                // The preview spans from the clip's start for the animation's
                                // natural duration within the clip's range. For example, a clip
                                // starting at 10,000,000 µs with a 1,500,000 µs duration plays the
                                // range 10 s to 11.5 s.
                                Time duration = animationPresetValue.getNaturalDurationWithTimeRange(playClip.getTimeRangePassRanged());
                                Time end = new Time(playClip.getStart().getValue() + duration.getValue());
                                TimeRange range = new TimeRange(start, duration);
                                OptionMap option = new OptionMap();
                                option.put("time", start);
                                option.put("end-time", end);
                                option.put("fit-track-size", false);
                                // Touch input is ignored while the preview plays and restored by
                                // the completion when the range finishes.
                                Runnable completion = () -> GlobalInteraction.endIgnoringTouchEvents();
                                GlobalInteraction.beginIgnoringTouchEvents();
                                mPlayerService.commandPlayRange(range, completion);
                            }
                        } else {
                            // Choosing NONE stops any running preview instead of playing one.
                            mPlayerService.commandPause();
                        }
                        if (playClip != null) {
                            // Resizes the selected clip's views from the command's value, so the
                            // duration span matches what was just applied.
                            changeDurationTimelineSubLayouts(getSelectedClipIndex(), animationPresetValue, playClip.getTimeRangePassRanged());
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onCategory(int groupIndex, Object object) {
        // When a category tab is chosen, re-records the quick-bar view for the current preset and
        // scrolls, animated, to its position in the full item list.
        AnimationPresetItem animationPresetItem = mCurrentValue.getItem();

        AnimationQuickItemLayout layout = mQuickLayout.getItemBar().getItemLayout(animationPresetItem.getGroupName(), animationPresetItem.getName());
        if (layout != null) {
            mCurrentQuickItemLayout = layout;
        }

        int currentIndex = mQuickLayout.getItemAdapter().totalItemIndexOf(animationPresetItem);
        mQuickLayout.scrollToCenterWithItemIndex(currentIndex, true);
    }

    @Override
    public void onCategoryItem(Object groupObject, Object itemObject, AnimationQuickItemLayout itemLayout) {
        // Taps are ignored when no clip is selected.
        Clip clip = getSelectedEditingClip();
        if (clip == null) return;

        AnimationPresetItem animationPresetItem = (AnimationPresetItem) itemObject;

        // Reference comparison: tapping the current item again keeps its edited duration, while a
        // different item starts at the clip's natural duration and refreshes the overlay and seek
        // bar.
        if (animationPresetItem != mCurrentValue.getItem()) {
            mCurrentValue = AnimationPresetValue.value(animationPresetItem, clip.getNaturalDuration());
            refreshOverlayBottomLayout();
            refreshSeekBarLayout();
        }

        AnimationQuickItemLayout layout = mQuickLayout.getItemBar().getItemLayout(animationPresetItem.getGroupName(), animationPresetItem.getName());

        if (layout != null) {
            mCurrentQuickItemLayout = layout;
        }

        // A command is issued either way, so tapping the current item again replays its preview.
        performAnimationCommandTaskRunnable();
    }

    private void refreshOverlayBottomLayout() {
        mAnimationOverlayBottomLayout.refreshOverlayLayout(mCurrentValue.getItem());
    }

    private void refreshSeekBarLayout() {
        Clip clip = getSelectedEditingClip();
        mAnimationOverlayBottomLayout.refreshDurationSeekBarValue(mCurrentValue, clip.getTimeRangePassRanged(), false);
    }

    @Override
    public void onHistoryCategory() {

        // Switches to the history list, clears the category tab highlight and highlights the
        // history entry for the current preset, if it has one.
        AnimationPresetItem animationPresetItem = mCurrentValue.getItem();

        mQuickLayout.setHistoryLayout(true);

        mQuickLayout.getCategoryBar().getSelectedLayout().setSelected(false);
        mCurrentHistoryItemLayout = null;

        AnimationQuickItemLayout itemLayout = mHistoryLayout.getItemBar().getItemLayout(animationPresetItem.getGroupName(), animationPresetItem.getName());
        if (itemLayout != null) {
            mCurrentHistoryItemLayout = itemLayout;
            itemLayout.setAnimationSelected(true);
        }
    }

    @Override
    public void onHistoryCategoryItem(Object groupObject, Object itemObject, AnimationQuickItemLayout itemLayout) {
        // Applies the item exactly like a quick-bar tap, then records the history view for it
        // instead of leaving the old one.
        onCategoryItem(groupObject, itemObject, itemLayout);

        AnimationPresetItem animationPresetItem = (AnimationPresetItem) itemObject;
        if (animationPresetItem == null) return;

        mCurrentHistoryItemLayout = null;

        AnimationQuickItemLayout layout = mHistoryLayout.getItemBar().getItemLayout(animationPresetItem.getGroupName(), animationPresetItem.getName());

        if (layout != null) {
            mCurrentHistoryItemLayout = layout;
        }
    }

    @Override
    public void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event event, OptionMap optionMap) {
        super.onPlayerServiceEvent(player, event, optionMap);

        // During playback the play icon is hidden on both the selected quick-bar item and the
        // current history item.
        if (event == AVPlayerState.Event.PLAY) {

            String playGroupName = mQuickLayout.getItemBar().getSelectedCategoryName();
            String playItemName = mQuickLayout.getItemBar().getSelectedItemName();

            AnimationQuickItemLayout layout = mQuickLayout.getItemBar().getItemLayout(playGroupName, playItemName);
            if (layout != null) {
                layout.showHidePlayImageView(false);
            }

            if (mCurrentHistoryItemLayout != null && !mCurrentHistoryItemLayout.getItem().getName().equalsIgnoreCase("NONE")) {
                mCurrentHistoryItemLayout.showHidePlayImageView(false);
            }

        } else if (event == AVPlayerState.Event.PAUSE || event == AVPlayerState.Event.END) {

            // On pause or end the control's play button is reset and the play icon is shown again,
            // except on NONE items, which have nothing to preview.
            mControlLayout.setPlayPause(false);

            String playGroupName = mQuickLayout.getItemBar().getSelectedCategoryName();
            String playItemName = mQuickLayout.getItemBar().getSelectedItemName();

            AnimationQuickItemLayout layout = mQuickLayout.getItemBar().getItemLayout(playGroupName, playItemName);
            if (layout != null) {
                if (!layout.getItem().getName().equalsIgnoreCase("NONE")) {
                    layout.showHidePlayImageView(true);
                }
            }

            if (mCurrentHistoryItemLayout != null && !mCurrentHistoryItemLayout.getItem().getName().equalsIgnoreCase("NONE")) {
                mCurrentHistoryItemLayout.showHidePlayImageView(true);
            }

        }

    }

    @Override
    public void onTimelineClipLayoutSelected(TimelineLayout timelineLayout, ClipLayout clipLayout, Clip clip) {
        logFromEvent("SelectClip");

        // Selects the tapped layout first so that getSelectedEditingClip returns the new clip
        // inside timelineClipSelected.
        timelineLayout.performSelectClipLayout(clipLayout);

        timelineClipSelected(clipLayout);
    }
    @Override
    public void onTimelineClipLayoutUnselected(TimelineLayout timelineLayout, ClipLayout clipLayout, Clip clip) {
        timelineLayout.performSelectClipLayout(null);
    }

    private void timelineClipSelected(ClipLayout clipLayout) {
        // Runs once the player is stopped and the timeline positioned. updateCurrentValues must
        // precede refreshOverlayBottomLayout, which reads mCurrentValue, and the history highlight
        // is re-applied last if that list is shown.
        timelinePositionToCurrentTimeAfterStopPlayer(() -> {

            Clip clip = getSelectedEditingClip();
            updateCurrentValues(clip);
            changeDurationTimelineSubLayouts(clip);
            changeThumbnailQuickItemLayout(clip);
            refreshOverlayBottomLayout();

            if (mQuickLayout.isHistoryShown()) {
                onHistoryCategory();
            }

        });
    }

    @Override
    public void onSeekBarEvented(SeekBar seekBar, int value, SeekBar.TouchEventType eventType) {

        // While dragging, the new duration is written directly into the clip's option map and read
        // back into mCurrentValue through updateCurrentValues, without issuing a command.
        if (eventType == SeekBar.TouchEventType.CHANGED) {

            if (mPlayerService != null) {
                if (mPlayerService.stateIsPlaying()) mPlayerService.commandPause();
            }

            int clipIndex = getSelectedClipIndex();
            Clip clip = getSelectedEditingClip();
            // The slider value is turned into a duration within the clip's passed range by the
            // overlay layout.
            Time durationTime = mAnimationOverlayBottomLayout.calculateDuration(seekBar.getValue(), clip.getTimeRangePassRanged());

            AnimationPresetValue value1 = AnimationPresetValue.value(mCurrentValue);
            value1.setDuration(durationTime);

            OptionMap map = clip.getOperationLayer().getOptionMap();
            map.put("canvas-animation", value1);

            clip.getOperationLayer().setOptionMap(map);

            updateCurrentValues(clip);

            changeDurationTimelineSubLayouts(clipIndex, clip);

            // Durations are in microseconds, so dividing by 1E06 gives seconds: 1,250,000 shows as
            // "1.25s".
            showSeekBarNotice(String.format(Locale.US, getResources().getString(R.string.general_duration) + " %.2fs", durationTime.getValue() / 1E06F), false, false);

        } else if (eventType == SeekBar.TouchEventType.TOUCH_UP) {

            // On release, the duration that the drag stored into mCurrentValue is sent as one clip
            // command with a preview.
            performAnimationCommandTaskRunnable();
            CommanderAddNotice.hideAllNotice();

        } else if (eventType == SeekBar.TouchEventType.TOUCH_DOWN) {

            if (mPlayerService != null) {
                if (mPlayerService.stateIsPlaying()) {
                    stopPlayer();
                }
            }

        } else if (eventType == SeekBar.TouchEventType.RESET) {

            stopPlayer();

            // Reset puts the slider at 1.0 and sets mCurrentValue back to the clip's natural
            // duration before sending the command.
            seekBar.setValue(1.0f);

            Clip clip = getSelectedEditingClip();

            Time durationTime = mAnimationOverlayBottomLayout.calculateDuration(1.0, clip.getTimeRangePassRanged());

            AnimationPresetValue animationPresetValue = AnimationPresetValue.value(mCurrentValue);
            animationPresetValue.setDuration(durationTime);
            mCurrentValue.setDuration(clip.getNaturalDuration());
            performAnimationCommandTaskRunnable();

            showSeekBarNotice(GlobalResource.getString("reset"), true, true);

        }

    }

    @Override
    public void onControlLayout(ControlLayout controlLayout, View view) {

        // Logs the tapped control by its view tag; logFromEvent maps it to a menu name.
        logFromEvent(view.getTag().toString());

        if (view.getId() == com.privodex.R.id.av_play_button) {

            mTimelineLayout.getScrollView().stopFling();

            if (mPlayerService != null) {

                // When starting playback, any preview range is cancelled first; from the end of
                // the track the player seeks to the start and plays from zero, otherwise it plays
                // from the timeline time.
                if (!mPlayerService.stateIsPlaying()) {

                    mPlayerService.commandPlayRangeCancel();

                    if (isOnPlayerEndTime()) {

                        performPlayerSeekToStart(() -> mPlayerService.commandPlayPause(Time.zero()));

                    } else {

                        mPlayerService.commandPlayPause(mTimelineLayout.getTime());

                    }

                } else {

                    mPlayerService.commandPlayPause(mTimelineLayout.getTime());

                }

            }

        } else if (view.getId() == com.privodex.R.id.av_full_screen_button) {

            // Only enters full screen if not already in it.
            if (!mPlayLayout.isFullScreen()) {

                presentFullScreen();

            }

        }

    }

    @Override
    public void presentFullScreen() {

        // Hides the overlay bottom layout and stops any preview range before full screen;
        // dismissFullScreen shows the overlay again after the base class returns.
        mOverlayBottomLayout.setVisibility(View.GONE);

        mPlayerService.commandPlayRangeCancel();

        super.presentFullScreen();

    }

    @Override
    public void dismissFullScreen() {

        super.dismissFullScreen();

        mOverlayBottomLayout.setVisibility(View.VISIBLE);

    }

    private void showHideApplyAllTutorial(boolean showOrHide, boolean isAnimate, boolean isForce) {
        // Uses the default alpha of 0.3 when none is given.
        showHideApplyAllTutorial(showOrHide, isAnimate, isForce, 0.3f);
    }

    private void showHideApplyAllTutorial(boolean showOrHide, boolean isAnimate, boolean isForce, float alpha) {
        // With the always-show flag the tutorial is toggled unconditionally; otherwise only while
        // it still needs to be shown.
        if (!GuideManager.staticAlwaysShow) {
            if (GuideTutorialLayout.needsToShowTutorial(AnimationApplyAllTutorialLayout.TUTORIAL_KEY)) {
                mApplyAllTutorialLayout.showHideLayout(showOrHide, isAnimate, isForce, alpha);
            }
        } else {
            mApplyAllTutorialLayout.showHideLayout(showOrHide, isAnimate, isForce, alpha);
        }
    }

    private void showSeekBarNotice(String text, boolean isImmediately, boolean autoHide) {
        CommanderAddNotice.showNotice(this, getBaseLayout(), mPlayLayout, text, false, isImmediately, autoHide);
    }

    // Maps a control event to its analytics menu name; unknown events are logged as empty.
    private void logFromEvent(String eventString) {
        // "play" is logged by the player's state before the toggle: not playing gives "Play",
        // playing gives "Pause"; the other recognised names pass through unchanged.
        if (eventString.equalsIgnoreCase("play")) {
            if (!mPlayer.isPlaying()) {
                eventString = "Play";
            } else {
                eventString = "Pause";
            }
        } else if (eventString.equalsIgnoreCase("full_screen")) {
            eventString = "FullScreen";
        } else if (eventString.equalsIgnoreCase("Cancel")) {
        } else if (eventString.equalsIgnoreCase("ApplyToAllClips")) {
        } else if (eventString.equalsIgnoreCase("Back")) {
        } else if (eventString.equalsIgnoreCase("SelectClip")) {
        } else if (eventString.equalsIgnoreCase("Apply")) {
        } else {
            eventString = "";
        }

        GlobalLog.logEvent("Animation", GlobalLog.getParam("Menu", eventString));
    }

    @Override
    public void logFromResult(CommanderBase.ApplyResult result) {
        // Event : Animation
        // Parameter : Category, AllAnimation, Duration
        // Event : AnimationCategory

        GlobalLog.performSafety(() -> {

            String category;

            List<Clip> clips = result.track.getClips();
            for (int i = 0; i < clips.size(); i++) {

                HashMap<String, String> map = new HashMap<>();

                AssetClip clip = (AssetClip) clips.get(i);
                // An animated clip logs its duration, upper-cased category and name, then one
                // extra "HISTORY" category event for each history-bar entry with the same name.
                if (clip.hasAnimation()) {

                    AnimationPresetValue animationValue = clip.getAnimationValue();
                    AnimationPresetItem item = animationValue.getItem();

                    category = item.getGroupName().toUpperCase();
                    String animation = item.getName().toUpperCase();

                    map.put("Duration", animationValue.getDuration().toTimeString(Time.TimeStringType.NORMAL));

                    // Prevent for same categories.
                    if (category.equalsIgnoreCase("ANIMATION_OVERALL")) category = "OVERALL";

                    map.put("Category", category);
                    map.put("AllAnimation", animation);

                    GlobalLog.logEvent("Animation", map);
                    GlobalLog.logEvent("AnimationCategory", GlobalLog.getParams(category, animation));

                    // check history categories
                    int historyCount = mQuickLayout.getAnimationHistoryQuickLayout().getHistoryGroup().getItemCount();
                    for (int j = 0; j < historyCount; j++) {
                        AnimationPresetItem historyItem = mQuickLayout.getAnimationHistoryQuickLayout().getHistoryGroup().getItem(j);
                        if (historyItem.getName().equalsIgnoreCase(animation)) {
                            GlobalLog.logEvent("Animation", GlobalLog.getParam("Category", "HISTORY"));
                        }
                    }
                } else {
                    // A clip without animation logs "NONE", except the final clip in the list,
                    // which logs nothing.
                    if (i < clips.size() - 1) {

                        GlobalLog.logEvent("Animation", GlobalLog.getParams("AllAnimation", "NONE"));

                    }
                }

            }

        });


    }
}
