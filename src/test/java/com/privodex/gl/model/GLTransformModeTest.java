/*
 * Checks the algebra of GLTransformMode. Every mode can be rebuilt from NONE by its degree and
 * then its flip. Turns add in 90-degree steps and wrap round, a repeated flip cancels, and
 * flipping both ways equals a half turn.
 */
package com.privodex.gl.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privodex.geometry.Flip;

import org.junit.Test;

public class GLTransformModeTest {

    @Test
    public void everyModeIsItsTurnThenItsFlip() {
        // GLRenderBufferAdditional rebuilds a mode this way from its degree and flip.
        for (GLTransformMode mode : GLTransformMode.values()) {
            assertEquals(mode, GLTransformMode.NONE.rotate(mode.getDegree()).flip(mode.getFlip()));
        }
    }

    @Test
    public void turnsAndFlipsCompose() {
        assertEquals(GLTransformMode.ROTATE_UP_DOWN, GLTransformMode.ROTATE_RIGHT.rotate(90));
        // Adding 90 to ROTATE_LEFT completes the circle back to NONE, and subtracting 90 from NONE
        // wraps round to ROTATE_LEFT.
        assertEquals(GLTransformMode.NONE, GLTransformMode.ROTATE_LEFT.rotate(90));
        assertEquals(GLTransformMode.ROTATE_LEFT, GLTransformMode.NONE.rotate(-90));
        assertEquals(GLTransformMode.NONE, GLTransformMode.FLIP_VERTICAL.flip(Flip.VERTICAL));
        // Flipping both horizontally and vertically is the same as turning 180 degrees.
        assertEquals(GLTransformMode.ROTATE_UP_DOWN, GLTransformMode.NONE.flip(Flip.HORIZONTAL_VERTICAL));

        // isRotatedEnabled is true for a quarter-turn mode even when flipped, and false for the
        // half turn.
        assertTrue(GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL.isRotatedEnabled());
        assertFalse(GLTransformMode.ROTATE_UP_DOWN.isRotatedEnabled());
    }
}
