/*
 * Fills the output with a colour wherever the input doesn't reach. The shader draws the input
 * where varFrameFillTextureCoordinate lies within 0 to 1 on both axes and the colour everywhere
 * else.
 */
package com.privodex.gl.filter.frame;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;

/**
 * Draws the input filling its frame and paints the rest of the output with the colour.
 */
public class GLFilterColorFrame extends GLFilterFrame {

    protected int mColorUniformId;

    public GLFilterColorFrame(GLContext context) {
        super(context);
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();
        // Looked up once when the program is built; renderAdditional fills it on every draw.
        mColorUniformId = GLES20.glGetUniformLocation(mProgramId, "color");
    }

    @Override
    public void renderAdditional(GLBuffer source, GLBuffer target, Option option) {
        // The base frame uniforms go first; the colour comes from mColorComponents, which
        // GLFilterFrame keeps.
        super.renderAdditional(source, target, option);

        // Alpha goes straight into the fragment instead of being used to mix, so the colour
        // outside the frame keeps its own alpha.
        GLES20.glUniform4f(mColorUniformId, mColorComponents.getRed(), mColorComponents.getGreen(),
                mColorComponents.getBlue(), mColorComponents.getAlpha());
    }

    @Override
    protected String fragmentText() {
        // The edges 0 and 1 count as inside, so the input's border pixels are drawn, not the
        // colour.
        return "varying highp vec2 varTextureCoordinate;\n"
                + "varying highp vec2 varFrameFillTextureCoordinate;\n"
                + "\n"
                + "uniform sampler2D inputTexture;\n"
                + "uniform lowp vec4 color;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    if (varFrameFillTextureCoordinate.x >= 0.0 && varFrameFillTextureCoordinate.x <= 1.0 &&\n"
                + "        varFrameFillTextureCoordinate.y >= 0.0 && varFrameFillTextureCoordinate.y <= 1.0)\n"
                + "        gl_FragColor = texture2D(inputTexture, varFrameFillTextureCoordinate);\n"
                + "    else\n"
                + "        gl_FragColor = color;\n"
                + "}\n";
    }
}
