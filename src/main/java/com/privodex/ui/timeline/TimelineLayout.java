/*
 * Keeps a horizontal scroll view holding the content (main clip row, sub tracks, add-clip button)
 * under fixed overlays: the play line, its glow and the time label. A TimelineRuler converts
 * between seconds and content points. layoutContent sizes the content from the ruler and the
 * leading padding, and getTime and setTime map the scroll offset to the time under the line.
 * Touches pass through dispatchTouchEvent, for tap detection and the named TimelineGestureManager,
 * then onInterceptTouchEvent, which takes the stream for a handle drag or a multi-finger pinch.
 * destroy frees the gesture manager and the thumbnail loader.
 */
package com.privodex.ui.timeline;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.GlobalResource;
import com.privodex.av.asset.BitmapKeyFrameLoader;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.ui.timeline.gesture.TimelineGesture;
import com.privodex.ui.timeline.gesture.TimelineGestureManager;
import com.privodex.ui.timeline.layout.ClipLayout;
import com.privodex.ui.timeline.layout.MainLayout;
import com.privodex.ui.timeline.layout.SubContentLayout;
import com.privodex.ui.timeline.layout.SubLayout;
import com.privodex.ui.timeline.layout.TimelineContent;
import com.privodex.ui.timeline.layout.TimelineScrollView;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.model.TimelineScrollViewManager;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's timeline: the track's clips as thumbnails over time, with the sub tracks under
 * them. It scrolls horizontally under a fixed play line in its centre, so the time under the line
 * is the current time; a pinch zooms the time scale around that time. Tapping a clip reports it to
 * the listener, which selects it with performSelectClipLayout; dragging a handle of the selected
 * clip trims its head or tail.
 */
public class TimelineLayout extends FrameLayout implements TimelineGesture.OnListener {

    public enum Type {
        /** Scrolls and zooms, with the play line in the centre. */
        HUNDRED_NORMAL,
        /** The whole clip fits the width, for trimming. */
        TRIM,
        /** The whole clip fits the width, for cutting out a part. */
        CUT,
        /** Scrolls like HUNDRED_NORMAL, for splitting. */
        SPLIT;

        /**
         * Maps a stored integer to a type by ordinal; anything out of range, such as -1 or 7,
         * falls back to HUNDRED_NORMAL, so reordering the constants changes what stored values
         * mean.
         */
        public static Type valueOf(int value) {
            Type[] values = values();
            return value >= 0 && value < values.length ? values[value] : HUNDRED_NORMAL;
        }

        /**
         * TRIM and CUT fit the clip to the width and do not scroll.
         */
        public boolean isTrimCut() {
            return this == TRIM || this == CUT;
        }
    }

    /**
     * Which av_timeline_background_N drawable lies behind the timeline: N is the ordinal.
     */
    public enum BackgroundType {
        DEFAULT, BLACK, GRAY;

        /**
         * Same fallback as Type.valueOf: an out-of-range value gives DEFAULT.
         */
        public static BackgroundType valueOf(int value) {
            BackgroundType[] values = values();
            return value >= 0 && value < values.length ? values[value] : DEFAULT;
        }
    }

    public enum TouchDirection {
        /** A finger scrolls the timeline. */
        SCROLL,
        /** Two fingers zoom it. */
        ZOOM
    }

    public enum TouchState {
        BEGAN, CHANGED, ENDED
    }

    /**
     * What happens on the timeline. Every callback is a no-op unless overridden.
     */
    public interface OnEventListener {
        default void onTimelineClipLayoutSelected(TimelineLayout timelineLayout, ClipLayout clipLayout, Clip clip) { }

        default void onTimelineClipLayoutUnselected(TimelineLayout timelineLayout, ClipLayout clipLayout, Clip clip) { }

        default void onTimelineEdgeBegin(TimelineLayout timelineLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position) { }

        default void onTimelineEdgeMoved(TimelineLayout timelineLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position, Time time) { }

        default void onTimelineEdgeEnded(TimelineLayout timelineLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position) { }

        /**
         * x and y are the scroll offsets, deltaX and deltaY their change since the last event.
         */
        default void onTimelineScrollEvent(TimelineLayout timelineLayout, int x, int y, int deltaX, int deltaY, RelayHorizontalScrollView.EventState state) { }

        default void onTimelineTouchEvent(TimelineLayout timelineLayout, TouchDirection direction, TouchState state) { }

