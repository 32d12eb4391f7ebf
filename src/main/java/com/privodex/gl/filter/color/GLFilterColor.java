/*
 * Shifts hue in the shader. Each pixel is converted from RGB to HSV, the hue value is added to its
 * hue and wrapped with fract, and the pixel is converted back with saturation, value and alpha
 * unchanged. renderAdditional passes the hue from the field set by setHue on every draw.
 */
package com.privodex.gl.filter.color;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;

/**
 * Turns the hue of the input by the hue value, in turns: 0 leaves it, 0.5 gives the opposite
 * colours, and 1 comes back round.
 */
public class GLFilterColor extends GLFilter {

    /**
     * Because fract wraps the sum, whole numbers change nothing and negative values turn the other
     * way: -0.25 and 0.75 give the same result.
     */
    protected float mHue;
    protected int mHueUniformId;

    public GLFilterColor(GLContext context) {
        super(context);
    }

    public void setHue(float hue) {
        mHue = hue;
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();
        // Looked up once when the program is built; renderAdditional fills it on every draw.
        mHueUniformId = GLES20.glGetUniformLocation(mProgramId, "hue");
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, Option option) {
        GLES20.glUniform1f(mHueUniformId, mHue);
    }

    @Override
    protected String fragmentText() {
        // The small e term keeps the divisions finite for greys, where the channel spread d is 0.
        // Such pixels have saturation 0, so hsvToRgb returns their value alone and the hue change
        // leaves them untouched.
        return "varying highp vec2 varTextureCoordinate;\n"
                + "\n"
                + "uniform sampler2D inputTexture;\n"
                + "uniform highp float hue;\n"
                + "\n"
                + "highp vec3 rgbToHsv(highp vec3 c)\n"
                + "{\n"
                + "    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n"
                + "    highp vec4 p = mix(vec4(c.bg, K.wz), vec4(c.gb, K.xy), step(c.b, c.g));\n"
                + "    highp vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));\n"
                + "    highp float d = q.x - min(q.w, q.y);\n"
                + "    highp float e = 1.0e-10;\n"
                + "    return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)), d / (q.x + e), q.x);\n"
                + "}\n"
                + "\n"
                + "highp vec3 hsvToRgb(highp vec3 c)\n"
                + "{\n"
                + "    highp vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n"
                + "    highp vec3 p = abs(fract(c.xxx + K.xyz) * 6.0 - K.www);\n"
                + "    return c.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), c.y);\n"
                + "}\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    highp vec4 color = texture2D(inputTexture, varTextureCoordinate);\n"
                + "    highp vec3 hsv = rgbToHsv(color.rgb);\n"
                + "    hsv.x = fract(hsv.x + hue);\n"
                + "    gl_FragColor = vec4(hsvToRgb(hsv), color.a);\n"
                + "}\n";
    }
}
