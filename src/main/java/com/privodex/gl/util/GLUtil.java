/*
 * Builds and adjusts the direct float buffers that give GL the quad's vertex positions and texture
 * coordinates. New buffers come from getNativeFloatBuffer. The shared defaults are only read:
 * duplicateFloatBuffer or permuted copies them before any change, and every fill helper works on
 * such a copy. Transform-mode quads reorder the default corners by an index table from
 * GLUtilTransform. The fill helpers scale coordinates about the centre and then shift them toward
 * a mask side. changeCoordinates instead copies the coordinates as they are and produces a ratio
 * the shader divides by.
 */
package com.privodex.gl.util;

import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Vertex and texture-coordinate buffers for the four-vertex quads the renderers draw. Every buffer
 * holds the corners in triangle-strip order: (x0,y0), (x1,y0), (x0,y1), (x1,y1).
 */
public class GLUtil {

    /** The quad covering the whole clip space. Shared: copy it before writing. */
    public static final FloatBuffer DEFAULT_POSITION_VERTICES = floatBuffer(new float[] {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f});

    /** The whole texture, unturned. Shared: copy it before writing. */
    public static final FloatBuffer DEFAULT_TEXTURE_COORDINATES = floatBuffer(new float[] {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f});

    /**
     * The position is reset after the relative put so GL and later readers start at the first
     * value, not after the last.
     */
    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = getNativeFloatBuffer(values.length);
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    /**
     * A direct buffer in native byte order, which GL reads vertex arrays from.
     */
    public static FloatBuffer getNativeFloatBuffer(int count) {
        // Four bytes per float, so a count of 8 (four corners) allocates 32 bytes.
        return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * A native copy of the whole buffer, positioned at 0. The source's position is left as it was.
     */
    public static FloatBuffer duplicateFloatBuffer(FloatBuffer source) {
        // Absolute get and put copy the whole capacity whatever the source's position or limit,
        // and they never move the source.
        FloatBuffer copy = getNativeFloatBuffer(source.capacity());
        for (int i = 0; i < source.capacity(); i++) {
            copy.put(i, source.get(i));
        }
        copy.position(0);
        return copy;
    }

    /**
     * Copies the values of source into the buffer the reference holds.
     */
    public static void setFloatBuffer(AtomicReference<FloatBuffer> target, FloatBuffer source) {
        // Exactly eight values, one quad, are copied, so both buffers must hold at least eight
        // floats or an IndexOutOfBoundsException is thrown.
        for (int i = 0; i < 8; i++) {
            target.get().put(i, source.get(i));
        }
        // The absolute puts leave the position alone; it is reset anyway so the buffer reads from
        // its first value.
        target.get().position(0);
    }

    /**
     * Writes the corners of a normalized frame as texture coordinates.
     */
    public static void setFloatBuffer(AtomicReference<FloatBuffer> target, RectF frame) {
        GLUtilFrame.renderCoordinates(target, frame);
    }

    /**
     * The full-screen quad with its corners reordered for the mode, as
     * GLUtilNormalize.normalizeVertices does.
     */
    public static FloatBuffer getPositionVerticesForTransformMode(GLTransformMode transformMode) {
        // The boolean picks the vertex table from GLUtilTransform, and the texture method passes
        // false for the other one.
        return permuted(DEFAULT_POSITION_VERTICES, GLUtilTransform.transformingIndexes(transformMode, true));
    }

    /**
     * The whole texture read turned and mirrored by the mode: slot i takes the default corner the
     * inverse table names, as GLUtilNormalize.normalizeCoordinates does.
     */
    public static FloatBuffer getTextureCoordinatesForTransformMode(GLTransformMode transformMode) {
        return permuted(DEFAULT_TEXTURE_COORDINATES, GLUtilTransform.transformingIndexes(transformMode, false));
    }

    private static FloatBuffer permuted(FloatBuffer source, int[] indexes) {
        FloatBuffer result = getNativeFloatBuffer(8);
        // Slot i takes the x and y of the source corner indexes[i]. With indexes {2, 0, 3, 1},
        // slot 0 gets corner 2 (-1, 1) of the default quad.
        for (int i = 0; i < 4; i++) {
            result.put(i * 2, source.get(indexes[i] * 2));
            result.put(i * 2 + 1, source.get(indexes[i] * 2 + 1));
        }
        result.position(0);
        return result;
    }

    /**
     * Fits texture coordinates of a width x height texture into a targetWidth x targetHeight
     * target, scaling about the centre. ASPECT_FILL narrows the longer axis so the texture covers
     * the target (1920x1080 into a square keeps x from 0.21875 to 0.78125); ASPECT_FIT widens the
     * shorter axis past 0..1 so it lies inside. FILL and NONE return a plain copy.
     */
    public static FloatBuffer getTextureCoordinatesForFill(GLFillMode fillMode, int width, int height,
                                                           FloatBuffer coordinates, int targetWidth, int targetHeight) {
        FloatBuffer result = duplicateFloatBuffer(coordinates);
        // FILL and NONE leave the coordinates as given because the texture simply stretches over
        // the target.
        if (fillMode != GLFillMode.ASPECT_FILL && fillMode != GLFillMode.ASPECT_FIT) {
            return result;
        }

        // The texture's aspect ratio over the target's. For 1920x1080 into 1080x1080 it is 1.778 /
        // 1 = 1.778. A height or target width of 0 makes it infinite or NaN.
        float scale = ((float) width / height) / ((float) targetWidth / targetHeight);
        // With fill a wider texture shows part of its width; with fit it shows more than its height.
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        if (fillMode == GLFillMode.ASPECT_FILL) {
            // ASPECT_FILL with scale 1.778 sets scaleX = 0.5625, so x runs from 0.21875 to
            // 0.78125. A taller texture (scale 0.5) instead gets scaleY = 0.5, so y runs from 0.25
            // to 0.75.
            if (scale > 1.0f) scaleX = 1.0f / scale; else scaleY = scale;
        } else {
            // ASPECT_FIT with scale 1.778 sets scaleY = 1.778, so y runs from -0.389 to 1.389 and
            // the texture lies inside with bands above and below.
            if (scale > 1.0f) scaleY = scale; else scaleX = 1.0f / scale;
        }

        for (int i = 0; i < 4; i++) {
            // Scaling about 0.5 keeps the centre fixed and moves both edges of an axis by the same
            // amount.
            result.put(i * 2, 0.5f + (result.get(i * 2) - 0.5f) * scaleX);
            result.put(i * 2 + 1, 0.5f + (result.get(i * 2 + 1) - 0.5f) * scaleY);
        }
        return result;
    }

    /**
     * Moves centred, cropped coordinates so the kept part lies at the given side: LEFT_TOP puts
     * the smallest coordinate of each axis at 0, RIGHT_BOTTOM the largest at 1, CENTER keeps them.
     * Only ASPECT_FILL crops, so other fill modes return a plain copy.
     */
    public static FloatBuffer getTextureCoordinatesForFill(GLFillMode fillMode, GLMaskPosition maskPosition, FloatBuffer coordinates) {
        FloatBuffer result = duplicateFloatBuffer(coordinates);
        if (fillMode != GLFillMode.ASPECT_FILL || maskPosition == GLMaskPosition.CENTER) {
            return result;
        }

        // Axis 0 is x, read at the even indexes; axis 1 is y, read at the odd ones.
        for (int axis = 0; axis < 2; axis++) {
            // The smallest and largest value over all four corners, so any corner order, including
            // a transformed one, is handled.
            float min = result.get(axis);
            float max = result.get(axis);
            for (int i = 1; i < 4; i++) {
                min = Math.min(min, result.get(i * 2 + axis));
                max = Math.max(max, result.get(i * 2 + axis));
            }
            // For x from 0.21875 to 0.78125, LEFT_TOP shifts by -0.21875 to 0..0.5625, and
            // RIGHT_BOTTOM shifts by 0.21875 to 0.4375..1. The width of the kept part does not
            // change.
            float shift = maskPosition == GLMaskPosition.LEFT_TOP ? -min : 1.0f - max;
            for (int i = 0; i < 4; i++) {
                result.put(i * 2 + axis, result.get(i * 2 + axis) + shift);
            }
        }
        return result;
    }

    /**
     * Copies textureCoordinates into the buffer refBufferCoordinates holds, and sets the ratio the
     * buffer shader divides those coordinates by, so a sourceSize texture fits a targetSize output
     * by the fill mode: FILL gives (1, 1); ASPECT_FILL makes the longer relative axis greater than
     * 1 (1920x1080 into a square gives (1.78, 1)); ASPECT_FIT the shorter one below 1; NONE the
     * pixel ratio source / target. Each part is capped at maxRatio, so an empty size cannot give
     * infinity.
     */
    public static void changeCoordinates(GLFillMode fillMode,
                                         AtomicReference<FloatBuffer> refBufferCoordinates, SizeF sourceSize,
                                         AtomicReference<FloatBuffer> refTextureCoordinates, SizeF targetSize,
                                         AtomicReference<SizeF> refRatio, float maxRatio) {
        // The coordinates are copied unchanged: the fit is applied by the ratio, not by moving
        // corners.
        setFloatBuffer(refBufferCoordinates, refTextureCoordinates.get());

        float ratioWidth = 1.0f;
        float ratioHeight = 1.0f;
        // The relative aspect. For a 1920x1080 source into a 1000x1000 target it is 1.778.
        float scale = (sourceSize.width / sourceSize.height) / (targetSize.width / targetSize.height);

        if (fillMode == GLFillMode.ASPECT_FILL) {
            // With scale 1.778, ASPECT_FILL gives a width ratio of 1.778. With scale 0.5 it gives
            // a height ratio of 2, because the taller axis overflows instead.
            if (scale > 1.0f) ratioWidth = scale; else ratioHeight = 1.0f / scale;
        } else if (fillMode == GLFillMode.ASPECT_FIT) {
            // ASPECT_FIT uses the reciprocals: scale 1.778 gives a height ratio of 0.5625, and
            // scale 0.5 gives a width ratio of 0.5.
            if (scale > 1.0f) ratioHeight = 1.0f / scale; else ratioWidth = scale;
        } else if (fillMode == GLFillMode.NONE) {
            // NONE ignores the aspect and compares pixels: 1920x1080 into 1000x1000 gives (1.92,
            // 1.08).
            ratioWidth = sourceSize.width / targetSize.width;
            ratioHeight = sourceSize.height / targetSize.height;
        }

        // Only large values are capped. A ratio below 1, as ASPECT_FIT gives, is stored unchanged,
        // and FILL leaves (1, 1).
        refRatio.get().set(Math.min(ratioWidth, maxRatio), Math.min(ratioHeight, maxRatio));
    }

    /**
     * The size a frame takes after the texture matrix of a SurfaceTexture: a matrix holding a
     * quarter turn (zero on its diagonal) swaps width and height.
     */
    public static Size getTransposeMatrixSize(Size size, float[] matrix) {
        // In a column-major GL matrix, entries 0 and 5 are the x and y diagonal. A quarter turn
        // zeroes both, so 1920x1080 becomes 1080x1920. Any other matrix keeps the size.
        if (matrix[0] == 0.0f && matrix[5] == 0.0f) {
            return new Size(size.height, size.width);
        }
        return new Size(size.width, size.height);
    }
}
