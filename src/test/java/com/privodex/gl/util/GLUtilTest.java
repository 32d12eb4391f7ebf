/*
 * Checks the texture-coordinate helpers in GLUtil. These give each transform mode's preset
 * coordinates, crop or widen a texture for a fill mode, and shift a cropped window by mask
 * position. Each result is compared as eight floats read from a four-vertex buffer.
 */
package com.privodex.gl.util;

import static org.junit.Assert.assertArrayEquals;

import com.privodex.geometry.SizeF;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;

import org.junit.Test;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLUtilTest {

    private static float[] values(FloatBuffer buffer) {
        // The eight floats are four vertices in x,y order. The absolute get(i) reads them without
        // moving the buffer's position.
        float[] values = new float[8];
        for (int i = 0; i < 8; i++) {
            values[i] = buffer.get(i);
        }
        return values;
    }

    @Test
    public void transformModeCoordinatesTurnTheTextureAsNormalizeDoes() {
        // NONE gives the default corner order: (0,0), (1,0), (0,1), (1,1).
        assertArrayEquals(new float[] {0, 0, 1, 0, 0, 1, 1, 1},
                values(GLUtil.getTextureCoordinatesForTransformMode(GLTransformMode.NONE)), 0);
        // A half turn swaps each corner with the opposite one.
        assertArrayEquals(new float[] {1, 1, 0, 1, 1, 0, 0, 0},
                values(GLUtil.getTextureCoordinatesForTransformMode(GLTransformMode.ROTATE_UP_DOWN)), 0);
        // A horizontal flip swaps x between 0 and 1 and leaves y alone.
        assertArrayEquals(new float[] {1, 0, 0, 0, 1, 1, 0, 1},
                values(GLUtil.getTextureCoordinatesForTransformMode(GLTransformMode.FLIP_HORIZONTAL)), 0);

        // The preset of each mode equals the default coordinates normalized in place.
        for (GLTransformMode mode : GLTransformMode.values()) {
            // Each mode starts from a new duplicate of the defaults. normalizeCoordinates sets its
            // result into the reference, and the test reads it back with get.
            AtomicReference<FloatBuffer> normalized = new AtomicReference<>(GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES));
            GLUtilNormalize.normalizeCoordinates(mode, normalized, new SizeF(1.0f, 1.0f));

            assertArrayEquals(mode.name(), values(normalized.get()),
                    values(GLUtil.getTextureCoordinatesForTransformMode(mode)), 0);
        }
    }

    @Test
    public void fillModesCropOrWidenAboutTheCentre() {
        // Aspect fill keeps 1080/1920 = 0.5625 of the width, centred, so x runs from (1 − 0.5625)
        // / 2 = 0.21875 to 0.78125.
        FloatBuffer whole = GLUtil.DEFAULT_TEXTURE_COORDINATES;

        // A 16:9 texture in a square: fill keeps the middle of the width, fit shows more height.
        assertArrayEquals(new float[] {0.21875f, 0, 0.78125f, 0, 0.21875f, 1, 0.78125f, 1},
                values(GLUtil.getTextureCoordinatesForFill(GLFillMode.ASPECT_FILL, 1920, 1080, whole, 1080, 1080)), 1e-5f);
        // Aspect fit stretches the height range by 1920/1080 ≈ 1.7778 about 0.5, so y runs from
        // 0.5 − 0.88889 = −0.38889 to 1.38889, past the texture's edges.
        assertArrayEquals(new float[] {0, -0.38889f, 1, -0.38889f, 0, 1.38889f, 1, 1.38889f},
                values(GLUtil.getTextureCoordinatesForFill(GLFillMode.ASPECT_FIT, 1920, 1080, whole, 1080, 1080)), 1e-4f);
        // Plain FILL stretches the texture and returns the coordinates unchanged.
        assertArrayEquals(values(whole),
                values(GLUtil.getTextureCoordinatesForFill(GLFillMode.FILL, 1920, 1080, whole, 1080, 1080)), 0);
    }

    @Test
    public void maskPositionMovesTheCroppedPartToItsSide() {
        // This starts from the centred crop, whose x runs 0.21875 to 0.78125 and whose y is
        // already full.
        FloatBuffer cropped = GLUtil.getTextureCoordinatesForFill(GLFillMode.ASPECT_FILL, 1920, 1080,
                GLUtil.DEFAULT_TEXTURE_COORDINATES, 1080, 1080);

        // LEFT_TOP slides the 0.5625-wide window to the left edge, giving x from 0 to 0.5625. y
        // cannot move because it already spans 0..1.
        assertArrayEquals(new float[] {0, 0, 0.5625f, 0, 0, 1, 0.5625f, 1},
                values(GLUtil.getTextureCoordinatesForFill(GLFillMode.ASPECT_FILL, GLMaskPosition.LEFT_TOP, cropped)), 1e-5f);
        // RIGHT_BOTTOM slides the window to the right edge, giving x from 1 − 0.5625 = 0.4375 to
        // 1.
        assertArrayEquals(new float[] {0.4375f, 0, 1, 0, 0.4375f, 1, 1, 1},
                values(GLUtil.getTextureCoordinatesForFill(GLFillMode.ASPECT_FILL, GLMaskPosition.RIGHT_BOTTOM, cropped)), 1e-5f);
        // Only a cropping fill mode is moved.
        assertArrayEquals(values(cropped),
                values(GLUtil.getTextureCoordinatesForFill(GLFillMode.FILL, GLMaskPosition.LEFT_TOP, cropped)), 0);
    }
}
