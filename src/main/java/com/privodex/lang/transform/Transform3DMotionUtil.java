/*
 * Maps a time to a 0-to-1 progress for a motion anchored at the start or at the end of a range.
 * Both anchors first cut the motion length to the range length, then share one clamped ratio
 * helper.
 */
package com.privodex.lang.transform;

import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

/**
 * Progress of a motion that lasts duration inside timeRange, from 0 to 1. A duration longer than
 * the range is cut to the range.
 */
public class Transform3DMotionUtil {

    /**
     * The motion runs from the start of timeRange. Range 2s to 12s, duration 4s, time 3s gives
     * 0.25; before the start gives 0 and after the motion ends gives 1.
     */
    public static double progressFront(Time time, TimeRange timeRange, Time duration) {
        long length = motionLength(timeRange, duration);
        return progress(time.value - timeRange.getStartValue(), length);
    }

    /**
     * The motion runs up to the end of timeRange. Range 2s to 12s, duration 4s, time 9s gives
     * 0.25.
     */
    public static double progressBack(Time time, TimeRange timeRange, Time duration) {
        long length = motionLength(timeRange, duration);
        // The motion starts length before the range end: in 2–12 s with 4 s it starts at 8 s, so 9
        // s is 1 s in, 0.25.
        return progress(time.value - (timeRange.getEndValue() - length), length);
    }

    protected static long motionLength(TimeRange timeRange, Time duration) {
        // A 20 s duration in a 10 s range gives 10 s, so the motion spans the whole range.
        return Math.min(duration.value, timeRange.getDurationValue());
    }

    /**
     * A zero-length motion is done as soon as it starts.
     */
    protected static double progress(long elapsed, long length) {
        // A zero or negative length gives 1 once elapsed reaches 0 and 0 before, and never divides
        // by zero.
        if (length <= 0) {
            return elapsed >= 0 ? 1.0 : 0.0;
        }
        double ratio = elapsed / (double) length;
        return Math.max(0.0, Math.min(1.0, ratio));
    }

}
