/*
 * Blends an image over the input as GLRenderBlend does, but first turns the hue of each sampled
 * blend colour by a set number of degrees. The shader is the parent's FRAGMENT text with a hue
 * uniform and an RGB to HSV to RGB turn function spliced in. The uniform location is read once the
 * parent has built the program, and the degree value is uploaded as a fraction of a full turn on
 * every render.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;

/**
 * GLRenderBlend with the hue of the blended image turned by a number of degrees first.
 */
public class GLRenderHueBlend extends GLRenderBlend {

    /**
     * Hue turn in degrees. It is not wrapped here, because the shader's fract wraps any value,
     * including negative ones.
     */
    protected float mDegreeValue;
    /**
     * Location of the "hue" uniform that fragmentText adds to the parent's shader.
     */
    protected int mHueUniformId;

    public GLRenderHueBlend(GLContext context, boolean oesEnabled) {
        super();
        initContext(context, oesEnabled);
    }

    /**
     * The hue turn in degrees: 180 gives the opposite colours.
     */
    public void setDegreeValue(float degreeValue) {
        mDegreeValue = degreeValue;
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();
        // Runs after super so that mProgramId already names the linked program holding the spliced
        // "hue" uniform.
        mHueUniformId = GLES20.glGetUniformLocation(mProgramId, "hue");
    }

    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer outputBuffer) {
        // The shader's hue runs from 0 to 1 for a full turn, so degrees are divided by 360: 90
        // becomes 0.25, and 450 becomes 1.25, which fract folds back to 0.25.
        GLES20.glUniform1f(mHueUniformId, mDegreeValue / 360.0f);
        super.renderInputOptionMap(optionMap, outputBuffer);
    }

    @Override
    protected String fragmentText() {
        // String.replace returns the text unchanged when FRAGMENT lacks these exact lines, so a
        // change of spacing in the parent's shader would silently drop the hue turn. The second
        // replacement turns only the sampled rgb and keeps the blend image's alpha.
        return FRAGMENT
                .replace("uniform lowp float opacity;\n",
                        "uniform lowp float opacity;\n"
                                + "uniform highp float hue;\n"
                                + "\n"
                                + "highp vec3 turnHue(highp vec3 c, highp float turn)\n"
                                + "{\n"
                                + "    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n"
                                + "    highp vec4 p = mix(vec4(c.bg, K.wz), vec4(c.gb, K.xy), step(c.b, c.g));\n"
                                + "    highp vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));\n"
                                + "    highp float d = q.x - min(q.w, q.y);\n"
                                + "    highp vec3 hsv = vec3(abs(q.z + (q.w - q.y) / (6.0 * d + 1.0e-10)), d / (q.x + 1.0e-10), q.x);\n"
                                + "    highp vec4 L = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n"
                                + "    highp vec3 r = abs(fract(vec3(hsv.x + turn) + L.xyz) * 6.0 - L.www);\n"
                                + "    return hsv.z * mix(L.xxx, clamp(r - L.xxx, 0.0, 1.0), hsv.y);\n"
                                + "}\n")
                .replace("   lowp vec4 imageColor = texture2D(blendColorTexture, varBlendTextureCoordinate);\n",
                        "   lowp vec4 imageColor = texture2D(blendColorTexture, varBlendTextureCoordinate);\n"
                                + "   imageColor = vec4(turnHue(imageColor.rgb, hue), imageColor.a);\n");
    }
}
