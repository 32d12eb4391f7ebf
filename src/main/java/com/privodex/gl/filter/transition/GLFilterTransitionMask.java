/*
 * Reveals the primary texture through a mask image held in the secondary buffer. The fragment
 * shader blends the input and primary RGB by the mask's red channel and forces alpha to 1, so red
 * 0 keeps the input and red 1 shows the primary. The mask has its own vertex attribute,
 * maskCoordinate, whose location initValuesBack looks up and enables. Callers set the transform,
 * fill mode and position through setTransformMode. On each render, renderAdditional turns those
 * settings plus the mask and target sizes into mask texture coordinates and binds them to that
 * attribute.
 */
package com.privodex.gl.filter.transition;

import android.opengl.GLES20;

import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtil;

import java.nio.FloatBuffer;

public class GLFilterTransitionMask extends GLFilterTransitionBasic
        implements GLInterface.SecondaryBuffer,
        GLInterface.TransformMode,
        GLInterface.MaskFillMode,
        GLInterface.MaskPosition {

    // MARK: - Class Interface

    public static final String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varPrimaryCoordinate;\n" +
            "varying highp vec2 varSecondaryCoordinate;\n" +
            "varying highp vec2 varMaskCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "uniform sampler2D secondaryTexture;\n" +
            "\n" +
            "void main() \n" +
            "{\n" +
            "    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n" +
            "    lowp vec4 maskColor = texture2D(secondaryTexture, varMaskCoordinate);\n" +
            "    \n" +
            "    gl_FragColor = vec4(mix(inputColor.rgb, primaryColor.rgb, maskColor.r), 1.0);\n" +
            "}\n";


    /**
     * Each coordinate set passes straight through. The secondary varying reuses the primary
     * coordinates, while the mask is sampled at its own maskCoordinate.
     */
    public static final String VERTEX = "" +
            "attribute vec4 positionVertex;\n" +
            "\n" +
            "attribute vec4 textureCoordinate;\n" +
            "attribute vec4 primaryCoordinate;\n" +
            "attribute vec4 maskCoordinate;\n" +
            "\n" +
            "varying vec2 varTextureCoordinate;\n" +
            "varying vec2 varPrimaryCoordinate;\n" +
            "varying vec2 varSecondaryCoordinate;\n" +
            "varying vec2 varMaskCoordinate;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = positionVertex;\n" +
            "    \n" +
            "    varTextureCoordinate = textureCoordinate.xy;\n" +
            "    varPrimaryCoordinate = primaryCoordinate.xy;\n" +
            "    varSecondaryCoordinate = primaryCoordinate.xy;\n" +
            "    varMaskCoordinate = maskCoordinate.xy; \n" +
            "}";

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    // MARK: - Instance Properties

    protected int mMaskCoordinateAttributeId;
    /**
     * Holds the last computed mask coordinates in a field, so the buffer stays reachable until the
     * draw call reads the client-side array given to glVertexAttribPointer.
     */
    protected FloatBuffer mMaskCoordinates;

    /**
     * Holds the mask size from the last render, with width and height swapped for ASPECT_FILL
     * under a left or right rotation.
     */
    protected Size mMaskSize;

    // MARK: - Instance Constructor Methods

    protected GLFilterTransitionMask() {
    }

    public GLFilterTransitionMask(GLContext context) {
        super(context);
    }

    // MARK: - Initialize Methods

    @Override
    protected void initValuesBack() {
        // renderAdditional binds its coordinates to this location, so this lookup has to run
        // before it.
        mMaskCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "maskCoordinate");
        GLES20.glEnableVertexAttribArray(mMaskCoordinateAttributeId);
    }

    // MARK: - Instance Methods

    public void setTransformMode(GLTransformMode transformMode, GLFillMode maskFillMode, GLMaskPosition maskPosition) {
        // Only stores the three values; they take effect on the next renderAdditional call.
        mTransformMode = transformMode;
        mMaskFillMode = maskFillMode;
        mMaskPosition = maskPosition;
    }

    @Override
    public void renderAdditional(GLBuffer buffer, GLBuffer secondaryBuffer, GLProcess.Option option) {

        mMaskSize = getTargetSecondaryBuffer(option).getSize();

        // ROTATE_RIGHT, ROTATE_LEFT 경우엔 테두리 계산을 위해 width, height 를 replace 시켜줘야함
        if (mMaskFillMode == GLFillMode.ASPECT_FILL && mTransformMode != GLTransformMode.NONE &&
                (mTransformMode == GLTransformMode.ROTATE_RIGHT || mTransformMode == GLTransformMode.ROTATE_LEFT)) {
            // Example: a 1080×1920 mask rotated right is treated as 1920×1080, so the fill step
            // works with the rotated proportions.
            mMaskSize = new Size(mMaskSize.height, mMaskSize.width);
        }

        // 1
        // Transform 값에 따른 기본 textureCoordinates
        FloatBuffer textureCoordinateBuffer = GLUtil.getTextureCoordinatesForTransformMode(mTransformMode);

        // 2-1
        // MaskSize 에 따른 textureCoordinates + 1 적용
        mMaskCoordinates = GLUtil.getTextureCoordinatesForFill(mMaskFillMode,
                mMaskSize.width, mMaskSize.height, textureCoordinateBuffer,
                buffer.getSize().width, buffer.getSize().height);

        // 2-2
        // MaskPosition 에 따른 textureCoordinates + 2-1 적용
        if (mMaskFillMode == GLFillMode.ASPECT_FILL) {
            // Only ASPECT_FILL gets the position step; other fill modes keep the coordinates from
            // the fill step.
            mMaskCoordinates = GLUtil.getTextureCoordinatesForFill(mMaskFillMode, mMaskPosition,
                    mMaskCoordinates);
        }
        // Two floats per vertex, tightly packed (stride 0), not normalized.
        GLES20.glVertexAttribPointer(mMaskCoordinateAttributeId,
                2, GLES20.GL_FLOAT, false, 0, mMaskCoordinates);
    }

}
