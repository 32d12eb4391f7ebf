/*
 * Trims, cuts or splits one clip of the main track, with Type choosing the active mode. The
 * selected clip is cloned into working tracks: a one-clip trim track, a two-clip cut track for the
 * player plus a one-clip track that the cut timeline shows, and a one-clip split track. Gesture
 * callbacks move the trimmer overlay, drive auto-scroll, reseek the player and relabel the
 * duration strip; when a gesture ends, pass ranges rebuilt from the trimmer's range go to the
 * player. On apply, getCommandValues turns the trimmer range or split lines into PassRange lists
 * filed under a mode-specific option key. Setup order matters: initOption reads the clip ids,
 * initEditingTrack builds the tracks, and initChildBack needs those tracks and the timeline
 * captured in initChildView.
 */
package com.privodex.videolab.edit.commander.trim;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalLog;
import com.privodex.geometry.Point;
import com.privodex.geometry.PointF;
import com.privodex.app.AppActivityLayout;
import com.privodex.av.edit.Command;
import com.privodex.av.edit.CommandTask;
import com.privodex.av.edit.CommanderBase;
import com.privodex.av.edit.commander.GuidelineCommander;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.av.edit.ui.ControlLayout;
import com.privodex.av.edit.ui.commander.TitleLayout;
import com.privodex.av.engine.legacy.AVPlayer;
import com.privodex.av.engine.legacy.AVPlayerState;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.guide.GuideManager;
import com.privodex.ui.guide.GuidePinchZoomTutorialLayout;
import com.privodex.ui.guide.GuideTutorialLayout;
import com.privodex.ui.quick.QuickCategoryScrollView;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.ui.timeline.autoscroll.TimelineAutoScrollHelper;
import com.privodex.ui.timeline.autoscroll.TimelineAutoScrollHelperListener;
import com.privodex.ui.timeline.gesture.TimelineGestureListener;
import com.privodex.ui.timeline.gesture.TimelineGestureManager;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.model.TimelineScrollViewManager;
import com.privodex.ui.timeline.trimmer.layout.TrimCutDurationLayout;
import com.privodex.ui.timeline.trimmer.model.TrimmerGesture;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimCutTrimmerLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.videolab.R;
import com.privodex.videolab.edit.commander.trim.control.TrimControlLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Listens to three sources: control bar buttons (onControlLayout), the quick category bar that
 * switches modes (onCategory) and the trimmer's layout pass (onTrimmerOnLayout). Timeline gestures
 * arrive through a separate listener object built in initTrimmerGestureListener.
 */