        default void onTransitionButtonClicked(TimelineLayout timelineLayout, Clip clip, int index, SelectedImageView button) { }

        default void onAddClipButtonClicked(TimelineLayout timelineLayout) { }
    }

    /**
     * Counts instances across the process so each timeline registers its gesture manager under its
     * own name, e.g. TimelineLayout0, then TimelineLayout1.
     */
    private static int sGestureManagerCount;

    private Type mType = Type.HUNDRED_NORMAL;
    private BackgroundType mBackgroundType = BackgroundType.DEFAULT;
    /**
     * Kept so changeTrack can apply the border again to the clip layouts after each new track.
     */
    private int mClipBorderLength = GlobalResource.getPxInt(1);

    /**
     * Shared with the main layout and, once created, with the sub content layout; every
     * point-to-second conversion here goes through it.
     */
    private final TimelineRuler mRuler = new TimelineRuler(TimelineRuler.Type.NORMAL);
    private MultiTrack mTrack;

    private TimelineScrollView mScrollView;
    private TimelineContent mContent;
    private View mLineView;
    private View mLineGlowView;
    private TextView mTimeTextView;
    private ImageView mAddClipView;
    private TextView mAddClipTapHereView;

    private BitmapKeyFrameLoader mThumbnailLoader;
    private String mGestureManagerName;
    private OnEventListener mListener;

    /**
     * Height of the main clip row. It is also the add-clip button's size, the tap-here label's top
     * margin and the y limit below which a tap can select a clip.
     */
    private int mMainLayoutHeight = GlobalResource.getPxInt(56);
    /**
     * True between onPinchBegan and onPinchEnded; it stays false in TRIM and CUT, so there
     * onPinchChanged does nothing.
     */
    private boolean mZooming;
    /**
     * While true, scrolling does not rewrite the time label.
     */
    private boolean mIgnoringUpdateClockTime;
    private float mDownX, mDownY;
    /**
     * True from a down until the finger moves past the touch slop, a second finger lands or the
     * touch is cancelled.
     */
    private boolean mTapCandidate;
    /**
     * Non-null while a handle drag runs; it routes touches to moveClipEdge and keeps them from the
     * gesture manager.
     */
    private ClipLayout mEdgeClipLayout;
    private TrimmerEdgeView.Position mEdgePosition;

    public TimelineLayout(Context context) {
        super(context);
        init();
    }

    public TimelineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimelineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Children may draw beyond their own bounds instead of being clipped.
        setClipChildren(false);

