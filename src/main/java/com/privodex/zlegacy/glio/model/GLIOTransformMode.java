package com.privodex.zlegacy.glio.model;

import com.privodex.geometry.Flip;
import com.privodex.geometry.Orientation;

/**
 * How a texture is turned when it is drawn: a clockwise quarter-turn count followed by a mirror.
 * The eight values cover every combination; a two-axis mirror is a half turn.
 */
public enum GLIOTransformMode {

    NONE(0, Flip.NONE),
    ROTATE_90(90, Flip.NONE),
    ROTATE_180(180, Flip.NONE),
    ROTATE_270(270, Flip.NONE),
    FLIP_HORIZONTAL(0, Flip.HORIZONTAL),
    FLIP_VERTICAL(0, Flip.VERTICAL),
    ROTATE_90_FLIP_HORIZONTAL(90, Flip.HORIZONTAL),
    ROTATE_90_FLIP_VERTICAL(90, Flip.VERTICAL);

    public final int degree;
    public final Flip flip;

    GLIOTransformMode(int degree, Flip flip) {
        this.degree = degree;
        this.flip = flip;
    }

    /**
     * The mode for a rotation of baseDegree + direction * orientation degrees (direction 1 turns
     * with the orientation, -1 against it), then the flip. For example DEGREE_90 with base 90 and
     * direction 1 gives ROTATE_180.
     */
    public static GLIOTransformMode getTransformMode(Orientation orientation, Flip flip, int baseDegree, int direction) {
        int degree = ((baseDegree + direction * orientation.asInt()) % 360 + 360) % 360;
        if (flip == Flip.HORIZONTAL_VERTICAL) {
            degree = (degree + 180) % 360;
            flip = Flip.NONE;
        }
        // A half turn followed by one mirror equals the other mirror alone.
        if (flip.isFlip() && degree >= 180) {
            degree -= 180;
            flip = flip.reverse();
        }
        for (GLIOTransformMode mode : values()) {
            if (mode.degree == degree && mode.flip == flip) {
                return mode;
            }
        }
        return NONE;
    }
}
