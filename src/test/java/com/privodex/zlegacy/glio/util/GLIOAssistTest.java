/*
 * Pins the texture coordinates GLIOAssist returns for transform modes and for aspect fill, reading
 * each returned FloatBuffer out through values.
 */
package com.privodex.zlegacy.glio.util;

import static org.junit.Assert.assertArrayEquals;

import com.privodex.zlegacy.glio.model.GLIOFillMode;
import com.privodex.zlegacy.glio.model.GLIOTransformMode;

import org.junit.Test;

import java.nio.FloatBuffer;

public class GLIOAssistTest {

    /**
     * Reads from the buffer's position to its limit, which moves the position to the end.
     */
    private static float[] values(FloatBuffer buffer) {
        float[] values = new float[buffer.remaining()];
        buffer.get(values);
        return values;
    }

    @Test
    public void transformModesTurnThenMirrorTheTextureCoordinates() {
        assertArrayEquals(new float[]{0, 0, 1, 0, 0, 1, 1, 1},
                values(GLIOAssist.getTextureCoordinatesForTransformMode(GLIOTransformMode.NONE)), 0f);
        assertArrayEquals(new float[]{0, 1, 0, 0, 1, 1, 1, 0},
                values(GLIOAssist.getTextureCoordinatesForTransformMode(GLIOTransformMode.ROTATE_90)), 0f);
        // This is the ROTATE_90 row with each s mirrored to 1 - s: (0,1) becomes (1,1) and (0,0)
        // becomes (1,0).
        assertArrayEquals(new float[]{1, 1, 1, 0, 0, 1, 0, 0},
                values(GLIOAssist.getTextureCoordinatesForTransformMode(GLIOTransformMode.ROTATE_90_FLIP_HORIZONTAL)), 0f);
    }

    @Test
    public void aspectFillCropsTheSourceSidesThatOverflow() {
        FloatBuffer plain = GLIOAssist.getTextureCoordinatesForTransformMode(GLIOTransformMode.NONE);
        // A 1920x1080 source on a square keeps the middle 1080/1920 of its width.
        float inset = (1f - 1080f / 1920f) / 2f;
        // The inset is 0.21875, so s spans 0.21875 to 0.78125 while t keeps 0 to 1.
        assertArrayEquals(new float[]{inset, 0, 1 - inset, 0, inset, 1, 1 - inset, 1},
                values(GLIOAssist.getTextureCoordinatesForFill(GLIOFillMode.ASPECT_FILL, 1920, 1080, plain, 1080, 1080)), 1e-6f);

        // Turned a quarter, a 1920x1080 source exactly fills a 1080x1920 target.
        FloatBuffer turned = GLIOAssist.getTextureCoordinatesForTransformMode(GLIOTransformMode.ROTATE_90);
        // A fresh buffer is used rather than values(turned), which would move turned's position
        // before turned is passed to the fill call.
        assertArrayEquals(values(GLIOAssist.getTextureCoordinatesForTransformMode(GLIOTransformMode.ROTATE_90)),
                values(GLIOAssist.getTextureCoordinatesForFill(GLIOFillMode.ASPECT_FILL, 1920, 1080, turned, 1080, 1920)), 1e-6f);
    }
}
