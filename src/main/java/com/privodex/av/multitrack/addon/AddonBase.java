package com.privodex.av.multitrack.addon;

import com.privodex.av.multitrack.ObjectBase;
import com.privodex.lang.time.TimeRange;

/**
 * Timing of an addon: its range on the track, a cached range to go back to while editing, and
 * the speed its content plays at.
 */
public class AddonBase extends ObjectBase implements Comparable<Addon>, Cloneable {

    protected TimeRange mTimeRange = TimeRange.zero();
    protected TimeRange mCachedTimeRange;
    protected double mSpeed = 1.0;

    public TimeRange getTimeRange() { return mTimeRange; }

    public void setTimeRange(TimeRange timeRange) { mTimeRange = timeRange; }

    /**
     * The range the addon takes on the track.
     */
    public TimeRange getNaturalTimeRange() { return mTimeRange; }

    /**
     * Keeps a copy of the current range.
     */
    public void cache() { mCachedTimeRange = mTimeRange.clone(); }

    public TimeRange getCachedTimeRange() { return mCachedTimeRange; }

    /**
     * By start, then by duration.
     */
    @Override
    public int compareTo(Addon addon) {
        int compare = Long.compare(getNaturalTimeRange().getStartValue(), addon.getNaturalTimeRange().getStartValue());
        return compare != 0 ? compare : Long.compare(getNaturalTimeRange().getDurationValue(), addon.getNaturalTimeRange().getDurationValue());
    }
}
