/*
 * Maps times to x in this view by adding the centred origin to the ruler's conversion, and every
 * position it draws or reports comes from that mapping. The marked range is held by the base
 * class: setting it requests a layout, onMeasure refits a TRIM ruler and sizes the wrap layout to
 * the part plus both handles, and onLayout places it. Gesture methods snapshot the range when a
 * drag or edge pan begins and clamp each move so the part stays within the original range.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.geometry.PointF;
import com.privodex.geometry.Rect;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.gesture.TimelineGestureManager;
import com.privodex.ui.timeline.model.SubTrackManager;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;

/**
 * A trimmer that spans a whole original time range and marks a part of it: the handles and the
 * content sit over the part, and a play bar can run inside it. The original range lies centred in
 * the view at the ruler's scale, so its start is at (width - its length) / 2; a TRIM ruler is
 * fitted so the range fills the width between the handles. While shown, the trimmer is known to
 * the SubTrackManager so the trimmer gesture can find it.
 */
public class RangeTrimmerLayout extends TrimmerLayout {

    protected TimeRange mOriginalTimeRange;
    /**
     * Read through getCachedCorrectionX; trimmerEdgeMoved does not apply it and takes point.x as
     * the edge position as given.
     */
    protected double mCachedCorrectionX;
    protected View mPlayBarView;
    protected boolean mPlayBarEnabled;
    protected boolean mPlayBarShown;
    protected float mPlayBarOffsetX;

    public RangeTrimmerLayout(Context context) {
        super(context);
        initPlayBar();
    }

    public RangeTrimmerLayout(Context context, int handleWidth) {
        super(context, handleWidth);
        initPlayBar();
    }

