/*
 * Represents time as a long count of microseconds, with converters from and to seconds,
 * milliseconds, nanoseconds and frame indexes. Values that come from doubles are rounded to the
 * nearest microsecond. Conversions to milliseconds, frame indexes and clock strings truncate.
 * Long.MIN_VALUE marks an unset time; the arithmetic methods do not look at it, so only isValid
 * and isInvalid tell it apart.
 */
package com.privodex.lang.time;

import android.os.SystemClock;

import java.util.Locale;

/**
 * A point or length of time as a count of microseconds (1000000 is one second). The arithmetic
 * methods return new objects; only set() and setZero() change the instance.
 */
public class Time implements Cloneable, Comparable<Time> {

    /**
     * Unit of the long given to valueOf(long, Type) or the matching constructor: M_MILLI
     * multiplies it by 1000, and a null type keeps it as microseconds.
     */
    public static enum Type {
        M_MILLI
    }

    public static enum TimeStringType {
        // Seconds with one decimal, as a plain number: "2.5"
        NORMAL,
        // Clock form: "1:02:05" from an hour on, "02:05" below
        TIME_FORMAT,
        // Seconds with one decimal and a unit: "2.5s"
        VALUE_FORMAT
    }

    protected static final long MICROS_PER_SECOND = 1000000L;

    /**
     * Marks a time that was never set. It compares below every real time.
     */
    protected static final long INVALID_VALUE = Long.MIN_VALUE;

    /**
     * The shortest length a trim may keep, the same as TrimCommand.getVideoLimitSeconds().
     */
    protected static final double MIN_TRIM_SECONDS = 0.14333333333333334;

    /**
     * Public and boxed; every method unboxes it, so a null here throws NullPointerException on
     * first use, and assigning it directly changes the instance just as set() does.
     */
    public Long value;


    // Creator

    public static Time zero() {
        return new Time();
    }

    public static Time invalid() {
        return new Time(INVALID_VALUE);
    }

    public static Time max() {
        return new Time(Long.MAX_VALUE);
    }

    /**
     * Wall-clock time.
     */
    public static Time now() {
        // Milliseconds since the epoch times 1000, so the last three digits are always zero.
        return new Time(System.currentTimeMillis() * 1000L);
    }

    /**
     * Time since boot, not counting deep sleep, on the clock Handler uses.
     */
    public static Time nowUptime() {
        // Scaled by 1000 like now(), so it has millisecond resolution; its origin differs from
        // now(), so the two cannot be compared.
        return new Time(SystemClock.uptimeMillis() * 1000L);
    }

    public static Time minTrimTime() {
        return new Time(MIN_TRIM_SECONDS);
    }

    public static Time valueOf(double seconds) {
        return new Time(seconds);
    }

    public static Time valueOf(float seconds) {
        return new Time(seconds);
    }

    /**
     * An integer is read as microseconds, so valueOf(28000) is 28 ms.
     */
    public static Time valueOf(long value) {
        return new Time(value);
    }

    public static Time valueOf(long value, Type type) {
        return new Time(value, type);
    }

    public static Time valueSecondsOf(double seconds) {
        return new Time(seconds);
    }

    public static Time valueNanoOf(long nanos) {
        // Integer division truncates toward zero: 1999 ns gives 1 us.
        return new Time(nanos / 1000L);
    }

    /**
     * The start of frame index at fps frames a second: valueFrameOf(1, 60) is 16666 us.
     */
    public static Time valueFrameOf(int frame, int fps) {
        // MICROS_PER_SECOND is a long, so frame * MICROS_PER_SECOND is computed in long before the
        // truncating division: 1000000 / 60 is 16666.67, stored as 16666. An fps of 0 throws
        // ArithmeticException.
        return new Time(frame * MICROS_PER_SECOND / fps);
    }

    /**
     * Seconds to microseconds, rounded to the nearest.
     */
    public static long valueFrom(double seconds) {
        // 2.5 s gives 2500000 us.
        return Math.round(seconds * MICROS_PER_SECOND);
    }

    /**
     * Seconds to milliseconds, rounded to the nearest.
     */
    public static long valueMillisFrom(double seconds) {
        return Math.round(seconds * 1000.0);
    }

    public static double secondsFrom(long value) {
        return value / (double) MICROS_PER_SECOND;
    }


