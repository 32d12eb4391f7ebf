/*
 * Holds two TimeRanges that mark the source time skipped at the head and at the tail of a clip.
 * Both start as zero ranges, and the copy constructor and clone give each copy ranges of its own.
 * A range counts as passing only when it is valid and has a positive duration.
 */
package com.privodex.lang.time;

/**
 * The parts of a clip's source that are passed over (not played): the primary range cuts the head
 * and the secondary range cuts the tail, both in source time. A new PassRange passes nothing.
 */
public class PassRange {

    protected TimeRange mPrimaryRange;
    protected TimeRange mSecondaryRange;


    // Construction

    public PassRange() {
        // Zero ranges are valid but last no time, so neither validity check is true until a setter
        // supplies a longer range.
        mPrimaryRange = TimeRange.zero();
        mSecondaryRange = TimeRange.zero();
    }

    /**
     * Copies both ranges. A clip that was never trimmed has no pass range, so a null source gives
     * one that passes nothing.
     */
    public PassRange(PassRange passRange) {
        this();

        if (passRange != null) {
            mPrimaryRange = passRange.mPrimaryRange.clone();
            mSecondaryRange = passRange.mSecondaryRange.clone();
        }
    }


    /**
     * A copy with its own ranges.
     */
    @Override
    public PassRange clone() {
        return new PassRange(this);
    }


    // Ranges

    public TimeRange getPrimaryRange() {
        return mPrimaryRange;
    }

    /**
     * Stores the given object itself, so later changes made through its TimeRange setters show
     * here too; pass a clone to keep them apart.
     */
    public void setPrimaryRange(TimeRange primaryRange) {
        mPrimaryRange = primaryRange;
    }

    public TimeRange getSecondaryRange() {
        return mSecondaryRange;
    }

    public void setSecondaryRange(TimeRange secondaryRange) {
        mSecondaryRange = secondaryRange;
    }


    // Validity

    /**
     * True when the primary range is valid and passes some time.
     */
    public boolean isPrimaryRangeValid() {
        return isPassing(mPrimaryRange);
    }

    public boolean isSecondaryRangeValid() {
        return isPassing(mSecondaryRange);
    }

    /**
     * A zero-length range is valid yet passes nothing, so it counts as not passing; a negative
     * duration already fails isValid.
     */
    protected static boolean isPassing(TimeRange range) {
        return range.isValid() && range.getDurationValue() > 0;
    }

}
