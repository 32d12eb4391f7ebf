/*
 * Pairs a preset item with a duration. The duration is wrapped in a new Time on construction, in
 * setDuration and in update, while the item is kept by reference. The copy constructor and the
 * static value factories all go through the two-argument constructor.
 */
package com.privodex.preset.animation;

import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

/**
 * An animation as applied to a clip: the preset and how long it runs.
 */
public class AnimationPresetValue {

    private AnimationPresetItem mItem;
    private Time mDuration;

    public AnimationPresetValue(AnimationPresetItem item, Time duration) {
        mItem = item;
        mDuration = new Time(duration);
    }

    public AnimationPresetValue(AnimationPresetValue value) {
        this(value.mItem, value.mDuration);
    }

    public static AnimationPresetValue value(AnimationPresetItem item, Time duration) {
        return new AnimationPresetValue(item, duration);
    }

    public static AnimationPresetValue value(AnimationPresetValue value) {
        return new AnimationPresetValue(value);
    }

    public AnimationPresetItem getItem() {
        return mItem;
    }

    public void setItem(AnimationPresetItem item) {
        mItem = item;
    }

    public Time getDuration() {
        return mDuration;
    }

    public void setDuration(Time duration) {
        mDuration = new Time(duration);
    }

    /** Takes the other value's preset and duration. */
    public void update(AnimationPresetValue value) {
        mItem = value.mItem;
        mDuration = new Time(value.mDuration);
    }

    /** The duration, cut to the range's length when the range is shorter. */
    public Time getNaturalDurationWithTimeRange(TimeRange timeRange) {
        Time rangeDuration = timeRange.getDuration();
        // Example: with a range of 1.5 s and a duration of 2 s it returns 1.5 s. Either way the
        // result is a new Time.
        return rangeDuration.getValue() < mDuration.getValue() ? new Time(rangeDuration) : new Time(mDuration);
    }
}
