/*
 * Tracks one player's playback state in atomic fields. The position is stored as refTime plus the
 * wall-clock moment it was last set (refTimestamp), and getElapsedTime rebuilds the live position
 * from the wall time since that moment. play and pause flip refPlaying, reset the timestamp and
 * bump refPlayingCount, and end jumps to endTime and then pauses. The end of playback is the play
 * range's end when that range is non-empty, otherwise the total duration. Frame durations are
 * derived from frame rates supplied by GlobalFeature.
 */
package com.privodex.av.async

import com.privodex.GlobalFeature
import com.privodex.av.engine.legacy.AVPlayer
import com.privodex.av.engine.legacy.AVPlayerState
import com.privodex.lang.Log
import com.privodex.lang.time.Time
import com.privodex.lang.time.TimeRange
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.JvmStatic

class AVAPlayerState {

    /**
     * Codes are grouped by tens, and isProgressing uses integer division, so it is true only for
     * codes 10–19, here PROGRESSING_TIME and PLAYING_TIME.
     */
    enum class Event(private val value: Int) {

        PLAY(1),
        PAUSE(2),
        END(3),

        PROGRESSING_TIME(10),
        PLAYING_TIME(11),

        TOTAL_TIME(20),

        NONE(0);

        fun asInt(): Int {
            return value
        }

        fun asValue(): Int {
            return value
        }

        fun isProgressing(): Boolean {
            return asValue() / 10 == 1
        }

        /**
         * This is a member function, so it is called on an existing constant; it searches linearly
         * and returns NONE for an unknown code.
         */
        fun valueOf(value: Int): Event {
            for (event: Event in values()) {
                if (value == event.asValue()) {
                    return event
                }
            }
            return NONE
        }
    }

    interface Callback {
        fun onStateChanged(player: AVPlayer, state: AVPlayerState, event: AVPlayerState.Event)
    }

    //// Time
    var refTimeLock = Object()
    var refTime = AtomicReference(Time.zero())
    var refTimestamp = AtomicReference(Time.zero())

    var refVideoFrameRate = AtomicInteger(defaultVideoFrameRate())
    /**
     * Frame length in nanoseconds, e.g. 30 fps gives 1,000,000,000 / 30 = 33,333,333 ns; a zero
     * rate would throw ArithmeticException here.
     */
    var refVideoFrame = AtomicReference(Time.valueNanoOf(1000L * 1000L * 1000L / refVideoFrameRate.get()))
    var refVideoDuration = AtomicReference<Time?>(null)

    var refRefreshFrameRate = AtomicInteger(defaultRefreshFrameRate())
    var refreshFrame = AtomicReference(Time.valueNanoOf(1000L * 1000L * 1000L / refRefreshFrameRate.get()))

    var refTotalDuration = AtomicReference(Time.zero())
    var refBeforeTime = AtomicReference(Time.zero())
    var refPlayRange = AtomicReference(TimeRange.zero())

    /**
     * Both accessors clone, and the setter also stamps refTimestamp, so getElapsedTime measures
     * from this assignment.
     */
    var time: Time
        get() = refTime.get().clone()
        set(time) {
            refTime.set(time.clone())
            refTimestamp.set(Time.now())
        }

    fun getBeforeTime(): Time {
        return refBeforeTime.get()
    }

    fun setBeforeTime(time: Time) {
        refBeforeTime.set(time)
    }

    /**
     * Does not check refPlaying. Example: refTime 5 s stamped at 100 s, now 102 s gives 7 s; with
     * progress true it stores 7 s and stamp 102 s, so the next call adds only the wall time after
     * that.
     */
    fun getElapsedTime(progress: Boolean): Time {
        val timestamp = Time.now()
        val elapsedTime = refTime.get().add(timestamp.subtract(refTimestamp.get()))
        if (progress) {
            refTime.set(elapsedTime)
            refTimestamp.set(timestamp.clone())
        }
        return elapsedTime
    }

    fun getTimeRatio(): Double {
        if (refTotalDuration.get().isValid() && refTotalDuration.get().value > 0) {
            return time.value.toDouble() / refTotalDuration.get().value.toDouble()
        }
        return 0.0
    }

    /**
     * refPlayingCacheTime holds the position captured by play and is invalid after pause. Returns
     * the later of that and refTime, e.g. cache 4 s and refTime 3 s gives 4 s.
     */
    val playingTime: Time
        get() {
            if (refPlayingCacheTime.get().isValid()) {
                if (refTime.get().value > refPlayingCacheTime.get().value) {
                    return time
                }
                return refPlayingCacheTime.get().clone()
            }
            return time
        }

