/*
 * A media clock guarded by the instance lock: paused, it returns the stored base time; running, it
 * adds the wall-clock time elapsed since start() to that base.
 */
package com.privodex.av.async.decoder.thread;

import com.privodex.lang.time.Time;

/**
 * The clock the decoders of one player share: the media time that plays now, counted from the
 * media time and wall-clock moment of the last start.
 */
public class AVADecoderSync {

    private long mBaseTimeUs;
    private long mBaseNanos;
    private boolean mRunning;

    public synchronized void start(long mediaTimeUs) {
        mBaseTimeUs = mediaTimeUs;
        mBaseNanos = System.nanoTime();
        mRunning = true;
    }

    public synchronized void pause() {
        // The current time is taken while still running, so the clock freezes where it stood at
        // pause.
        mBaseTimeUs = currentTimeUs();
        mRunning = false;
    }

    public synchronized long currentTimeUs() {
        if (!mRunning) {
            return mBaseTimeUs;
        }
        // Nanoseconds divided by 1000 give microseconds: started at 5000000 µs, 2000000000 ns
        // later this returns 7000000 µs.
        return mBaseTimeUs + (System.nanoTime() - mBaseNanos) / 1000L;
    }

    /**
     * The current media time plus seconds: frames before it are due for output.
     */
    public Time delayTime(double seconds) {
        return Time.valueOf(currentTimeUs() + Time.valueFrom(seconds));
    }
}
