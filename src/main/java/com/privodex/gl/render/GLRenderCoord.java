/*
 * Serves as a base textured-quad renderer that keeps position and texture-coordinate buffers and
 * rewrites them for sub-frames, fill modes and transforms. initValuesFront creates working buffers
 * and AtomicReference wrappers around them. The change methods hand those wrappers to the
 * GLUtilFrame and GLUtilNormalize helpers or write the four corners directly, so initialisation
 * must come first. setOptionMap can load a separate set of target texture coordinates, and the
 * intensive changeTextureCoordinates overload derives a per-axis scale from the fill mode and
 * aspect ratios before normalising coordinates for the transform.
 */
package com.privodex.gl.render;

import android.opengl.Matrix;

import com.privodex.geometry.PointF;
import com.privodex.geometry.RectF;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilFrame;
import com.privodex.gl.util.GLUtilNormalize;
import com.privodex.gl.util.GLUtilTransform;
import com.privodex.lang.OptionMap;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class GLRenderCoord extends GLRender {

    protected FloatBuffer mPositionVertices;
    protected FloatBuffer mTextureCoordinates;

    protected AtomicReference<FloatBuffer> mRefPositionVertices;
    protected AtomicReference<FloatBuffer> mRefTextureCoordinates;

    /**
     * Created on demand the first time target-texture-coords arrives; while it is null no target
     * coordinates have been supplied, which targetTextureCoordsEnabled reports.
     */
    protected FloatBuffer mTargetTextureCoordinates;

    @Override
    protected String fragmentText() {
        return "varying highp vec2 varTextureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputTexture;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    gl_FragColor = texture2D(inputTexture, varTextureCoordinate);\n" +
                "}\n";
    }

    public boolean targetTextureCoordsEnabled() {
        return mTargetTextureCoordinates != null;
    }

    // Init.
    protected GLRenderCoord() { }
    public GLRenderCoord(GLContext glContext, boolean shouldInit) {
        this();
        initContext(glContext, shouldInit);
    }

    @Override
    public void initValuesFront() {
        super.initValuesFront();

        // Working buffers start from the rendering defaults and are reached through the
        // AtomicReference wrappers below, which the change methods and helpers write through.
        mPositionVertices = GLUtil.duplicateFloatBuffer(mRenderingPositionVertices);
        mTextureCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);

        mRefPositionVertices = new AtomicReference<>(mPositionVertices);
        mRefTextureCoordinates = new AtomicReference<>(mTextureCoordinates);
    }

    @Override
    public void setOptionMap(OptionMap optionMap) {

        if (optionMap.containsKey("target-texture-coords")) {
            if (mTargetTextureCoordinates == null) {
                mTargetTextureCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);
            }
            // The target buffer's size follows mRenderingTextureCoordinates, and put throws
            // BufferOverflowException if the supplied buffer has more remaining floats than that.
            FloatBuffer buffer = (FloatBuffer) optionMap.get("target-texture-coords");
            // Reading through a read-only view leaves the caller's buffer position unchanged; put
            // advances this buffer's position, so it is reset to 0 for GL to read from the start,
            // and the cast to Buffer binds position(int) to the method every Java runtime has.
            mTargetTextureCoordinates.put(buffer.asReadOnlyBuffer());
            ((Buffer) mTargetTextureCoordinates).position(0);
        }
    }

    // Basics.
    @Override
    public boolean defaultClearOptionEnabled() {
        return true;
    }
    // Basics.

    // Vertex/Coordinates.
    public void changePositionVertices(AtomicReference<FloatBuffer> refPositionVertices, RectF normalizedFrame) {
        // Change position vertices only.
        GLUtilFrame.renderVertices(refPositionVertices, normalizedFrame);
    }
    /**
     * Places the quad at a sub-rectangle of normalizedFrame given in frame-relative units; for
     * example, frame (0.2,0.2,0.6,0.6) with texture frame (0.5,0,0.5,1) gives corners (0.5,0.2)
     * and (0.8,0.8).
     */
    public void changePositionVertices(AtomicReference<FloatBuffer> refPositionVertices, RectF normalizedFrame, RectF normalizedTextureFrame) {
        // Change position vertices only.
        PointF newOrigin = new PointF(normalizedFrame.origin.x + normalizedFrame.size.width*normalizedTextureFrame.origin.x, normalizedFrame.origin.y + normalizedFrame.size.height*normalizedTextureFrame.origin.y);
        GLUtilFrame.renderVertices(refPositionVertices, newOrigin, new PointF(newOrigin.x + normalizedFrame.size.width*normalizedTextureFrame.size.width, newOrigin.y + normalizedFrame.size.height*normalizedTextureFrame.size.height));
    }
    /**
     * Uses the same sub-rectangle arithmetic but writes texture coordinates directly as four x,y
     * pairs in the order (x0,y0), (x1,y0), (x0,y1), (x1,y1); absolute puts leave the buffer
     * position alone.
     */
    public void changeTextureCoordinates(AtomicReference<FloatBuffer> refTextureCoordinates, RectF normalizedFrame, RectF normalizedTextureFrame) {
        // Change texture coordinates only.
        PointF newOrigin  = new PointF(normalizedFrame.origin.x + normalizedFrame.size.width*normalizedTextureFrame.origin.x, normalizedFrame.origin.y + normalizedFrame.size.height*normalizedTextureFrame.origin.y);
        SizeF  newSize    = new SizeF (normalizedFrame.size.width*normalizedTextureFrame.size.width, normalizedFrame.size.height*normalizedTextureFrame.size.height);

        refTextureCoordinates.get().put(0,  newOrigin.x);
        refTextureCoordinates.get().put(1,  newOrigin.y);
        refTextureCoordinates.get().put(2,  newOrigin.x + newSize.width);
        refTextureCoordinates.get().put(3,  newOrigin.y);
        refTextureCoordinates.get().put(4,  newOrigin.x);
        refTextureCoordinates.get().put(5,  newOrigin.y + newSize.height);
        refTextureCoordinates.get().put(6,  newOrigin.x + newSize.width);
        refTextureCoordinates.get().put(7,  newOrigin.y + newSize.height);
    }
    public void changeTextureCoordinates(AtomicReference<FloatBuffer> refTextureCoordinates, RectF normalizedFrame) {
        // Simply change texture coords.
        GLUtilFrame.renderCoordinates(refTextureCoordinates, normalizedFrame);
    }
    /**
     * Sets the frame's coordinates first and only then lets normalizeVertices rearrange them for
     * transformMode, so the transform applies to the new frame.
     */
    public void changeTextureCoordinates(AtomicReference<FloatBuffer> refTextureCoordinates, RectF normalizedFrame, GLTransformMode transformMode) {
        changeTextureCoordinates(refTextureCoordinates, normalizedFrame);
        // Transform.
        GLUtilNormalize.normalizeVertices(transformMode, refTextureCoordinates);
    }

    /**
     * Convenience form that passes the same identity matrix for both extra matrices.
     */
    public void changeTextureCoordinates(AtomicReference<FloatBuffer> refTextureCoordinates, SizeF realTextureSize, SizeF realUsingTextureSize, SizeF realFrameSize, SizeF targetFrameSize, GLFillMode fillMode, GLTransformMode transformMode) {
        float[] primaryMatrix = new float[16];
        Matrix.setIdentityM(primaryMatrix, 0);

        changeTextureCoordinates(refTextureCoordinates,
                realTextureSize,
                realUsingTextureSize,
                realFrameSize,
                targetFrameSize,
                fillMode,
                transformMode,
                primaryMatrix,
                primaryMatrix);
    }
    // Vertex/Coordinates.

    // Intensive.
    public void changeTextureCoordinates(AtomicReference<FloatBuffer> refTextureCoordinates,
                                         SizeF realInputTextureSize,
                                         SizeF realUsingTextureSize,
                                         SizeF realInputFrameSize,
                                         SizeF targetFrameSize,
                                         GLFillMode fillMode,
                                         GLTransformMode transformMode,
                                         float[] extraPrimaryMatrix,
                                         float[] textureExtraPrimaryMatrix) {

        // ratioScale starts as the used texture size and keeps it for FILL, NONE and any other
        // mode; only the aspect modes replace one axis, leaving the other at the texture size.
        SizeF ratioScale = new SizeF(1, 1);

        // Set ratio scale as texture size by defaults.
        ratioScale.width  = realUsingTextureSize.width;
        ratioScale.height = realUsingTextureSize.height;

        if (fillMode == GLFillMode.FILL || fillMode == GLFillMode.NONE) {

            ratioScale.width  = realUsingTextureSize.width;
            ratioScale.height = realUsingTextureSize.height;

        } else if (fillMode == GLFillMode.ASPECT_FIT || fillMode == GLFillMode.ASPECT_FILL) {

            // The source aspect comes from the texture size scaled by the input frame fraction,
            // and the target size is swapped for transforms that swap width and height.
            SizeF sourceFrameSize = new SizeF(realInputTextureSize.width * realInputFrameSize.width,
                    realInputTextureSize.height * realInputFrameSize.height);
            SizeF extractTargetFrameSize = GLUtilTransform.swappedSizeWidthHeight(transformMode,
                    targetFrameSize);

            float aspectRatio;

            // aspectRatio compares the source and target aspects, inverted when the transform
            // swaps axes. Without a swap, a 1920x1080 source into 1080x1080 gives 1.78; ASPECT_FIT
            // then sets width to 1.78, and ASPECT_FILL sets height to 1/1.78, about 0.56. A zero
            // height yields Infinity or NaN from float division, not an exception.
            if (!GLUtilTransform.swappingWidthHeight(transformMode)) {
                aspectRatio = (sourceFrameSize.width / sourceFrameSize.height) / (extractTargetFrameSize.width / extractTargetFrameSize.height);
            } else {
                aspectRatio = (extractTargetFrameSize.width / extractTargetFrameSize.height) / (sourceFrameSize.width / sourceFrameSize.height);
            }

            if( fillMode == GLFillMode.ASPECT_FIT && aspectRatio < 1.0 ||
                    fillMode == GLFillMode.ASPECT_FILL && aspectRatio > 1.0 ) {

                ratioScale.height = 1 / aspectRatio;
            }
            else {
                ratioScale.width = aspectRatio;
            }
        }

        // The helper applies ratioScale and the transform to the coordinates held by the
        // reference.
        GLUtilNormalize.normalizeCoordinates(transformMode, refTextureCoordinates, ratioScale);
    }
}