    fun getPlayingTimeRatio(): Double {
        if (refTotalDuration.get().isValid() && refTotalDuration.get().value > 0) {
            return playingTime.value.toDouble() / refTotalDuration.get().value.toDouble()
        }
        return 0.0
    }

    fun isEnd(): Boolean {
        // Reads the stored refTime, not the elapsed time, so it only changes after a setter or
        // getElapsedTime(true) updates refTime.
        return refTime.get().getValue() >= endTime.getValue()
    }

    fun isPlayRangeEnd(): Boolean {
        return refTime.get().getValue() >= refPlayRange.get().end.getValue()
    }

    /**
     * Increments first, so a count of 0 returns 1.
     */
    fun getAndPerformPlayingThreadCount(): Int {
        performPlayingThreadCountUp()
        return refPlayingThreadCount.get()
    }

    val endTime: Time
        get() {
            // A play range of 2–8 s gives 8 s, while a zero-length range falls back to the total
            // duration.
            if (!refPlayRange.get().getDuration().isZero()) {
                return refPlayRange.get().end
            }
            return refTotalDuration.get()
        }

    /* Destroyed */
    var refDestroyed = AtomicBoolean(false)
    var refDestroyedTimestamp = AtomicReference(Time.now())
    var refPlaying = AtomicBoolean(false)
    var refPlayingCount = AtomicInteger(0)
    var refPlayingThreadCount = AtomicInteger(0)
    var refPlayingCacheTime = AtomicReference(Time.invalid())
    var refPlayingTimestamp = AtomicReference(Time.now())
    var refPlayingThreadTimestamp = AtomicReference(Time.now())
    fun isDestroyed(): Boolean {
        return refDestroyed.get()
    }

    fun destroy(): Boolean {
        // The lock and check let only the first caller return true and set the destroy timestamp.
        synchronized(refTimeLock) {
            if (refDestroyed.get()) {
                return false
            }
            refDestroyed.set(true)
            refDestroyedTimestamp.set(Time.now())
        }
        return true
    }

    fun play(): Boolean {
        Log.a("STATE PLAY")
        // A second play while already playing returns false and leaves the cache and the counters
        // untouched.
        if (!refPlaying.get()) {
            refPlaying.set(true)
            refPlayingCacheTime.set(time)
            refPlayingTimestamp.set(Time.now())
            refTimestamp.set(Time.now())
            performPlayingCountUp()
            return true
        }
        return false
    }

    fun pause(): Boolean {
        if (refPlaying.get()) {
            refPlaying.set(false)
            refPlayingCacheTime.set(Time.invalid())
            refPlayingTimestamp.set(Time.now())
            refTimestamp.set(Time.now())
            performPlayingCountUp()
            return true
        }
        return false
    }

    /**
     * Moves the time to the end even when not playing, though it then returns false.
     */
    fun end(): Boolean {
        time = endTime
        return pause()
    }

    fun setTime(seconds: Double) {
        refTime.set(Time.valueOf(seconds))
        refTimestamp.set(Time.now())
    }

    fun setTime(value: Long, type: Time.Type?) {
        refTime.set(Time.valueOf(value, type))
        refTimestamp.set(Time.now())
    }

    private fun performPlayingCountUp() {
        refPlayingCount.set(refPlayingCount.get() + 1)
    }

    fun isPlaying(): Boolean {
        return refPlaying.get()
    }

    fun getPlayingCount(): Int {
        return refPlayingCount.get()
    }

    /* Thread */
    private fun performPlayingThreadCountUp() {
        refPlayingThreadCount.set(refPlayingThreadCount.get() + 1)
    }

    fun getPlayingThreadCount(): Int {
        return refPlayingThreadCount.get()
    }

    /* time */
    val waitVideoFpsMillis: Long
        get() = 1000L / refVideoFrameRate.get()

    /**
     * Takes nanoseconds per frame modulo 1000: 30 fps gives 33,333,333 ns and a result of 333.
     */
    val waitVideoFpsMilliRemainderNanos: Int
        get() = (1000L * 1000L * 1000L / refVideoFrameRate.get()).toInt() % 1000

    /**
     * Stores a clone, so later changes to the caller's Time do not affect the stored duration.
     */
    fun setTotalDuration(duration: Time) {
        refTotalDuration.set(duration.clone())
    }

    fun getTotalDuration(): Time {
        return refTotalDuration.get()
    }

    companion object {
        @JvmStatic
        fun defaultVideoFrameRate(): Int {
            return GlobalFeature.getStandardVideoFrameRate()
        }

        @JvmStatic
        fun defaultRefreshFrameRate(): Int {
            return GlobalFeature.getStandardRefreshFrameRate()
        }
    }
}
