/*
 * An immutable pair of a state and a time in microseconds; holders replace the whole object rather
 * than changing a field, so a reader on another thread always sees a matching state and time.
 */
package com.privodex.av.async.decoder;

/**
 * What a frame decoder is asked to do with the frames it decodes: play them out in time, or seek
 * to a time.
 */
public class AVADecoderCommand {

    public enum State {
        PLAY,
        SEEK
    }

    public final State state;
    public final long timeUs;

    public AVADecoderCommand(State state, long timeUs) {
        this.state = state;
        this.timeUs = timeUs;
    }
}
