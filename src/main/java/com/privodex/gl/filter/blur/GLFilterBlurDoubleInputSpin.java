/*
 * Draws one frame of a spin between two images. The caller sets progress, range and rotations,
 * then calls processBuffer with both buffers. renderAdditional works out each image's current
 * angle as its standard rotation plus progress times the range. The shader samples only one of the
 * two textures, chosen by progress, nine times along an arc about the centre, and averages them.
 * progress is therefore both the driver of the turn and the switch between images.
 */
package com.privodex.gl.filter.blur;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilterDoubleInput;

/**
 * The spin of the spin transition: the input and the primary image turn about the centre, each
 * from its standard rotation by progress times the rotation range, blurred along the turn by the
 * blur ratio. The input shows until progress 0.5, the primary after.
 */
public class GLFilterBlurDoubleInputSpin extends GLFilterDoubleInput {

    protected float mProgress;
    protected float mBlurRatio;
    protected float mRotationRange;
    protected float mStandardRotationInput;
    protected float mStandardRotationPrimary;

    protected int mProgressUniformId;
    protected int mBlurRatioUniformId;
    protected int mRotationInputUniformId;
    protected int mRotationPrimaryUniformId;

    public GLFilterBlurDoubleInputSpin(GLContext context) {
        initContext(context);
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }

    public void setBlurRatio(float blurRatio) {
        mBlurRatio = blurRatio;
    }

    /**
     * How far both images turn over the whole transition, in radians.
     */
    public void setRotationRange(float rotationRange) {
        mRotationRange = rotationRange;
    }

    public void setStandardRotationInput(float rotation) {
        mStandardRotationInput = rotation;
    }

    public void setStandardRotationPrimary(float rotation) {
        mStandardRotationPrimary = rotation;
    }

    /**
     * Spins from inputBuffer to primaryBuffer.
     */
    public GLBuffer processBuffer(GLBuffer inputBuffer, GLBuffer primaryBuffer, Option option) {
        // The primary buffer must be in place before the pass, because the shader reads it as
        // primaryTexture once progress reaches 0.5.
        setPrimaryBuffer(primaryBuffer);
        return processBuffer(inputBuffer, option);
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mProgressUniformId = GLES20.glGetUniformLocation(mProgramId, "progress");
        mBlurRatioUniformId = GLES20.glGetUniformLocation(mProgramId, "blurRatio");
        mRotationInputUniformId = GLES20.glGetUniformLocation(mProgramId, "rotationInput");
        mRotationPrimaryUniformId = GLES20.glGetUniformLocation(mProgramId, "rotationPrimary");
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, Option option) {
        // In the shader, progress only picks which image is drawn; the turn itself comes from the
        // two angles below.
        GLES20.glUniform1f(mProgressUniformId, mProgress);
        GLES20.glUniform1f(mBlurRatioUniformId, mBlurRatio);
        // Both angles grow by the same amount. With range π, at progress 0.5 each image has turned
        // π/2 past its standard rotation, and at progress 1 a full π.
        GLES20.glUniform1f(mRotationInputUniformId, mStandardRotationInput + mProgress * mRotationRange);
        GLES20.glUniform1f(mRotationPrimaryUniformId, mStandardRotationPrimary + mProgress * mRotationRange);
    }

    @Override
    protected String fragmentText() {
        // rotated turns the coordinate about the texture centre (0.5, 0.5). The nine samples lie
        // blurRatio * 0.03 radians apart, so blurRatio 1 covers ±0.12 radians around the current
        // angle, and blurRatio 0 gives a sharp image. The change at progress 0.5 is a hard cut,
        // not a mix, so it should fall where the blur hides it.
        return "varying highp vec2 varTextureCoordinate;\n"
                + "varying highp vec2 varPrimaryCoordinate;\n"
                + "\n"
                + "uniform sampler2D inputTexture;\n"
                + "uniform sampler2D primaryTexture;\n"
                + "uniform highp float progress;\n"
                + "uniform highp float blurRatio;\n"
                + "uniform highp float rotationInput;\n"
                + "uniform highp float rotationPrimary;\n"
                + "\n"
                + "highp vec2 rotated(highp vec2 coordinate, highp float angle)\n"
                + "{\n"
                + "    highp vec2 p = coordinate - 0.5;\n"
                + "    highp float s = sin(angle);\n"
                + "    highp float c = cos(angle);\n"
                + "    return vec2(p.x * c - p.y * s, p.x * s + p.y * c) + 0.5;\n"
                + "}\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    highp vec4 color = vec4(0.0);\n"
                + "    for (int i = -4; i <= 4; i++) {\n"
                + "        highp float step = float(i) * blurRatio * 0.03;\n"
                + "        if (progress < 0.5)\n"
                + "            color += texture2D(inputTexture, rotated(varTextureCoordinate, rotationInput + step));\n"
                + "        else\n"
                + "            color += texture2D(primaryTexture, rotated(varPrimaryCoordinate, rotationPrimary + step));\n"
                + "    }\n"
                + "    gl_FragColor = color / 9.0;\n"
                + "}\n";
    }
}
