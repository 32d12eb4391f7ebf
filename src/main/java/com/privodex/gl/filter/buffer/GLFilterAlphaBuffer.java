/*
 * Renders an input texture that holds both a color image and a mask. The output takes its RGB from
 * the color region, or from a uniform color, and its alpha from the red channel of the mask
 * region, with an optional hue shift. On each render, renderAdditional calls updateData, which
 * picks the color and alpha rectangles and a frame scale depending on whether color components are
 * enabled. It then binds the coordinate buffers as vertex attributes and uploads the uniforms. The
 * vertex shader turns the rectangles into two texture coordinates per vertex, and the fragment
 * shader samples inputTexture at both. Locations are reset to -1 in initValuesFront and looked up
 * in initProgramBack once mProgramId exists, so the program must be built before rendering.
 */
package com.privodex.gl.filter.buffer;

import android.opengl.GLES20;

import com.privodex.geometry.RectF;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.util.GLUtil;
import com.privodex.gl.util.GLUtilFrame;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements the color component interfaces so that a caller-supplied color can stand in for the
 * sampled RGB while alpha still comes from the mask.
 */
public class GLFilterAlphaBuffer extends GLFilter implements GLInterface.ColorComponents, GLInterface.ColorComponentsEnabled {

    /**
     * The texture coordinate is first scaled about the center by frameScale: with (0.99, 0.995),
     * x=0 becomes 0.005 and x=1 becomes 0.995. Each varying is then that coordinate plus
     * (positionVertex - regionPosition) / frameSize, so a position difference of 1 across a frame
     * height of 2 moves the sample by 0.5.
     */
    public final static String VERTEX =
        "attribute vec4 positionVertex;\n" +
        "attribute vec4 textureCoordinate;\n" +
        "attribute vec4 colorCoordinate;\n" +
        "attribute vec4 alphaCoordinate;\n" +
        "uniform vec2 frameSize;\n" +
        "uniform vec2 frameScale;\n" +
        "\n" +
        "varying vec2 varColorCoordinate;\n" +
        "varying vec2 varAlphaCoordinate;\n" +
        "\n" +
        "highp vec2 convertToTextureCoordinate(highp vec4 targetPosition, highp vec2 targetSize, \n" +
        "                                      highp vec4 standardPosition, highp vec2 standardCoordinate)\n" +
        "{\n" +
        "    // 기본 좌표계 기준에서 얼마나 떨어져있는지 계산\n" +
        "    highp vec2 offsetPosition = standardPosition.xy - targetPosition.xy;\n" +
        "    \n" +
        "    // TARGET 좌표계로 변경\n" +
        "    return vec2(standardCoordinate.x + offsetPosition.x / targetSize.x,\n" +
        "                standardCoordinate.y + offsetPosition.y / targetSize.y);\n" +
        "}\n" +
        "void main()\n" +
        "{\n" +
        "   highp vec2 coordinate = (textureCoordinate.xy - 0.5) * frameScale + 0.5;\n" +
        "   \n" +
        "   gl_Position = positionVertex;\n" +
        "   \n" +
        "   highp vec4 colorPosition = vec4(colorCoordinate.xy, 0.0, 1.0);\n" +
        "   highp vec4 alphaPosition = vec4(alphaCoordinate.xy, 0.0, 1.0);\n" +
        "   \n" +
        "   varColorCoordinate = convertToTextureCoordinate(colorPosition, frameSize, positionVertex, coordinate);\n" +
        "   varAlphaCoordinate = convertToTextureCoordinate(alphaPosition, frameSize, positionVertex, coordinate);\n" +
        "}";

