/*
 * Holds the play status, time, total duration and optional play range that AVPlayer writes on its
 * player thread and callers read from other threads. Fields are volatile, and Time values are
 * cloned on the way in and out, so no holder changes another's copy. Setters are package-private,
 * so only classes in this package move the state.
 */
package com.privodex.av.engine.legacy;

import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

/**
 * Play position and status of an AVPlayer, and the events it reports.
 */
public class AVPlayerState {

    /**
     * Each report to the callback carries one of these along with this state.
     */
    public enum Event {
        PLAY,
        PAUSE,
        END,
        /** The time moved while playing. */
        PROGRESSING_TIME,
        /** The time was set by a seek or refresh. */
        PLAYING_TIME,
        TOTAL_TIME;

        /**
         * True for the events that report a new time.
         */
        public boolean isProgressing() {
            return this == PROGRESSING_TIME || this == PLAYING_TIME;
        }
    }

    private volatile boolean mPlaying;
    private volatile Time mTime = Time.zero();
    private volatile Time mTotalDuration = Time.zero();
    /** While set, playing stops at the range's end. */
    private volatile TimeRange mPlayRange;

    public boolean isPlaying() {
        return mPlaying;
    }

    void setPlaying(boolean playing) {
        mPlaying = playing;
    }

    public Time getTime() {
        return mTime.clone();
    }

    void setTime(Time time) {
        mTime = time.clone();
    }

    public Time getTotalDuration() {
        return mTotalDuration.clone();
    }

    void setTotalDuration(Time totalDuration) {
        mTotalDuration = totalDuration.clone();
    }

    public TimeRange getPlayRange() {
        return mPlayRange;
    }

    void setPlayRange(TimeRange playRange) {
        mPlayRange = playRange;
    }

    /**
     * Where playing stops: the play range's end while there is one, else the total duration.
     */
    public Time getEndTime() {
        // Read once into a local, so a range cleared meanwhile cannot turn null between the check
        // and its use.
        TimeRange playRange = mPlayRange;
        return playRange != null ? playRange.getEnd() : mTotalDuration.clone();
    }

    /**
     * The time as a part of the total duration, 0 when there is none.
     */
    public double getTimeRatio() {
        // Example: a time of 2,500,000 µs over a total of 10,000,000 µs gives 0.25.
        long total = mTotalDuration.getValue();
        return total > 0 ? (double) mTime.getValue() / total : 0.0;
    }
}
