/*
 * Runs the gaussian blur as a loop of passes through the base filter's own drawing.
 * processBufferOnContext may first shrink the input with mResizeFilter. For each pass it then sets
 * the private per-pass fields (texel step, whether to mix, pass size), which renderAdditional,
 * getOutputSize and getTargetPrimaryBuffer read while the base pass draws. The weights are worked
 * out once from radius and sigma, and the shader source has the radius built in, so both stay
 * fixed for the filter's life. Every buffer between passes is held until the next pass has read
 * it.
 */
package com.privodex.gl.filter.blur;

import android.opengl.GLES20;

import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.transform.GLFilterMeanResize;

/**
 * Separable gaussian blur: a horizontal and a vertical pass, repeated processTimes times, each
 * tap spacingRatio pixels apart. The last pass mixes the blur over the input by opacity, so
 * opacity 0 gives the input back. With a standard length the input is first shrunk so its longer
 * side is that long, which blurs wider for the same taps; the output keeps the input size (or the
 * forced output size).
 */
public class GLFilterBlurGaussian extends GLFilter {

    protected int mRadius;
    protected float mSigma;
    protected double mStandardLength;
    /**
     * Tap spacing in pixels of the buffer being blurred; larger values widen the blur without
     * adding taps.
     */
    protected double mSpacingRatio = 1.0;
    protected int mProcessTimes = 1;

    protected GLFilterMeanResize mResizeFilter;

    protected int mTexelOffsetUniformId;
    protected int mWeightsUniformId;
    protected int mMixEnabledUniformId;
    protected float[] mWeights;

    // State of the pass being drawn.
    private float mTexelX;
    private float mTexelY;
    private boolean mMixEnabled;
    private GLBuffer mSourceBuffer;
    private Size mPassSize;

    /**
     * @param radius taps on each side of the centre
     * @param sigma  gaussian spread, in taps
     */
    public GLFilterBlurGaussian(int radius, float sigma, GLContext context) {
        this(radius, sigma, 0, context);
    }

    protected GLFilterBlurGaussian(int radius, float sigma, double standardLength, GLContext context) {
        // The fields are assigned before initContext because the override below reads
        // mStandardLength.
        mRadius = radius;
        mSigma = sigma;
        mStandardLength = standardLength;
        initContext(context);
    }

    @Override
    protected void initContext(GLContext context) {
        // Without a positive standard length no resize filter exists, and the input is always
        // blurred at its own size.
        if (mStandardLength > 0) {
            mResizeFilter = new GLFilterMeanResize(context);
        }
        super.initContext(context);
    }

