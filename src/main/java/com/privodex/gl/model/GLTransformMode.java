/*
 * Models each rotate-and-mirror mode as a 2x2 signed integer matrix, so adding a further turn or
 * flip is a matrix product that is looked up again among the eight modes. The eight matrices are
 * all distinct and cover every signed permutation matrix. Any product of them therefore matches
 * exactly one mode.
 */
package com.privodex.gl.model;

import com.privodex.geometry.Flip;

/**
 * The eight ways a texture can be turned and mirrored. Each mode is a quarter-turn rotation
 * (getDegree, clockwise) followed by a flip (getFlip), so NONE.rotate(getDegree()).flip(getFlip())
 * gives the mode back.
 */
public enum GLTransformMode {

    NONE(0, Flip.NONE),
    ROTATE_RIGHT(90, Flip.NONE),
    ROTATE_UP_DOWN(180, Flip.NONE),
    ROTATE_LEFT(270, Flip.NONE),
    FLIP_HORIZONTAL(0, Flip.HORIZONTAL),
    FLIP_VERTICAL(0, Flip.VERTICAL),
    ROTATE_RIGHT_FLIP_HORIZONTAL(90, Flip.HORIZONTAL),
    ROTATE_RIGHT_FLIP_VERTICAL(90, Flip.VERTICAL);

    private final int degree;
    private final Flip flip;

    GLTransformMode(int degree, Flip flip) {
        this.degree = degree;
        this.flip = flip;
    }

    public int getDegree() {
        return degree;
    }

    public Flip getFlip() {
        return flip;
    }

    /**
     * True for the modes holding a quarter turn, which swap the width and height of the texture.
     */
    public boolean isRotatedEnabled() {
        return degree == 90 || degree == 270;
    }

    /**
     * This mode followed by a clockwise turn of the given degrees (a multiple of 90, any sign).
     */
    public GLTransformMode rotate(int degree) {
        int[] turn = rotation(degree);
        // The turn is multiplied on the left, so it applies after the current mode. For example,
        // FLIP_HORIZONTAL.rotate(90) is {0,1,-1,0} times {-1,0,0,1} = {0,1,1,0}, which is
        // ROTATE_RIGHT_FLIP_VERTICAL.
        return fromMatrix(multiply(turn, matrix()));
    }

    /**
     * This mode followed by the given flip.
     */
    public GLTransformMode flip(Flip flip) {
        return fromMatrix(multiply(flipMatrix(flip), matrix()));
    }

    // Each mode as a 2x2 integer matrix {a, b, c, d} acting on (x, y): flip * rotation.
    private int[] matrix() {
        return multiply(flipMatrix(flip), rotation(degree));
    }

    private static int[] rotation(int degree) {
        // Degrees become quarter turns with a non-negative remainder, so -90 gives 3, the same as
        // 270. Integer division truncates, so 135 acts as 90.
        switch (((degree / 90) % 4 + 4) % 4) {
            case 1: return new int[] {0, 1, -1, 0};
            case 2: return new int[] {-1, 0, 0, -1};
            case 3: return new int[] {0, -1, 1, 0};
            default: return new int[] {1, 0, 0, 1};
        }
    }

    private static int[] flipMatrix(Flip flip) {
        // A two-way flip negates both axes, which is the same matrix as ROTATE_UP_DOWN.
        int x = (flip == Flip.HORIZONTAL || flip == Flip.HORIZONTAL_VERTICAL) ? -1 : 1;
        int y = (flip == Flip.VERTICAL || flip == Flip.HORIZONTAL_VERTICAL) ? -1 : 1;
        return new int[] {x, 0, 0, y};
    }

    private static int[] multiply(int[] m, int[] n) {
        return new int[] {
                m[0] * n[0] + m[1] * n[2], m[0] * n[1] + m[1] * n[3],
                m[2] * n[0] + m[3] * n[2], m[2] * n[1] + m[3] * n[3]};
    }

    private static GLTransformMode fromMatrix(int[] m) {
        for (GLTransformMode mode : values()) {
            if (java.util.Arrays.equals(mode.matrix(), m)) {
                return mode;
            }
        }
        return NONE;
    }
}
