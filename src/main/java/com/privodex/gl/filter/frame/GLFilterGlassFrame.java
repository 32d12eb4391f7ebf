/*
 * Draws the input framed over a background made from itself. In GLASS mode, processBufferOnContext
 * first blurs the input with mGlassFilter, holds the result in mGlassBuffer, and lets
 * getTargetPrimaryBuffer hand it to the base pass as the primary texture. In COLOR mode no blur
 * runs and the shader fills the background with the colour. mGlassBuffer is set only during that
 * pass, and both buffers are held across it. The shader picks the fit or the frame coordinate by
 * the frame mode and draws the input wherever it lies within 0 to 1.
 */
package com.privodex.gl.filter.frame;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.blur.GLFilterBlurGaussianGlass;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.model.GLFrameMode;

/**
 * Draws the input inside its frame (FRAME) or fitted to the output (FIT), with frosted glass
 * around it: the input blurred to fill the output and tinted by the colour's alpha, or plain
 * colour in COLOR mode. Strength sets how far the glass blurs.
 */
public class GLFilterGlassFrame extends GLFilterFrame {

    /**
     * What fills the output around the frame.
     */
    public enum ColorMode {

        GLASS(0),
        COLOR(1);

        /**
         * The number the shader tests: 0 draws the glass, and any other value draws plain colour.
         */
        private final int value;

        ColorMode(int value) {
            this.value = value;
        }

        /**
         * The mode stored as an int in option maps; an unknown value gives GLASS.
         */
        public static ColorMode valueOf(int value) {
            // Overloads the enum's built-in valueOf(String) with a lookup by the stored int.
            for (ColorMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return GLASS;
        }
    }

    protected ColorMode mColorMode = ColorMode.GLASS;
    protected GLFilterBlurGaussianGlass mGlassFilter;
    protected GLBuffer mGlassBuffer;

    protected int mColorUniformId;
    protected int mColorModeUniformId;
    protected int mFitEnabledUniformId;

    public GLFilterGlassFrame(GLContext context) {
        // The glass blur shrinks the input until its longer side is 257 pixels and uses sigma 14,
        // so 14 taps on each side; these numbers stay fixed for the filter's life.
        mGlassFilter = new GLFilterBlurGaussianGlass(257.0, 14.0, context);
        initContext(context);
        // Transparent black, so in GLASS mode the background is the plain blur until a colour with
        // alpha is set.
        mColorComponents = new GLColorComponents(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public void setColorMode(ColorMode colorMode) {
        mColorMode = colorMode;
    }

    @Override
    public void setStrength(float strength) {
        super.setStrength(strength);
        // Strength also widens the glass blur, because the tap spacing becomes strength pixels of
        // the shrunk copy: strength 2 spreads the 14 taps over 28 pixels on each side.
        mGlassFilter.setSpacingRatio(strength);
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();
        mColorUniformId = GLES20.glGetUniformLocation(mProgramId, "color");
        mColorModeUniformId = GLES20.glGetUniformLocation(mProgramId, "colorMode");
        mFitEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "fitEnabled");
    }

    /**
     * The glass is blurred from the input first and held while the frame is drawn.
     */
    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, Option option) {
        // COLOR mode never samples the primary texture, so the blur is skipped and the usual
        // primary buffer stays in place.
        if (mColorMode != ColorMode.GLASS) {
            return super.processBufferOnContext(inputBuffer, option);
        }

        // The input is held while the glass filter reads it and until this frame's own pass has
        // drawn it.
        inputBuffer.getUsingPool().holdObject(inputBuffer);
        mGlassBuffer = mGlassFilter.processBuffer(inputBuffer, option);
        mGlassBuffer.getUsingPool().holdObject(mGlassBuffer);

        GLBuffer outputBuffer = super.processBufferOnContext(inputBuffer, option);

        mGlassBuffer.getUsingPool().unholdObject(mGlassBuffer);
        inputBuffer.getUsingPool().unholdObject(inputBuffer);
        // Cleared so that, outside a pass, getTargetPrimaryBuffer falls back to the usual primary
        // buffer.
        mGlassBuffer = null;

        return outputBuffer;
    }

    @Override
    public GLBuffer getTargetPrimaryBuffer(Option option) {
        if (mGlassBuffer != null) {
            return mGlassBuffer;
        }
        return super.getTargetPrimaryBuffer(option);
    }

    @Override
    public void renderAdditional(GLBuffer source, GLBuffer target, Option option) {
        super.renderAdditional(source, target, option);

        GLES20.glUniform4f(mColorUniformId, mColorComponents.getRed(), mColorComponents.getGreen(),
                mColorComponents.getBlue(), mColorComponents.getAlpha());
        // The shader takes 0 as glass and anything else as plain colour.
        GLES20.glUniform1i(mColorModeUniformId, mColorMode.value);
        // Any frame mode other than FIT uses the frame-fill coordinate.
        GLES20.glUniform1i(mFitEnabledUniformId, mFrameMode == GLFrameMode.FIT ? 1 : 0);
    }

    @Override
    protected String fragmentText() {
        // Outside the input, alpha is forced to 1 in both modes, so the margin is always opaque.
        // In glass mode the colour's alpha only weighs the tint against the blur: alpha 0.3 keeps
        // 70% of the blur.
        return "varying highp vec2 varTextureCoordinate;\n"
                + "varying highp vec2 varFrameFillTextureCoordinate;\n"
                + "varying highp vec2 varAspectFitTextureCoordinate;\n"
                + "\n"
                + "uniform sampler2D inputTexture;\n"
                + "uniform sampler2D primaryTexture;\n"
                + "uniform lowp vec4 color;\n"
                + "uniform lowp int colorMode;\n"
                + "uniform bool fitEnabled;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    highp vec2 coordinate = fitEnabled ? varAspectFitTextureCoordinate : varFrameFillTextureCoordinate;\n"
                + "    if (coordinate.x >= 0.0 && coordinate.x <= 1.0 && coordinate.y >= 0.0 && coordinate.y <= 1.0)\n"
                + "        gl_FragColor = texture2D(inputTexture, coordinate);\n"
                + "    else if (colorMode == 0)\n"
                + "        gl_FragColor = vec4(mix(texture2D(primaryTexture, varTextureCoordinate).rgb, color.rgb, color.a), 1.0);\n"
                + "    else\n"
                + "        gl_FragColor = vec4(color.rgb, 1.0);\n"
                + "}\n";
    }

    @Override
    public void destroy() {
        super.destroy();
        // The glass filter was made by this frame, so it is destroyed here along with it.
        mGlassFilter.destroy();
    }
}
