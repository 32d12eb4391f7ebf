/*
 * Adds a colour layer to the shrunk-copy gaussian blur. After the blur, the glass colour render
 * draws over the output with blending on. It is skipped while the colour's alpha is 0.
 */
package com.privodex.gl.filter.blur;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.render.GLRenderColor;
import com.privodex.lang.OptionMap;

/**
 * Frosted glass: a strong blur worked out on a copy shrunk to a standard length, with the glass
 * colour laid over it by the colour's alpha. The glass colour starts clear.
 */
public class GLFilterBlurGaussianGlass extends GLFilterBlurGaussian {

    protected GLRenderColor mGlassColor;

    /**
     * @param standardLength longer side of the shrunk copy
     * @param sigma          gaussian spread, in taps; the blur takes as many taps on each side
     */
    public GLFilterBlurGaussianGlass(double standardLength, double sigma, GLContext context) {
        // The radius is sigma rounded up, so sigma 14 gives 14 taps on each side and sigma 2.5
        // gives 3.
        super((int) Math.ceil(sigma), (float) sigma, standardLength, context);

        mGlassColor = new GLRenderColor(context, false);
        // White with alpha 0, so nothing is laid over the blur until a caller gives the colour
        // some alpha.
        mGlassColor.setColorComponents(new GLColorComponents(1.0f, 1.0f, 1.0f, 0.0f));
    }

    /**
     * The render holding the glass colour, as its colour components.
     */
    public GLRenderColor getGlassColor() {
        return mGlassColor;
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, Option option) {
        GLBuffer outputBuffer = super.processBufferOnContext(inputBuffer, option);

        if (mGlassColor.getColorComponents().getAlpha() > 0.0f) {
            // Draws onto the blurred output itself, so the buffer returned below already carries
            // the tint.
            mGlassColor.processInputOptionMap(new OptionMap("blend", true), outputBuffer);
        }

        return outputBuffer;
    }

    @Override
    public void destroy() {
        super.destroy();
        mGlassColor.destroy();
    }
}
