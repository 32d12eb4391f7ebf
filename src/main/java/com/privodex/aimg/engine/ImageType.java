/*
 * Holds the Channel enum, whose shift is the bit position of that channel's byte in a packed ARGB
 * int.
 */
package com.privodex.aimg.engine;

/**
 * Kinds used by ImageEngine.
 */
public class ImageType {

    /**
     * A colour channel of an ARGB pixel, by its bit shift.
     */
    public enum Channel {
        /**
         * Alpha, at shift 24, has no constant, so a channel swap never moves it.
         */
        RED(16), GREEN(8), BLUE(0);

        final int shift;

        Channel(int shift) { this.shift = shift; }
    }
}
