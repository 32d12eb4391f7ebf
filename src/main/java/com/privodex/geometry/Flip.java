/*
 * Models image mirroring as a two-bit mask, 1 for horizontal and 2 for vertical, so flips combine
 * by XOR. It also maps flips to and from EXIF orientation tags and mirrors unit-range coordinates.
 */
package com.privodex.geometry;

import android.media.ExifInterface;

public enum Flip {

    NONE(0),
    HORIZONTAL(1),
    VERTICAL(2),
    HORIZONTAL_VERTICAL(1 | 2);

    private int value;

    private Flip(int value) {
        this.value = value;
    }

    public int asInt () {
        return value;
    }

    /**
     * Masks that match no constant, such as 4 or -1, fall back to NONE.
     */
    public static Flip fromInt(int value) {
        for (Flip flip : values()) {
            if (flip.asInt() == value) return flip;
        }

        return Flip.NONE;
    }

    /**
     * FLIP_VERTICAL yields HORIZONTAL here, and Orientation.fromExifOrientation yields DEGREE_180
     * for the same tag, so the pair together describes it. TRANSPOSE and TRANSVERSE likewise pair
     * VERTICAL with 90 and 270.
     */
    public static Flip fromExifOrientation(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: return HORIZONTAL;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: return HORIZONTAL;
            case ExifInterface.ORIENTATION_TRANSPOSE: return VERTICAL;
            case ExifInterface.ORIENTATION_TRANSVERSE: return VERTICAL;
            default: return NONE;
        }
    }

    public boolean isFlip() {
        return this != NONE;
    }

    public boolean isReverseAngle () {
        return this == HORIZONTAL || this == VERTICAL;
    }

    /**
     * HORIZONTAL_VERTICAL reaches the default branch and becomes NONE, the inverse of the NONE
     * case.
     */
    public Flip exchangeAxis () {
        switch (this) {
            case NONE: return HORIZONTAL_VERTICAL;
            case HORIZONTAL: return VERTICAL;
            case VERTICAL: return HORIZONTAL;
            default: return NONE;
        }
    }

    public Flip reverse () {
        switch (this) {
            case NONE: return NONE;
            case HORIZONTAL: return VERTICAL;
            case VERTICAL: return HORIZONTAL;
            case HORIZONTAL_VERTICAL: return HORIZONTAL_VERTICAL;
            default: return NONE;
        }
    }

    /**
     * HORIZONTAL.flip(VERTICAL) is 1^2 = 3, HORIZONTAL_VERTICAL, and flipping by the same value
     * cancels to NONE.
     */
    public Flip flip(Flip flip) {
        return fromInt(asInt() ^ flip.asInt());
    }

    /**
     * With the horizontal bit set, x = 0.2 becomes 0.8; y is not read.
     */
    public float getX(float x, float y) {
        if (this == HORIZONTAL || this == HORIZONTAL_VERTICAL) {
            return 1 - x;
        } else {
            return x;
        }
    }

    public float getY(float x, float y) {
        if (this == VERTICAL || this == HORIZONTAL_VERTICAL) {
            return 1 - y;
        } else {
            return y;
        }
    }

}
