/*
 * Blurs cheaply by shrinking and then stretching. processBufferOnContext has mResizeFilter average
 * the input down until its longer side is the standard length. It then runs this filter's own pass
 * on the small copy while getOutputSize reports the size worked out for the original input, so
 * linear filtering draws the copy back up at full size. mOutputSize links the two methods and is
 * set only during that pass. The shader can also turn the result grey.
 */
package com.privodex.gl.filter.blur;

import android.opengl.GLES20;

import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.transform.GLFilterMeanResize;

/**
 * A cheap blur: the input is averaged down until its longer side is the standard length and
 * drawn back up at its size with linear filtering, in grey when grayscale is on.
 */
public class GLFilterBlurFastResize extends GLFilter {

    protected GLFilterMeanResize mResizeFilter;
    protected int mStandardLength;
    protected boolean mGrayscale;

    protected int mGrayscaleUniformId;

    private Size mOutputSize;

    public GLFilterBlurFastResize(GLContext context) {
        mResizeFilter = new GLFilterMeanResize(context);
        initContext(context);
    }

    @Override
    public void destroy() {
        mResizeFilter.destroy();
        super.destroy();
    }

    public void setStandardLength(int standardLength) {
        mStandardLength = standardLength;
    }

    public void setGrayscale(boolean grayscale) {
        mGrayscale = grayscale;
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();
        mGrayscaleUniformId = GLES20.glGetUniformLocation(mProgramId, "grayscale");
    }

    @Override
    public Size getOutputSize(GLBuffer inputBuffer, Option option) {
        // Non-null only inside processBufferOnContext, where it keeps the small copy from setting
        // the output size.
        if (mOutputSize != null) {
            return mOutputSize;
        }
        return super.getOutputSize(inputBuffer, option);
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, Option option) {
        Size size = inputBuffer.getSize();
        int longLength = Math.max(size.width, size.height);
        // A standard length of 0 or less, or an input no longer than it, skips the shrink: the
        // input is drawn straight through with only the optional grey.
        if (mStandardLength <= 0 || longLength <= mStandardLength) {
            return super.processBufferOnContext(inputBuffer, option);
        }

        float scale = (float) mStandardLength / longLength;
        // Both sides scale by the same factor and never drop below 1 pixel. A 1920 x 1080 input
        // with standard length 64 gives scale 1/30 and a 64 x 36 copy.
        mResizeFilter.setOutputSizeForced(new Size(Math.max(1, (int) (size.width * scale)), Math.max(1, (int) (size.height * scale))));

        // The input is held while the resize filter reads it.
        inputBuffer.getUsingPool().holdObject(inputBuffer);
        GLBuffer smallBuffer = mResizeFilter.processBuffer(inputBuffer, option);
        inputBuffer.getUsingPool().unholdObject(inputBuffer);

        // The small copy is held until this filter's pass has drawn from it.
        smallBuffer.getUsingPool().holdObject(smallBuffer);
        // Taken from the original input before the small copy stands in for it, so the output
        // keeps the full size.
        mOutputSize = getOutputSize(inputBuffer, option);
        GLBuffer outputBuffer = super.processBufferOnContext(smallBuffer, option);
        // Cleared so later calls report the normal output size again.
        mOutputSize = null;
        smallBuffer.getUsingPool().unholdObject(smallBuffer);

        return outputBuffer;
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, Option option) {
        GLES20.glUniform1i(mGrayscaleUniformId, mGrayscale ? 1 : 0);
    }

    @Override
    protected String fragmentText() {
        // The grey value weighs red, green and blue by 0.299, 0.587 and 0.114 and keeps alpha, so
        // a pure red pixel becomes 0.299 grey.
        return "varying highp vec2 varTextureCoordinate;\n"
                + "\n"
                + "uniform sampler2D inputTexture;\n"
                + "uniform bool grayscale;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    highp vec4 color = texture2D(inputTexture, varTextureCoordinate);\n"
                + "    if (grayscale) {\n"
                + "        highp float luminance = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
                + "        color = vec4(vec3(luminance), color.a);\n"
                + "    }\n"
                + "    gl_FragColor = color;\n"
                + "}\n";
    }
}