    public RangeTrimmerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayBar();
    }

    private void initPlayBar() {
        mPlayBarView = new View(getContext());
        mPlayBarView.setBackground(getPlayBarDrawable());
        mPlayBarView.setVisibility(INVISIBLE);
        addView(mPlayBarView, new LayoutParams(getPlayBarWidth(), LayoutParams.MATCH_PARENT));
    }

    /**
     * Known to the SubTrackManager only while it can be seen, so a hidden trimmer neither takes
     * touches nor shows up among the manager's trimmers.
     */
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible) {
            SubTrackManager.manager().addStandaloneTrimmer(this);
        } else {
            SubTrackManager.manager().removeStandaloneTrimmer(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        SubTrackManager.manager().removeStandaloneTrimmer(this);
        super.onDetachedFromWindow();
    }

    //region Range

    public void setOriginalTimeRange(TimeRange timeRange) {
        mOriginalTimeRange = timeRange;
        requestLayout();
    }

    /**
     * The range the trimmer spans: the one set, else 0 to the ruler's total duration.
     */
    public TimeRange getOriginalTimeRange() {
        if (mOriginalTimeRange != null) return mOriginalTimeRange;
        // Built anew on each call; with no ruler it is an empty range at 0.
        return new TimeRange(Time.zero(), new Time(mRuler != null ? mRuler.getTotalSecond() : 0));
    }

    @Override
    public void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);
        requestLayout();
    }

    /**
     * Where the original range starts, in this view.
     */
    protected double getOriginX() {
        // Needs mRuler; with measured width 400 and a 10 s range at 30 points per second the
        // origin is (400 - 300) / 2 = 50.
        return (getMeasuredWidth() - mRuler.getPointFromTime(getOriginalTimeRange().getDuration())) / 2.0;
    }

    protected double getPointFromTime(Time time) {
        // Times count from the range's start: origin 50, a range starting at 4 s and 30 points per
        // second put 6 s at 50 + 60 = 110.
        return getOriginX() + mRuler.getPointFromTime(time.subtract(getOriginalTimeRange().getStart()));
    }

    protected Time getTimeFromPoint(double x) {
        // The inverse: in the same example x 110 gives 4 s + 60 / 30 s = 6 s.
        return getOriginalTimeRange().getStart().add(mRuler.getTimeFromPoint(x - getOriginX()));
    }

    public float getStartPoint() {
        return (float) getPointFromTime(getTimeRange().getStart());
    }

    public float getEndPoint() {
        return (float) getPointFromTime(getTimeRange().getEnd());
    }

    //endregion

    //region Layout

    private void fitRuler(int width) {
        if (mRuler == null || mRuler.getType() != TimelineRuler.Type.TRIM) return;
        double seconds = getOriginalTimeRange().getDuration().getSeconds();
        int length = width - getHandleWidth() * 2;
        // Width 400, 20-point handles and a 12 s range give 360 / 12 = 30 points per second. A
        // zero duration or no room leaves the scale unchanged, and the setter's clamp can stop the
        // range from filling the width exactly.
        if (seconds > 0 && length > 0) mRuler.setPointsPerSecond(length / seconds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mRuler == null || mItem == null) return;
        fitRuler(getMeasuredWidth());
        // Part plus one handle each side: a part from 110 to 230 with 20-point handles gives 160;
        // Math.max keeps a negative result at 0.
        int width = (int) (getEndPoint() - getStartPoint()) + getHandleWidth() * 2;
        mWrapLayout.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mRuler == null || mItem == null) return;
        // The left handle ends at the part's start: start 110 puts the wrap layout's left at 90.
        int left = (int) getStartPoint() - getHandleWidth();
        mWrapLayout.layout(left, 0, left + mWrapLayout.getMeasuredWidth(), mWrapLayout.getMeasuredHeight());
        // The offset is an absolute x, so after the range moves the bar stays where it was until
        // it is set again.
        mPlayBarView.setTranslationX(mPlayBarOffsetX - getPlayBarWidth() / 2f);
    }

    @Override
    public void refreshLayout() {
        requestLayout();
    }

    @Override
    public Rect getNaturalRect() {
        return new Rect(getLeft() + (int) getStartPoint(), getTop(), (int) (getEndPoint() - getStartPoint()), getHeight());
    }

    @Override
    public Rect getLeftEdgeRect(float scaleFactor) {
        // The left handle spans the handle width before the start point; the right one below spans
        // the same width from the end point.
        return getScaledEdgeRect(scaleFactor, new Rect((int) getStartPoint() - getHandleWidth(), 0, getHandleWidth(), getHeight()));
    }

    @Override
    public Rect getRightEdgeRect(float scaleFactor) {
        return getScaledEdgeRect(scaleFactor, new Rect((int) getEndPoint(), 0, getHandleWidth(), getHeight()));
    }

    //endregion

    //region Play bar

    public void setPlayBarEnabled(boolean enabled) {
        mPlayBarEnabled = enabled;
        if (!enabled) showHidePlayBar(false, false);
    }

    /**
     * The bar shows only while enabled.
     */
    public void showHidePlayBar(boolean show, boolean animated) {
        // A show request while disabled still leaves the bar hidden and isPlayBarShown false.
        mPlayBarShown = show && mPlayBarEnabled;
        mPlayBarView.setVisibility(mPlayBarShown ? VISIBLE : INVISIBLE);
        if (mPlayBarShown && animated) {
            // Fades in from transparent only when animated; a plain show keeps whatever alpha the
            // bar had.
            mPlayBarView.setAlpha(0f);
            mPlayBarView.animate().alpha(1f).setDuration(150).start();
        }
    }

    public boolean isPlayBarShown() {
        return mPlayBarShown;
    }

    /**
     * Centres the bar on x of this view.
     */
    public void setPlayBarOffsetX(float x) {
        mPlayBarOffsetX = x;
        mPlayBarView.setTranslationX(x - getPlayBarWidth() / 2f);
    }

    /**
     * Puts the bar at percent (0 to 1) of the marked part.
     */
    public void setPlayBarOffsetPercent(float percent) {
        // A part from 110 to 230 and percent 0.25 put the bar at 140; values outside 0 to 1 place
        // it outside the part.
        setPlayBarOffsetX(getStartPoint() + (getEndPoint() - getStartPoint()) * percent);
    }

    //endregion

    //region Gestures

    public double getCachedCorrectionX() {
        return mCachedCorrectionX;
    }

    public void trimmerDragBegan(TrimmerLayout trimmer, TrimmerTouchPoints points) {
        // Snapshot so each move is measured from where the drag began instead of being added up
        // frame by frame.
        cacheRange();
    }

    /**
     * Moves the marked part by the distance since the drag began.
     */
    public void trimmerDragMoved(TrimmerLayout trimmer, TrimmerTouchPoints points) {
        if (mCacheTimeRange == null) return;
        // A start of 4 s at 30 points per second and a distance of 45 give 5.5 s before clamping;
        // without a snapshot nothing moves.
        moveRange(mCacheTimeRange.getStart().add(mRuler.getTimeFromPoint(points.getDistance().x)));
    }

    /**
     * Moves the marked part by distance.x points.
     */
    public void trimmerDragMoved(TrimmerLayout trimmer, PointF distance) {
        // Unlike the overload above, this adds to the current start, so distance must be the step
        // since the previous call.
        moveRange(getTimeRange().getStart().add(mRuler.getTimeFromPoint(distance.x)));
    }

    public void trimmerDragEnded(TrimmerLayout trimmer, TrimmerTouchPoints points) {
        resetCache();
    }

    /**
     * Remembers how far the touch is from the edge, so the edge keeps that distance to the finger.
     */
    public void trimmerEdgeBegan(TrimmerLayout trimmer, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
        cacheRange();
        TimelineGestureManager manager = TimelineGestureManager.manager();
        // Converts the touch into this view's coordinates when the gesture manager exists, else
        // uses it as it is.
        PointF touch = manager != null ? manager.getLocalPointF(points.getPoint(), this) : points.getPoint();
        double edgeX = position == TrimmerEdgeView.Position.LEFT ? getStartPoint() : getEndPoint();
        // Left edge at 110 and touch at 118 give -8.
        mCachedCorrectionX = edgeX - touch.x;
    }

    /**
     * Puts the edge at point.x of this view. The part keeps at least Time.minTrimTime() and stays
     * inside the original range.
     */
    public void trimmerEdgeMoved(TrimmerLayout trimmer, PointF point, TrimmerEdgeView.Position position) {
        TimeRange range = getTimeRange();
        TimeRange original = getOriginalTimeRange();
        Time time = getTimeFromPoint(point.x);
        Time start = range.getStart();
        Time end = range.getEnd();
        if (position == TrimmerEdgeView.Position.LEFT) {
            // Were Time.minTrimTime() 1 s, an end at 10 s would stop the start at 9 s; the
            // opposite edge stays fixed.
            start = clamp(time, original.getStart(), end.subtract(Time.minTrimTime()));
        } else {
            end = clamp(time, start.add(Time.minTrimTime()), original.getEnd());
        }
        // TimeRange takes a start and a duration, so the duration is rebuilt from the two edges.
        setTimeRange(new TimeRange(start, end.subtract(start)));
    }

    public void trimmerEdgeEnded(TrimmerLayout trimmer, TrimmerTouchPoints points, TrimmerEdgeView.Position position) {
        resetCache();
        mCachedCorrectionX = 0;
    }

    private void cacheRange() {
        mCacheTimeRange = new TimeRange(getTimeRange());
    }

    /**
     * Puts the part's start at start, kept so the whole part stays inside the original range.
     */
    private void moveRange(Time start) {
        TimeRange range = getTimeRange();
        TimeRange original = getOriginalTimeRange();
        // Latest start is the original end minus the part's duration: an original 0 to 20 s and a
        // 5 s part allow starts from 0 to 15 s.
        Time clamped = clamp(start, original.getStart(), original.getEnd().subtract(range.getDuration()));
        setTimeRange(new TimeRange(clamped, range.getDuration()));
    }

    private static Time clamp(Time time, Time min, Time max) {
        // min is tested first, so if min lies past max the result is min.
        if (time.compareTo(min) < 0) return min;
        if (time.compareTo(max) > 0) return max;
        return time;
    }

    //endregion
}
