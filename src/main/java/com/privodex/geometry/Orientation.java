/*
 * Represents image rotation in quarter turns, with DEGREE_NONE for an unknown angle, and converts
 * between degrees, EXIF tags and radians. Arithmetic wraps a result into 0..359 and resolves it
 * through fromInt, so any result off the 90-degree grid becomes DEGREE_NONE. getX and getY remap
 * unit-range coordinates for the rotation and can swap the 90 and 270 cases.
 */
package com.privodex.geometry;

import android.media.ExifInterface;

public enum Orientation {
    
    /**
     * DEGREE_NONE uses value -1 as its marker, while its degree and radian are 0.
     */
    DEGREE_NONE (-1, 0, 0),
    DEGREE_0    (0, 0, 0),
    DEGREE_90   (90, 90, 1.57079632679),
    DEGREE_180  (180, 180, 3.14159265358),
    DEGREE_270  (270, 270, 4.71238898038);

    private int value;
    private int degree;
    private double radian;

    private Orientation(int value, int degree, double radian) {
        this.value = value;
        this.degree = degree;
        this.radian = radian;
    }

    /**
     * Wraps only once before matching: -90 becomes 270 and 450 becomes 90, but -450 only reaches
     * -90. Like any off-grid value, it then falls through to DEGREE_NONE.
     */
    public static Orientation fromInt(int value) {
        if (value < 0) {
            value += 360;
        } else if (value >= 360) {
            value = value % 360;
        }
        for (Orientation orientation : values()) {
            if (orientation.value == value) {
                return orientation;
            }
        }

        return Orientation.DEGREE_NONE;
    }

    /**
     * Mirrored tags return only their rotation part; Flip.fromExifOrientation supplies the mirror
     * for the same tag.
     */
    public static Orientation fromExifOrientation(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL: return DEGREE_0;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: return DEGREE_0;
            case ExifInterface.ORIENTATION_ROTATE_180: return DEGREE_180;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: return DEGREE_180;
            case ExifInterface.ORIENTATION_TRANSPOSE: return DEGREE_90;
            case ExifInterface.ORIENTATION_ROTATE_90: return DEGREE_90;
            case ExifInterface.ORIENTATION_TRANSVERSE: return DEGREE_270;
            case ExifInterface.ORIENTATION_ROTATE_270: return DEGREE_270;
            case ExifInterface.ORIENTATION_UNDEFINED: return DEGREE_NONE;
            default: return DEGREE_NONE;
        }
    }

    public int asDegree() {
        return degree;
    }
    
    public int asInt() {
        return value;
    }

    /**
     * The fallback applies only to DEGREE_NONE, so DEGREE_NONE.asIntDefault(0) gives 0 instead of
     * -1.
     */
    public int asIntDefault(int degree) {

        switch (this) {
            case DEGREE_NONE: return degree;
            default: return value;
        }
        
    }

    public int asExifOrientation(int degree) {

        switch (this) {
            case DEGREE_90: return ExifInterface.ORIENTATION_ROTATE_90;
            case DEGREE_180: return ExifInterface.ORIENTATION_ROTATE_180;
            case DEGREE_270: return ExifInterface.ORIENTATION_ROTATE_270;
            default: return ExifInterface.ORIENTATION_NORMAL;
        }

    }

    public double asRadian() {
        return radian;
    }

    /**
     * Swaps the two named angles: exchangeRotation(90, 270) turns DEGREE_90 into DEGREE_270 and
     * back, and leaves 0 and 180 as they are.
     */
    public Orientation exchangeRotation(int replace, int to) {
        if (asInt() == replace) {
            return fromInt(to);
        } else if (asInt() == to) {
            return fromInt(replace);
        }
        return this;
    }

    /**
     * Adds the other constant's value, so adding DEGREE_NONE adds -1 and yields DEGREE_NONE from
     * any start.
     */
    public Orientation add(Orientation orientation) {
        return add(orientation.asInt());
    }

    /**
     * DEGREE_NONE comes back unchanged; 270 + 180 = 450 wraps to 90 and gives DEGREE_90.
     */
    public Orientation add(int power) {
        if (this == DEGREE_NONE) return this;

        int result = asDegree() + power;
        if (result < 0) {
            result += 360;
        } else if (result >= 360) {
            result = result % 360;
        }

        return fromInt(result);
    }

    public Orientation minus(Orientation orientation) {
        return minus(orientation.asInt());
    }

    public Orientation minus(int power) {
        if (this == DEGREE_NONE) return this;

        int result = asDegree() - power;
        if (result < 0) {
            result += 360;
        } else if (result >= 360) {
            result = result % 360;
        }

        return fromInt(result);
    }

    public float getX(float x, float y) {
        return getX(x, y, false);
    }

    /**
     * For DEGREE_90, (0.2, 0.7) maps to x = 1 - 0.7 = 0.3, and getY gives y = 0.2. reverseAngle
     * makes 90 use the 270 formula and the reverse, while 0, 180 and DEGREE_NONE (value -1) ignore
     * it.
     */
    public float getX(float x, float y, boolean reverseAngle) {
        int orientation = asInt();

        if ((orientation == 90 && reverseAngle == false) || (orientation == 270 && reverseAngle == true)) {
            return 1 - y;

        } else if (orientation == 180) {
            return 1 - x;

        } else if ((orientation == 270 && reverseAngle == false) || (orientation == 90 && reverseAngle == true)) {
            return y;

        } else {
            return x;
        }
    }

    public float getY(float x, float y) {
        return getY(x, y, false);
    }

    public float getY(float x, float y, boolean reverseAngle) {
        int orientation = asInt();

        if ((orientation == 90 && reverseAngle == false) || (orientation == 270 && reverseAngle == true)) {
            return x;

        } else if (orientation == 180) {
            return 1 - y;

        } else if ((orientation == 270 && reverseAngle == false) || (orientation == 90 && reverseAngle == true)) {
            return 1 - x;

        } else {
            return y;
        }
    }

    /**
     * DEGREE_NONE counts as neither landscape nor portrait.
     */
    public boolean isLandscape() {
        if (this == DEGREE_90 || this == DEGREE_270) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isPortrait() {
        if (this == DEGREE_0 || this == DEGREE_180) {
            return true;
        } else {
            return false;
        }
    }

}
