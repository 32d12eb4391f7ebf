/*
 * Two frame placements, each tied to the int code used when the mode is stored as a number.
 */
package com.privodex.gl.model;

/**
 * How a framed layer is placed: fitted inside the output, or into its given frame.
 */
public enum GLFrameMode {

    FIT(0),
    FRAME(1);

    private final int value;

    GLFrameMode(int value) {
        this.value = value;
    }

    /**
     * The mode stored as an int in option maps; an unknown value gives FIT.
     */
    public static GLFrameMode valueOf(int value) {
        // A linear search over the codes: 1 gives FRAME, while 0 or 7 give FIT.
        for (GLFrameMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return FIT;
    }
}
