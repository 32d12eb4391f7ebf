/*
 * Builds the float buffers that give GL its texture coordinates. The transform method turns and
 * mirrors a copy of the default strip coordinates. The fill method can then shrink a set of
 * coordinates around the centre so that a source of one aspect covers a target of another. Both
 * end in getNativeByteBuffer, the only place a buffer is made here, so every result is direct,
 * native-order and rewound to 0. The fill method reads the first two vertices to find a quarter
 * turn, so it expects eight floats laid out like the transform method's output.
 */
package com.privodex.zlegacy.glio.util;

import com.privodex.zlegacy.glio.model.GLIOFillMode;
import com.privodex.zlegacy.glio.model.GLIOTransformMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Vertex data helpers. Texture coordinates come in the order of the full-screen triangle strip:
 * bottom-left, bottom-right, top-left, top-right.
 */
public class GLIOAssist {

    /**
     * Four (u, v) pairs, one per strip vertex; the array is shared, so callers clone it before
     * changing values.
     */
    private static final float[] DEFAULT_TEXTURE_COORDINATES = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /** The values in a direct buffer in native order, positioned at 0, as GL reads them. */
    public static FloatBuffer getNativeByteBuffer(float[] values) {
        // Four bytes per float; the native order matters because GL reads the raw bytes, not Java
        // floats.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        // put leaves the position after the last value, and without rewinding GL would read from
        // the end.
        buffer.position(0);
        return buffer;
    }

    /**
     * Texture coordinates that show the texture turned by the mode: each clockwise quarter-turn
     * maps (u, v) to (v, 1 - u), then the mirror flips u, v or both.
     */
    public static FloatBuffer getTextureCoordinatesForTransformMode(GLIOTransformMode mode) {
        // The clone keeps the shared default array from being turned in place.
        float[] coordinates = DEFAULT_TEXTURE_COORDINATES.clone();
        for (int i = 0; i < coordinates.length; i += 2) {
            float u = coordinates[i];
            float v = coordinates[i + 1];
            // Each pass is one clockwise quarter-turn; for 270 degrees the vertex (0, 0) goes to
            // (0, 1), then (1, 1), then (1, 0).
            for (int turn = 0; turn < mode.degree / 90; turn++) {
                float turned = v;
                v = 1f - u;
                u = turned;
            }
            // Both getX and getY take the already turned pair, so the mirror always applies after
            // the turn.
            coordinates[i] = mode.flip.getX(u, v);
            coordinates[i + 1] = mode.flip.getY(u, v);
        }
        return getNativeByteBuffer(coordinates);
    }

    /**
     * Shrinks the coordinates toward the texture centre so that a source of sourceWidth x
     * sourceHeight fills a target of targetWidth x targetHeight without distortion. When the
     * coordinates turn the texture a quarter, the target's sides are compared the other way.
     * For example a 1920x1080 source on a 1080x1080 target keeps the middle 56 % of its width.
     */
    public static FloatBuffer getTextureCoordinatesForFill(GLIOFillMode fillMode, int sourceWidth, int sourceHeight,
                                                           FloatBuffer coordinates, int targetWidth, int targetHeight) {
        float[] values = new float[8];
        // Rewinding first reads all eight values whatever position the caller left. Rewinding
        // again leaves the caller's buffer ready for GL. Fewer than eight remaining floats make
        // get throw.
        coordinates.position(0);
        coordinates.get(values);
        coordinates.position(0);

        // The strip's first edge runs along the target's width; if v changes along it, the
        // texture is turned a quarter.
        boolean quarterTurned = values[0] == values[2];
        // A quarter-turned texture runs its u along the target's height, so the sides swap; a
        // 1080x1920 target then gives 1920 / 1080.
        float targetAspect = quarterTurned ? (float) targetHeight / targetWidth : (float) targetWidth / targetHeight;
        float sourceAspect = (float) sourceWidth / sourceHeight;

        float scaleU = 1f;
        float scaleV = 1f;
        // A wider source is cropped in u, a taller one in v; equal aspects give scaleV 1 and leave
        // the coordinates as they were.
        if (sourceAspect > targetAspect) {
            scaleU = targetAspect / sourceAspect;
        } else {
            scaleV = sourceAspect / targetAspect;
        }
        for (int i = 0; i < values.length; i += 2) {
            // Scaling about 0.5 keeps the crop centred: with scaleU 0.5625, u 0 becomes 0.21875
            // and u 1 becomes 0.78125.
            values[i] = 0.5f + (values[i] - 0.5f) * scaleU;
            values[i + 1] = 0.5f + (values[i + 1] - 0.5f) * scaleV;
        }
        return getNativeByteBuffer(values);
    }
}