    @Override
    protected void initValuesFront() {
        super.initValuesFront();

        // Normalized over all 2 * radius + 1 taps.
        mWeights = new float[mRadius + 1];
        // The centre tap counts once and every other weight twice (left and right), so the weights
        // over all taps add up to 1. For radius 1 and sigma 1 the raw weights are 1 and e^-0.5 ≈
        // 0.607, the sum is 2.213, and the weights become about 0.452 and 0.274.
        float sum = 0;
        for (int i = 0; i <= mRadius; i++) {
            mWeights[i] = (float) Math.exp(-(i * i) / (2.0 * mSigma * mSigma));
            sum += i == 0 ? mWeights[i] : 2 * mWeights[i];
        }
        for (int i = 0; i <= mRadius; i++) {
            mWeights[i] /= sum;
        }
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();

        mTexelOffsetUniformId = GLES20.glGetUniformLocation(mProgramId, "texelOffset");
        mWeightsUniformId = GLES20.glGetUniformLocation(mProgramId, "weights");
        mMixEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "mixEnabled");
    }

    public void setProcessTimes(int times) {
        mProcessTimes = times;
    }

    public void setSpacingRatio(double spacingRatio) {
        mSpacingRatio = spacingRatio;
    }

    @Override
    public Size getOutputSize(GLBuffer inputBuffer, Option option) {
        if (mPassSize != null) {
            return mPassSize;
        }
        return super.getOutputSize(inputBuffer, option);
    }

    /**
     * The input during the last pass, which mixes the blur over it.
     */
    @Override
    public GLBuffer getTargetPrimaryBuffer(Option option) {
        if (mSourceBuffer != null) {
            return mSourceBuffer;
        }
        return super.getTargetPrimaryBuffer(option);
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, Option option) {
        // Taken before any pass size is set, so it is the size for the original input.
        Size outputSize = getOutputSize(inputBuffer, option);

        inputBuffer.getUsingPool().holdObject(inputBuffer);
        GLBuffer buffer = inputBuffer;

        Size inputSize = inputBuffer.getSize();
        int longLength = Math.max(inputSize.width, inputSize.height);
        // Shrinks only when the input's longer side exceeds the standard length. An input that is
        // already short enough is blurred as it is.
        if (mResizeFilter != null && longLength > mStandardLength) {
            double scale = mStandardLength / longLength;
            // A 2048 x 1536 input with standard length 256 gives scale 0.125 and a 256 x 192 copy;
            // neither side falls below 1.
            mResizeFilter.setOutputSizeForced(new Size(Math.max(1, (int) (inputSize.width * scale)),
                    Math.max(1, (int) (inputSize.height * scale))));
            buffer = mResizeFilter.processBuffer(inputBuffer, option);
            buffer.getUsingPool().holdObject(buffer);
        }

        // The last pass mixes over the original input, not the shrunk copy, through
        // getTargetPrimaryBuffer.
        mSourceBuffer = inputBuffer;
        // Each round is a horizontal pass followed by a vertical one. Process times below 1 still
        // give one round, and 3 gives 6 passes.
        int passes = Math.max(1, mProcessTimes) * 2;

        for (int i = 0; i < passes; i++) {
            Size size = buffer.getSize();
            boolean horizontal = i % 2 == 0;
            // Offsets are in texture coordinates, so a spacing ratio of 1 steps one pixel of the
            // buffer being read; on a 256-wide copy that is 1/256.
            mTexelX = horizontal ? (float) (mSpacingRatio / size.width) : 0.0f;
            mTexelY = horizontal ? 0.0f : (float) (mSpacingRatio / size.height);
            mMixEnabled = i == passes - 1;
            // Passes before the last keep the current buffer's size. Only the last draws at the
            // output size, which also scales a shrunk copy back up.
            mPassSize = mMixEnabled ? outputSize : size;

            GLBuffer next = super.processBufferOnContext(buffer, option);

            // The original input is not released here: the last pass still reads it as primary,
            // and it is released once after the loop.
            if (buffer != inputBuffer) {
                buffer.getUsingPool().unholdObject(buffer);
            }
            // The final buffer goes back to the caller unheld. Every earlier one is held until the
            // next pass has drawn from it.
            if (!mMixEnabled) {
                next.getUsingPool().holdObject(next);
            }
            buffer = next;
        }

        mPassSize = null;
        mSourceBuffer = null;
        inputBuffer.getUsingPool().unholdObject(inputBuffer);

        return buffer;
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, Option option) {
        GLES20.glUniform2f(mTexelOffsetUniformId, mTexelX, mTexelY);
        GLES20.glUniform1fv(mWeightsUniformId, mWeights.length, mWeights, 0);
        GLES20.glUniform1i(mMixEnabledUniformId, mMixEnabled ? 1 : 0);
    }

    @Override
    protected String fragmentText() {
        // The radius is written into the source as the array size and the loop bound, because GLSL
        // ES needs constants there.
        return "varying highp vec2 varTextureCoordinate;\n"
                + "\n"
                + "uniform sampler2D inputTexture;\n"
                + "uniform sampler2D primaryTexture;\n"
                + "uniform highp vec2 texelOffset;\n"
                + "uniform highp float weights[" + (mRadius + 1) + "];\n"
                + "uniform highp float opacity;\n"
                + "uniform bool mixEnabled;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    highp vec4 color = texture2D(inputTexture, varTextureCoordinate) * weights[0];\n"
                + "    for (int i = 1; i <= " + mRadius + "; i++) {\n"
                + "        highp vec2 offset = texelOffset * float(i);\n"
                + "        color += texture2D(inputTexture, varTextureCoordinate + offset) * weights[i];\n"
                + "        color += texture2D(inputTexture, varTextureCoordinate - offset) * weights[i];\n"
                + "    }\n"
                + "    if (mixEnabled)\n"
                + "        gl_FragColor = mix(texture2D(primaryTexture, varTextureCoordinate), color, opacity);\n"
                + "    else\n"
                + "        gl_FragColor = color;\n"
                + "}\n";
    }

    @Override
    public void destroy() {
        super.destroy();

        // Null when the filter was built without a standard length.
        if (mResizeFilter != null) {
            mResizeFilter.destroy();
        }
    }
}