    /**
     * Alpha is the red channel of the mask sample, and values under 0.01 are forced to 0 so
     * near-zero mask values become fully transparent. When colorEnabled is 1 the RGB is the color
     * uniform; otherwise it is the color sample's RGB. A hue above 0 is added to the HSV hue, and
     * convertHSVToRGB wraps it with fract, so 0.8 plus 0.3 gives 1.1 and renders as 0.1.
     */
    public final static String FRAGMENT =
        "varying highp vec2 varColorCoordinate;\n" +
        "varying highp vec2 varAlphaCoordinate;\n" +
        "\n" +
        "uniform sampler2D inputTexture;\n" +
        "\n" +
        "uniform lowp int colorEnabled;\n" +
        "uniform highp vec3 color;\n" +
        "uniform highp float hue;\n" +
        "\n" +
        "highp vec3 convertRGBToHSV(highp vec3 color)\n" +
        "{\n" +
        "    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
        "    highp vec4 p = mix(vec4(color.bg, K.wz), vec4(color.gb, K.xy), step(color.b, color.g));\n" +
        "    highp vec4 q = mix(vec4(p.xyw, color.r), vec4(color.r, p.yzx), step(p.x, color.r));\n" +
        "    \n" +
        "    highp float d = q.x - min(q.w, q.y);\n" +
        "    highp float e = 1.0e-10;\n" +
        "    \n" +
        "    return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)), d / (q.x + e), q.x);\n" +
        "}\n" +
        "\n" +
        "highp vec2 convertRGBToHV(highp vec3 color)\n" +
        "{\n" +
        "    highp vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
        "    highp vec4 p = mix(vec4(color.bg, K.wz), vec4(color.gb, K.xy), step(color.b, color.g));\n" +
        "    highp vec4 q = mix(vec4(p.xyw, color.r), vec4(color.r, p.yzx), step(p.x, color.r));\n" +
        "    \n" +
        "    highp float d = q.x - min(q.w, q.y);\n" +
        "    highp float e = 1.0e-10;\n" +
        "    \n" +
        "    return vec2(abs(q.z + (q.w - q.y) / (6.0 * d + e)), q.x);\n" +
        "}\n" +
        "\n" +
        "highp vec3 convertHSVToRGB(highp vec3 color)\n" +
        "{\n" +
        "    highp vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n" +
        "    highp vec3 p = abs(fract(color.xxx + K.xyz) * 6.0 - K.www);\n" +
        "    \n" +
        "    return vec3(color.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), color.y));\n" +
        "}\n" +
        "\n" +
        "highp vec3 convertHueToRGB(highp float hue)\n" +
        "{\n" +
        "    highp float r = abs(hue * 6.0 - 3.0) - 1.0;\n" +
        "    highp float g = 2.0 - abs(hue * 6.0 - 2.0);\n" +
        "    highp float b = 2.0 - abs(hue * 6.0 - 4.0);\n" +
        "    return clamp(vec3(r, g, b), 0.0, 1.0);\n" +
        "}\n" +
        "\n" +
        "highp vec3 convertRGBToHCV(highp vec3 color)\n" +
        "{\n" +
        "    // Based on work by Sam Hocevar and Emil Persson\n" +
        "    highp float e = 1.0e-10;\n" +
        "    highp vec4 p = (color.g < color.b) ? vec4(color.bg, -1.0, 2.0/3.0) : vec4(color.gb, 0.0, -1.0/3.0);\n" +
        "    highp vec4 q = (color.r < p.x) ? vec4(p.xyw, color.r) : vec4(color.r, p.yzx);\n" +
        "    highp float c = q.x - min(q.w, q.y);\n" +
        "    highp float h = abs((q.w - q.y) / (6.0 * c + e) + q.z);\n" +
        "    return clamp(vec3(h, c, q.x), 0.0, 1.0);\n" +
        "}\n" +
        "\n" +
        "highp vec3 convertRGBToHCY(highp vec3 color)\n" +
        "{\n" +
        "    // Corrected by David Schaeffer\n" +
        "    highp vec3 hcv = convertRGBToHCV(color);\n" +
        "    highp vec3 k = vec3(0.299, 0.587, 0.114);\n" +
        "    \n" +
        "    highp float y = dot(color, k);\n" +
        "    highp float z = dot(convertHueToRGB(hcv.x), k);\n" +
        "    highp float e = 1.0e-10;\n" +
        "    \n" +
        "    if(y < z) {\n" +
        "        hcv.y *= z / (e + y);\n" +
        "    }\n" +
        "    else {\n" +
        "        hcv.y *= (1.0 - z) / (e + 1.0 - y);\n" +
        "    }\n" +
        "    \n" +
        "    return clamp(vec3(hcv.x, hcv.y, y), 0.0, 1.0);\n" +
        "}\n" +
        "\n" +
        "highp vec3 convertHCYToRGB(highp vec3 color)\n" +
        "{\n" +
        "    highp vec3 k = vec3(0.299, 0.587, 0.114);\n" +
        "\n" +
        "    if(color.z < 1.0){\n" +
        "        highp vec3 rgb = convertHueToRGB(color.x);\n" +
        "        highp float z = dot(rgb, k);\n" +
        "        if(color.z < z) {\n" +
        "            color.y *= color.z / z;\n" +
        "        }\n" +
        "        else if(z < 1.0) {\n" +
        "            color.y *= (1.0 - color.z) / (1.0 - z);\n" +
        "        }\n" +
        "        return clamp(vec3((rgb - z) * color.y + color.z), 0.0, 1.0);\n" +
        "    }\n" +
        "    else {\n" +
        "        return vec3(1.0, 1.0, 1.0);\n" +
        "    }\n" +
        "}\n" +
        "\n" +
        "void main()\n" +
        "{\n" +
        "   lowp vec4 textureColor = texture2D(inputTexture, varColorCoordinate);\n" +
        "   lowp vec4 alphaColor = texture2D(inputTexture, varAlphaCoordinate);\n" +
        "   lowp vec3 hsvColor;\n" +
        "   lowp vec4 newColor;\n" +
        "   \n" +
        "   highp float alpha = alphaColor.r;\n" +
        "   if(alpha < 0.01)\n" +
        "   {\n" +
        "       alpha = 0.0;\n" +
        "   }\n" +
        "   \n" +
        "   if(colorEnabled == 1)\n" +
        "   {\n" +
        "       newColor = vec4(color, alpha);\n" +
        "   }\n" +
        "   else\n" +
        "   {\n" +
        "       newColor = textureColor;\n" +
        "       newColor.a = alpha;\n" +
        "   }\n" +
        "   \n" +
        "   if(hue > 0.0)\n" +
        "   {\n" +
        "       hsvColor = convertRGBToHSV(newColor.rgb);\n" +
        "       \n" +
        "       hsvColor.x = hsvColor.x + hue;\n" +
        "       if(hsvColor.x > 1.0)\n" +
        "       {\n" +
        "           if(hsvColor.x > 1.0)\n" +
        "           {\n" +
        "               hsvColor.x = hsvColor.x - floor(hsvColor.x * (1.0 / 289.0)) * 289.0;\n" +
        "           }\n" +
        "       }\n" +
        "       \n" +
        "       newColor = vec4(convertHSVToRGB(hsvColor), newColor.a);\n" +
        "   }\n" +
        "   \n" +
        "   gl_FragColor = newColor;" +
        "}";

    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    protected SizeF mInputSize;

