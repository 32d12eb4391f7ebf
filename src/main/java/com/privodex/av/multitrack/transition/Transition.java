package com.privodex.av.multitrack.transition;

import com.privodex.av.multitrack.Clip;
import com.privodex.geometry.Size;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

/**
 * A transition drawn over the end of a clip into the next one: the preset's name and category,
 * its time range on the track, its hue and its options.
 */
public class Transition implements Cloneable {

    protected String mName;
    protected String mCategoryName;
    protected TimeRange mTimeRange;
    protected Size mSize;
    protected OptionMap mOptionMap;
    protected float mHue;

    public Transition(String name, String categoryName, TimeRange timeRange, Size size, OptionMap optionMap) {
        mName = name;
        mCategoryName = categoryName;
        mTimeRange = timeRange.clone();
        mSize = size;
        mOptionMap = optionMap != null ? optionMap : new OptionMap();
    }

    /**
     * The transition fitted to the clip: a copy whose duration is at most half of the clip's
     * pass-ranged duration, so it never takes more than half of the clip it ends.
     */
    public static Transition validateDuration(Clip clip, Transition transition) {
        Transition validated = transition.clone();
        Time limit = clip.getDurationPassRanged().divide(2);
        if (validated.getDuration().getValue() > limit.getValue()) {
            validated.setDuration(limit);
        }
        return validated;
    }

    @Override
    public Transition clone() {
        try {
            Transition transition = (Transition) super.clone();
            transition.mTimeRange = mTimeRange.clone();
            return transition;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getName() { return mName; }

    public String getCategoryName() { return mCategoryName; }

    public TimeRange getTimeRange() { return mTimeRange; }

    public void setTimeRange(TimeRange timeRange) { mTimeRange = timeRange; }

    public Time getDuration() { return mTimeRange.getDuration(); }

    public void setDuration(Time duration) { setTimeRange(new TimeRange(mTimeRange.getStart(), duration)); }

    public Size getSize() { return mSize; }

    public OptionMap getOptionMap() { return mOptionMap; }

    public float getHue() { return mHue; }

    public void setHue(float hue) { mHue = hue; }
}
