/*
 * Blends a smoothed image into the original only where the original pixel looks like skin, judged
 * by its hue and brightness. The primary buffer holds the original frame and also fixes the output
 * size. The input buffer holds the smoothed frame. Before each draw, renderAdditional compares the
 * input and primary sizes and uploads the input size and the resizable and background flags. The
 * shader then reads the input either with one direct fetch or, when the sizes differ, with a
 * four-fetch bicubic filter. The background flag decides whether pixels outside the mask keep the
 * original color or become transparent black.
 */
package com.privodex.gl.filter.smoothing;

import android.opengl.GLES20;

import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

/**
 * Implementing PrimaryBuffer lets the pipeline hand this filter the original frame, and the output
 * size follows that buffer.
 */
public class GLFilterSmoothingBicubicSkinMask extends GLFilter implements GLInterface.PrimaryBuffer {

    /**
     * Positions pass through unchanged, and each vertex gets the texel step and the pixel-space
     * coordinate that the bicubic path uses. Both are built from the input size minus one: for an
     * input 641 wide, targetSize.x is 640, the texel step is 1/640, and coordinate 0.5 maps to
     * 0.5*640-0.5 = 319.5.
     */
    private final static String VERTEX = "" +
            "attribute vec4 positionVertex;\n" +
            "attribute vec4 textureCoordinate;\n" +
            "\n" +
            "uniform highp vec2 inputSize;\n" +
            "\n" +
            "varying vec2 varTextureCoordinate;\n" +
            "varying vec2 varTextureCoordinateResolution;\n" +
            "varying vec2 varTexel;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 targetSize = vec2(inputSize.x - 1.0, inputSize.y - 1.0);\n" +
            "\n" +
            "    gl_Position = positionVertex;\n" +
            "\n" +
            "    varTextureCoordinate = textureCoordinate.xy;\n" +
            "    varTexel = 1.0 / targetSize;\n" +
            "    varTextureCoordinateResolution = textureCoordinate.xy * targetSize - 0.5;\n" +
            "}";

