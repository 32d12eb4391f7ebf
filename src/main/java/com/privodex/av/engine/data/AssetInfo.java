package com.privodex.av.engine.data;

import com.privodex.av.asset.Asset;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Timing of one source on the composition. All times are in microseconds. The source file plays
 * from 0 to fileDuration, minus its pass ranges (parts that are skipped); the parts that remain,
 * in order, are the segments.
 */
public class AssetInfo {

    public String path;
    public Asset.Type assetType;
    public boolean hasAudio;

    /** Where the item starts and ends on the composition. */
    public Time startTime = Time.zero();
    public Time endTime = Time.zero();

    /** Added to the item's elapsed time. */
    public Time offsetTime = Time.zero();

    public Time fileDuration = Time.zero();

    public Time fadeInDuration = Time.zero();
    public Time fadeOutDuration = Time.zero();

    /** Music: the intro plays once, then the loop range repeats while loop is set. */
    public Time introSeconds = Time.zero();
    public TimeRange introRange = TimeRange.zero();
    public TimeRange loopRange = TimeRange.zero();
    public boolean loop;

    public List<TimeRange> passRanges = new ArrayList<>();

    /** File ranges that are played, in order; built by makeSegments(). */
    public List<TimeRange> segments = new ArrayList<>();

    /**
     * Rebuilds the segments: [0, fileDuration] without the pass ranges. Overlapping pass ranges
     * count once, and empty segments are left out.
     */
    public void makeSegments() {
        List<TimeRange> passes = new ArrayList<>(passRanges);
        Collections.sort(passes, (a, b) -> Long.compare(a.getStartValue(), b.getStartValue()));

        segments = new ArrayList<>();
        long position = 0;
        long end = fileDuration.getValue();
        for (TimeRange pass : passes) {
            long passStart = Math.min(pass.getStartValue(), end);
            if (passStart > position) {
                segments.add(new TimeRange(position, passStart - position));
            }
            position = Math.max(position, pass.getEndValue());
        }
        if (end > position) {
            segments.add(new TimeRange(position, end - position));
        }
    }

    /**
     * Total length of the segments.
     */
    public long getPlayDuration() {
        long duration = 0;
        for (TimeRange segment : segments) {
            duration += segment.getDurationValue();
        }
        return duration;
    }

    /**
     * The item's time on the composition for a time in the file: the file time less every pass
     * range that starts before it. A time inside a leading pass range gives a negative value.
     */
    public long getRealTime(long fileTimeUs) {
        long realTime = fileTimeUs;
        for (TimeRange pass : passRanges) {
            if (pass.getStartValue() < fileTimeUs) {
                realTime -= pass.getDurationValue();
            }
        }
        return realTime;
    }

    /**
     * The file time that plays at a time of the item, walking the segments; past the last segment
     * it is the file end.
     */
    public long getFileTime(long realTimeUs) {
        long remaining = realTimeUs;
        for (TimeRange segment : segments) {
            if (remaining < segment.getDurationValue()) {
                return segment.getStartValue() + Math.max(0, remaining);
            }
            remaining -= segment.getDurationValue();
        }
        return fileDuration.getValue();
    }

    public TimeRange getTimeRange() {
        return new TimeRange(startTime, endTime.subtract(startTime));
    }

    /**
     * True when both describe the same playback (times, ranges, loop and pass ranges).
     */
    public boolean compare(AssetInfo info) {
        if (info == null || passRanges.size() != info.passRanges.size()) {
            return false;
        }
        for (int i = 0; i < passRanges.size(); i++) {
            if (!sameRange(passRanges.get(i), info.passRanges.get(i))) {
                return false;
            }
        }
        return startTime.getValue() == info.startTime.getValue()
                && endTime.getValue() == info.endTime.getValue()
                && offsetTime.getValue() == info.offsetTime.getValue()
                && fileDuration.getValue() == info.fileDuration.getValue()
                && sameRange(introRange, info.introRange)
                && sameRange(loopRange, info.loopRange)
                && loop == info.loop;
    }

    private static boolean sameRange(TimeRange a, TimeRange b) {
        return a.getStartValue() == b.getStartValue() && a.getDurationValue() == b.getDurationValue();
    }
}