public class TrimCommander extends GuidelineCommander implements
        ControlLayout.OnEventListener, QuickCategoryScrollView.OnEventListener, TrimCutTrimmerLayout.OnRelayLayoutCallback {

    /**
     * Identifier of the selected clip, -1 until initOption reads "selected_clip_identifier"; it is
     * only forwarded as "current_clip" in the command option map.
     */
    private int mClipIdentifier = -1;
    /**
     * Key passed to mTrack.getClip to find the clip being edited, both when cloning it in
     * initEditingTrack and when computing the scroll position after apply; it is read from an
     * Integer option and widened to long.
     */
    private long mClipLayoutIdentifier = -1;

    /**
     * Holds the category bar whose selected index is kept equal to mTrimType.ordinal().
     */
    private TrimQuickLayout mQuickLayout;

    /**
     * Per-mode working tracks built once in initEditingTrack; getTrack picks one by mTrimType, and
     * changeTrimType hands the mode's track to the player.
     */
    private MultiTrack mTrimTrack;
    private MultiTrack mCutTrack;
    private MultiTrack mCutTimelineTrack;
    private MultiTrack mSplitTrack;

    /**
     * The same mTrimCutClip reference is passed to the trim, cut and cut-timeline track
     * constructors, and the gesture handlers reset its pass range directly.
     */
    private Clip mTrimCutClip;  // Trim, Cut용 클립
    private Clip mSplitClip;    // TRACK용 클립
    /**
     * Second clip of mCutTrack, cloned from the same source; it receives one of the two cut pass
     * ranges, assigned in getSortClips order.
     */
    private Clip mCutSecondaryClip;  // Cut용 클립

    /**
     * Snapshots of the clip's pass range and passed-range time span taken before any edit. They
     * seed the default trimmer ranges, the split math in getCommandValues and the no-change test
     * for trim; a trim revert replaces mInitializedPassRange with a fresh PassRange.
     */
    private PassRange mInitializedPassRange;
    private TimeRange mInitializedTimeRangePassedRange;

    /**
     * TRIM unless initOption matched the split menu name; after that it changes only inside
     * changeTrimType.
     */
    private Type mTrimType = Type.TRIM;

    // ********************************************************************************************
    // Layout
    // ********************************************************************************************

    private TrimCutTrimmerLayout mTrimmerLayout;

    /**
     * Strip below the timeline's main layout that shows start, length and end labels (or split
     * durations) for the trimmer; it is refreshed after every trimmer move.
     */
    private TrimCutDurationLayout mDurationLayout;

    /**
     * Same object as the base mTitleLayout, cast in initChildBack so the reset button can be
     * reached.
     */
    private TrimTitleLayout mTrimTitleLayout;

    /**
     * Edge last released in trim or cut mode; reset to NONE on every mode change and read by
     * performCommandApply to choose where the timeline scrolls afterwards.
     */
    private TrimmerEdgeView.Position mLastEdgePosition = TrimmerEdgeView.Position.NONE;

    // ********************************************************************************************
    // TrimmerGesture
    // ********************************************************************************************

    private TimelineGestureManager mGestureManager;
    /**
     * Registered with the shared TimelineGestureManager in initChildBack and removed in destroy;
     * initTrimmerGestureListener must build it before registration.
     */
    private TimelineGestureListener mGestureListener;

    // ********************************************************************************************
    // Vibrator
    // ********************************************************************************************

    protected VibrationEffect mVibrationEffect;


    @Override
    public Class defaultCommandClass() {
        return TrimCommand.class;
    }

    @Override
    public Integer defaultLayoutId() {
        return R.layout.av_trim_commander;
    }

    @Override
    public int defaultContentHeightId() {
        return R.dimen.av_trim_commander_content_height;
    }

    @Override
    public int defaultControlHeightId() {
        return R.dimen.av_trim_commander_control_height;
    }

    @Override
    public String defaultTitle() {
        return null;
    }

    @Override
    public boolean defaultUsePlaySeekBar() {
        return true;
    }

    @Override
    public boolean defaultUsePlayTimeLayout() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TRACK mode is what getEditedCommand later stamps onto the command it returns.
        mEditingMode = Command.Mode.TRACK;
        mInitializedPlayerTime = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Each layout is destroyed once and nulled, so a repeated call skips it; the auto-scroll
        // listener reference is dropped as well.
        if (mQuickLayout != null) {
            mQuickLayout.destroy();
            mQuickLayout = null;
        }

        if (mControlLayout != null) {
            mControlLayout.destroy();
            mControlLayout = null;
        }

        mAutoScrollListener = null;
    }

    @Override
    protected void initOption(CommanderBase.InitialOption initialOption) {
        // Reads the mode and clip ids before the base class handles the option. Every key is
        // optional and a missing one leaves the field's default; the values are cast to String and
        // Integer, so any other type stored there throws ClassCastException.
        if (initialOption.additionalOption != null) {

            // 트림 타입
            if (initialOption.additionalOption.containsKey("menu_item_name")) {
                // The mode is chosen by comparing the menu item's text, ignoring case, with the
                // localized "edit_video_split" string. Any other text gives TRIM, so CUT can only
                // be reached later through the category bar.
                String menuItemName = (String) initialOption.additionalOption.get("menu_item_name");
                String splitMenuName = com.privodex.GlobalResource.getString("edit_video_split");
                if (menuItemName.equalsIgnoreCase(splitMenuName)) {
                    mTrimType = Type.SPLIT;
                } else {
                    mTrimType = Type.TRIM;
                }
            }

            // 클립 레이아웃 식별자
            if (initialOption.additionalOption.containsKey("selected_clip_layout_identifier")) {
                mClipLayoutIdentifier = (Integer) initialOption.additionalOption.get("selected_clip_layout_identifier");
            }

            // 클립 식별자
            if (initialOption.additionalOption.containsKey("selected_clip_identifier")) {
                mClipIdentifier = (Integer) initialOption.additionalOption.get("selected_clip_identifier");
            }
        }

        super.initOption(initialOption);
    }

    @Override
    protected void initEditingTrack() {
        // Three independent clones of the selected clip, which must exist in mTrack under
        // mClipLayoutIdentifier. Transition and delay are cleared on the trim and cut copies but
        // kept on the split copy.
        mTrimCutClip = mTrack.getClip(mClipLayoutIdentifier).clone();
        mSplitClip = mTrack.getClip(mClipLayoutIdentifier).clone();
        mCutSecondaryClip = mTrack.getClip(mClipLayoutIdentifier).clone();

        mTrimCutClip.setTransition(null);
        mTrimCutClip.resetDelay();

        mCutSecondaryClip.setTransition(null);
        mCutSecondaryClip.resetDelay();
        // Gives the second cut clip its own identifier, so the two clips in mCutTrack do not carry
        // the same id.
        mCutSecondaryClip.refreshIdentifier();

        // 설정된 패스 범위 미리 저장
        mInitializedPassRange = new PassRange(mTrimCutClip.getPassRange());
        // Taken before any gesture resets mTrimCutClip's pass range, so both copies keep the
        // clip's state at entry.
        mInitializedTimeRangePassedRange = new TimeRange(mTrimCutClip.getTimeRangePassRanged());

        // Trim 트랙
        // 트리밍을 수행하는 트랙
        mTrimTrack = new MultiTrack(mTrimCutClip, mTrack, true);
        // 본트랙과 클립 연결정보 복사
        initAddonTrackGroupDetails(mTrimTrack, mTrimCutClip);
        // 정보들 초기화
        mTrimTrack.refresh();

        // Cut 트랙
        // Cut clips 트랙
        List<Clip> cutClips = new ArrayList<>();
        // The cut track holds both clones; getCutPassRanges yields one pass range per clip,
        // applied in getSortClips order.
        cutClips.add(mTrimCutClip);
        cutClips.add(mCutSecondaryClip);
        mCutTrack = new MultiTrack(cutClips, mTrack);
        initAddonTrackGroupDetails(mCutTrack, mTrimCutClip);

        // Cut 타임라인 표시용 트랙
        mCutTimelineTrack = new MultiTrack(mTrimCutClip, mTrack, true);
        // Display copy for cut mode: changeTrimType shows this one-clip track on the timeline
        // while the player gets the two-clip mCutTrack.
        mCutTimelineTrack.refresh();

        // Split 트랙
        // 스플릿만 수행하므로 트림 좌우 범위를 따지지 않아도 됨
        mSplitTrack = new MultiTrack(mSplitClip, mTrack, true);
        initAddonTrackGroupDetails(mSplitTrack, mSplitClip);
        mSplitTrack.refresh();

        // The task records edits on the base mEditingTrack; onChangeTask below ignores its
        // notifications.
        mTask = new CommandTask(mEditingTrack);
        mTask.setOnChangeTaskListener(this);
    }

    @Override
    public void initChildView(View childView) {
        super.initChildView(childView);

        // Only the first TrimQuickLayout is kept and its category bar reports to onCategory; a
        // TimelineLayout replaces mTimelineLayout each time one is seen.
        if (mQuickLayout == null && childView instanceof TrimQuickLayout) {
            mQuickLayout = (TrimQuickLayout) childView;
            mQuickLayout.getCategoryBar().setOnEventListener(this);
            return;
        }

        if (childView instanceof TimelineLayout) {
            mTimelineLayout = (TimelineLayout) childView;
            return;
        }
    }

    @Override
    public void initChildBack() {
        super.initChildBack();

        // Order matters: the trimmer view needs mTimelineLayout and mTrimTrack, the duration
        // layout must exist before changeTrimType calls changeDurationType on it, and the gesture
        // listener must exist before it is registered.
        initTrimmerView();
        initTrimmerGestureListener();
        initDurationLayout();
        initAutoScrollHelperListener();
        // The cast requires the base to have inflated a TrimTitleLayout.
        mTrimTitleLayout = (TrimTitleLayout) mTitleLayout;

        mGestureManager = TimelineGestureManager.manager();
        mGestureManager.addGestureListener(mGestureListener);

        mControlLayout.setOnEventListener(this);

        // Vibrator
        if (mVibrationEffect == null) {
            // One-shot 50 ms vibration at default amplitude, created once and played by
            // occurImpact when a split line is added.
            mVibrationEffect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
        }

        // The two-argument overload passes isInit=false, so the first setup uses
        // getDefaultTimeRange for the trimmer and an animated player track switch.
        changeTrimType(mTrimType, true);

        addTrimTutorial();
    }

    @Override
    public void initPlayerTime() {
        // In trim mode resetPlayerSeek seeks to the trimmer start, in cut and split to zero. The
        // seek bar and time text restart at zero, with the total taken from the entry passed-range
        // duration rather than from the player.
        resetPlayerSeek();

        mPlayLayout.setPlaySeekBarRatio(0);
        mPlayLayout.refreshTimeText(0, mInitializedTimeRangePassedRange.getDuration().getSeconds());
    }

    protected void initTrimmerView() {

        // The item's range starts at the first clip's pass start and lasts its pass-ranged
        // duration; for example, pass start 2 s and pass-ranged duration 6 s give 2–8 s.
        TimeRange initialTimeRange = new TimeRange(
                mTrimTrack.getFirstClip().getPassStart(),
                mTrimTrack.getFirstClip().getDurationPassRanged());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mTrimmerLayout = new TrimCutTrimmerLayout(getContext());
        mTrimmerLayout.setRuler(mTimelineLayout.getRuler());
        mTrimmerLayout.setItem(new TimelineItem(0, -2, initialTimeRange));
        mTrimmerLayout.setLayoutParams(params);
        mTrimmerLayout.setPlayBarEnabled(true);
        mTrimmerLayout.setOnRelayLayoutCallback(this);
        // Selected from the start, so its edge handles show and take a finger.
        mTrimmerLayout.setSelected(true);

        // Added inside the timeline content's main layout, filling it.
        mTimelineLayout.getTimelineContent().getMainLayout().addView(mTrimmerLayout);
    }

    protected void initDurationLayout() {
        // Height comes from GlobalResource.getPxInt(22); the width -1 is MATCH_PARENT.
        int height = com.privodex.GlobalResource.getPxInt(22);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(-1, height);
        // Constraint
        params.startToStart = mTimelineLayout.getTimelineMainLayout().getId();
        params.endToEnd = mTimelineLayout.getTimelineMainLayout().getId();
        // A top margin equal to the main layout's height puts the strip directly below the
        // timeline main layout, with start and end aligned to it.
        params.topMargin = (int) mTimelineLayout.getMainLayoutHeight();

        mDurationLayout = new TrimCutDurationLayout(getContext());
        mDurationLayout.setLayoutParams(params);
        mDurationLayout.setRuler(mTimelineLayout.getRuler());

        mTimelineLayout.getTimelineMainLayout().addView(mDurationLayout);
    }

    @Override
    protected void initFinalize() {
        super.initFinalize();

        // Highlights the category matching the current mode; category indices follow Type ordinals
        // (TRIM 0, CUT 1, SPLIT 2), the same mapping Type.fromInt uses.
        mQuickLayout.getCategoryBar().setSelectedIndex(mTrimType.ordinal());
    }

    // ********************************************************************************************
    // Trimmer Touch Callback Listener (initTrimmerGestureListener)
    // ********************************************************************************************

    private TimelineAutoScrollHelperListener mAutoScrollListener;
    public void initAutoScrollHelperListener() {
        // Callback passed to startAutoScroll and invoked while the timeline auto-scrolls. The
        // touch point is converted into the timeline main layout and shifted by scrollPoint, so a
        // held edge tracks the content as it slides; a finger at x=40 with scrollPoint.x=300 moves
        // the edge to x=340. PAN_LEFT and PAN_RIGHT move that edge, PRESS drags the whole range by
        // the scroll point, and other modes do nothing.
        mAutoScrollListener = new TimelineAutoScrollHelperListener() {
            @Override
            public void onAutoScrollingChanged(TimelineAutoScrollHelper.State state, Point scrollPoint, Point offset) {

                TimelineGestureManager gestureManager = TimelineGestureManager.manager();

                TrimmerGesture.GestureMode trimmerMode = gestureManager.getTrimmerGestureMode();

                TrimmerTouchPoints points = new TrimmerTouchPoints(gestureManager.getPoints());
                PointF pointF = gestureManager.getLocalPointF(points.getPoint(), mTimelineLayout.getTimelineMainLayout());
                pointF.set(pointF.x + scrollPoint.x, pointF.y + scrollPoint.y);

                if (trimmerMode == TrimmerGesture.GestureMode.PAN_LEFT
                        || trimmerMode == TrimmerGesture.GestureMode.PAN_RIGHT) {
                    TrimmerEdgeView.Position position = trimmerMode == TrimmerGesture.GestureMode.PAN_RIGHT
                            ? TrimmerEdgeView.Position.RIGHT : TrimmerEdgeView.Position.LEFT;
                    if (mTrimmerLayout != null) {
                        mTrimmerLayout.trimmerEdgeMoved(mTrimmerLayout, pointF, position);
                        // duration 업데이트
                        refreshDurationLayout();
                    }

                } else if (trimmerMode == TrimmerGesture.GestureMode.PRESS) {
                    if (mTrimmerLayout != null) {
                        points.getPoint().translate(offset.x, offset.y);
                        mTrimmerLayout.trimmerDragMoved(mTrimmerLayout, new PointF(scrollPoint.x, scrollPoint.y));
                        // duration 업데이트
                        refreshDurationLayout();
                    }
                }
            }
        };
    }

    protected void initTrimmerGestureListener() {

        // Drag callbacks move the whole range and return at once in split mode; edge callbacks run
        // in every mode. Each began-callback enables the auto-scroll margin, each moved-callback
        // seeks and starts or stops auto-scroll, and each ended-callback commits pass ranges to
        // the player and turns the margin off.
        mGestureListener = new TimelineGestureListener() {

            @Override
            public void onTrimmerDragBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) {

                if (mTrimType == Type.SPLIT) return;

                // Resets the working clip to a fresh PassRange and pushes it to the player. If
                // playback is running, stopPlayer runs this after stopping; otherwise it runs now.
                // Real pass ranges are rebuilt when the gesture ends.
                Runnable passRangeRun = () -> {
                    if (mPlayer != null) {
                        // 이동에 따른 timeRange 업데이트
                        AssetClip passClip = (AssetClip) mTrimCutClip;
                        // passRange 초기화
                        passClip.setPassRange(new PassRange());
                        mPlayer.refreshPassRange(passClip);
                    }
                };

                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        stopPlayer(passRangeRun);
                    } else {
                        passRangeRun.run();
                    }
                }

                // perform start drag
                mTrimmerLayout.trimmerDragBegan(trimmerLayout, points);

                refreshDurationLayout();

                mTrimmerLayout.showHidePlayBar(false, false);
                mPlayLayout.showHidePlayControl(false, true, false);

                // Pixel x of the range start on the ruler, passed along with the margin flag; the
                // ended-callbacks clear it again with (false, 0).
                int startPoint = (int) mTimelineLayout.getRuler().getPointFromTime(trimmerLayout.getTimeRange().getStart());
                TimelineScrollViewManager.manager().setAutoScrollMarginEnabled(true, startPoint);
            }

            @Override
            public void onTrimmerDragMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) {

                if (mTrimType == Type.SPLIT) return;

                PointF pointF = TimelineGestureManager.manager().getLocalPointF(points.getPoint(), mTrimmerLayout);

                TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();

                // While auto-scroll runs, movement comes from mAutoScrollListener instead, so the
                // finger delta is applied only when it is idle; applying both would move the range
                // twice.
                if (!scrollViewManager.isAutoScrolling()) {
                    mTrimmerLayout.trimmerDragMoved(mTrimmerLayout, points.getChangingDistance());
                    refreshDurationLayout();
                }

                Rect rect = new Rect();
                // getLocalVisibleRect returns false when no part of the main layout is visible;
                // then neither a seek nor an auto-scroll decision is made.
                boolean visible = mTimelineLayout.getTimelineMainLayout().getLocalVisibleRect(rect);
                com.privodex.geometry.Rect visibleRect = new com.privodex.geometry.Rect(rect);

                // pan child auto scroll
                if (scrollViewManager.isAutoScrolling() && visible) {
                    scrollViewManager.autoScrolling(points, pointF, visibleRect);
                }

                if (visible) {

                    // move player seek
                    Time playerSeekTime = PlayerService.service().getTime();
                    Time start = mTrimmerLayout.getTimeRange().getStart();
                    // Seeks only when the player time and the range start differ by more than
                    // 28000 in Time's raw value, so small moves cause no seek.
                    long diff = Math.abs(playerSeekTime.getValue() - start.getValue());
                    if (mPlayer != null && diff > 28000) {
                        mPlayer.seekTo(start);
                    }

                    TimelineAutoScrollHelper.State scrollState = scrollViewManager.checkDragAutoScrolling(points, pointF, visibleRect);

                    // A known non-IDLE state starts auto-scroll only if none is running; IDLE
                    // stops a running scroll; UNKNOWN leaves the current state as it is.
                    if (scrollState != TimelineAutoScrollHelper.State.IDLE) {
                        if (!scrollViewManager.isAutoScrolling()
                                && scrollState != TimelineAutoScrollHelper.State.UNKNOWN) {
                            scrollViewManager.startAutoScroll(scrollState, mAutoScrollListener);
                        }

                    } else {
                        if (scrollViewManager.isAutoScrolling()) {
                            scrollViewManager.stopAutoScroll();
                        }
                    }
                }
            }

            @Override
            public void onTrimmerDragEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints points) {

                if (mTrimType == Type.SPLIT) return;

                // Touch stays blocked until the seekConfirm completion below calls
                // endIgnoringTouch.
                AppActivityLayout.beginIgnoringTouch();
                mTrimmerLayout.trimmerDragEnded(trimmerLayout, points);

                if (mPlayer != null) {
                    if (mTrimType.isCut()) {
                        TimeRange curTimeRange = new TimeRange(mTrimmerLayout.getTimeRange());
                        // Example: 10 s clip, trimmer 3–7 s. Ranges are TimeRange(start, length),
                        // so the first PassRange passes 3–10 s and the second 0–7 s; together the
                        // two clips leave 0–3 s and 7–10 s, removing the trimmer span.
                        // passRanges.get(index) needs one range per sorted clip, two here.
                        List<PassRange> passRanges = getCutPassRanges(curTimeRange);

                        List<Clip> clips = mCutTrack.getSortClips();
                        int index = 0;
                        for (Clip clip : clips) {
                            clip.setPassRange(passRanges.get(index));
                            index++;
                        }
                        mCutTrack.setClips(clips);

                        for (Clip clip : mCutTrack.getClips()) {
                            mPlayer.refreshPassRange((AssetClip) clip);
                        }

                        mPlayer.seekConfirm(Time.zero(), () -> {
                            resetAllSeekBar();
                            refreshTimeText();
                            refreshDurationLayout();
                            AppActivityLayout.endIgnoringTouch();
                        });
                    } else {
                        // Update Display and player seek time
                        Clip passClip = refreshClipPassRanged();
                        // 이동에 따른 timeRange 업데이트
                        mPlayer.refreshPassRange((AssetClip) passClip);

                        mPlayer.seekConfirm(Time.zero(), () -> {
                            resetAllSeekBar();
                            refreshTimeText();
                            refreshDurationLayout();
                            AppActivityLayout.endIgnoringTouch();
                        });
                    }
                }

                if (mPlayLayout != null) mPlayLayout.showHidePlayControl(true, true, false);

                TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();
                if (scrollViewManager.isAutoScrolling()) scrollViewManager.stopAutoScroll();

                scrollViewManager.setAutoScrollMarginEnabled(false, 0);
            }

            @Override
            public void onTrimmerEdgeBegan(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {

                // Same reset as in drag-began, plus seekBegin(true) on the player; unlike the drag
                // path it also runs in split mode.
                Runnable passRangeRun = () -> {
                    if (mPlayer != null) {
                        // 이동에 따른 timeRange 업데이트
                        AssetClip passClip = (AssetClip) mTrimCutClip;
                        // passRange 초기화
                        passClip.setPassRange(new PassRange());
                        mPlayer.refreshPassRange(passClip);
                        mPlayer.seekBegin(true);
                    }
                };

                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        stopPlayer(passRangeRun);
                    } else {
                        passRangeRun.run();
                    }
                }

                mTrimmerLayout.trimmerEdgeBegan(trimmerLayout, points, position);

                refreshDurationLayout();
                // Highlights the duration-strip handle of the grabbed edge; the edge-ended
                // callback turns it off.
                refreshDurationHandle(position, true);

                mTrimmerLayout.showHidePlayBar(false, false);
                if (mTrimType != Type.SPLIT)
                    mPlayLayout.showHidePlayControl(false, true, false);

                int startPoint = (int) mTimelineLayout.getRuler().getPointFromTime(trimmerLayout.getTimeRange().getStart());
                TimelineScrollViewManager.manager().setAutoScrollMarginEnabled(true, startPoint);
            }

            @Override
            public void onTrimmerEdgeMoved(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {

                PointF pointF = TimelineGestureManager.manager().getLocalPointF(points.getPoint(), mTrimmerLayout);
                // Adds the trimmer's cached x correction to the local point before the edge is
                // moved.
                pointF.x = (float) (pointF.x + mTrimmerLayout.getCachedCorrectionX());

                TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();

                if (!scrollViewManager.isAutoScrolling()) {
                    mTrimmerLayout.trimmerEdgeMoved(trimmerLayout, pointF, position);
                    // duration 업데이트
                    refreshDurationLayout();
                }

                Rect rect = new Rect();
                boolean visible = mTimelineLayout.getTimelineMainLayout().getLocalVisibleRect(rect);
                com.privodex.geometry.Rect visibleRect = new com.privodex.geometry.Rect(rect);

                // pan child auto scroll
                if (scrollViewManager.isAutoScrolling() && visible) {
                    scrollViewManager.autoScrolling(points, pointF, visibleRect);
                }

                if (visible) {

                    // move player seek
                    Time time = (position == TrimmerEdgeView.Position.LEFT)
                            ? mTrimmerLayout.getTimeRange().getStart() : mTrimmerLayout.getTimeRange().getEnd();

                    // The left edge seeks to the range start and the right edge to its end, with
                    // the same 28000 raw-value threshold as the drag path.
                    long diff = Math.abs(PlayerService.service().getTime().getValue() - time.getValue());
                    if (mPlayer != null && diff > 28000)
                        mPlayer.seekTo(time);

                    com.privodex.geometry.Rect rangeRect = trimmerLayout.getNaturalRectInWindow();

                    // Edge auto-scroll is judged against a rect whose x is the range start in
                    // pixels and whose width argument is the range duration in pixels, plus two
                    // pixel bounds: one converted from the fixed second value given and one from
                    // the clip's natural duration.
                    TimelineAutoScrollHelper.State scrollState = scrollViewManager.checkEdgeAutoScrolling(points,
                            new com.privodex.geometry.Rect((int) mTimelineLayout.getRuler().getPointFromTime(trimmerLayout.getTimeRange().getStart()),
                                    rangeRect.top(),
                                    (int) mTimelineLayout.getRuler().getPointFromTime(trimmerLayout.getTimeRange().getDuration()),
                                    rangeRect.height()),
                            (int) mTimelineLayout.getRuler().getPointFromSecond(0.14333333333333334),
                            (int) mTimelineLayout.getRuler().getPointFromSecond(mTrimCutClip.getNaturalDuration().getSeconds()),
                            position);

                    if (scrollState != TimelineAutoScrollHelper.State.IDLE) {
                        if (!scrollViewManager.isAutoScrolling()
                                && scrollState != TimelineAutoScrollHelper.State.UNKNOWN) {
                            scrollViewManager.startAutoScroll(scrollState, mAutoScrollListener);
                        }

                    } else {
                        if (scrollViewManager.isAutoScrolling()) {
                            scrollViewManager.stopAutoScroll();
                        }
                    }
                }
            }

            @Override
            public void onTrimmerEdgeEnded(TrimmerLayout trimmerLayout, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {

                AppActivityLayout.beginIgnoringTouch();
                mTrimmerLayout.trimmerEdgeEnded(trimmerLayout, points, position);

                refreshDurationLayout();
                // Turns off the handle highlight set in the edge-began callback.
                refreshDurationHandle(position, false);

                if (mPlayer != null) {
                    if (mTrimType.isCut()) {
                        TimeRange curTimeRange = new TimeRange(mTrimmerLayout.getTimeRange());
                        List<PassRange> passRanges = getCutPassRanges(curTimeRange);

                        List<Clip> clips = mCutTrack.getSortClips();
                        int index = 0;
                        for (Clip clip : clips) {
                            clip.setPassRange(passRanges.get(index));
                            index++;
                        }
                        mCutTrack.setClips(clips);

                        for (Clip clip : mCutTrack.getClips()) {
                            mPlayer.refreshPassRange((AssetClip) clip);
                        }

                        mPlayer.seekConfirm(Time.zero(), () -> {
                            resetAllSeekBar();
                            refreshTimeText();
                            refreshDurationLayout();
                            AppActivityLayout.endIgnoringTouch();
                        });
                    } else {
                        // Update Display and player seek time
                        Clip passClip = refreshClipPassRanged();
                        // 이동에 따른 timeRange 업데이트
                        mPlayer.refreshPassRange((AssetClip) passClip);
                        mPlayer.seekConfirm(Time.zero(), () -> {
                            resetAllSeekBar();
                            refreshTimeText();
                            refreshDurationLayout();
                            AppActivityLayout.endIgnoringTouch();
                        });
                    }
                }

                // 스플릿 상태에서는 연동하지 않도록
                if (mTrimType != Type.SPLIT) {
                    // Split releases are not recorded, so mLastEdgePosition stays NONE in split
                    // mode after its reset in changeTrimType.
                    mLastEdgePosition = position;

                    if (mPlayLayout != null) mPlayLayout.showHidePlayControl(true, true, false);
                }

                TimelineScrollViewManager scrollViewManager = TimelineScrollViewManager.manager();
                if (scrollViewManager.isAutoScrolling()) scrollViewManager.stopAutoScroll();

                scrollViewManager.setAutoScrollMarginEnabled(false, 0);
            }

            @Override
            public void onTrimmerSelected(TrimmerLayout trimmerLayout) {
            }

            @Override
            public void onTrimmerUnselected(TrimmerLayout trimmerLayout) {
            }
        };
    }

    // ********************************************************************************************
    // Destroy
    // ********************************************************************************************

    @Override
    public void destroy() {
        // The gesture listener is removed through TimelineGestureManager.manager() because
        // mGestureManager is nulled the line before. The duration layout is removed and nulled
        // only when it still has a parent.
        super.destroy();

        if (mTimelineLayout != null) {
            mTimelineLayout.destroy();
            mTimelineLayout = null;
        }

        if (mDurationLayout != null) {
            ViewGroup viewGroup = (ViewGroup) mDurationLayout.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mDurationLayout);
                mDurationLayout = null;
            }
        }

        mTrimCutClip = null;
        mSplitClip = null;

        mInitializedPassRange = null;
        mInitializedTimeRangePassedRange = null;

        mGestureManager = null;
        TimelineGestureManager.manager().removeGestureListener(mGestureListener);

        mTrimmerLayout.setOnRelayLayoutCallback(null);
        mTrimmerLayout = null;

        mTrimTrack = null;
        mCutTrack = null;
        mSplitTrack = null;
    }

    // ********************************************************************************************
    // Player DelegateListener
    // ********************************************************************************************

    @Override
    public void setFinishPlayer() {
        // In split mode the timeline scrolls to its end (ratio 1.0) when playback finishes. The
        // full-screen bar is set to 1.0 in every mode, and the play control comes back only
        // outside split and outside full screen.
        if (mTrimType.isSplit()) {
            mTimelineLayout.changeScrollX(1.0, false);
        }

        mControlLayout.setPlayPause(false);

        if (mFullScreenLayout != null) {
            mFullScreenLayout.setPlayPause(false);
            mFullScreenLayout.refreshTimeText();
            mFullScreenLayout.setPlaySeekBarValue(1.0f);
        }

        if (mTrimType != Type.SPLIT && !mPlayLayout.isFullScreen()) {
            mPlayLayout.showHidePlayControl(true, true, false);
        }
    }

    protected float getPlayerSeekBarPercentValue(Time time) {
        // Ratio of time through the mode's playable span. Split: offset from the split clip's
        // start over its length. Cut: time over clip length minus cut length. Trim: offset from
        // the range start over range length, e.g. range 2–8 s and time 5 s give (5−2)/6 = 0.5. A
        // zero or negative offset returns 0.
        TimeRange timeRange = mTrimmerLayout.getTimeRange();

        Time totalDuration, currentValue;
        currentValue = new Time(time);

        if (mTrimType.isSplit()) {
            TimeRange splitRange = mSplitClip.getTimeRange();
            totalDuration = splitRange.getDuration();
            currentValue = currentValue.subtract(splitRange.getStart());

        } else if (mTrimType.isCut()) {
            totalDuration = mTrimCutClip.getTimeRange().getDuration().subtract(timeRange.getDuration());
        } else {
            // 트리밍 게이지 계산
            totalDuration = timeRange.getDuration();
            currentValue = currentValue.subtract(timeRange.getStart());
        }

        if (currentValue.getValue() <= Time.zero().getValue())
            return 0;

        return (float) currentValue.getValue() / totalDuration.getValue();
    }

    // 트리머 플레이바 위치 계산
    protected float getTrimmerPlayBarOffset(float percentage, Time time) {

        // split
        if (mTrimType.isSplit()) {
            // Split: the play bar moves linearly across the trimmer's full width.
            return mTrimmerLayout.getMeasuredWidth() * percentage;

            // cut
        } else if (mTrimType.isCut()) {
            // Cut: the player time is mapped back to clip time by adding the cut length once it
            // passes the cut start, then placed between the handles. Example: 10 s clip, cut 3–7
            // s, player time 5 s becomes 9 s, i.e. 0.9 of the width minus both handles, plus one
            // handle width.
            Time totalDuration = mTrimCutClip.getDuration();
            float progress = 0;
            if (time.getValue() > mTrimmerLayout.getTimeRange().getStartValue()) {
                progress = (float) time.add(mTrimmerLayout.getTimeRange().getDuration()).getValue() / totalDuration.getValue();
            } else {
                progress = (float) time.getValue() / totalDuration.getValue();
            }
            return (mTrimmerLayout.getMeasuredWidth() - (mTrimmerLayout.getHandleWidth() * 2)) * progress
                    + mTrimmerLayout.getHandleWidth();

            // trim
        } else {
            // Trim: linear between the left edge's right side and the right edge's left side.
            com.privodex.geometry.Rect leftRect = mTrimmerLayout.getLeftEdgeRect();
            return (mTrimmerLayout.getRightEdgeRect().left() - leftRect.right()) * percentage + leftRect.right();
        }
    }

    protected Time getTimeFromProgressValue(float percent) {
        // Maps a 0–1 progress value to a time: seconds = trimmer range length × percent. Cut adds
        // the range length once the value passes the range start; other modes offset from the
        // range start, e.g. trim 2–8 s at 0.5 gives 2 + 3 = 5 s.
        TimeRange timeRange = mTrimmerLayout.getTimeRange();
        double progressTime = timeRange.getDuration().getSeconds() * percent;

        if (mTrimType.isCut()) {
            Time cutTime = new Time(progressTime);
            if (cutTime.getValue() > timeRange.getStartValue()) {
                cutTime = cutTime.add(timeRange.getDuration());
            }
            return cutTime;

        } else {
            double startValue = timeRange.getStart().getSeconds();
            return new Time(startValue + progressTime);
        }
    }

    protected TimeRange getDefaultTimeRange(TrimCutTrimmerLayout.Type type) {

        // TRIM with a snapshot: start is the length of the entry primary pass range and length is
        // the passed-range duration, so primary 0–2 s with 6 s remaining gives 2–8 s. CUT: the
        // middle 40% of the first cut clip, e.g. 3–7 s of 10 s. SPLIT and any other type use the
        // trim formula; the clone branch applies only while mInitializedPassRange is null.
        if (type == TrimCutTrimmerLayout.Type.TRIM) {
            if (mInitializedPassRange != null) {
                Time value = mInitializedPassRange.getPrimaryRange().getDuration();
                Time duration = mInitializedTimeRangePassedRange.getDuration();

                return new TimeRange(value, duration);
            } else {
                return mInitializedTimeRangePassedRange.clone();
            }

        } else if (type == TrimCutTrimmerLayout.Type.CUT){
            TimeRange timeRange = mCutTrack.getFirstClip().getTimeRange();

            return new TimeRange(timeRange.getDuration().multiply(0.3), timeRange.getDuration().multiply(0.4));
        }

        return new TimeRange(mInitializedPassRange.getPrimaryRange().getDuration(),
                mInitializedTimeRangePassedRange.getDuration());
    }

    protected MultiTrack getTrack() {
        // Working track for the current mode; mSplitTrack is returned whenever the mode is neither
        // TRIM nor CUT.
        if (mTrimType == Type.TRIM) {
            return mTrimTrack;
        } else if (mTrimType == Type.CUT) {
            return mCutTrack;
        }
        return mSplitTrack;
    }

    @Override
    public Time getTimeTextTotalTime() {

        // Both paths return the player service's total duration.
        if (mTrimType.isSplit()) {
            return mPlayerService.getTotalDuration();
        }

        return mPlayerService.getTotalDuration();
    }

    // ********************************************************************************************
    // Command
    // ********************************************************************************************

    protected Clip refreshClipPassRanged() {

        // Builds a clone of the working clip with start 0 and pass ranges from the trimmer,
        // leaving mTrimCutClip untouched. Trim passes 0 to start and end to natural end, so a 10 s
        // clip trimmed to 2–8 s passes 0–2 s and 8–10 s. Cut sets the trimmer range as the only
        // primary range. Split returns null.
        if (mTrimType.isSplit()) return null;

        Clip clip = mTrimCutClip.clone();
        clip.setStart(Time.valueOf(0));

        PassRange passRange = new PassRange();

        if (mTrimType.isTrim()) {
            TimeRange primaryRange = new TimeRange(Time.zero(), mTrimmerLayout.getTimeRange().getStart());
            Time primaryStartValue = mTrimmerLayout.getTimeRange().getEnd();
            Time secondaryDurationValue = mTrimCutClip.getNaturalDuration().subtract(
                    mTrimmerLayout.getTimeRange().getEnd());
            TimeRange secondaryRange = new TimeRange(primaryStartValue, secondaryDurationValue);

            passRange.setPrimaryRange(primaryRange);
            passRange.setSecondaryRange(secondaryRange);

        } else if (mTrimType.isCut()) {
            passRange.setPrimaryRange(new TimeRange(mTrimmerLayout.getTimeRange()));
        }

        clip.setPassRange(passRange);
        return clip;
    }

    protected List<PassRange> getCommandValues() {

        // Produces the pass ranges the command applies, one per resulting piece. saveLineDuration,
        // the duration of the trim track's last clip, is the end every secondary range runs to.
        List<PassRange> values = new ArrayList<>();

        Time saveLineDuration = mTrimTrack.getLastClip().getDuration();
        TrimCutTrimmerLayout.Type type = mTrimmerLayout.getType();

        if (type == TrimCutTrimmerLayout.Type.SPLIT) {

            // lastTime is the end of the entry primary pass range, i.e. where the kept part
            // starts, and secondPrimaryStarTime is where it ends. Split times are relative to the
            // kept part and are shifted by lastTime. Example: kept 2–8 s of 10 s, splits at 1 s
            // and 4 s give pieces passing (0–2, 3–10), (0–3, 6–10) and (0–6, 8–10), leaving 2–3,
            // 3–6 and 6–8 s. n splits yield n+1 values.
            Time lastTime = mInitializedPassRange.getPrimaryRange().getEnd();
            Time secondPrimaryStarTime = lastTime.add(mInitializedTimeRangePassedRange.getDuration());

            // add clip range
            ArrayList<Time> splitTimes = mTrimmerLayout.getSplitTimeList();
            // Sorts the list returned by getSplitTimeList in place, so split lines may have been
            // added in any order.
            Collections.sort(splitTimes);

            Time prevEndTime = mInitializedPassRange.getPrimaryRange().getEnd();
            Time endTime = null;
            for (int i = 0; i < splitTimes.size(); i++) {

                endTime = splitTimes.get(i).add(lastTime);

                PassRange passRange = new PassRange();

                TimeRange primaryRange = new TimeRange(Time.zero(), prevEndTime);
                TimeRange secondaryRange = new TimeRange(
                        endTime, saveLineDuration.subtract(endTime));

                passRange.setPrimaryRange(primaryRange);
                passRange.setSecondaryRange(secondaryRange);

                values.add(passRange);

                prevEndTime = endTime;
            }

            PassRange passRange = new PassRange();

            TimeRange primaryRange = new TimeRange(Time.zero(), prevEndTime);
            TimeRange secondaryRange = new TimeRange(
                    secondPrimaryStarTime, saveLineDuration.subtract(secondPrimaryStarTime));

            passRange.setPrimaryRange(primaryRange);
            passRange.setSecondaryRange(secondaryRange);

            values.add(passRange);

            return values;
        }

        TimeRange currentTimeRange = mTrimmerLayout.getTimeRange();

        if (type == TrimCutTrimmerLayout.Type.TRIM) {

            // 기존 시간값과 동일하면 적용 안되게
            TimeRange initializedTimeRangePassedRange = mInitializedTimeRangePassedRange.clone();

            // An unchanged range returns an empty list, and getCommandOptionMap then files no trim
            // option.
            if (initializedTimeRangePassedRange.getStart().compareTo(currentTimeRange.getStart()) == 0
                    && initializedTimeRangePassedRange.getEnd().compareTo(currentTimeRange.getEnd()) == 0) {
                return values;
            }

            // With L = TrimCommand.getVideoLimitSeconds(), a range shorter than L is stretched to
            // L: backwards from the end when less than L remains after it, otherwise forwards from
            // the start. setStart and setDuration act on the object getTimeRange returned.
            if (currentTimeRange.getDuration().getSeconds() < TrimCommand.getVideoLimitSeconds()) {
                if ((saveLineDuration.getSeconds() - currentTimeRange.getEnd().getSeconds()) < TrimCommand.getVideoLimitSeconds()) {
                    currentTimeRange.setStart(new Time(currentTimeRange.getEnd().getSeconds() - TrimCommand.getVideoLimitSeconds()));
                } else {
                    currentTimeRange.setDuration(new Time(TrimCommand.getVideoLimitSeconds()));
                }
            }

            PassRange passRange = new PassRange();

            // Trim yields a single value that passes 0 to start and end to saveLine end.
            TimeRange primaryRange = new TimeRange(Time.zero(), currentTimeRange.getStart());
            TimeRange secondaryRange = new TimeRange(
                    currentTimeRange.getEnd(), saveLineDuration.subtract(currentTimeRange.getEnd()));

            passRange.setPrimaryRange(primaryRange);
            passRange.setSecondaryRange(secondaryRange);
            values.add(passRange);
            return values;

        } else {
            // cutStartTimeRange passes from the cut start to the end and cutEndTimeRange passes 0
            // to the cut end, in the same order as getCutPassRanges; a 10 s clip cut at 3–7 s
            // gives 3–10 s and 0–7 s.
            TimeRange initializedTimeRangePassedRange = mInitializedTimeRangePassedRange.clone();

            // 트림 시작점으로 나눈 후의 구간
            TimeRange cutStartTimeRange = new TimeRange(currentTimeRange.getStart(), saveLineDuration.subtract(currentTimeRange.getStart()));
            // 트림 종료점으로 나눈 후의 구간
            TimeRange cutEndTimeRange = new TimeRange(Time.zero(), currentTimeRange.getEnd());

            if (cutStartTimeRange.getDurationValue() == initializedTimeRangePassedRange.getDurationValue() && cutEndTimeRange.getDurationValue() == initializedTimeRangePassedRange.getDurationValue()
            || currentTimeRange.getDuration().getValue() >= saveLineDuration.getValue()
            || saveLineDuration.subtract(currentTimeRange.getDuration()).getSeconds() <= TrimCommand.getVideoLimitSeconds()) {
                // Fallback when the cut matches the entry span on both sides, covers the whole
                // clip, or leaves L or less: the first range becomes 0 to cut length minus L.
                cutStartTimeRange.setStart(Time.zero());
                cutStartTimeRange.setDuration(currentTimeRange.getDuration().subtract(new Time(TrimCommand.getVideoLimitSeconds())));
            }

            // A range as long as the whole clip is left out, so the list can hold zero, one or two
            // values.
            if (cutStartTimeRange.getDurationValue() != saveLineDuration.getValue()) {
                PassRange passRange = new PassRange();
                passRange.setPrimaryRange(new TimeRange(Time.zero(), Time.zero()));
                passRange.setSecondaryRange(cutStartTimeRange);
                values.add(passRange);
            }

            if (cutEndTimeRange.getDurationValue() != saveLineDuration.getValue()) {
                PassRange passRange = new PassRange();
                passRange.setPrimaryRange(cutEndTimeRange);
                passRange.setSecondaryRange(new TimeRange(Time.zero(), Time.zero()));
                values.add(passRange);
            }

            return values;
        }
    }

    @Override
    public OptionMap getCommandOptionMap() {

        // Cut always files its list, even when empty, under "cut_clip_options"; trim and split
        // file theirs only when non-empty. Each list sits in a nested map under "values", with
        // "current_clip" added beside it.
        OptionMap optionMap = super.getCommandOptionMap();

        List<PassRange> values = getCommandValues();

        if (mTrimmerLayout.getType() == TrimCutTrimmerLayout.Type.CUT) {

            HashMap<String, Object> additionalMap = new HashMap<>();
            additionalMap.put("values", values);
            optionMap.put("cut_clip_options", additionalMap);
            optionMap.put("current_clip", mClipIdentifier);

        } else {
            if (values == null) {
                return optionMap;
            }

            if (!values.isEmpty()) {
                HashMap<String, Object> additionalMap = new HashMap<>();

                if (mTrimmerLayout.getType() == TrimCutTrimmerLayout.Type.SPLIT) {
                    additionalMap.put("values", values);
                    optionMap.put("split_clip_options", additionalMap);

                } else {
                    additionalMap.put("values", values);
                    optionMap.put("trim_clip_options", additionalMap);
                }

                optionMap.put("current_clip", mClipIdentifier);
            }
        }

        return optionMap;
    }

    @Override
    public boolean useEditedCommand() {
        return true;
    }

    @Override
    public Command getEditedCommand() {
        Command command = super.getEditedCommand();
        command.setMode(mEditingMode);
        return command;
    }

    @Override
    public void onChangeTask(CommandTask task, int kind, Command command, MultiTrack editingTrack, OptionMap extaOptions) {
    }

    @Override
    public void performCommandBack(boolean canceled, Runnable completionRun) {

        // Reports a cancel result without a command; "Cancel" is logged even when no listener is
        // set.
        if (mListener != null) {
            CommanderBase.BackResult result = CommanderBase.BackResult.newResult(null, canceled, completionRun);
            mListener.onCommandBack(this, result);
        }
        logFromEvent("Cancel");
    }

    @Override
    public void performCommandApply(boolean canceled, Runnable completionRun) {

        // performCommandTotal runs before the scroll position is read from mTrack.
        performCommandTotal();
        logFromEvent("Apply");

        Time lastScrollPosition = null;
        // Split with lines scrolls to the clip's main-track start plus the first entry of the
        // split list. Otherwise the clip's leading start is used; after a right-edge release cut
        // adds the cut start and trim adds the kept length, e.g. a clip at 12 s trimmed to 5 s
        // gives 17 s. Otherwise a non-zero start is nudged by 0.01 s.
        if (mTrimType == Type.SPLIT && !mTrimmerLayout.getSplitTimeList().isEmpty()) {
            if (mTrimCutClip != null)
                lastScrollPosition = mTrack.getClip(mClipLayoutIdentifier).getTimeRange().getStart().add(mTrimmerLayout.getSplitTimeList().get(0));
        } else {
            Clip trackClip = mTrack.getClip(mClipLayoutIdentifier);
            if (trackClip != null) {
                lastScrollPosition = trackClip.getLeadingStart();
                if (mLastEdgePosition == TrimmerEdgeView.Position.RIGHT) {
                    if (mTrimType == Type.CUT) {
                        lastScrollPosition = lastScrollPosition.add(mTrimmerLayout.getTimeRange().getStart());
                    } else {
                        lastScrollPosition = lastScrollPosition.add(mTrimmerLayout.getTimeRange().getDuration());
                    }
                } else {
                    if (!lastScrollPosition.isZero()) {
                        lastScrollPosition = lastScrollPosition.add(new Time(0.01));
                    }
                }
            }
        }

        if (mListener != null) {
            CommanderBase.ApplyResult result = CommanderBase.ApplyResult.newResult(getEditedCommand(),
                    CommanderBase.ApplyResult.Type.NORMAL, mEditingTrack, mEditingFocusedClip, lastScrollPosition, canceled, completionRun);
            mListener.onCommandApply(this, result);
        }
    }

    // ********************************************************************************************
    // Duration & Title Layout
    // ********************************************************************************************
    protected void refreshDurationHandle(TrimmerEdgeView.Position position, boolean value) {
        // true selects the left handle and false the right; NONE changes nothing.
        if (position == TrimmerEdgeView.Position.LEFT) mDurationLayout.setHandleEnable(true, value);
        else if (position == TrimmerEdgeView.Position.RIGHT)
            mDurationLayout.setHandleEnable(false, value);
    }

    protected void refreshDurationLayout() {

        // Labels are placed by ratios of the trimmer's width: width 1000 px with start 100 and end
        // 700 gives 0.1, 0.7 and a centre of 0.4 for the length label. A null trimmer, before
        // setup or after destroy, returns early.
        if (mTrimmerLayout == null) return;

        TrimCutTrimmerLayout.Type type = mTrimmerLayout.getType();

        if (type == TrimCutTrimmerLayout.Type.SPLIT) {
            mDurationLayout.refreshSplitDuration();
            return;
        }

        TimelineRuler ruler = mTimelineLayout.getRuler();

        float startRatio = mTrimmerLayout.getStartPoint() / mTrimmerLayout.getMeasuredWidth();
        float endRatio = mTrimmerLayout.getEndPoint() / mTrimmerLayout.getMeasuredWidth();

        float centerRatio = (endRatio - startRatio) / 2 + startRatio;

        TimeRange timeRange = mTrimmerLayout.getTimeRange();

        if (type == TrimCutTrimmerLayout.Type.TRIM) {
            mDurationLayout.setTrimDuration(
                    timeRange.getStart().toTimeString(Time.TimeStringType.VALUE_FORMAT), startRatio,
                    timeRange.getDuration().toTimeString(Time.TimeStringType.VALUE_FORMAT), centerRatio,
                    timeRange.getEnd().toTimeString(Time.TimeStringType.VALUE_FORMAT), endRatio
            );

            return;
        }

        if (type == TrimCutTrimmerLayout.Type.CUT) {
            // Cut labels: start and end at their edges, the leading piece's length (equal to the
            // start time) halfway to the left border, and the trailing piece's length halfway
            // between the end and the ruler's total point. With a 10 s ruler and cut 3–7 s the
            // trailing label reads 3 s.
            double totalSeconds = ruler.getTotalSecond();
            double totalX = ruler.getPointFromSecond(totalSeconds);
            double totalRatio = totalX / mTrimmerLayout.getMeasuredWidth();

            Time secondaryDurationValue = new Time(totalSeconds).subtract(timeRange.getEnd());

            mDurationLayout.setCutDuration(
                    timeRange.getStart().toTimeString(Time.TimeStringType.VALUE_FORMAT), startRatio,
                    timeRange.getEnd().toTimeString(Time.TimeStringType.VALUE_FORMAT), endRatio,
                    timeRange.getStart().toTimeString(Time.TimeStringType.VALUE_FORMAT), startRatio / 2,
                    secondaryDurationValue.toTimeString(Time.TimeStringType.VALUE_FORMAT), (float) (endRatio + (totalRatio - endRatio) / 2)
            );

            return;
        }
    }

    protected void refreshTrimTitleLayout() {
        // Reset button per mode: split enables it once any split line exists, cut hides it, and
        // trim enables it when the trimmer range differs from the trim track's last clip range.
        TrimCutTrimmerLayout.Type type = mTrimmerLayout.getType();

        if (type == TrimCutTrimmerLayout.Type.SPLIT) {
            mTrimTitleLayout.showHideResetButton(true);

            if (mTrimmerLayout.getSplitTimeList().isEmpty()) mTrimTitleLayout.setResetButtonEnabled(false);
            else mTrimTitleLayout.setResetButtonEnabled(true);

        } else if (type == TrimCutTrimmerLayout.Type.CUT) {
            mTrimTitleLayout.showHideResetButton(false);

            return;
        } else {
            mTrimTitleLayout.showHideResetButton(true);

            TimeRange timeRange = mTrimmerLayout.getTimeRange();
            TimeRange saveLineTimeRange = mTrimTrack.getLastClip().getTimeRange();

            if (timeRange != null && saveLineTimeRange != null && (
                    timeRange.getStartValue() != saveLineTimeRange.getStartValue()
                            || timeRange.getEndValue() != saveLineTimeRange.getEndValue())) {
                mTrimTitleLayout.setResetButtonEnabled(true);
            } else {
                mTrimTitleLayout.setResetButtonEnabled(false);
            }
        }
    }

    @Override
    public void refreshTimeText() {
        refreshTimeText(PlayerService.service().getTimeSeconds());
    }

    public void refreshTimeText(double time) {
        // changeCurrentTime adds the trimmer start in trim mode and it is subtracted again here,
        // so trim shows time relative to the kept part over its length. Cut shows time over clip
        // length minus cut length; split uses getTimeTextTotalTime. Nothing is shown once the
        // trimmer is gone.
        Time changeTime = changeCurrentTime(mTrimType, new Time(time));
        if (changeTime == null || mTrimmerLayout == null) return;

        if (mTrimType == Type.CUT) {
            TimeRange timeRange = mTrimmerLayout.getTimeRange();
            Time secondDiff = mTrimCutClip.getDuration().subtract(timeRange.getDuration());
            refreshTimeText(changeTime.getSeconds(), secondDiff.getSeconds());

        } else if (mTrimType == Type.TRIM) {
            time = changeTime.subtract(mTrimmerLayout.getTimeRange().getStart()).getSeconds();
            refreshTimeText(time, mTrimmerLayout.getTimeRange().getDuration().getSeconds());
        } else {
            refreshTimeText(time, getTimeTextTotalTime().getSeconds());
        }
    }

    protected void updateCurrentTime() {
        // 플레이 바 업데이트
        Time changeTime = changeCurrentTime(mTrimType, PlayerService.service().getTime());
        // Converts player time to the mode's clip time, then drives the seek bar, time text,
        // trimmer play bar (skipped in split or while zooming) and full-screen bar from one ratio.
        if (changeTime == null) return;

        float percent = getPlayerSeekBarPercentValue(changeTime);

        mPlayLayout.setPlaySeekBarRatio(percent);
        refreshTimeText();

        if (!mTrimType.isSplit() && !mTimelineLayout.isZooming())
            mTrimmerLayout.setPlayBarOffsetX(getTrimmerPlayBarOffset(percent, changeTime));

        if (mFullScreenLayout != null)
            mFullScreenLayout.setPlaySeekBarValue(percent);
    }

    protected void updateCurrentPlayBar(float percent) {
        // From a seek-bar percent, time = (clip length − trimmer length) × percent; only the cut
        // branch of getTrimmerPlayBarOffset reads it, and split shows no trimmer play bar.
        TimeRange timeRange = mTrimmerLayout.getTimeRange();
        TimeRange playerTimeRange = mTrimCutClip.getTimeRange();
        Time time = new Time(playerTimeRange.getDuration().subtract(timeRange.getDuration()).getSeconds() * percent);

        if (!mTrimType.isSplit())
            mTrimmerLayout.setPlayBarOffsetX(getTrimmerPlayBarOffset(percent, time));
    }

    protected Time changeCurrentTime(Type type, Time time) {
        // Trim adds the range start to map a time into clip time, e.g. 3 s with range 2–8 s gives
        // 5 s; other modes, or a missing trimmer, return the input unchanged.
        if (mTrimmerLayout == null) return time;
        if (type.isTrim()) {
            Time calculatedTime = time.add(mTrimmerLayout.getTimeRange().getStart());
            return calculatedTime;
        }
        return time;
    }

    protected void changeTrimType(Type type) {
        // The one-argument form animates and treats the change as non-initial.
        changeTrimType(type, true);
    }

    protected void changeTrimType(Type type, boolean isAnimation) {
        changeTrimType(type, false, isAnimation);
    }

    protected void changeTrimType(Type type, boolean isInit, boolean isAnimation) {

        // 타입 변경 중에는 스크롤과 터치를 막아준다
        beginIgnoringScroll();

        // Scroll and touch stay blocked until the end: after the player switch and seek when
        // animated, otherwise 180 ms later through postDelayed. isInit only changes the trim
        // trimmer's starting range and skips the split centre scroll.
        AppActivityLayout.beginIgnoringTouch();

        mTrimType = type;

        menuEventLog(type);

        mLastEdgePosition = TrimmerEdgeView.Position.NONE;

        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                stopPlayer();
            }
        }

        // Timeline 설정
        MultiTrack baseMultiTrack;
        // The timeline type, trimmer type and base track are chosen together per mode; split also
        // hides the play control.
        TimelineLayout.Type timelineLayoutType;
        TrimCutTrimmerLayout.Type trimmerLayoutType;

        if (mTrimType == Type.CUT) {
            timelineLayoutType = TimelineLayout.Type.CUT;
            trimmerLayoutType = TrimCutTrimmerLayout.Type.CUT;
            baseMultiTrack = mCutTimelineTrack;

            mDurationLayout.changeDurationType(TrimCutDurationLayout.Type.CUT);
            mPlayLayout.showHidePlayControl(true, false, false);
        } else if (mTrimType == Type.SPLIT) {
            timelineLayoutType = TimelineLayout.Type.SPLIT;
            trimmerLayoutType = TrimCutTrimmerLayout.Type.SPLIT;
            baseMultiTrack = mSplitTrack;

            mDurationLayout.changeDurationType(TrimCutDurationLayout.Type.SPLIT);

            mPlayLayout.showHidePlayControl(false, false, false);
        } else {
            timelineLayoutType = TimelineLayout.Type.TRIM;
            trimmerLayoutType = TrimCutTrimmerLayout.Type.TRIM;
            baseMultiTrack = mTrimTrack;

            mDurationLayout.changeDurationType(TrimCutDurationLayout.Type.TRIM);
            mPlayLayout.showHidePlayControl(true, false, false);
        }

        // The timeline receives a copy of the base track: split shows the entry pass range, other
        // modes a fresh PassRange.
        MultiTrack track = new MultiTrack(baseMultiTrack);

        if (mTrimType == Type.SPLIT) {
            track.getLastClip().setPassRange(mInitializedPassRange);
        } else {
            track.getLastClip().setPassRange(new PassRange());
        }

        track.refresh();

        mTimelineLayout.changeTrackAndType(track, timelineLayoutType);
        mTimelineLayout.refreshAndRequestLayout(true, true, mTimelineLayout.getMeasuredHeight());
        if (mTrimType == Type.SPLIT && !isInit) {
            // A split entered after setup centres the timeline scroll; the player is sought below
            // to half the track's passed-range end, e.g. 8 s gives 4 s.
            mTimelineLayout.getScrollView().setScrollX((int) (mTimelineLayout.getContentWidth() / 2.0), false, false);
            mTimelineLayout.refreshCurrentTimeToTimeLayout();
        }

        Time seekTime = Time.zero();
        if (mTrimType.isSplit()) {
            seekTime = baseMultiTrack.getTrackEndTimePassRanged().divide(2);
        }

        Time finalSeekTime = seekTime;
        Runnable trimCutRefresh = () -> {
            refreshSplitButton();
            refreshTrimTitleLayout();
            refreshTimeText();
        };

        // Cut 트랙 클립들에 기본 PassRange 적용
        if (mTrimType.isCut()) {
            // Cut switches the player track to the two-clip mCutTrack with the middle-40%
            // defaults; trim and split give the base track's last clip the entry pass range, which
            // is fresh after a trim revert.
            baseMultiTrack = mCutTrack;
            List<Clip> clips = mCutTrack.getSortClips();
            List<PassRange> passRangeList = getDefaultCutPassRanges();
            int index = 0;
            for (Clip clip : clips) {
                clip.setPassRange(passRangeList.get(index));
                index++;
            }
            mCutTrack.setClips(clips);

        } else {
            PassRange passRange = mInitializedPassRange;
            baseMultiTrack.getLastClip().setPassRange(passRange);
        }

        baseMultiTrack.refresh();
        // Runs after the base track refresh and before refreshDurationLayout, which reads the new
        // trimmer range.
        refreshTrimmerLayout(trimmerLayoutType, isInit);

        refreshDurationLayout();

        if (isAnimation) {
            // Timeline clock updates are paused while the player changes track and seeks, and
            // resumed in the seek completion.
            mTimelineLayout.setIgnoringUpdateClockTime(true);

            mPlayer.changeMultiTrack(baseMultiTrack, false, null, () -> {

                trimCutRefresh.run();

                mPlayer.seekConfirm(finalSeekTime, () -> {

                    mTimelineLayout.setIgnoringUpdateClockTime(false);

                    endIgnoringScroll();
                    AppActivityLayout.endIgnoringTouch();
                });
            });
        } else {
            trimCutRefresh.run();

            mBaseLayout.postDelayed(() -> {
                mTimelineLayout.refreshCurrentTimeToTimeLayout();

                endIgnoringScroll();
                AppActivityLayout.endIgnoringTouch();
            }, 180);
        }
    }

    public List<PassRange> getDefaultCutPassRanges() {
        return getCutPassRanges(getDefaultTimeRange(TrimCutTrimmerLayout.Type.CUT));
    }

    public List<PassRange> getCutPassRanges(TimeRange timeRange) {
        // Builds two PassRanges for a cut range, applied in mCutTrack's getSortClips order: the
        // first passes from the cut start to the clip end, the second from 0 to the cut end.
        List<PassRange> defaultPassRanges = new ArrayList<>();
        Time totalTime = mCutTrack.getFirstClip().getTimeRange().getDuration();

        Time secondaryDuration = totalTime.subtract(timeRange.getStart());
        TimeRange primaryTimeRange = new TimeRange(timeRange.getStart(), secondaryDuration);
        TimeRange secondaryTimeRange = new TimeRange(Time.zero(), timeRange.getEnd());

        PassRange firstPassRange = new PassRange();
        firstPassRange.setPrimaryRange(primaryTimeRange);

        PassRange secondPassRange = new PassRange();
        secondPassRange.setPrimaryRange(secondaryTimeRange);

        defaultPassRanges.add(firstPassRange);
        defaultPassRanges.add(secondPassRange);

        return defaultPassRanges;
    }

    public void refreshTrimmerLayout(TrimCutTrimmerLayout.Type type, boolean isInit) {
        // Only a trim initialization, as done by revert, spans the whole natural duration; other
        // calls use getDefaultTimeRange. Split lines and their labels are cleared every time, then
        // the trimmer is brought to front with its play bar hidden.
        mTrimmerLayout.setType(type);
        if (mTrimType == Type.TRIM && isInit) {
            mTrimmerLayout.setTimeRange(new TimeRange(Time.zero(), mTrimCutClip.getNaturalDuration()));
        } else {
            mTrimmerLayout.setTimeRange(getDefaultTimeRange(type));
        }

        mDurationLayout.resetSplitDuration();
        mTrimmerLayout.resetSplitLine();

        mTrimmerLayout.bringToFront();

        mTrimmerLayout.showHidePlayBar(false, false);
    }

    /**
     * The cast requires the control layout to be a TrimControlLayout; the split button is visible
     * only in split mode.
     */
    public void refreshSplitButton() {
        ((TrimControlLayout) mControlLayout).showHideSplitButton(mTrimType == Type.SPLIT);
    }

    protected void resetAllSeekBar() {
        if (mPlayLayout != null) {
            mPlayLayout.setPlaySeekBarRatio(0);
        }
        if (mFullScreenLayout != null) {
            mFullScreenLayout.setPlaySeekBarValue(0);
        }
    }

    protected void resetPlayerSeek() {
        resetPlayerSeek(Time.zero());
    }

    protected void resetPlayerSeek(Time time) {
        Time startTime;

        // Trim ignores the time argument and seeks to the trimmer start.
        if (mTrimType.isCut()) {
            if (mPlayer != null)
                mPlayer.seekConfirm(time);

        } else if (mTrimType.isSplit()) {
            if (mPlayer != null) mPlayer.seekConfirm(time);

        } else {
            startTime = mTrimmerLayout.getTimeRange().getStart();
            if (mPlayer != null) mPlayer.seekConfirm(startTime);
        }
    }

    // ********************************************************************************************
    // Fullscreen
    // ********************************************************************************************

    @Override
    public void presentFullScreen() {

        // Pauses both the commander and the player service and hides the tutorial; the full-screen
        // layout is presented in the play layout's completion.
        stopPlayer();
        mControlLayout.setPlayPause(false);
        PlayerService.service().commandPause();
        showHideTrimTimeLineTutorial(false, false);

        refreshTimeText();

        mPlayLayout.presentFullScreen(() -> {
            mFullScreenLayout.setPlayPause(false);
            mFullScreenLayout.presentFullScreen(mPlayLayout, mPlayLayout.isFullScreenRotated(), false);
        });
    }

    @Override
    public void dismissFullScreen() {

        // The tutorial is shown again, animated, once full screen is dismissed.
        stopPlayer();
        mPlayLayout.dismissFullScreen(!mTrimType.isSplit());

        showHideTrimTimeLineTutorial(true, true);

        if (mFullScreenLayout != null) {
            mFullScreenLayout.dismissFullScreen();
        }
    }

    // ********************************************************************************************
    // Vibrator
    // ********************************************************************************************

    protected void occurImpact() {
        // Vibrates only when the device reports a vibrator; mVibrationEffect is set in
        // initChildBack.
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(mVibrationEffect);
        }
    }

    // ********************************************************************************************
    // Event Delegate Listener
    // ********************************************************************************************

    // 메뉴
    @Override
    public void onCategory(int index, Object object) {

        // Only String payloads switch modes; the index maps through Type.fromInt, and reselecting
        // the current mode does nothing.
        if (object instanceof String) {
            Type type = Type.fromInt(index);
            if (type == mTrimType) return;

            mQuickLayout.getCategoryBar().setSelectedIndex(index);

            changeTrimType(Type.fromInt(index));
        }
    }

    // 상단버튼
    @Override
    public void onTitleLayout(TitleLayout titleLayout, View view) {

        // Handles only the enabled reset button; other views go to super. The work happens in the
        // dialog's confirm action.
        if (view == mTrimTitleLayout.getResetButton() && view.isEnabled()) {
            logFromEvent("Revert");
            // reset
            if (mTrimType.isTrim() || mTrimType.isCut()) {

                // revert
                showDialog(getContext(),
                        com.privodex.GlobalResource.getString("revert_title"),
                        com.privodex.GlobalResource.getString("revert_message"),
                        true, null, null, () -> {
                            // Trim revert clears the entry pass range and reinitialises, so the
                            // trimmer spans the whole natural duration and the player track's clip
                            // gets a fresh PassRange. Cut re-enters cut mode with the middle-40%
                            // defaults.
                            if (mTrimType.isTrim()) {
                                mInitializedPassRange = new PassRange();
                                changeTrimType(mTrimType, true, true);
                            } else {
                                changeTrimType(mTrimType, true);
                            }
                            makeToast(com.privodex.GlobalResource.getString("original_clip"));
                        }, () -> {});

            } else {

                // clear - Multi split
                showDialog(getContext(),
                        com.privodex.GlobalResource.getString("clear_title"),
                        com.privodex.GlobalResource.getString("clear_all_message"),
                        true, null, null, () -> {
                            // Re-entering split mode drops every split line through
                            // refreshTrimmerLayout.
                            changeTrimType(mTrimType, true);
                            makeToast(com.privodex.GlobalResource.getString("clear"));
                        }, () -> {});
            }

            return;
        }

        super.onTitleLayout(titleLayout, view);
    }

    // control 버튼
    @Override
    public void onControlLayout(ControlLayout controlLayout, View view) {
        // view.getTag() must be non-null. It is logged before toggling, so logFromEvent sees the
        // state before the press.
        logFromEvent(view.getTag().toString());
        if (view.getId() == com.privodex.R.id.av_play_button) {
            mTimelineLayout.getScrollView().stopFling();

            if (!PlayerService.service().stateIsPlaying()) {
                // At the end of the range, the player first seeks to the start and plays from zero
                // in the completion.
                if (isOnPlayerEndTime()) {
                    performPlayerSeekToStart(new Runnable() {
                        @Override
                        public void run() {
                            PlayerService.service().commandPlayPause(Time.zero());
                        }
                    });
                } else {
                    PlayerService.service().commandPlayPause();
                }

                if (mTrimType != Type.SPLIT)
                    mPlayLayout.showHidePlayControl(true, true, true);

            } else {
                PlayerService.service().commandPlayPause();
                if (mTrimType != Type.SPLIT)
                    mPlayLayout.showHidePlayControl(true, true, false);
            }
        } else if (view.getTag().equals("split")) {

            // The scroll offset is taken as the timeline point of the new split.
            float point = mTimelineLayout.getScrollView().getScrollX(); // 현재 x 지점
            double seconds = mTimelineLayout.getRuler().getSecondFromPoint(point);
            Time splitSeekTime = new Time(seconds);

            // 스플릿 생성 자체가 안되게 해야하는 조건
            // 1. 시작 지점이거나 (currentSeek == 타임라인끝)인 경우
            double totalSecond = mTimelineLayout.getRuler().getTotalSecond();
            // Rejected at zero or when the time falls in the same tenth of a second as the end or
            // later: with 12.34 s total, 12.31 s gives floor 123 ≥ 123.
            boolean optionHasSplitAllowed = !(splitSeekTime.isZero() || (Math.floor(seconds * 10) >= Math.floor(totalSecond * 10)));

            List<Time> splitList = new ArrayList<>(mTrimmerLayout.getSplitTimeList());
            splitList.add(splitSeekTime);
            Collections.sort(splitList);

            // indexOf locates the new time after sorting; its neighbours are the previous split
            // (or zero) and the next split (or the trimmer end).
            int index = splitList.indexOf(splitSeekTime);

            Time prev = index == 0 ? Time.zero() : splitList.get(index - 1);
            Time next = (index == splitList.size() - 1) ? mTrimmerLayout.getTimeRange().getEnd() : splitList.get(index + 1);

            // 경과시간
            double prevTime = Math.abs(splitSeekTime.subtract(prev).getSeconds());
            double nextTime = Math.abs(splitSeekTime.subtract(next).getSeconds());

            // Both gaps must be at least TrimCommand.getVideoLimitSeconds(); otherwise a dialog is
            // shown and nothing is added.
            if (prevTime < TrimCommand.getVideoLimitSeconds()) optionHasSplitAllowed = false;
            if (nextTime < TrimCommand.getVideoLimitSeconds()) optionHasSplitAllowed = false;

            if (optionHasSplitAllowed) {
                occurImpact();

                // Line, reset button and label all use the same point; the duration layout's split
                // list is what logFromResult counts.
                mTrimmerLayout.addSplitLine(point);
                mTrimTitleLayout.setResetButtonEnabled(true);
                mDurationLayout.addSplitDurationView(splitSeekTime.toTimeString(Time.TimeStringType.VALUE_FORMAT), point, mTrimmerLayout.getHandleWidth());

            } else {
                // 스플릿 생성이 안되는 경우 팝업창
                showDialog(getContext(), null,
                        com.privodex.GlobalResource.getString("edit_clip_short"),
                        true, null, null, () -> {}, null);
            }

        } else if (view.getTag().equals("full_screen")) {
            presentFullScreen();
        }
    }


    // Player 이벤트
    @Override
    public void onPlayerServiceEvent(AVPlayer player, AVPlayerState.Event event, OptionMap optionMap) {

        // PLAY and PAUSE set the control's play state. Progress above ratio 1.0 is ignored; the
        // timeline scroll follows playback only when the timeline type is not trim or cut. END
        // finishes only once the ratio has reached 1.0.
        if (event == AVPlayerState.Event.PLAY) {
            mControlLayout.setPlayPause(true);
        } else if (event == AVPlayerState.Event.PAUSE) {
            mControlLayout.setPlayPause(false);
        } else if (event.isProgressing()) {
            if (mPlayer.isPlaying()) {
                double timeRatio = PlayerService.service().getTimeRatio();
                if (timeRatio > 1.0) {
                    return;
                }
                // 스크롤뷰 변경 (스크롤 이벤트 발생 안되게)
                if (mTimelineLayout != null && !mTimelineLayout.getType().isTrimCut()) {
                    mTimelineLayout.changeScrollX(timeRatio, false);
                    mTimelineLayout.refreshScroll();

                    // seek 변경
                    if (mFullScreenLayout != null) {
                        mFullScreenLayout.refreshTimeText();
                        mFullScreenLayout.setPlaySeekBarValue((float) timeRatio);
                    }
                }
                updateCurrentTime();
            }

        } else if (event == AVPlayerState.Event.END) {
            if (PlayerService.service().getTimeRatio() >= 1.0)
                setFinishPlayer();
        }
    }


    // SeekBar 이벤트 리스너
    // 시작
    @Override
    public void onStartTrackingTouch(com.privodex.ui.SeekBar seekBar) {

        // Touching the seek bar stops playback and, outside split, shows the trimmer play bar.
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopPlayer();
        }

        if (mTrimType != Type.SPLIT && mTrimmerLayout != null) {
            mTrimmerLayout.showHidePlayBar(true, true);
        }

        if (mTrimType != Type.SPLIT && mPlayLayout != null) {
            mPlayLayout.showHidePlayControl(true, false, false);
        }
    }

    // 진행 중
    @Override
    public void onProgressChanged(com.privodex.ui.SeekBar seekBar, float percent, int progress, boolean fromUser) {
        // Each move seeks by ratio and shows total × percent, e.g. 0.25 of 20 s reads 5 s.
        if (mPlayer != null)
            mPlayer.seekTo(percent);

        updateCurrentPlayBar(percent);

        if (mFullScreenLayout != null)
            mFullScreenLayout.setPlaySeekBarValue(percent);

        refreshTimeText(getTimeTextTotalTime().getSeconds() * percent);
    }

    // 끝
    @Override
    public void onStopTrackingTouch(com.privodex.ui.SeekBar seekBar, boolean animation) {
        // Confirms the seek at the bar's final value.
        float percent = seekBar.getValue();

        if (mPlayer != null)
            mPlayer.seekConfirm(percent);

        if (mFullScreenLayout != null)
            mFullScreenLayout.setPlaySeekBarValue(percent);

        updateCurrentPlayBar(percent);
        refreshTimeText(getTimeTextTotalTime().getSeconds() * percent);
    }

    // 풀스크린 SeekBar 이벤트 Listener
    // 시작
    @Override
    public void onFullScreenStartTracking(com.privodex.ui.SeekBar seekBar) {
        super.onFullScreenStartTracking(seekBar);
    }

    // 진행 중
    @Override
    public void onFullScreenMoveTracking(com.privodex.ui.SeekBar seekBar, float percent, int progress, boolean fromUser) {
        // In split mode full-screen scrubbing also scrolls the timeline to the same ratio.
        super.onFullScreenMoveTracking(seekBar, percent, progress, fromUser);

        // 트리밍 플레이 라인 이동
        updateCurrentPlayBar(percent);

        if (mTrimType.isSplit() && mTimelineLayout != null) {
            mTimelineLayout.changeScrollX(percent, false);
            mTimelineLayout.refreshScroll();
        }

        refreshTimeText(getTimeTextTotalTime().getSeconds() * percent);
    }

    // 끝
    @Override
    public void onFullScreenStopTracking(com.privodex.ui.SeekBar seekBar) {
        super.onFullScreenStopTracking(seekBar);
        float percent = seekBar.getValue();

        if (mTrimType.isSplit() && mTimelineLayout != null) {
            mTimelineLayout.changeScrollX(percent, false);
            mTimelineLayout.refreshScroll();
        }

        refreshTimeText(getTimeTextTotalTime().getSeconds() * percent);
    }

    @Override
    public void onTimelineScrollEvent(TimelineLayout timelineLayout, int x, int y, int prevX, int prevY, RelayHorizontalScrollView.EventState eventState) {
        super.onTimelineScrollEvent(timelineLayout, x, y, prevX, prevY, eventState);


        // During pinch zoom the play bar is hidden and nothing else updates. In split mode the
        // seek bar, time text and full-screen bar follow the player time after each scroll.
        if (timelineLayout.isZooming()) {
            // 핀치줌 중엔 PlayBar 제거
            if (mTrimmerLayout.isPlayBarShown()) {
                mTrimmerLayout.showHidePlayBar(false, false);
            }
            return;
        }

        if (mTrimType.isSplit()) {
            Time time = PlayerService.service().getTime();
            float percent = getPlayerSeekBarPercentValue(time);

            mPlayLayout.setPlaySeekBarRatio(percent);

            refreshTimeText();

            if (mFullScreenLayout != null) {
                mFullScreenLayout.refreshTimeText();
                mFullScreenLayout.setPlaySeekBarValue(percent);
            }
        }
    }

    // OnLayout
    @Override
    public void onTrimmerOnLayout(boolean changed, int left, int top, int right, int bottom) {
        // duration update, when the trimmer's bounds changed: the refresh asks for a layout itself
        if (changed) refreshDurationLayout();
    }


    /**
     * 트림 타임 라인 튜토리얼 가이드 GuideTutorialLayout
     * 가이드에 대한 설명은 {@link com.privodex.ui.guide.GuideTutorialLayout} 참조
     */

    protected GuidePinchZoomTutorialLayout mGuidePinchZoomTutorialLayout;

    public void addTrimTutorial() {
        String key = getTrimTutorialKey();

        // The tutorial is built only when GuideManager exists and needsToShowTutorial reports its
        // key unseen.
        if (GuideManager.getManager() != null && GuideTutorialLayout.needsToShowTutorial(key)) {
            initTrimTimeLineTutorialLayout();
        }
    }


    protected void initTrimTimeLineTutorialLayout() {
        // Full width, pinned to the root's bottom with a margin of getPxInt(18), and shown
        // immediately.
        mGuidePinchZoomTutorialLayout = new GuidePinchZoomTutorialLayout(getContext());
        mGuidePinchZoomTutorialLayout.setType(GuidePinchZoomTutorialLayout.Type.TRIM);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

        // Constraint
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomMargin = com.privodex.GlobalResource.getPxInt(18);

        mGuidePinchZoomTutorialLayout.setLayoutParams(params);

        mRootLayout.addView(mGuidePinchZoomTutorialLayout);

        // 바로 보여주기
        showHideTrimTimeLineTutorial(true, true);
    }

    public String getTrimTutorialKey() {
        return GuidePinchZoomTutorialLayout.Type.toStringKey(GuidePinchZoomTutorialLayout.Type.TRIM);
    }

    // 가이드
    protected void showHideTrimTimeLineTutorial(boolean show, boolean animated) {
        // No-op when the tutorial was never created.
        if (mGuidePinchZoomTutorialLayout == null) return;

        mGuidePinchZoomTutorialLayout.showHideLayout(show, animated);
    }

    // ********************************************************************************************
    // LOG
    // ********************************************************************************************

    private void menuEventLog(Type type) {
        // Logs the mode name, or an empty value for any other type.
        GlobalLog.logEvent("ClipEdit", GlobalLog.getParam("TrimSubMenu", type == Type.TRIM ? "Trim": type == Type.CUT? "Cut": type == Type.SPLIT ? "Split": ""));
    }

    /**
     * Only known events pass through: "play" is reported as the action the press will take
     * ("Pause" while playing), "full_screen" as "FullScreen", and any other tag as empty.
     */
    private void logFromEvent(String event) {
        String object = mTrimType == Type.TRIM ? "Trim": mTrimType == Type.CUT? "Cut": mTrimType == Type.SPLIT ? "Split": "";

        if (event.equalsIgnoreCase("play")) {
            event = mPlayer.isPlaying() ? "Pause" : "Play";
        } else if (event.equalsIgnoreCase("full_screen")) {
            event = "FullScreen";
        } else {
            if (event.equalsIgnoreCase("Cancel")
                    || event.equalsIgnoreCase("Revert")
                    || event.equalsIgnoreCase("Apply")
                    || event.equalsIgnoreCase("Split")) {

            } else {
                event = "";
            }
        }

        GlobalLog.logEvent(object, GlobalLog.getParam("Menu", event));
    }

    @Override
    public void logFromResult(CommanderBase.ApplyResult result) {
        // Trim logs the kept length, cut the remaining length (clip minus cut), split the number
        // of split labels.
        String value = "";
        String event = "";
        String param = "";
        if (mTrimType == Type.TRIM) {
            value = mTrimmerLayout.getTimeRange().getDuration().toTimeString(Time.TimeStringType.NORMAL);
            event = "Trim";
            param = "VideoLength";
        } else if (mTrimType == Type.CUT) {
            value = mTrimCutClip.getTimeRange().getDuration().subtract(mTrimmerLayout.getTimeRange().getDuration()).toTimeString(Time.TimeStringType.VALUE_FORMAT);
            event = "Cut";
            param = "VideoLength";
        } else if (mTrimType == Type.SPLIT) {
            value = String.valueOf(mDurationLayout.getSplitTimeList().size());
            event = "Split";
            param = "CountSplit";
        }

        GlobalLog.logEvent(event, GlobalLog.getParam(param, value));
    }

    // ********************************************************************************************
    // ENUM CLASS
    // ********************************************************************************************

    public enum Type {
        /**
         * Ordinals 0–2 double as category bar indices.
         */
        TRIM,
        CUT,
        SPLIT;

        // 인덱스를 인식
        public static Type fromInt(int i) {
            // Any index that is not CUT's or SPLIT's falls back to TRIM.
            if (i == Type.CUT.ordinal()) return Type.CUT;
            else if (i == Type.SPLIT.ordinal()) return Type.SPLIT;
            else return Type.TRIM; // default
        }

        public boolean isTrim() {return (this == TRIM);}
        public boolean isCut() {return (this == CUT);}
        public boolean isSplit() {return (this == SPLIT);}
    }
}
