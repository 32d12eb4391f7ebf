/*
 * Plain data for one timeline item: an identifier, a track index and a time range, all settable
 * except the identifier. It also names the trimmer view class that displays it. Subclasses choose
 * their own trimmer by overriding getTrimmerClass and may re-read their source values in refresh.
 */
package com.privodex.ui.timeline.item;

import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;

/**
 * One item on a sub track of the timeline: its identifier, the track it lies on and the time it
 * covers. A trimmer shows it.
 */
public class TimelineItem implements Cloneable {

    /**
     * Boxed from the constructor's int, so it is never null for items built here. super.clone
     * shares it, which does no harm because Integer is immutable.
     */
    protected Integer mIdentifier;
    protected int mTrackIndex;
    protected TimeRange mTimeRange;

    public TimelineItem(int identifier, int trackIndex, TimeRange timeRange) {
        mIdentifier = identifier;
        mTrackIndex = trackIndex;
        mTimeRange = timeRange;
    }

    /**
     * The clone owns a copy of the time range, so moving it leaves this item untouched.
     */
    @Override
    public TimelineItem clone() throws CloneNotSupportedException {
        TimelineItem item = (TimelineItem) super.clone();
        item.mTimeRange = mTimeRange.clone();
        return item;
    }

    public Integer getIdentifier() {
        return mIdentifier;
    }

    public int getTrackIndex() {
        return mTrackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        mTrackIndex = trackIndex;
    }

    public TimeRange getTimeRange() {
        return mTimeRange;
    }

    /**
     * Stores the given range itself, not a copy, so later changes the caller makes to that object
     * show through this item.
     */
    public void setTimeRange(TimeRange timeRange) {
        mTimeRange = timeRange;
    }

    /**
     * The trimmer class that shows this item. It must have a (Context, int) constructor.
     */
    public Class<? extends TrimmerLayout> getTrimmerClass() {
        return TrimmerLayout.class;
    }

    /**
     * Re-reads the item's values from its source. A plain item has none.
     */
    public void refresh() {
    }
}
