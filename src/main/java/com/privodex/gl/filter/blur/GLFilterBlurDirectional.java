/*
 * Blurs along one straight line. On each draw, renderAdditional turns angle and intensity into a
 * direction vector. The shader averages nine samples spaced evenly along that vector and centred
 * on the pixel, then mixes the average over the input by opacity.
 */
package com.privodex.gl.filter.blur;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;

/**
 * Motion blur along one direction: nine samples spread over intensity (a fraction of the
 * texture) along the angle, mixed over the input by opacity.
 */
public class GLFilterBlurDirectional extends GLFilter {

    protected float mAngle;
    protected float mIntensity;

    protected int mDirectionUniformId;

    public GLFilterBlurDirectional(GLContext context) {
        super(context);
    }

    /**
     * The direction in radians, 0 along +x.
     */
    public void setAngle(float angle) {
        mAngle = angle;
    }

    /**
     * The length the samples spread over, in texture coordinates.
     */
    public void setIntensity(float intensity) {
        mIntensity = intensity;
    }

    @Override
    protected void initProgramBack() {
        super.initProgramBack();
        // Looked up once when the program is built; renderAdditional fills it on every draw.
        mDirectionUniformId = GLES20.glGetUniformLocation(mProgramId, "direction");
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, Option option) {
        // The vector's length is the intensity, and the shader steps i/8 of it for i from -4 to 4,
        // so the samples span the whole intensity, half on each side. For angle 0 and intensity
        // 0.08 the vector is (0.08, 0) and the samples fall 0.01 apart along x, from -0.04 to
        // +0.04.
        GLES20.glUniform2f(mDirectionUniformId,
                (float) Math.cos(mAngle) * mIntensity, (float) Math.sin(mAngle) * mIntensity);
    }

    @Override
    protected String fragmentText() {
        // All nine samples weigh the same. Opacity 0 returns the input unchanged, and opacity 1
        // returns the plain average.
        return "varying highp vec2 varTextureCoordinate;\n"
                + "\n"
                + "uniform sampler2D inputTexture;\n"
                + "uniform highp vec2 direction;\n"
                + "uniform highp float opacity;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    highp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n"
                + "    highp vec4 color = vec4(0.0);\n"
                + "    for (int i = -4; i <= 4; i++) {\n"
                + "        color += texture2D(inputTexture, varTextureCoordinate + direction * (float(i) / 8.0));\n"
                + "    }\n"
                + "    gl_FragColor = mix(inputColor, color / 9.0, opacity);\n"
                + "}\n";
    }
}