    // Construction

    public Time() {
        value = 0L;
    }

    public Time(Time time) {
        value = time.value;
    }

    public Time(double seconds) {
        value = valueFrom(seconds);
    }

    public Time(float seconds) {
        // The float is widened to double first, so 0.1f carries its float error into the product,
        // and rounding brings it back to 100000 us.
        value = valueFrom(seconds);
    }

    public Time(long value) {
        this.value = value;
    }

    public Time(long value, Type type) {
        this.value = type == Type.M_MILLI ? value * 1000L : value;
    }

    @Override
    public Time clone() {
        return new Time(this);
    }


    // Set

    public void set(Time time) {
        value = time.value;
    }

    public void setZero() {
        value = 0L;
    }


    // Arithmetic

    public Time add(Time time) {
        return new Time(value + time.value);
    }

    public Time subtract(Time time) {
        return new Time(value - time.value);
    }

    /**
     * Like subtract, but a result below minimum gives minimum.
     */
    public Time subtract(Time time, Time minimum) {
        // Clamps from below only: with a minimum of zero, 2 s minus 3 s gives 0 rather than -1 s.
        long result = value - time.value;
        return new Time(Math.max(result, minimum.value));
    }

    /**
     * Rounds to the nearest microsecond.
     */
    public Time multiply(double rate) {
        // Math.round(double) returns a long: 3 us times 0.5 is 1.5, which rounds to 2 us.
        return new Time(Math.round(value * rate));
    }

    /**
     * Rounds to the nearest microsecond.
     */
    public Time divide(double divider) {
        return new Time(Math.round(value / divider));
    }

    /**
     * The remainder after whole lengths of time, for looping: 5s modulo 2s is 1s.
     */
    public Time modulo(Time time) {
        // Java's % keeps the sign of the dividend, so -5 s modulo 2 s is -1 s; a zero time throws
        // ArithmeticException.
        return new Time(value % time.value);
    }


    // Attributes

    public long getValue() {
        return value;
    }

    public boolean isZero() {
        return value == 0L;
    }

    public boolean isInvalid() {
        return value == INVALID_VALUE;
    }

    public boolean isValid() {
        return value != INVALID_VALUE;
    }

    public double getSeconds() {
        return secondsFrom(value);
    }

    /**
     * Truncates toward zero.
     */
    public long getMillis() {
        // Examples: -1500 us gives -1 ms, not -2, and 1999 us gives 1 ms.
        return value / 1000L;
    }

    /**
     * The frame index this time falls in at fps frames a second, truncated: 0.99s at 30 fps is 29.
     */
    public int toIndex(int fps) {
        // The product is taken in long before dividing: 990000 us times 30 is 29700000, and
        // divided by 1000000 that truncates to 29.
        return (int) (value * fps / MICROS_PER_SECOND);
    }

    @Override
    public int compareTo(Time time) {
        return Long.compare(value, time.value);
    }


    // Format converter

    public String toTimeString(TimeStringType type) {
        if (type == TimeStringType.TIME_FORMAT) {
            // Hours are not zero-padded, but minutes and seconds are: 3725 s gives 1:02:05, and
            // 125 s gives 02:05.
            return toTimeString("%d:%02d:%02d", "%02d:%02d");
        } else if (type == TimeStringType.VALUE_FORMAT) {
            // Locale.US keeps the decimal mark a dot whatever the device locale, and %.1f rounds,
            // so 2.46 s shows as 2.5s.
            return String.format(Locale.US, "%.1fs", getSeconds());
        }
        return String.format(Locale.US, "%.1f", getSeconds());
    }

    /**
     * hourFormat takes hours, minutes and seconds and is used from one hour on; minuteFormat takes
     * minutes and seconds. Seconds are whole, truncated.
     */
    public String toTimeString(String hourFormat, String minuteFormat) {
        // The fraction is dropped before the fields are split, so 59.9 s shows as 00:59.
        long totalSeconds = value / MICROS_PER_SECOND;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        // Only the hour count picks the format, so 3600 s already uses hourFormat and gives
        // 1:00:00 with the default formats.
        if (hours > 0) {
            return String.format(Locale.US, hourFormat, hours, minutes, seconds);
        }
        return String.format(Locale.US, minuteFormat, minutes, seconds);
    }

}