    /**
     * Pixels whose original value is at or below 0.2, or whose hue lies strictly between 0.17 and
     * 0.88, take the background color. So does every pixel when opacity is 0. For the other
     * pixels, maskSkinOpacity gives a weight: a value below 0.3 ramps it linearly, and a hue from
     * 0.88 to 0.91 ramps it up. For hue 0.895 and value 0.25 the weight is 0.5 * 0.015/0.03 =
     * 0.25. The last step mixes the original and the result by the opacity uniform.
     */
    private final static String FRAGMENT = "" +
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varTextureCoordinateResolution;\n" +
            "varying highp vec2 varTexel;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D primaryTexture;\n" +
            "uniform highp float opacity;\n" +
            "uniform bool background;\n" +
            "uniform bool resizable;\n" +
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
            "highp float maskSkinOpacity(highp vec2 hvColor){\n" +
            "    if(hvColor.y < 0.2)\n" +
            "        return 0.0;\n" +
            "    else{\n" +
            "        highp float opacity = 1.0;\n" +
            "        if(hvColor.y < 0.3)\n" +
            "            opacity = (hvColor.y - 0.2) / 0.1;\n" +
            "\n" +
            "        if(hvColor.x >= 0.91 || hvColor.x <= 0.17)\n" +
            "            return opacity;\n" +
            "        else if(hvColor.x >= 0.88)\n" +
            "            return opacity * (hvColor.x - 0.88) / 0.03;\n" +
            "        else if(hvColor.x <= 0.2)\n" +
            "            return opacity * (0.2 - hvColor.x) / 0.03;\n" +
            "        else\n" +
            "            return 0.0;\n" +
            "    }\n" +
            "}\n" +
            "\n" +
            "highp vec4 maskSkinColors(highp vec4 inputColor, highp vec4 primaryColor, highp vec2 inputHVColor){\n" +
            "    return mix(inputColor, primaryColor, maskSkinOpacity(inputHVColor));\n" +
            "}\n" +
            "\n" +
            "\n" +
            "highp vec4 cubicValue(highp float x){\n" +
            "    highp float x2 = x * x;\n" +
            "    highp float x3 = x2 * x;\n" +
            "    highp vec4 w;\n" +
            "\n" +
            "    w.x =        -x3 + 3.0 * x2 - 3.0 * x + 1.0;\n" +
            "    w.y =  3.0 *  x3 - 6.0 * x2           + 4.0;\n" +
            "    w.z = -3.0 *  x3 + 3.0 * x2 + 3.0 * x + 1.0;\n" +
            "    w.w =  x3;\n" +
            "    \n" +
            "    return w / 6.0;\n" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "    highp vec4 originalColor = texture2D(primaryTexture, varTextureCoordinate);\n" +
            "    highp vec4 outputColor;\n" +
            "    highp vec4 backgroundColor;\n" +
            "    \n" +
            "    highp vec2 hvColor = convertRGBToHV(originalColor.rgb);\n" +
            "    \n" +
            "    if(background)\n" +
            "        backgroundColor = originalColor;\n" +
            "    else\n" +
            "        backgroundColor = vec4(0.0);\n" +
            "\n" +
            "    if(hvColor.y <= 0.2 || (hvColor.x < 0.88 && hvColor.x > 0.17) || opacity == 0.0) {\n" +
            "        outputColor = backgroundColor;\n" +
            "    }\n" +
            "    else {\n" +
            "        highp float targetOpacity = maskSkinOpacity(hvColor);\n" +
            "        highp vec4 targetColor;\n" +
            "\n" +
            "        if(resizable){\n" +
            "            highp float fx = fract(varTextureCoordinateResolution.x);\n" +
            "            highp float fy = fract(varTextureCoordinateResolution.y);\n" +
            "\n" +
            "            highp vec2 resolutionCoordinate = vec2(varTextureCoordinateResolution.x - fx,\n" +
            "                                                   varTextureCoordinateResolution.y - fy);\n" +
            "\n" +
            "            highp vec4 cubicValueX = cubicValue(fx);\n" +
            "            highp vec4 cubicValueY = cubicValue(fy);\n" +
            "\n" +
            "            highp vec4 c = vec4(resolutionCoordinate.x - 0.5,\n" +
            "                                resolutionCoordinate.x + 1.5,\n" +
            "                                resolutionCoordinate.y - 0.5,\n" +
            "                                resolutionCoordinate.y + 1.5);\n" +
            "\n" +
            "            highp vec4 s = vec4(cubicValueX.x + cubicValueX.y,\n" +
            "                                cubicValueX.z + cubicValueX.w,\n" +
            "                                cubicValueY.x + cubicValueY.y,\n" +
            "                                cubicValueY.z + cubicValueY.w);\n" +
            "\n" +
            "            highp vec4 offset = c + vec4(cubicValueX.y,\n" +
            "                                         cubicValueX.w,\n" +
            "                                         cubicValueY.y,\n" +
            "                                         cubicValueY.w) / s;\n" +
            "\n" +
            "            lowp vec4 sample0 = texture2D(inputTexture, vec2(offset.x, offset.z) * varTexel);\n" +
            "            lowp vec4 sample1 = texture2D(inputTexture, vec2(offset.y, offset.z) * varTexel);\n" +
            "            lowp vec4 sample2 = texture2D(inputTexture, vec2(offset.x, offset.w) * varTexel);\n" +
            "            lowp vec4 sample3 = texture2D(inputTexture, vec2(offset.y, offset.w) * varTexel);\n" +
            "\n" +
            "            lowp float opacitySX = s.x / (s.x + s.y);\n" +
            "            lowp float opacitySY = s.z / (s.z + s.w);\n" +
            "\n" +
            "            targetColor = mix(mix(sample3, sample2, opacitySX),\n" +
            "                              mix(sample1, sample0, opacitySX), opacitySY);\n" +
            "        }\n" +
            "        else\n" +
            "            targetColor = inputColor;\n" +
            "        \n" +
            "        if(background)\n" +
            "            outputColor = mix(originalColor, targetColor, targetOpacity);\n" +
            "        else\n" +
            "            outputColor = targetColor * targetOpacity;\n" +
            "    }\n" +
            "    \n" +
            "    gl_FragColor = vec4(mix(originalColor, outputColor, opacity));\n" +
            "}";


