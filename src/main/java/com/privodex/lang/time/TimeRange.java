/*
 * Represents a span as a start Time and a duration Time; the end is derived on demand rather than
 * stored. Constructors and clone copy the Time objects. set, setStart, setDuration and setEnd
 * write into the held objects in place, so a Time got from getStart or getDuration changes along
 * with the range. It also converts to and from the text form {start,duration} and offers
 * intersection, containment and a clamped progress ratio.
 */
package com.privodex.lang.time;

import com.privodex.lang.ParsableInitString;
import com.privodex.lang.ParsableToString;

/**
 * A span of time given by its start and duration; the end is start + duration. The setters change
 * the instance, and the getters return the held Time objects.
 */
public class TimeRange implements Cloneable, ParsableInitString, ParsableToString {

    protected Time mStart;
    protected Time mDuration;


    // Creator

    public static TimeRange zero() {
        return new TimeRange();
    }

    /**
     * The overlap of two ranges. Ranges that do not meet give a negative duration, which is not
     * valid; ranges that only touch give a valid zero-length range.
     */
    public static TimeRange intersectRanges(TimeRange range1, TimeRange range2) {
        // 0–10 s and 8–15 s give start 8 s, end 10 s and a 2 s duration; 0–5 s and 8–15 s give a
        // -3 s duration, which isValid rejects.
        long start = Math.max(range1.getStartValue(), range2.getStartValue());
        long end = Math.min(range1.getEndValue(), range2.getEndValue());

        return new TimeRange(start, end - start);
    }


    // Construction

    public TimeRange() {
        mStart = Time.zero();
        mDuration = Time.zero();
    }

    public TimeRange(Time start, Time duration) {
        mStart = start.clone();
        mDuration = duration.clone();
    }

    /**
     * start and duration in microseconds.
     */
    public TimeRange(long start, long duration) {
        mStart = new Time(start);
        mDuration = new Time(duration);
    }

    public TimeRange(TimeRange timeRange) {
        // Goes through the Time constructor, which clones start and duration, so the copy shares
        // no Time with the source.
        this(timeRange.mStart, timeRange.mDuration);
    }

    /**
     * Reads what toParsableString writes.
     */
    public TimeRange(String parsableString) {
        initParsable(parsableString);
    }

    @Override
    public TimeRange clone() {
        return new TimeRange(this);
    }


    // Parsable

    /**
     * Expects "{start,duration}" in microseconds, as toParsableString writes it.
     */
    @Override
    public void initParsable(String parsableString) {
        // Braces are dropped, the rest is split on commas and each part is trimmed, so "{ 1, 2 }"
        // reads fine. A missing part throws ArrayIndexOutOfBoundsException, and a part that is not
        // a number throws NumberFormatException.
        String[] components = parsableString.replace("{", "").replace("}", "").split(",");

        mStart = new Time(Long.parseLong(components[0].trim()));
        mDuration = new Time(Long.parseLong(components[1].trim()));
    }

    @Override
    public String toParsableString() {
        // Writes raw microseconds, so an invalid Time is written as Long.MIN_VALUE and reads back
        // unchanged.
        return "{" + mStart.value + "," + mDuration.value + "}";
    }


    // Set

    public void set(TimeRange timeRange) {
        // Copies the values into the held Time objects instead of replacing them, so Times got
        // earlier from getStart or getDuration follow the change.
        mStart.set(timeRange.mStart);
        mDuration.set(timeRange.mDuration);
    }

    public void setStart(Time start) {
        mStart.set(start);
    }

    public void setDuration(Time duration) {
        mDuration.set(duration);
    }

    /**
     * Keeps the start and sets the duration so that the range ends at end.
     */
    public void setEnd(Time end) {
        // The duration is worked out from the current start, so when changing both, call setStart
        // first; an end before the start gives a negative, invalid duration.
        mDuration.set(end.subtract(mStart));
    }


    // Get

    public Time getStart() {
        return mStart;
    }

    public Time getDuration() {
        return mDuration;
    }

    public Time getEnd() {
        // Builds a new Time on every call, unlike getStart and getDuration, so changing the result
        // does not change the range.
        return mStart.add(mDuration);
    }

    public long getStartValue() {
        return mStart.value;
    }

    public long getDurationValue() {
        return mDuration.value;
    }

    public long getEndValue() {
        return mStart.value + mDuration.value;
    }


    // Attributes

    /**
     * Valid when start and duration are both set and the duration is not negative.
     */
    public boolean isValid() {
        return mStart.isValid() && mDuration.isValid() && mDuration.value >= 0;
    }

    /**
     * Both ends count as inside.
     */
    public boolean contains(Time time) {
        return time.value >= getStartValue() && time.value <= getEndValue();
    }

    /**
     * Where time falls in the range, from 0 at the start to 1 at the end, clamped to that span.
     * A zero-length range gives 1 from its start on.
     */
    public float getRatioF(Time time) {
        if (mDuration.value <= 0) {
            return time.value >= getStartValue() ? 1.0f : 0.0f;
        }

        // Computed in double, then cast to float: start 2 s, duration 4 s and time 3 s give 1 / 4
        // = 0.25.
        float ratio = (float) ((time.value - getStartValue()) / (double) mDuration.value);
        return Math.max(0.0f, Math.min(1.0f, ratio));
    }

}
