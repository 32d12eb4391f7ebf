/*
 * Checks GLIOTransformMode.getTransformMode, which folds an orientation, a flip, a base angle and
 * a direction of 1 or -1 into one transform mode.
 */
package com.privodex.zlegacy.glio.model;

import static org.junit.Assert.assertEquals;

import com.privodex.geometry.Flip;
import com.privodex.geometry.Orientation;

import org.junit.Test;

public class GLIOTransformModeTest {

    @Test
    public void turnsByBasePlusDirectedOrientation() {
        // Direction 1 adds the orientation to the base, 90 + 90 = 180; direction -1 subtracts it,
        // 90 - 90 = 0; and 270 + 180 = 450 wraps to 90.
        assertEquals(GLIOTransformMode.ROTATE_180, GLIOTransformMode.getTransformMode(Orientation.DEGREE_90, Flip.NONE, 90, 1));
        assertEquals(GLIOTransformMode.NONE, GLIOTransformMode.getTransformMode(Orientation.DEGREE_90, Flip.NONE, 90, -1));
        assertEquals(GLIOTransformMode.ROTATE_90, GLIOTransformMode.getTransformMode(Orientation.DEGREE_180, Flip.NONE, 270, 1));
    }

    @Test
    public void foldsHalfTurnsIntoMirrors() {
        // Both mirrors are a half turn; a half turn and one mirror are the other mirror.
        assertEquals(GLIOTransformMode.ROTATE_180, GLIOTransformMode.getTransformMode(Orientation.DEGREE_0, Flip.HORIZONTAL_VERTICAL, 0, 1));
        // A half turn with a horizontal mirror gives a vertical mirror; 270 is 90 plus a half
        // turn, so with a horizontal mirror it becomes ROTATE_90_FLIP_VERTICAL.
        assertEquals(GLIOTransformMode.FLIP_VERTICAL, GLIOTransformMode.getTransformMode(Orientation.DEGREE_180, Flip.HORIZONTAL, 0, 1));
        assertEquals(GLIOTransformMode.ROTATE_90_FLIP_VERTICAL, GLIOTransformMode.getTransformMode(Orientation.DEGREE_270, Flip.HORIZONTAL, 0, 1));
    }
}
