/*
 * Converts between seconds and points through a single scale factor, and keeps its own list of
 * clip ranges for lookups by time. Every conversion reads the current mPointsPerSecond, so a zoom
 * changes all later results, and points stay proportional to seconds with zero at zero. The total
 * duration and the clip ranges are set separately, and nothing here checks that they agree.
 */
package com.privodex.ui.timeline.model;

import com.privodex.GlobalResource;
import com.privodex.geometry.RectF;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

/**
 * The timeline's time scale: how many points one second takes. Points count from the start of the
 * content (time 0), so the views that use it add their own leading padding. It also knows the
 * total duration and the clips' time ranges, which trimmers snap to.
 */
public class TimelineRuler {

    public enum Type {
        /** The editor's timeline, which pinch zooms. */
        NORMAL,
        /** A trimmer's own ruler: the scale is set to fit the trimmer. */
        TRIM
    }

    /** Points per second when nothing has been zoomed. */
    public static final float DEFAULT_POINTS_PER_SECOND = GlobalResource.getPx(60);
    public static final float MIN_POINTS_PER_SECOND = GlobalResource.getPx(6);
    public static final float MAX_POINTS_PER_SECOND = GlobalResource.getPx(600);

    private final Type mType;
    /**
     * Both ruler types start at the default; RangeTrimmerLayout refits a TRIM ruler to its width
     * during measurement.
     */
    private double mPointsPerSecond = DEFAULT_POINTS_PER_SECOND;
    private double mTotalSecond;
    private final List<TimeRange> mClipTimeRanges = new ArrayList<>();

    public TimelineRuler(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }

    public double getPointsPerSecond() {
        return mPointsPerSecond;
    }

    /**
     * Zooms the scale, kept between MIN_POINTS_PER_SECOND and MAX_POINTS_PER_SECOND. Returns
     * whether it changed.
     */
    public boolean setPointsPerSecond(double pointsPerSecond) {
        // Clamping happens first, so the returned flag compares the value actually stored: asking
        // for more than MAX while already at MAX returns false.
        double clamped = Math.max(MIN_POINTS_PER_SECOND, Math.min(MAX_POINTS_PER_SECOND, pointsPerSecond));
        boolean changed = clamped != mPointsPerSecond;
        mPointsPerSecond = clamped;
        return changed;
    }

    public double getPointFromSecond(double second) {
        return second * mPointsPerSecond;
    }

    public double getPointFromTime(Time time) {
        return getPointFromSecond(time.getSeconds());
    }

    public double getSecondFromPoint(double point) {
        return point / mPointsPerSecond;
    }

    public Time getTimeFromPoint(double point) {
        return new Time(getSecondFromPoint(point));
    }

    public double getTotalSecond() {
        return mTotalSecond;
    }

    public void setTotalSecond(double totalSecond) {
        mTotalSecond = totalSecond;
    }

    /**
     * The length in points of the whole duration.
     */
    public double getTotalLengthPassRanged() {
        return getPointFromSecond(mTotalSecond);
    }

    /**
     * The clips' time ranges in timeline order.
     */
    public void setClipTimeRanges(List<TimeRange> timeRanges) {
        // The caller's list object is not kept, only its elements; the lookup below expects them
        // in time order because it returns the first match.
        mClipTimeRanges.clear();
        mClipTimeRanges.addAll(timeRanges);
    }

    /**
     * The clip range that holds time; past the end the last one, before the start the first one.
     * Null without clips.
     */
    public TimeRange nearestClipTimeRange(Time time) {
        if (mClipTimeRanges.isEmpty()) return null;
        for (TimeRange timeRange : mClipTimeRanges) {
            // Returns the first range whose end lies after time: with ranges 0–2 s and 2–5 s,
            // exactly 2 s gets the second, and any time before 2 s, negative ones included, gets
            // the first.
            if (time.compareTo(timeRange.getEnd()) < 0) {
                return timeRange;
            }
        }
        return mClipTimeRanges.get(mClipTimeRanges.size() - 1);
    }

    /**
     * nearestClipTimeRange in points: x and width only, y and height are 0.
     */
    public RectF nearestClipRect(Time time) {
        TimeRange timeRange = nearestClipTimeRange(time);
        if (timeRange == null) return null;
        // The third argument is the duration converted as a length, not the end point: a clip from
        // 2 s to 5 s at 60 points per second gives x 120 and width 180.
        return new RectF((float) getPointFromTime(timeRange.getStart()), 0, (float) getPointFromTime(timeRange.getDuration()), 0);
    }
}