    protected SizeF mFrameScale;

    /**
     * Both buffers start from GLUtil.DEFAULT_TEXTURE_COORDINATES through duplicateFloatBuffer.
     * They are reached through the atomic references below, which updateData passes to
     * GLUtilFrame.renderVertices and renderAdditional reads back for glVertexAttribPointer.
     */
    protected FloatBuffer mColorCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);
    protected FloatBuffer mAlphaCoordinates = GLUtil.duplicateFloatBuffer(GLUtil.DEFAULT_TEXTURE_COORDINATES);

    /**
     * Replaced with a fresh reference on every updateData call, so it is null until the first
     * render; its size feeds the frameSize uniform.
     */
    protected AtomicReference<SizeF> mRefRenderSize;
    protected AtomicReference<FloatBuffer> mRefColorCoordinates = new AtomicReference<>(mColorCoordinates);
    protected AtomicReference<FloatBuffer> mRefAlphaCoordinates = new AtomicReference<>(mAlphaCoordinates);

    /**
     * Locations stay -1 until initProgramBack runs, and GLES ignores uniform calls made with
     * location -1.
     */
    private int mColorCoordinateAttributeId;
    private int mAlphaCoordinateAttributeId;
    private int mFrameSizeUniformId;
    private int mFrameScaleUniformId;
    private int mColorEnabledUniformId;
    private int mColorUniformId;
    private int mHueUniformId;

    protected float mHue = 0.0f;

    public GLFilterAlphaBuffer(GLContext context) {
        super(context);
    }

    /**
     * Takes effect on the next renderAdditional, which uploads mHue as the hue uniform; values of
     * 0 or less leave colors unchanged in the shader.
     */
    public void setHue(float hue) {
        mHue = hue;
    }

    //----------------------------------------------
    // region, Color Component
    //----------------------------------------------

    @Override
    public void setColorComponents(GLColorComponents components) {
        super.setColorComponents(components);
        // Supplying a color also switches the shader to draw that color with the mask's alpha, and
        // switches updateData to the single unit rectangle, from the next render on.
        setColorComponentsEnabled(true);
    }

    // endregion
    //----------------------------------------------

    private void updateData() {
        // Chooses rectangles from mColorComponentsEnabled. In color mode both attributes share the
        // unit rect and no scale is applied. Otherwise the frame is two units tall, the alpha rect
        // starts one unit lower, and a slight scale pulls samples inward.
        RectF renderRect;
        RectF alphaRect;

        // Starts at zero and is filled by GLUtilFrame.renderSize from the render rect's size, for
        // example 1 by 2 in the split layout.
        SizeF renderSize = SizeF.zero();

        // render sizes
        mRefRenderSize = new AtomicReference<>(renderSize);

        if (mColorComponentsEnabled) {
            renderRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);

            mFrameScale = new SizeF(1.0f, 1.0f);

            alphaRect = renderRect;
        } else {
            // Two units tall, so the frameSize height is 2 and a one-unit position offset moves
            // the texture coordinate by half the image.
            renderRect = new RectF(0.0f, 0.0f, 1.0f, 2.0f);

            // alpha half sits below the color half of the input
            alphaRect = new RectF(0.0f, -1.0f, 1.0f, 2.0f);

            // Before the region offset is added, this keeps scaled x within 0.005 to 0.995 and y
            // within 0.0025 to 0.9975.
            mFrameScale = new SizeF(0.99f, 0.995f);
        }

        // Both calls must precede the attribute binding in renderAdditional, which reads the
        // buffers through these same references.
        GLUtilFrame.renderVertices(mRefColorCoordinates, renderRect);
        GLUtilFrame.renderVertices(mRefAlphaCoordinates, alphaRect);

        // render size
        GLUtilFrame.renderSize(mRefRenderSize, renderRect.size);
    }

    @Override
    protected void initValuesFront() {
        // Reset before the program exists, so no location from a previous program is kept.
        mColorCoordinateAttributeId = -1;
        mAlphaCoordinateAttributeId = -1;
        mFrameSizeUniformId = -1;
        mFrameScaleUniformId = -1;
        mColorEnabledUniformId = -1;
        mColorUniformId = -1;
        mHueUniformId = -1;
    }

    @Override
    protected void initProgramBack() {
        // Locations can only be looked up once mProgramId refers to a linked program; a name that
        // is not an active attribute or uniform yields -1.
        mColorCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "colorCoordinate");
        mAlphaCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "alphaCoordinate");
        mFrameSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "frameSize");
        mFrameScaleUniformId = GLES20.glGetUniformLocation(mProgramId, "frameScale");
        mColorEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "colorEnabled");
        mColorUniformId = GLES20.glGetUniformLocation(mProgramId, "color");
        mHueUniformId = GLES20.glGetUniformLocation(mProgramId, "hue");

        // The two coordinate arrays are enabled once here; renderAdditional only repoints them
        // each frame.
        GLES20.glEnableVertexAttribArray(mColorCoordinateAttributeId);
        GLES20.glEnableVertexAttribArray(mAlphaCoordinateAttributeId);
    }

    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer outputBuffer, GLProcess.Option option) {
        // updateData has to run first, because it creates mRefRenderSize and mFrameScale, which
        // the uniform uploads below read.
        mInputSize = inputBuffer.getSizeFloat();
        updateData();

        // Two floats per vertex, tightly packed, read from whatever buffer each reference holds
        // after updateData.
        GLES20.glVertexAttribPointer(mColorCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRefColorCoordinates.get());
        GLES20.glVertexAttribPointer(mAlphaCoordinateAttributeId, 2, GLES20.GL_FLOAT, false, 0, mRefAlphaCoordinates.get());

        // The shader compares colorEnabled to 1, so the boolean is sent as 1 or 0.
        GLES20.glUniform1i(mColorEnabledUniformId, mColorComponentsEnabled ? 1 : 0);
        GLES20.glUniform1f(mHueUniformId, mHue);
        GLES20.glUniform2f(mFrameSizeUniformId, mRefRenderSize.get().width, mRefRenderSize.get().height);
        // The color is uploaded even when color components are disabled; the shader then uses the
        // sampled RGB instead.
        GLES20.glUniform3f(mColorUniformId, mColorComponents.getRed(), mColorComponents.getGreen(), mColorComponents.getBlue());
        GLES20.glUniform2f(mFrameScaleUniformId, mFrameScale.width, mFrameScale.height);
    }
}
