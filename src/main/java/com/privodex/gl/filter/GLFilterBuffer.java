/*
 * Blends the incoming frame with a second "primary" buffer through a shader that mixes their
 * colours by opacity and keeps the input alpha. On each render, renderAdditional fits the primary
 * buffer to the output size according to the fill mode and texture transform. It then uploads the
 * adjusted buffer coordinates, plus a ratio that the vertex shader divides them by. The static
 * helpers turn an orientation into a transform mode and push that mode down a process tree.
 * initValuesFront has to run before renderAdditional, because it allocates the ratio and
 * coordinate buffer that renderAdditional writes into.
 */
package com.privodex.gl.filter;

import android.opengl.GLES20;

import com.privodex.geometry.Flip;
import com.privodex.geometry.Orientation;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.GLProcessGroup;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilTransform;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * GLFilterBuffer - GL 필터 > 메인 버퍼가 포함된 텍스처 블렌딩 효과 클래스
 *
 * Fill Mode 를 이미지 채움 모드에 따라 적용시키기 위해 보정 좌표를 적용 해야 하는 필터에 사용.
 */
public class GLFilterBuffer extends GLFilter implements GLInterface.PrimaryBuffer,
                                                        GLInterface.TextureTransformMode,
                                                        GLInterface.FillMode {

    // Rotated
    protected boolean mTextureTransformModeEnabled;

    /**
     * Coordinates fed to the shader's bufferCoordinate attribute. They start as a copy of the
     * rendering texture coordinates, and changeCoordinates rewrites them on each render.
     */
    protected FloatBuffer mBufferCoordinates;
    protected int mBufferCoordinateAttributeId;
    protected int mStandardRatioUniformId;

    /**
     * Ratio written by changeCoordinates and axis-swapped for unrotated transforms before it
     * reaches bufferRatio. Both components must be nonzero, because the vertex shader divides by
     * them.
     */
    protected SizeF mStandardRatio;


    public static GLTransformMode defaultTextureTransform() {
        return GLTransformMode.ROTATE_RIGHT;
    }

    /**
     * Any orientation not matched below keeps ROTATE_RIGHT. For example, DEGREE_270 yields
     * ROTATE_UP_DOWN, and with invertedVertical set the result becomes ROTATE_UP_DOWN flipped
     * vertically.
     */
    public static GLTransformMode getTextureTransformMode(Orientation orientation, boolean invertedVertical) {

        GLTransformMode transformMode = defaultTextureTransform();

        if (orientation == Orientation.DEGREE_180) {
            transformMode = GLTransformMode.ROTATE_LEFT;
        } else if (orientation == Orientation.DEGREE_90) {
            transformMode = GLTransformMode.NONE;
        } else if (orientation == Orientation.DEGREE_270) {
            transformMode = GLTransformMode.ROTATE_UP_DOWN;
        }

        if (invertedVertical) {
            transformMode = transformMode.flip(Flip.VERTICAL);
        }

        return transformMode;
    }

    public static void refreshTextureTransform(GLProcess process,
                                               Orientation orientation,
                                               boolean invertedVertical) {

        refreshTextureTransform(process, getTextureTransformMode(orientation, invertedVertical));
    }

    /**
     * Recurses depth-first through groups. Only GLFilterBuffer instances with the transform flag
     * enabled are updated; disabled filters and other process types keep their current mode.
     */
    public static void refreshTextureTransform(GLProcess process, GLTransformMode textureTransformMode) {
        if (process instanceof GLProcessGroup) {

            for (GLProcess subProcess : ((GLProcessGroup) process).getProcesses()) {
                refreshTextureTransform(subProcess, textureTransformMode);
            }

        } else if (process instanceof GLFilterBuffer) {

            if (((GLFilterBuffer) process).isTextureTransformModeEnabled()) {
                ((GLFilterBuffer) process).setTextureTransformMode(textureTransformMode);
            }
        }

    }

    /**
     * Leaves the context uninitialised, for subclasses that call initContext themselves.
     */
    protected GLFilterBuffer() {};

	public GLFilterBuffer(GLContext context) {
		initContext(context);
	}
	
	protected void initValuesFront() {
        super.initValuesFront();

        mStandardRatio = new SizeF();
        mBufferCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);

	}

    protected void initProgramBack() {
        super.initProgramBack();

        // Runs after the program is built, because the attribute and uniform names must match
        // those declared in vertexText.
        mBufferCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "bufferCoordinate");
        GLES20.glEnableVertexAttribArray(mBufferCoordinateAttributeId);

        mStandardRatioUniformId = GLES20.glGetUniformLocation(mProgramId, "bufferRatio");

    }

    public boolean isTextureTransformModeEnabled() {
        return mTextureTransformModeEnabled;
    }

    public void setTextureTransformModeEnabled(boolean textureTransformModeEnabled) {
        mTextureTransformModeEnabled = textureTransformModeEnabled;
    }

    /**
     * Empty hook, called after the coordinates and ratio are computed but before they are
     * uploaded, so an override can adjust mBufferCoordinates or mStandardRatio for the current
     * frame.
     */
    public void updateData() {}

    @Override
    public void renderAdditional(GLBuffer renderingBuffer, GLBuffer physicalBuffer, GLProcess.Option inputOption) {

        // Without a primary buffer, no buffer attribute or ratio is set for this draw.
        if (mPrimaryBuffer != null) {

            FloatBuffer textureCoordinates;
            if (isTextureTransformModeEnabled()) {
                textureCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.getTextureCoordinatesForTransformMode(getTextureTransformMode()));
            } else {
                textureCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);
            }
            Size primaryBufferSize = mPrimaryBuffer.getSize();

            // Source Size
            GLTransformMode transformMode = mTextureTransformMode;
            // In FILL mode with a rotated transform, the size is swapped back. For example, if
            // textureSizeWithTransformMode returns 1920x1080, sourceSize becomes 1080x1920.
            SizeF sourceSize = GLUtilTransform.textureSizeWithTransformMode(transformMode, primaryBufferSize.toFloatSize());
            if (mFillMode == GLFillMode.FILL && transformMode!= GLTransformMode.NONE && transformMode.isRotatedEnabled()) {
                sourceSize.set(sourceSize.height, sourceSize.width);
            }

            // The buffer coordinates, the local texture coordinates and the ratio are handed over
            // inside AtomicReference wrappers, together with the source size and the rendering
            // buffer size.
            GLUtil.changeCoordinates(mFillMode,
                    new AtomicReference<>(mBufferCoordinates), sourceSize,
                    new AtomicReference<>(textureCoordinates), renderingBuffer.getSizeFloat(),
                    new AtomicReference<>(mStandardRatio),
                    3000.0f);

            // Swap the ratio axes when the texture transform is not rotated.
            if (!mTextureTransformMode.isRotatedEnabled()) {
                mStandardRatio.set(mStandardRatio.height, mStandardRatio.width);
            }

            updateData();
            // Two floats per vertex, tightly packed, taken straight from the client-side
            // FloatBuffer.
            GLES20.glVertexAttribPointer(mBufferCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mBufferCoordinates);
            GLES20.glUniform2f(mStandardRatioUniformId, mStandardRatio.width, mStandardRatio.height);

        }

    }

    @Override
    protected String vertexText() {
        // Dividing by bufferRatio rescales the primary-buffer coordinate. For example, a ratio of
        // (2, 1) maps x = 1.0 to 0.5 and leaves y unchanged.
        return "attribute vec4 positionVertex;\n"
                + "attribute vec4 textureCoordinate;\n"
                + "attribute vec4 bufferCoordinate;\n"
                + "\n"
                + "uniform highp vec2 bufferRatio;\n"
                + "\n"
                + "varying vec2 varTextureCoordinate;\n"
                + "varying vec2 varBufferCoordinate;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    gl_Position = positionVertex;\n"
                + "\n"
                + "    varTextureCoordinate = textureCoordinate.xy;\n"
                + "    varBufferCoordinate = bufferCoordinate.xy / bufferRatio;\n"
                + "}\n";
    }

    @Override
    protected String fragmentText() {

        // Opacity 0 gives the input colour and 1 gives the primary colour. At 0.25, an input red
        // of 1.0 over a primary red of 0.0 gives 0.75.
        return "varying highp vec2 varTextureCoordinate;\n"
                + "varying highp vec2 varBufferCoordinate;\n"
                + "\n"
                + "uniform highp float opacity;\n"
                + "\n"
                + "uniform sampler2D inputTexture;\n"
                + "uniform sampler2D primaryTexture;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    highp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n"
                + "    highp vec4 primaryColor = texture2D(primaryTexture, varBufferCoordinate);\n"
        		+ "\n"
        		+ "    gl_FragColor = vec4(mix(inputColor.rgb, primaryColor.rgb, opacity), inputColor.a);\n"
        		+ "}\n";
    }

}