        mScrollView = new TimelineScrollView(getContext());
        mScrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mScrollView);

        mContent = new TimelineContent(getContext());
        // Starts at width 0; layoutContent sets the real width once the timeline has a width and a
        // track.
        mContent.setLayoutParams(new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        mContent.setMainLayoutHeight(mMainLayoutHeight);
        mContent.getMainLayout().setRuler(mRuler);
        // Only transition button taps are forwarded; the trimmer callbacks are left empty, and
        // handle edits are reported by beginClipEdge and moveClipEdge instead.
        mContent.getMainLayout().setOnTransitionEventListener(new MainLayout.OnEventListener() {
            @Override
            public void onMainLayoutTransitionButtonClicked(MainLayout mainLayout, ClipLayout clipLayout, int enable, SelectedImageView button) {
                if (mListener != null) mListener.onTransitionButtonClicked(TimelineLayout.this, clipLayout.getClip(), enable, button);
            }
            @Override public void onMainLayoutTrimmerSelected(MainLayout mainLayout, ClipLayout clipLayout, Clip clip) { }
            @Override public void onMainLayoutTrimmerUnselected(MainLayout mainLayout, ClipLayout clipLayout, Clip clip) { }
            @Override public void onMainLayoutTrimmerEdgeBegin(MainLayout mainLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position) { }
            @Override public void onMainLayoutTrimmerEdgeMoved(MainLayout mainLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position, Time time) { }
            @Override public void onMainLayoutTrimmerEdgeEnded(MainLayout mainLayout, ClipLayout clipLayout, TrimmerEdgeView.Position position) { }
        });
        mScrollView.addView(mContent);

        mAddClipView = new ImageView(getContext());
        mAddClipView.setImageDrawable(GlobalResource.getDrawable("timeline_add_clip"));
        mAddClipView.setOnClickListener(v -> {
            if (mListener != null) mListener.onAddClipButtonClicked(this);
        });
        // Added to the content, not to this layout, so it scrolls with the clips; layoutContent
        // places it after the last clip.
        mContent.addView(mAddClipView, new FrameLayout.LayoutParams(mMainLayoutHeight, mMainLayoutHeight));

        mAddClipTapHereView = new TextView(getContext());
        mAddClipTapHereView.setText(GlobalResource.getString("tap_here"));
        mAddClipTapHereView.setTextColor(Color.WHITE);
        mAddClipTapHereView.setVisibility(GONE);
        mContent.addView(mAddClipTapHereView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The glow is added before the line, so the line draws on top of it; both are centred and
        // stay fixed while the content scrolls.
        mLineGlowView = new View(getContext());
        mLineGlowView.setBackgroundColor(Color.argb(90, 255, 255, 255));
        mLineGlowView.setVisibility(INVISIBLE);
        addView(mLineGlowView, new LayoutParams(GlobalResource.getPxInt(8), LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));

        mLineView = new View(getContext());
        mLineView.setBackgroundColor(Color.WHITE);
        addView(mLineView, new LayoutParams(GlobalResource.getPxInt(2), LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));

        mTimeTextView = new TextView(getContext());
        mTimeTextView.setTextColor(Color.WHITE);
        mTimeTextView.setTextSize(10);
        addView(mTimeTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));

        // Handles every scroll state. The main layout refreshes for the new offset, and the time
        // label follows unless ignored. The listener hears the change only while the scroll view
        // is notifying. BEGAN and ENDED carry the same old and new offsets, so their deltas are 0.
        mScrollView.setOnScrollEventListener((view, l, t, oldl, oldt, state) -> {
            mContent.getMainLayout().refreshScroll();
            if (!mIgnoringUpdateClockTime) refreshCurrentTimeToTimeLayout();
            if (mListener != null && mScrollView.isNotifying()) {
                mListener.onTimelineScrollEvent(this, l, t, l - oldl, t - oldt, state);
            }
        });

        mThumbnailLoader = new BitmapKeyFrameLoader();

        // The manager is looked up by name on each use through gestureManager(), so once destroy
        // clears the name every touch path treats the gestures as gone.
        mGestureManagerName = "TimelineLayout" + (sGestureManagerCount++);
        TimelineGestureManager.newManager(getContext(), mGestureManagerName);
        TimelineGestureManager gestureManager = TimelineGestureManager.manager(mGestureManagerName);
        gestureManager.setTargetView(this);
        gestureManager.getTimelineGesture().setOnListener(this);

        changeBackgroundType(mBackgroundType);
    }

    /**
     * The timeline on screen is the one the trimmers' auto scroll moves.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TimelineScrollViewManager.manager().setScrollView(mScrollView);
    }

    /**
     * Frees the named gesture manager, the sub tracks and the thumbnail loader, and drops the
     * listener; later touches find no gesture manager.
     */
    public void destroy() {
        if (mGestureManagerName != null) {
            TimelineGestureManager.destroyManager(mGestureManagerName);
            mGestureManagerName = null;
        }
        getSubLayout().destroy();
        if (mThumbnailLoader != null) {
            mThumbnailLoader.destroy();
            mThumbnailLoader = null;
        }
        mListener = null;
    }

    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }

    //region Type

    public Type getType() {
        return mType;
    }

    public void changeType(Type type) {
        // The time is read before the type changes, because the new padding and, for TRIM and CUT,
        // the new scale move the point that time maps to; setTime then scrolls back to it.
        Time time = getTime();
        mType = type;
        layoutContent(getWidth());
        setTime(time, false);
        requestLayout();
    }

    public void changeBackgroundType(BackgroundType backgroundType) {
        mBackgroundType = backgroundType;
        // The drawable name is built from the ordinal, e.g. GRAY gives av_timeline_background_2.
        setBackground(GlobalResource.getDrawable("av_timeline_background_" + backgroundType.ordinal()));
    }

    /**
     * The width of each clip's border line.
     */
    public void changeClipBorderLength(int length) {
        mClipBorderLength = length;
        for (ClipLayout clipLayout : getTimelineMainLayout().getClipLayouts()) {
            clipLayout.setBorderLength(length);
        }
    }

    public void changeMainLayoutSelectedType(MainLayout.SelectedType selectedType) {
        getTimelineMainLayout().setSelectedType(selectedType);
    }

    //endregion

    //region Track

    /**
     * Shows track, keeping the time scale, the selection and the time.
     */
    public void changeTrack(MultiTrack track) {
        changeTrack(track, true, true, true);
    }

    /**
     * Shows track. protectScale keeps the zoom, else it goes back to the default scale;
     * protectSelection keeps the selected clip (by identifier); protectTime keeps the current
     * time, else the timeline goes back to the start.
     */
    public void changeTrack(MultiTrack track, boolean protectScale, boolean protectSelection, boolean protectTime) {
        // Read before the track is replaced, so the scroll position is turned into a time with the
        // old layout.
        Time time = protectTime ? getTime() : Time.zero();
        mTrack = track;
        if (!protectScale) mRuler.setPointsPerSecond(TimelineRuler.DEFAULT_POINTS_PER_SECOND);
        if (!protectSelection) getTimelineMainLayout().setSelectedClipLayout(null);
        refreshLayout();
        // Applies the stored border width again to the clip layouts the main layout holds after
        // setTrack.
        changeClipBorderLength(mClipBorderLength);
        setTime(time, false);
    }

    public void changeTrackProtectScale(MultiTrack track, boolean protectScale) {
        changeTrack(track, protectScale, true, true);
    }

    public void changeTrackAndType(MultiTrack track, Type type) {
        // Set before changeTrack so layoutContent uses the new padding; TRIM and CUT drop the
        // zoom, and layoutContent then fits the scale to the width.
        mType = type;
        changeTrack(track, !type.isTrimCut(), true, true);
    }

    /**
     * Reads the track's duration and clips and lays the content out for the current size.
     */
    public void refreshLayout() {
        if (mTrack == null) return;
        // The ruler gets the total seconds and each clip's range first; layoutContent at the end
        // then measures the clip layouts against them. In between, each clip layout receives the
        // shared thumbnail loader.
        mRuler.setTotalSecond(mTrack.getTotalDurationSeconds());
        List<TimeRange> clipRanges = new ArrayList<>();
        for (Clip clip : mTrack.getClips()) {
            clipRanges.add(clip.getTimeRangePassRanged());
        }
        mRuler.setClipTimeRanges(clipRanges);
        MainLayout mainLayout = getTimelineMainLayout();
        mainLayout.setTrack(mTrack);
        for (ClipLayout clipLayout : mainLayout.getClipLayouts()) {
            clipLayout.setThumbnailLoader(mThumbnailLoader);
        }
        layoutContent(getWidth());
    }

    /**
     * Lays the content out again. With refreshTrack the track is read again first; height, when
     * above 0, becomes the timeline's height.
     */
    public void refreshAndRequestLayout(boolean refreshTrack, boolean keepTime, int height) {
        Time time = getTime();
        if (refreshTrack) {
            refreshLayout();
        } else {
            layoutContent(getWidth());
        }
        // A height of 0 or below keeps the current height, and nothing is set while the layout has
        // no params yet.
        if (height > 0 && getLayoutParams() != null) {
            getLayoutParams().height = height;
        }
        requestLayout();
        if (keepTime) setTime(time, false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change matters here: the leading padding is half the width, so the content
        // is resized and the time kept under the line.
        if (w != oldw) {
            Time time = getTime();
            layoutContent(w);
            setTime(time, false);
        }
    }

    /**
     * The padding before time 0: half the width, so time 0 can sit under the centre line; for
     * TRIM and CUT only the handle width.
     */
    public int getLeadingPadding() {
        // Example: a timeline 1080 px wide has 540 px before time 0 and the same after the end.
        return mType.isTrimCut() ? SubLayout.defaultHandleWidth() : getWidth() / 2;
    }

    /**
     * Sizes the content to the leading padding on both sides plus the duration at the scale. TRIM
     * and CUT set the scale so the duration fits the width between the paddings.
     */
    private void layoutContent(int width) {
        // Example in TRIM with a handle width of 20 and a 10 s track on a 1000 px width: the scale
        // becomes (1000 - 40) / 10 = 96 points per second. The scale stays as it is when the track
        // has no length or the width cannot hold both paddings.
        int padding = mType.isTrimCut() ? SubLayout.defaultHandleWidth() : width / 2;
        if (mType.isTrimCut() && mRuler.getTotalSecond() > 0 && width > padding * 2) {
            mRuler.setPointsPerSecond((width - padding * 2) / mRuler.getTotalSecond());
        }
        MainLayout mainLayout = getTimelineMainLayout();
        mainLayout.setLeadingPadding(padding);
        mainLayout.measureClipLayouts(false);

        // Track length in points, rounded up. The add-clip button sits GlobalResource.getPxInt(8)
        // past it, and the tap-here label sits below the button at the same x.
        int length = (int) Math.ceil(mRuler.getTotalLengthPassRanged());
        FrameLayout.LayoutParams addParams = (FrameLayout.LayoutParams) mAddClipView.getLayoutParams();
        addParams.leftMargin = padding + length + GlobalResource.getPxInt(8);
        FrameLayout.LayoutParams tapParams = (FrameLayout.LayoutParams) mAddClipTapHereView.getLayoutParams();
        tapParams.leftMargin = addParams.leftMargin;
        tapParams.topMargin = mMainLayoutHeight;
        // TRIM and CUT fill the width with the clip, so no add-clip button stands at its end.
        if (mType.isTrimCut()) showHideAddClipView(false);

        ViewGroup.LayoutParams contentParams = mContent.getLayoutParams();
        // Padding on both sides lets both time 0 and the end reach the centre line: 540 + 960 +
        // 540 = 2040 px for a 960-point track on a 1080 px width.
        contentParams.width = padding * 2 + length;
        mContent.setLayoutParams(contentParams);
        // Laid out at once, so a scroll made right after this sees the new width.
        mContent.measure(MeasureSpec.makeMeasureSpec(contentParams.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        mContent.layout(0, 0, contentParams.width, getHeight());
        // The sub tracks get the same side padding so their times line up with the main row.
        getSubLayout().setPadding(padding, 0, padding, 0);
        if (getSubLayout().hasContentLayout()) getSubLayout().getContentLayout().requestAllTrackLayout();
    }

    /**
     * The width of the track's part of the content, between the leading and trailing padding.
     */
    public int getContentWidth() {
        // Relies on layoutContent having run for the current width; e.g. 2040 - 2 × 540 = 960.
        return mContent.getLayoutParams().width - getLeadingPadding() * 2;
    }

    public float getMainLayoutHeight() {
        return mMainLayoutHeight;
    }

    //endregion

    //region Views

    public TimelineRuler getRuler() {
        return mRuler;
    }

    public TimelineScrollView getScrollView() {
        return mScrollView;
    }

    public TimelineContent getTimelineContent() {
        return mContent;
    }

    public MainLayout getTimelineMainLayout() {
        return mContent.getMainLayout();
    }

    public SubLayout getSubLayout() {
        return mContent.getSubLayout();
    }

    /**
     * The sub tracks, created on first use with this timeline's ruler and gestures. There is one
     * set of sub tracks at a time (see SubTrackManager).
     */
    public SubContentLayout getSubContentLayout() {
        // The ruler and the gesture listener are attached only while hasContentLayout is false, so
        // later calls do not register the listener again.
        SubLayout subLayout = getSubLayout();
        if (!subLayout.hasContentLayout()) {
            SubContentLayout contentLayout = subLayout.getContentLayout();
            contentLayout.setRuler(mRuler);
            TimelineGestureManager gestureManager = gestureManager();
            if (gestureManager != null) gestureManager.addGestureListener(contentLayout.getGestureListener());
        }
        return subLayout.getContentLayout();
    }

    public void setLineViewEnabled(boolean enabled) {
        mLineView.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    /**
     * Flashes a glow around the play line (0.3 s in and out), then runs didEnd.
     */
    public void showLineGlowView(Runnable didEnd) {
        // Cancels a running flash and restarts from transparent; the cancelled flash's end actions
        // do not run, so its didEnd is skipped.
        mLineGlowView.animate().cancel();
        mLineGlowView.setAlpha(0f);
        mLineGlowView.setVisibility(VISIBLE);
        mLineGlowView.animate().alpha(1f).setDuration(150).withEndAction(() ->
                mLineGlowView.animate().alpha(0f).setDuration(150).withEndAction(() -> {
                    mLineGlowView.setVisibility(INVISIBLE);
                    if (didEnd != null) didEnd.run();
                }).start()).start();
    }

    public void showHideAddClipView(boolean show) {
        mAddClipView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void showHideAddClipTapHereView(boolean show) {
        mAddClipTapHereView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLoadThumbnailEnabled(ClipLayout clipLayout, boolean enabled) {
        clipLayout.setLoadThumbnailEnabled(enabled);
    }

    //endregion

    //region Time

    /**
     * The time under the centre line, kept within the track's duration.
     */
    public Time getTime() {
        // With the leading padding at half the width, the content x under the centre line is
        // padding + scrollX, i.e. track point scrollX. On a 1000 px width with scrollX 300, the
        // line sits at content x 800 = 500 + 300. A negative result becomes 0, and one past the
        // duration becomes the duration.
        double second = mRuler.getSecondFromPoint(mScrollView.getScrollX());
        second = Math.max(0, Math.min(mRuler.getTotalSecond(), second));
        return new Time(second);
    }

    /**
     * Scrolls so that time is under the centre line, at the nearest point.
     */
    public void setTime(Time time, boolean animated) {
        // Rounding picks the nearest whole pixel: a point of 12.4 scrolls to 12, and 12.6 to 13.
        mScrollView.setScrollX((int) getMathFunctionScrollX("round", time), animated, false);
    }

    /**
     * Like setTime, with the point rounded up, so getTime gives time or just after it.
     */
    public void setTimeCeil(Time time, boolean animated) {
        mScrollView.setScrollX((int) getMathFunctionScrollX("ceil", time), animated, false);
    }

    /**
     * time's point with "ceil", "floor" or "round" applied; any other name leaves it as is.
     */
    public double getMathFunctionScrollX(String function, Time time) {
        // Example: point 12.3 gives 13 for ceil and 12 for floor and round.
        double point = mRuler.getPointFromTime(time);
        switch (function) {
            case "ceil": return Math.ceil(point);
            case "floor": return Math.floor(point);
            case "round": return Math.round(point);
            default: return point;
        }
    }

    /**
     * Scrolls to ratio (0 to 1) of the duration.
     */
    public void changeScrollX(double ratio, boolean animated) {
        // ratio scales the track's full length in points: 0.5 of a 960-point track scrolls to 480.
        mScrollView.setScrollX((int) Math.round(mRuler.getTotalLengthPassRanged() * ratio), animated, false);
    }

    public void refreshScroll() {
        getTimelineMainLayout().refreshScroll();
    }

    public void setIgnoringUpdateClockTime(boolean ignoring) {
        mIgnoringUpdateClockTime = ignoring;
    }

    /**
     * Shows the current time under the centre line.
     */
    public void refreshCurrentTimeToTimeLayout() {
        // Called on every scroll unless setIgnoringUpdateClockTime(true) is in effect.
        mTimeTextView.setText(getTime().toTimeString(Time.TimeStringType.TIME_FORMAT));
    }

    //endregion

    //region Clip selection

    /**
     * Selects clipLayout; null unselects.
     */
    public void performSelectClipLayout(ClipLayout clipLayout) {
        getTimelineMainLayout().setSelectedClipLayout(clipLayout);
    }

    public void performSelectClipLayoutFromClip(Clip clip) {
        MainLayout mainLayout = getTimelineMainLayout();
        // Matched by identifier, not by instance, so a clip taken from another copy of the track
        // still finds its layout; an unknown identifier or a null clip clears the selection.
        int index = clip == null ? -1 : mainLayout.getClipLayoutIndexByIdentifier(clip.getIdentifier());
        performSelectClipLayout(index >= 0 ? mainLayout.getClipLayouts().get(index) : null);
    }

    public ClipLayout getTimelineSelectedClipLayout() {
        return getTimelineMainLayout().getSelectedClipLayout();
    }

    public Clip getSelectedClip() {
        ClipLayout clipLayout = getTimelineSelectedClipLayout();
        return clipLayout != null ? clipLayout.getClip() : null;
    }

    /**
     * The selected clip's index, or -1.
     */
    public int getSelectedClipIndex() {
        ClipLayout clipLayout = getTimelineSelectedClipLayout();
        return clipLayout != null ? clipLayout.getClipIndex() : -1;
    }

    /**
     * The clip of track with the selected clip's identifier, or null.
     */
    public Clip getSelectedClipFrom(MultiTrack track) {
        Clip selected = getSelectedClip();
        // Looks the selection up by identifier in track, which may be another copy than the one
        // shown.
        return selected != null ? track.getClip(selected.getIdentifier()) : null;
    }

    /**
     * The clip an edit applies to: the selected one, else the one at the current time.
     */
    public Clip getTargetClipFrom(MultiTrack track) {
        Clip selected = getSelectedClipFrom(track);
        // Falls back to track.getClipAt with the time under the centre line.
        return selected != null ? selected : track.getClipAt(getTime());
    }

    //endregion

    //region Touch

    public boolean isZooming() {
        return mZooming;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A down on a handle of the selected clip takes the whole stream from the children at
        // once, so the scroll view never scrolls under a handle drag.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && beginClipEdge(event)) return true;
        TimelineGestureManager gestureManager = gestureManager();
        // Without a gesture manager, as after destroy, nothing is intercepted.
        if (gestureManager == null) return false;
        // Any touch with two or more fingers is taken from the scroll view so the pinch reaches
        // this view.
        if (event.getPointerCount() > 1) return true;
        return gestureManager.onInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Runs before the event is passed on, so taps are seen even when the scroll view consumes
        // them.
        trackTap(event);
        // The trimmers see every touch, also those the scroll view takes, so a tap selects one and
        // a press held still starts its drag (onInterceptTouchEvent then takes the stream).
        TimelineGestureManager gestureManager = gestureManager();
        if (gestureManager != null && mEdgeClipLayout == null) gestureManager.onTouchEvent(event);
        // Only single-finger events report SCROLL begin and end; pinches report through the
        // onPinch callbacks.
        if (mListener != null && event.getPointerCount() == 1) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mListener.onTimelineTouchEvent(this, TouchDirection.SCROLL, TouchState.BEGAN);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mListener.onTimelineTouchEvent(this, TouchDirection.SCROLL, TouchState.ENDED);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a handle drag runs, every event goes to moveClipEdge.
        if (mEdgeClipLayout != null) {
            moveClipEdge(event);
            return true;
        }
        // Returning true while a gesture manager exists keeps the rest of the touch stream coming
        // to this view after the down.
        return gestureManager() != null;
    }

    /**
     * A touch that lifts within the touch slop of where it went down is a tap on the main row:
     * it reports the clip under it as selected, or as unselected when it is the selected one and
     * the selection type is DEFAULT.
     */
    private void trackTap(MotionEvent event) {
        // A move of more than slop pixels from the down point on either axis, a second finger or a
        // cancel rules out a tap.
        int slop = android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mTapCandidate = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop) mTapCandidate = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                mTapCandidate = false;
                break;
            case MotionEvent.ACTION_UP:
                // Only the main clip row, where y is below mMainLayoutHeight, takes taps, and
                // never during a handle drag. Example: with slop 24, a down at (100, 30) and an up
                // at (110, 35) is a tap at x 110.
                if (mTapCandidate && mEdgeClipLayout == null && event.getY() < mMainLayoutHeight) performTap(event.getX(), event.getY());
                mTapCandidate = false;
                break;
        }
    }

    private void performTap(float x, float y) {
        MainLayout mainLayout = getTimelineMainLayout();
        // Hit test in content coordinates: the touch x is shifted by the scroll offset while y is
        // used as is, since only x scrolls.
        for (View button : mainLayout.getTransitionButtons().values()) {
            // A tap on a transition button is the button's, not the clip's under it.
            if (button.isShown() && x + mScrollView.getScrollX() >= button.getLeft() && x + mScrollView.getScrollX() < button.getRight()
                    && y >= button.getTop() && y < button.getBottom()) return;
        }
        ClipLayout clipLayout = mainLayout.getClipLayoutAt(x + mScrollView.getScrollX());
        if (clipLayout == null || mListener == null) return;
        // Tapping the selected clip reports unselected only in the DEFAULT selection type and does
        // nothing in other types. Tapping another clip reports selected, and the listener decides
        // whether to call performSelectClipLayout.
        if (clipLayout == mainLayout.getSelectedClipLayout() && mainLayout.getSelectedType() == MainLayout.SelectedType.DEFAULT) {
            mListener.onTimelineClipLayoutUnselected(this, clipLayout, clipLayout.getClip());
        } else if (clipLayout != mainLayout.getSelectedClipLayout()) {
            mListener.onTimelineClipLayoutSelected(this, clipLayout, clipLayout.getClip());
        }
    }

    /**
     * A touch going down on a handle of the selected clip starts editing that edge.
     */
    private boolean beginClipEdge(MotionEvent event) {
        ClipLayout clipLayout = getTimelineSelectedClipLayout();
        if (clipLayout == null || !clipLayout.isSelected()) return false;
        MainLayout mainLayout = getTimelineMainLayout();
        // Converts the touch to the selected clip's own coordinates: content x (touch x + scroll)
        // minus the main layout's left and the clip's left. Example: touch x 400, scrollX 600,
        // main layout left 0 and clip left 900 give x 100 inside the clip.
        int x = (int) (event.getX() + mScrollView.getScrollX() - mainLayout.getLeft() - clipLayout.getLeft());
        int y = (int) (event.getY() - mainLayout.getTop() - clipLayout.getTop());
        com.privodex.geometry.Point point = new com.privodex.geometry.Point(x, y);
        // The right edge's rect runs on past the clip (its size is the clip's width): only touches on the clip count.
        if (x < 0 || x >= clipLayout.getWidth()) {
            return false;
        } else if (clipLayout.getScaledLeftEdgeRect().contains(point)) {
            mEdgePosition = TrimmerEdgeView.Position.LEFT;
        } else if (clipLayout.getScaledRightEdgeRect().contains(point)) {
            mEdgePosition = TrimmerEdgeView.Position.RIGHT;
        } else {
            return false;
        }
        // From here the interception returns true, and onTouchEvent routes the stream to
        // moveClipEdge.
        mEdgeClipLayout = clipLayout;
        clipLayout.beginEdge(mEdgePosition);
        if (mListener != null) mListener.onTimelineEdgeBegin(this, clipLayout, mEdgePosition);
        return true;
    }

    /**
     * The edge follows the finger: its time is the ruler's time under the finger in the content.
     * Lifting the finger ends the edit.
     */
    private void moveClipEdge(MotionEvent event) {
        ClipLayout clipLayout = mEdgeClipLayout;
        TrimmerEdgeView.Position position = mEdgePosition;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // Content x minus the leading padding is the track point under the finger: x 300,
            // scrollX 500 and padding 540 give point 260.
            double point = event.getX() + mScrollView.getScrollX() - getLeadingPadding();
            // The time moveEdge returns is the one the listener receives.
            Time time = clipLayout.moveEdge(position, mRuler.getTimeFromPoint(point));
            // All clip layouts are measured again with the moved edge.
            getTimelineMainLayout().measureClipLayouts(true);
            if (mListener != null) mListener.onTimelineEdgeMoved(this, clipLayout, position, time);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Up or cancel clears the drag state before notifying, so the listener sees no drag
            // running.
            clipLayout.endEdge(position);
            mEdgeClipLayout = null;
            mEdgePosition = null;
            if (mListener != null) mListener.onTimelineEdgeEnded(this, clipLayout, position);
        }
    }

    private TimelineGestureManager gestureManager() {
        // Null once destroy has cleared the name; callers treat that as no gestures.
        return mGestureManagerName == null ? null : TimelineGestureManager.manager(mGestureManagerName);
    }

    //endregion

    //region Zoom

    @Override
    public void onPinchBegan() {
        // TRIM and CUT keep their fitted scale: the pinch never starts, so mZooming stays false.
        if (mType.isTrimCut()) return;
        mZooming = true;
        if (mListener != null) mListener.onTimelineTouchEvent(this, TouchDirection.ZOOM, TouchState.BEGAN);
    }

    /**
     * Scales the points per second by factor and keeps the current time under the centre line.
     */
    @Override
    public void onPinchChanged(float factor) {
        if (!mZooming) return;
        Time time = getTime();
        // The content is resized and the time restored only when setPointsPerSecond returns true;
        // e.g. 100 points per second and a factor of 1.2 asks for 120.
        if (mRuler.setPointsPerSecond(mRuler.getPointsPerSecond() * factor)) {
            layoutContent(getWidth());
            setTime(time, false);
        }
        if (mListener != null) mListener.onTimelineTouchEvent(this, TouchDirection.ZOOM, TouchState.CHANGED);
    }

    @Override
    public void onPinchEnded() {
        if (!mZooming) return;
        // The listener is told before the flag clears, so isZooming is still true during the ENDED
        // callback.
        if (mListener != null) mListener.onTimelineTouchEvent(this, TouchDirection.ZOOM, TouchState.ENDED);
        mZooming = false;
    }

    //endregion
}