    // MARK: - UniformId
    protected int mInputSizeUniformId;

    /**
     * Location of the bool that turns on the shader's bicubic sampling path; it is uploaded from
     * mResizable on every render.
     */
    protected int mResizableUniformId;
    /**
     * Location of the bool that picks either the original color (true) or transparent black
     * (false) for pixels outside the mask.
     */
    protected int mBackgroundUniformId;


    // MARK: - Uniform, Attribute Data
    private SizeF mInputSize;
    /**
     * updateData recomputes this on every render, so it follows the current buffer sizes and is
     * not a stored setting.
     */
    private boolean mResizable;
    /**
     * Defaults to true in the public constructor; a change reaches the shader only at the next
     * renderAdditional.
     */
    protected boolean mBackground;


    // MARK: - Protected
    protected String vertexText() {
        return VERTEX;
    }
    protected String fragmentText() {
        return FRAGMENT;
    }


    // MARK: - Interface
    @Override
    public void setPrimaryBuffer(GLBuffer primaryBuffer) {
        // The output size is forced to the primary buffer's size, so the result matches the
        // original frame even when the smoothed input has another size. Passing null resets the
        // output size to an empty Size.
        super.setPrimaryBuffer(primaryBuffer);

        if (mPrimaryBuffer != null)
            setOutputSizeForced(mPrimaryBuffer.getSize());
        else
            setOutputSizeForced(new Size());
    }


    // MARK: - Public
    public void setBackground(boolean bBackground) {
        mBackground = bBackground;
    }

    public boolean isBackground() {
        return mBackground;
    }


    // MARK: - Initial
    private GLFilterSmoothingBicubicSkinMask() { }

    /**
     * The private no-argument constructor exists only for this chained call.
     */
    public GLFilterSmoothingBicubicSkinMask(GLContext context) {
        this();

        initContext(context);

        // This is allocated once here because updateData writes into it with set and never
        // replaces it.
        mInputSize = new SizeF();
        mBackground = true;
    }

    /**
     * This needs the linked program in mProgramId. A name that is not an active uniform gives
     * location -1, and GLES20 silently ignores uploads to -1.
     */
    protected void initProgramBack() {
        super.initProgramBack();

        mInputSizeUniformId = GLES20.glGetUniformLocation(mProgramId, "inputSize");

        mResizableUniformId = GLES20.glGetUniformLocation(mProgramId, "resizable");
        mBackgroundUniformId = GLES20.glGetUniformLocation(mProgramId, "background");
    }


    // MARK: - Data Update

    public void updateData(SizeF inputSize, SizeF outputSize) {
        // mInputSize feeds the inputSize uniform. The vertex shader subtracts one from it to get
        // the texel step.
        mInputSize.set(inputSize);
        // If the input and primary sizes differ, the shader replaces its single input fetch with
        // four bilinear fetches. Their positions and blend weights come from cubic B-spline
        // weights of the fractional pixel position, which approximates a sixteen-tap bicubic
        // sample. Example: a 640x360 input against a 1280x720 primary gives true. Equal sizes give
        // false and the direct fetch.
        mResizable = !(inputSize.equals(outputSize));
    }


    @Override
    public void renderAdditional(GLBuffer inputBuffer, GLBuffer primaryBuffer, GLProcess.Option additionalOption) {
        // Sizes are read from the live buffers on every call, so a size change in either buffer
        // switches the sampling path with no extra setup. glUniform calls affect the program in
        // use, so this must run while this filter's program is bound.
        updateData(inputBuffer.getSizeFloat(), primaryBuffer.getSizeFloat());

        GLES20.glUniform2f(mInputSizeUniformId, mInputSize.width, mInputSize.height);

        GLES20.glUniform1i(mResizableUniformId, mResizable ? 1 : 0);
        GLES20.glUniform1i(mBackgroundUniformId, mBackground ? 1 : 0);
    }
}
