/*
 * Extends the single-input filter with a second coordinate attribute and a mask sampler. Setup
 * adds the primary coordinate lookup and fixes the mask sampler to unit 2. Each pass binds the
 * secondary buffer to unit 2 and sets the primary coordinates, then lets the base class bind units
 * 0 and 1 and draw. The transform, fill and position fields are only stored here.
 */
package com.privodex.gl.filter;

import android.opengl.GLES20;

import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;

import java.nio.FloatBuffer;

/**
 * A filter reading two images, as transitions do: the input (inputTexture) and the primary buffer
 * (primaryTexture, at primaryCoordinate), plus a secondary buffer as a mask (secondaryTexture,
 * unit 2) when one is set. The transform, mask fill and mask position settings place the mask.
 */
public class GLFilterDoubleInput extends GLFilter {

    protected GLTransformMode mTransformMode = GLTransformMode.NONE;
    protected GLFillMode mMaskFillMode = GLFillMode.FILL;
    protected GLMaskPosition mMaskPosition = GLMaskPosition.CENTER;

    /**
     * -1 until initProgramBack runs during setup.
     */
    protected int mPrimaryCoordinateAttributeId = -1;
    protected int mSecondaryTextureUniformId = -1;
    /**
     * Starts as the default texture coordinates, so the primary and input images are sampled at
     * the same places until a subclass changes it.
     */
    protected FloatBuffer mPrimaryCoordinates;

    protected GLFilterDoubleInput() {}

    @Override
    protected String vertexText() {
        return "attribute vec4 positionVertex;\n"
                + "attribute vec4 textureCoordinate;\n"
                + "attribute vec4 primaryCoordinate;\n"
                + "\n"
                + "varying vec2 varTextureCoordinate;\n"
                + "varying vec2 varPrimaryCoordinate;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    gl_Position = positionVertex;\n"
                + "    varTextureCoordinate = textureCoordinate.xy;\n"
                + "    varPrimaryCoordinate = primaryCoordinate.xy;\n"
                + "}\n";
    }

    /**
     * Looks up the primary coordinate and the mask sampler; the mask sampler stays on unit 2.
     */
    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mPrimaryCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);

        mPrimaryCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "primaryCoordinate");
        GLES20.glEnableVertexAttribArray(mPrimaryCoordinateAttributeId);

        mSecondaryTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "secondaryTexture");
        // Set once: initProgram left this program in use, and a sampler keeps its unit until it is
        // changed.
        GLES20.glUniform1i(mSecondaryTextureUniformId, 2);
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, Option option) {
        GLBuffer secondaryBuffer = getTargetSecondaryBuffer(option);
        if (secondaryBuffer != null) {
            // Bound before super runs; super switches to unit 0 before binding the input, so this
            // unit-2 binding is not overwritten.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondaryBuffer.getTextureId());
        }

        // Vertex attribute pointers are not program state, so this can be set before super selects
        // the program.
        GLES20.glVertexAttribPointer(mPrimaryCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mPrimaryCoordinates);

        // With no secondary buffer, unit 2 keeps whatever was bound to it before.
        return super.processBufferOnContext(inputBuffer, option);
    }

    /**
     * Hook for subclasses to work out their values for a pass; the base has none.
     */
    public void updateData(GLBuffer inputBuffer, GLBuffer primaryBuffer, Option option) {}

    public GLTransformMode getTransformMode() {
        return mTransformMode;
    }

    public void setTransformMode(GLTransformMode transformMode) {
        mTransformMode = transformMode;
    }

    public GLFillMode getMaskFillMode() {
        return mMaskFillMode;
    }

    public void setMaskFillMode(GLFillMode maskFillMode) {
        mMaskFillMode = maskFillMode;
    }

    public GLMaskPosition getMaskPosition() {
        return mMaskPosition;
    }

    public void setMaskPosition(GLMaskPosition maskPosition) {
        mMaskPosition = maskPosition;
    }
}
