/*
 * Reorders the four corners of vertex and texture-coordinate buffers for a transform mode, and
 * moves a normalised rectangle to where that mode puts it inside a grid. Both buffer methods take
 * a corner permutation from GLUtilTransform.transformingIndexes, read source corners from a
 * duplicate of the buffer and write the result into the shared buffer by absolute index, leaving
 * its position at 0. The frame methods change the given RectF in place and return it, except when
 * the upside step builds a new one first.
 */
package com.privodex.gl.util;

import com.privodex.geometry.RectF;
import com.privodex.geometry.SizeF;
import com.privodex.gl.model.GLTransformMode;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLUtilNormalize {

    private static final String TAG = "GLUtilNormalize";

    public static void normalizeVertices(GLTransformMode transformMode, AtomicReference<FloatBuffer> vertices) {

        // Vertex slot i takes the x,y pair of old corner indices[i]. For ROTATE_RIGHT, {1,3,0,2},
        // slot 0 gets floats 2–3 and slot 1 gets floats 6–7.
        int[] indices = GLUtilTransform.transformingIndexes(transformMode, true);

        // Reads come from originBuffer, which must keep the values from before the loop; reading
        // the live buffer would pick up corners that were already overwritten.
        FloatBuffer originBuffer = GLUtil.duplicateFloatBuffer(vertices.get());

        for (int i=0; i<4; i++) {

            int currentIndex = i*2;
            int targetIndex = indices[i]*2;

            vertices.get().put(currentIndex, originBuffer.get(targetIndex));
            vertices.get().put(currentIndex+1, originBuffer.get(targetIndex+1));
        }

        vertices.get().position(0);
    }

    public static void normalizeCoordinates(GLTransformMode transformMode, AtomicReference<FloatBuffer> coordinates, SizeF textureFrameRatioSize) {

        // Passing false asks for the inverse of the permutation normalizeVertices uses; for
        // ROTATE_RIGHT this is the rotate-left table.
        int[] indices = GLUtilTransform.transformingIndexes(transformMode, false);

        FloatBuffer originBuffer = GLUtil.duplicateFloatBuffer(coordinates.get());

        float[] xyTemp = new float[2];

        // conver to normal up
        float xyMax[] = new float[2];   // input right top
        float xyMin[] = new float[2];   // input left bottom

        // The first pass finds the bounding box of the current coordinates. Later, only whether a
        // corner sits on the maximum x or y matters, not the values themselves.
        for (int i=0; i<4; i++) {

            int currentIndex = i*2;

            xyTemp[0] = coordinates.get().get(currentIndex);
            xyTemp[1] = coordinates.get().get(currentIndex+1);

            if (i == 0) {

                xyMin[0] = xyTemp[0];
                xyMin[1] = xyTemp[1];
                xyMax[0] = xyTemp[0];
                xyMax[1] = xyTemp[1];
            } else {

                if (xyMin[0] > xyTemp[0]) xyMin[0] = xyTemp[0];
                if (xyMax[0] < xyTemp[0]) xyMax[0] = xyTemp[0];

                if (xyMin[1] > xyTemp[1]) xyMin[1] = xyTemp[1];
                if (xyMax[1] < xyTemp[1]) xyMax[1] = xyTemp[1];
            }
        }

        float xyResult[] = new float[2];

        coordinates.get().position(0);

        for (int i=0; i<4; i++) {

            int currentIndex = i*2;
            int targetIndex = indices[i]*2;

            xyTemp[0] = originBuffer.get(targetIndex);
            xyTemp[1] = originBuffer.get(targetIndex+1);

            // Exact equality holds because xyMax was taken from these same stored values. Each
            // corner is rebuilt as a box of textureFrameRatioSize centred on 0.5: for width 0.5, a
            // max-x corner gets 0.75 and any other gets 0.25. If all four x values are equal, each
            // corner counts as the maximum and gets the right edge.
            if (xyTemp[0] == xyMax[0]) {    // normalize right

                xyResult[0] = (textureFrameRatioSize.width + 1.0f)/2.0f;
            } else {    // normalize left

                xyResult[0] = (1.0f - textureFrameRatioSize.width)/2.0f;
            }

            if (xyTemp[1] == xyMax[1]) {    // normalize bottom

                xyResult[1] = (textureFrameRatioSize.height + 1.0f)/2.0f;
            } else {    // normalize top

                xyResult[1] = (1.0f - textureFrameRatioSize.height)/2.0f;
            }

            coordinates.get().put(currentIndex, xyResult[0]);
            coordinates.get().put(currentIndex+1, xyResult[1]);
        }

        coordinates.get().position(0);
    }


    public static RectF normalizedFrame(GLTransformMode transformMode, RectF frame) {

        return normalizedFrame(transformMode, frame, false);
    }

    public static RectF normalizedFrame(GLTransformMode transformMode, RectF frame, SizeF gridRatio) {

        return normalizedFrame(transformMode, frame, gridRatio, false);
    }

    public static RectF normalizedFrame(GLTransformMode transformMode, RectF frame, boolean upside) {

        // The shorter overloads end here, with a 1x1 grid and upside false unless they are given.
        return normalizedFrame(transformMode, frame, new SizeF(1.0f, 1.0f), upside);
    }

    /**
     *
     *   /// It can be finding four points of transform mode by changing a origin point.
     *   /// target frame is of
     *   ///  transform none of normalize up...
     *
     *
     *                     PIC by Normalize                 PIC by Change Origin
     *         TRANSFORM NONE(0)
     *       |--------------------|          |--------------------|
     *      [ L,  T ],      [ R,  T ]       [ 0,  Hg],      [ Wg,   Hg]
     *      [ L,  B ],      [ R,  B ]       [ 0,  0 ],      [ Wg,   0 ]   Position by Origin point.
     *       |--------------------|          |--------------------|        It can be moved to Origin.
     *
     *
     *         ROTATE RIGHT(1)
     *       |--------------------|          |--------------------|
     *      [ L,  B ],      [ R,  B ]       [ Hg,   Wg],    [ 0,    0 ]
     *      [ L,  T ],      [ R,  T ]       [ 0,    Wg],    [ Hg,   0 ]   Rotation by Origin point.
     *       |--------------------|          |--------------------|        It can be rotated with Size.
     *                                                      Add Rt, Lt, Rr, Rb in order
     *
     *
     *         ROTATE UP DOWN(2)
     *       |--------------------|          |--------------------|
     *      [ R,  B ],      [ L,  B ]       [ Wg,   Hg],    [ 0,    Hg]
     *      [ R,  T ],      [ L,  T ]       [ Lg,   0 ],    [ 0,    0 ]   Position by Origin point.
     *       |--------------------|          |--------------------|
     *
     **/
    public static RectF normalizedFrame(GLTransformMode transformMode, RectF frame, SizeF gridRatio, boolean upside) {

        // Builds a new RectF whose y puts the far edge on gridRatio.height, whatever its old y
        // was, so the caller's frame stays untouched. Without this step, the branches below write
        // into the caller's object.
        if (upside) {
            frame = new RectF(frame.origin.x, gridRatio.height - frame.size.height, frame.size.width, frame.size.height);
        }

        // Example with a 1x1 grid and frame (0.1, 0.2, 0.3, 0.4): ROTATE_RIGHT gives origin (0.6,
        // 0.1) and size (0.4, 0.3). The old x becomes y, and the new x comes from the old height.
        if (transformMode == GLTransformMode.ROTATE_RIGHT) {

            float originX = frame.origin.x;
            frame.origin.x = (gridRatio.height - frame.size.height);
            frame.origin.y = originX;
            float width = frame.size.width;
            frame.size.width = frame.size.height;
            frame.size.height = width;
        } else if (transformMode == GLTransformMode.ROTATE_UP_DOWN) {

            // Both coordinates come from the size alone, pinning the frame to the far corner, so
            // the example frame becomes (0.7, 0.6, 0.3, 0.4).
            frame.origin.x = (gridRatio.width - frame.size.width);
            frame.origin.y = (gridRatio.height - frame.size.height);
        } else if (transformMode == GLTransformMode.ROTATE_LEFT) {

            // The old y becomes x and the new y comes from the old width; the example frame
            // becomes (0.2, 0.7, 0.4, 0.3).
            frame.origin.x = frame.origin.y;
            frame.origin.y = (gridRatio.width - frame.size.width);
            float width = frame.size.width;
            frame.size.width = frame.size.height;
            frame.size.height = width;
        } else if (transformMode == GLTransformMode.FLIP_VERTICAL) {

            frame.origin.x = frame.origin.x;
            frame.origin.y = (gridRatio.height - frame.size.height);
        } else if (transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_VERTICAL) {

            // Here x is gridRatio.height − h and y is gridRatio.width − w, so the example frame
            // becomes (0.6, 0.7, 0.4, 0.3).
            frame.origin.x = (gridRatio.height - frame.size.height);
            frame.origin.y = (gridRatio.width - frame.size.width);
            float width = frame.size.width;
            frame.size.width = frame.size.height;
            frame.size.height = width;
        } else if (transformMode == GLTransformMode.FLIP_HORIZONTAL) {

            frame.origin.x = (gridRatio.width - frame.size.width);
            frame.origin.y = frame.origin.y;
        } else if (transformMode == GLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL) {

            // Transposes origin and size, so the example frame becomes (0.2, 0.1, 0.4, 0.3). NONE
            // and any unlisted mode leave the frame as it is.
            float originX = frame.origin.x;
            frame.origin.x = frame.origin.y;
            frame.origin.y = originX;
            float width = frame.size.width;
            frame.size.width = frame.size.height;
            frame.size.height = width;
        }

        return frame;
    }

    /***
     *
     * 비디오 등을 정사각형 안에 비율을 유지해서 넣는 경우,
     *
     *   SQUARE FIT...
     *
     *  이미지의 사이즈와 노말로 범위를 지정하는 범위를 기반으로
     *    새로운 범위를 계산한다.
     **/
    public static RectF normalizedSquareFittedFrame(SizeF imageSize, RectF frame) {

        // Shrinks the longer axis of a normalised frame by the short/long ratio and centres it.
        // For 1920x1080, reverse is 0.5625, so (0, 0, 1, 1) becomes x 0.21875 and width 0.5625. A
        // square image takes the else branch with ratio 1 and is unchanged.
        if (imageSize.width > imageSize.height) {

            float ratio = imageSize.width / imageSize.height;
            float reverse = 1.0f / ratio;

            frame.origin.x = (frame.origin.x * reverse);
            frame.origin.x += ((1.0f - reverse)/2.0f);
            frame.size.width  = (frame.size.width / ratio);
        } else {

            float ratio = imageSize.height / imageSize.width;
            float reverse = 1.0f / ratio;

            frame.origin.y = (frame.origin.y * reverse);
            frame.origin.y += ((1.0f - reverse)/2.0f);
            frame.size.height = (frame.size.height / ratio);
        }

        return frame;
    }

}
