/*
 * Draws an input texture blended with a second "blend" texture and, when supplied, a separate mask
 * texture whose red channel acts as the blend alpha, then mixes the blended pixel back into the
 * input by an opacity factor. initValuesFront builds the coordinate buffers from the parent's
 * rendering buffers and wraps them in AtomicReferences, and initProgramBack looks up the shader
 * locations once the program exists. renderInputOptionMap reads its textures from an OptionMap,
 * sets uniforms, binds texture units 1 to 3, recomputes geometry through changeValues and draws
 * one four-vertex triangle strip. The fragment shader blends only where the blend coordinate falls
 * inside the unit square and passes the input color through elsewhere.
 */
package com.privodex.gl.render;

import android.opengl.GLES20;

import com.privodex.geometry.RectF;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.OptionMap;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Render to blend input texture with blending parameter. Also apply blend mode and opacity values.
 */
public class GLRenderBlend extends GLRenderCoord {

    public static final String TAG = "GLRenderBlend";

    /**
     * Supplies the vertex source below to the parent, which builds the program from it together
     * with fragmentText.
     */
    @Override
    protected String vertexText() {
        return VERTEX;
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    /**
     * These references wrap the three buffers created in initValuesFront and are what changeValues
     * hands to the parent's coordinate helpers.
     */
    protected AtomicReference<FloatBuffer> mRefInputTextureCoordinates;
    protected AtomicReference<FloatBuffer> mRefBlendPositionVertices;
    protected AtomicReference<FloatBuffer> mRefBlendTextureCoordinates;

    /**
     * Weight of the blended color against the input in the final mix, where 1 means fully blended
     * and 0 means the input unchanged. initProgramBack resets it to 1, so a value set before
     * program initialisation is lost.
     */
    private float mOpacity;

    /**
     * Shader locations stay -1 until initProgramBack fills them. GL ignores a glUniform call made
     * on location -1.
     */
    private int mInputTextureUniformId;
    private int mOpacityUniformId;

    private int mBlendColorTextureUniformId;
    private int mBlendAlphaTextureUniformId;
    private int mBlendAlphaTextureEnabledUniformId;
    private int mBlendCoordinateAttributeId;
    private int mBlendModeUniformId;

    /**
     * The draw call reads these fields, not the AtomicReferences, when it points the vertex
     * attributes at client memory.
     */
    private FloatBuffer mInputTextureCoordinates;
    private FloatBuffer mBlendTextureCoordinates;
    private FloatBuffer mBlendPositionVertices;

    public GLRenderBlend() {
    }

    /**
     * initContext runs after the no-argument constructor, so every field initialiser has already
     * been applied when the parent starts initialising.
     */
    public GLRenderBlend(GLContext context, boolean initFlag) {
        this();

        initContext(context, initFlag);
    }

    /**
     * Takes effect on the next render. Values between 0 and 1 give a linear mix in the shader.
     */
    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    public float getOpacity() {
        return mOpacity;
    }

    /**
     * Reads mRenderingTextureCoordinates and mRenderingPositionVertices from the parent, so those
     * must already be set when this runs. It also clears every shader location back to -1 before
     * the program is looked up.
     */
    @Override
    public void initValuesFront() {

        mInputTextureUniformId = -1;
        mOpacityUniformId = -1;

        mBlendColorTextureUniformId = -1;
        mBlendAlphaTextureUniformId = -1;
        mBlendAlphaTextureEnabledUniformId = -1;
        mBlendModeUniformId = -1;

        mBlendCoordinateAttributeId = -1;

        // The input coordinates are the parent's buffer object itself. The blend coordinates and
        // vertices come from GLUtil.duplicateFloatBuffer, so the blend geometry can be changed
        // separately from the input sampling.
        mInputTextureCoordinates = mRenderingTextureCoordinates;
        mBlendTextureCoordinates = GLUtil.duplicateFloatBuffer(mRenderingTextureCoordinates);
        mBlendPositionVertices = GLUtil.duplicateFloatBuffer(mRenderingPositionVertices);

        mRefInputTextureCoordinates = new AtomicReference<FloatBuffer>(mInputTextureCoordinates);
        mRefBlendPositionVertices = new AtomicReference<FloatBuffer>(mBlendPositionVertices);
        mRefBlendTextureCoordinates = new AtomicReference<FloatBuffer>(mBlendTextureCoordinates);
    }

    /**
     * Runs against mProgramId, so it needs a linked program. Names here must match the attribute
     * and uniform names in VERTEX and FRAGMENT.
     */
    @Override
    protected void initProgramBack() {

        mBlendCoordinateAttributeId = GLES20.glGetAttribLocation(mProgramId, "blendTextureCoordinate");

        mInputTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "inputTexture");
        mOpacityUniformId = GLES20.glGetUniformLocation(mProgramId, "opacity");

        mBlendColorTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "blendColorTexture");
        mBlendAlphaTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "blendAlphaTexture");
        mBlendAlphaTextureEnabledUniformId = GLES20.glGetUniformLocation(mProgramId, "blendAlphaTextureEnabled");
        mBlendModeUniformId = GLES20.glGetUniformLocation(mProgramId, "blendMode");

        // Fixed fill and transform modes are what changeValues passes when fitting the blend
        // texture coordinates to the output.
        mFillMode = GLFillMode.FILL;
        mTransformMode = GLTransformMode.NONE;

        mOpacity = 1f;

        // The blend coordinate attribute is enabled once here, while its pointer is set on each
        // render.
        GLES20.glEnableVertexAttribArray(mBlendCoordinateAttributeId);
    }

    /**
     * Input texture coordinates and blend position vertices follow the normalized frame directly.
     * Blend texture coordinates are derived from the frame size, the normalized coordinate size,
     * the output size and the blend texture size under mFillMode and mTransformMode. With the
     * defaults from renderInputOptionMap, the frame is (0,0,1,1) and the coordinate size is 1x1.
     */
    protected void changeValues(RectF frame, SizeF normalizedCoordSize,
                                SizeF inputSize, SizeF outputSize, SizeF blendSize) {

        // change input texture coordinates
        changeTextureCoordinates(mRefInputTextureCoordinates, frame);

        // change blend position vertices
        changePositionVertices(mRefBlendPositionVertices, frame);

        // change blend texture coordinates
        changeTextureCoordinates(mRefBlendTextureCoordinates,
                frame.size, normalizedCoordSize, outputSize, blendSize,
                mFillMode, mTransformMode);
    }

    /**
     * Expects "buffer" (input) and "blend" as GLBuffer, with "blend_alpha", "normalized_frame" and
     * "normalized_coord_size" optional. If either required key is missing, nothing is drawn, and a
     * value of the wrong type fails at its cast.
     */
    @Override
    public void renderInputOptionMap(OptionMap optionMap, GLBuffer outputBuffer) {
        if((optionMap.get("buffer") != null) && (optionMap.get("blend") != null)) {

            GLBuffer buffer = (GLBuffer) optionMap.get("buffer");
            GLBuffer blendBuffer = (GLBuffer) optionMap.get("blend");
            GLBuffer blendAlphaBuffer = (GLBuffer) optionMap.get("blend_alpha");

            // The presence of the mask buffer alone decides whether the shader samples it.
            boolean blendAlphaTextureEnabled = blendAlphaBuffer != null;

            if(blendAlphaTextureEnabled){
                GLES20.glUniform1i(mBlendAlphaTextureEnabledUniformId, 1);
            }
            else{
                // The shader samples the mask only when this flag equals 1, so -1 makes it use
                // vec4(1.0) and the blend alpha becomes 1 everywhere.
                GLES20.glUniform1i(mBlendAlphaTextureEnabledUniformId, -1);
            }

            // bind properties
            GLES20.glUniform1i(mBlendModeUniformId, mBlendMode.asInt());
            // The shader computes gl_FragColor = mix(input, blended, opacity). For example,
            // opacity 0.25 with input red 0.8 and blended red 0.4 gives 0.8*0.75 + 0.4*0.25 = 0.7.
            GLES20.glUniform1f(mOpacityUniformId, mOpacity);

            // bind input texture to program
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            // Input, blend and mask textures go to units 1, 2 and 3. Each sampler uniform is given
            // the matching unit number, so binding and uniform must change together.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, buffer.getTextureId());
            GLES20.glUniform1i(mInputTextureUniformId, 1);

            // bind blend texture to program
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendBuffer.getTextureId());
            GLES20.glUniform1i(mBlendColorTextureUniformId, 2);

            // bind blend alpha texture to program
            if(blendAlphaTextureEnabled) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                // The mask is bound only when present. When it is absent, the shader never reads
                // unit 3.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendAlphaBuffer.getTextureId());
                GLES20.glUniform1i(mBlendAlphaTextureUniformId, 3);
            }

            // Without options, the whole output is covered and coordinates are treated as already
            // normalized to 1x1.
            RectF normalizedFrame = new RectF(0, 0, 1, 1);
            SizeF normalizedCoordSize = new SizeF(1, 1);

            if(optionMap.get("normalized_frame") != null)
                normalizedFrame = (RectF) optionMap.get("normalized_frame");

            if(optionMap.get("normalized_coord_size") != null)
                normalizedCoordSize = (SizeF) optionMap.get("normalized_coord_size");

            // Geometry is recomputed on every render because the output and blend sizes can differ
            // from call to call.
            changeValues(normalizedFrame, normalizedCoordSize,
                    buffer.getSizeFloat(), outputBuffer.getSizeFloat(), blendBuffer.getSizeFloat());

            // Positions come from the blend vertex buffer, while the input is sampled with its own
            // coordinates. GL reads these client-side arrays during glDrawArrays, so the buffers
            // must not change between these calls and the draw.
            GLES20.glVertexAttribPointer(mInputVertexAttributeId, 2, GLES20.GL_FLOAT,
                    false, 0, mBlendPositionVertices);
            GLES20.glVertexAttribPointer(mInputCoordinateAttributeId, 2, GLES20.GL_FLOAT,
                    false, 0, mInputTextureCoordinates);
            GLES20.glVertexAttribPointer(mBlendCoordinateAttributeId, 2, GLES20.GL_FLOAT,
                    false, 0, mBlendTextureCoordinates);

            // Four vertices drawn as a triangle strip form a single quad covering the frame.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            // Unbinds GL_TEXTURE_2D on whichever texture unit is active at this point: unit 3 when
            // a mask was bound, otherwise unit 2.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    @Override
    public boolean defaultClearOptionEnabled() {
        return true;
    }

    /**
     * Passes the position through unchanged and forwards two separate coordinate sets, one for the
     * input texture and one for the blend texture. The fragment shader tests the blend coordinate
     * against the unit square to limit blending to the blend image's area.
     */
    public final static String VERTEX =
            "attribute vec4 positionVertex;\n" +
            "attribute vec4 textureCoordinate;\n" +
            "attribute vec4 blendTextureCoordinate;\n" +
            "\n" +
            "varying vec2 varTextureCoordinate;\n" +
            "varying vec2 varBlendTextureCoordinate;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   gl_Position = positionVertex;\n" +
            "   \n" +
            "   varTextureCoordinate = textureCoordinate.xy;\n" +
            "   varBlendTextureCoordinate = blendTextureCoordinate.xy;\n" +
            "}";

    /**
     * The blend pixel's alpha is the mask's red channel, or 1.0 without a mask. blendColors
     * chooses a formula by the blendMode integer, and any value it does not match falls through to
     * normal mode, which mixes by that alpha. Modes 7 and 13 swap the operands of 4 and 12. Modes
     * 12 and 13 measure the blend color's distance from mid-grey: up to 0.05 the input is kept,
     * above 0.07 the overlay result is used, and in between it ramps, so a distance of 0.06 gives
     * (0.06-0.05)/0.02 = 0.5. Most modes force the result alpha to 1.0.
     */
    public final static String FRAGMENT =
            "varying highp vec2 varTextureCoordinate;\n" +
            "varying highp vec2 varBlendTextureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D blendColorTexture;\n" +
            "uniform sampler2D blendAlphaTexture;\n" +
            "\n" +
            "uniform lowp int blendMode;\n" +
            "uniform lowp int blendAlphaTextureEnabled;\n" +
            "uniform lowp float opacity;\n" +
            "\n" +
            "highp vec4 blendColors(highp vec4 alphaColor, highp vec4 betaColor, int blendMode)\n" +
            "{\n" +
            "    lowp vec4 newColor;\n" +
                "    \n" +
                "    highp vec4 inputAlphaColor = alphaColor;\n" +
                "    highp vec4 inputBetaColor = betaColor;\n" +
                "    \n" +
                "    // BlendModeMultiply = 1\n" +
                "    if(blendMode == 1) {\n" +
                "        newColor = betaColor * alphaColor + betaColor * (1.0 - alphaColor.a) + alphaColor * (1.0 - betaColor.a);\n" +
                "    }\n" +
                "    \n" +
                "    // BlendModeScreen = 2\n" +
                "    else if(blendMode == 2) {\n" +
                "        highp vec4 whiteColor = vec4(1.0);\n" +
                "        newColor = whiteColor - ((whiteColor - alphaColor) * (whiteColor - betaColor));\n" +
                "    }\n" +
                "    \n" +
                "    // BlendModeColorDodge = 3\n" +
                "    else if(blendMode == 3) {\n" +
                "        highp vec3 alpha = vec3(alphaColor.a * betaColor.a);\n" +
                "        highp vec3 color = betaColor.rgb * (1.0 - alphaColor.a) + alphaColor.rgb * (1.0 - betaColor.a);\n" +
                "        \n" +
                "        highp vec3 blendColor = alpha + color;\n" +
                "        highp vec3 overlayColor = clamp((betaColor.rgb / clamp(betaColor.a, 0.01, 1.0)) * step(0.0, betaColor.a), 0.0, 0.99);\n" +
                "        \n" +
                "        highp vec3 blendColor2 = (alphaColor.rgb * betaColor.a) / (1.0 - overlayColor) + color;\n" +
                "        highp vec3 colorChoice = step((betaColor.rgb * alphaColor.a + alphaColor.rgb * betaColor.a), alpha);\n" +
                "        \n" +
                "        newColor = vec4(mix(blendColor, blendColor2, colorChoice), 1.0);\n" +
                "    }\n" +
                "    \n" +
                "    // BlendModeOverlay = 4\n" +
                "    // BlendModeHardLight = 7\n" +
                "    else if(blendMode == 4 || blendMode == 7) {\n" +
                "        if(blendMode == 7){\n" +
                "            alphaColor = inputBetaColor;\n" +
                "            betaColor = inputAlphaColor;\n" +
                "        }\n" +
                "        \n" +
                "        highp float r;\n" +
                "        if (2.0 * alphaColor.r < alphaColor.a)\n" +
                "            r = 2.0 * betaColor.r * alphaColor.r + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
                "        else\n" +
                "            r = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.r) * (betaColor.a - betaColor.r) + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
                "        \n" +
                "        highp float g;\n" +
                "        if (2.0 * alphaColor.g < alphaColor.a)\n" +
                "            g = 2.0 * betaColor.g * alphaColor.g + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
                "        else\n" +
                "            g = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.g) * (betaColor.a - betaColor.g) + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
                "        \n" +
                "        highp float b;\n" +
                "        if (2.0 * alphaColor.b < alphaColor.a)\n" +
                "            b = 2.0 * betaColor.b * alphaColor.b + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
                "        else\n" +
                "            b = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.b) * (betaColor.a - betaColor.b) + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
                "        \n" +
                "        newColor = vec4(r, g, b, 1.0);\n" +
                "    }\n" +
                "    \n" +
                "    // BlendModeSoftLight = 5\n" +
                "    else if(blendMode == 5) {\n" +
                "        newColor = alphaColor * (betaColor.a * (alphaColor / alphaColor.a) + (2.0 * betaColor * (1.0 - (alphaColor / alphaColor.a))))\n" +
                "        + betaColor * (1.0 - alphaColor.a) + alphaColor * (1.0 - betaColor.a);\n" +
                "    }\n" +
                "    \n" +
                "    // BlendModeExclusion = 6\n" +
                "    else if(blendMode == 6) {\n" +
                "        newColor = vec4((betaColor.rgb * alphaColor.a + alphaColor.rgb * betaColor.a - 2.0 * betaColor.rgb * alphaColor.rgb) + betaColor.rgb * (1.0 - alphaColor.a) + alphaColor.rgb * (1.0 - betaColor.a), alphaColor.a);\n" +
                "    }\n" +
                "    \n" +
                "    // BlendModeLighten = 8\n" +
                "    else if(blendMode == 8){\n" +
                "        newColor = vec4(max(alphaColor.rgb, betaColor.rgb), 1.0);\n" +
                "    }\n" +
                "    \n" +
                "    // BlendModeDarken = 9\n" +
                "    else if(blendMode == 9){\n" +
                "        newColor = vec4(min(alphaColor.rgb, betaColor.rgb), 1.0);\n" +
                "    }\n" +
                "    \n" +
                "    // BlendModeAdd = 10\n" +
                "    else if(blendMode == 10){\n" +
                "        newColor = vec4(alphaColor.rgb + betaColor.rgb * betaColor.a, 1.0);\n" +
                "    }\n" +
                "    \n" +
                "    // BlendModeSubstract = 11\n" +
                "    else if(blendMode == 11){\n" +
                "        newColor = vec4(alphaColor.rgb - betaColor.rgb * betaColor.a, 1.0);\n" +
                "    }\n" +
                "    \n" +
                "    // BlendModeOverlayFixed = 12\n" +
                "    // BlendModeHardLightFixed = 13\n" +
                "    else if(blendMode == 12 || blendMode == 13) {\n" +
                "        if(blendMode == 13){\n" +
                "            alphaColor = inputBetaColor;\n" +
                "            betaColor = inputAlphaColor;\n" +
                "        }\n" +
                "        \n" +
                "        highp float dist = distance(inputBetaColor.rgb, vec3(0.5));\n" +
                "        \n" +
                "        if(dist > 0.05){\n" +
                "            highp float r;\n" +
                "            if (2.0 * alphaColor.r < alphaColor.a)\n" +
                "                r = 2.0 * betaColor.r * alphaColor.r + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
                "            else\n" +
                "                r = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.r) * (betaColor.a - betaColor.r) + betaColor.r * (1.0 - alphaColor.a) + alphaColor.r * (1.0 - betaColor.a);\n" +
                "            \n" +
                "            highp float g;\n" +
                "            if (2.0 * alphaColor.g < alphaColor.a)\n" +
                "                g = 2.0 * betaColor.g * alphaColor.g + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
                "            else\n" +
                "                g = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.g) * (betaColor.a - betaColor.g) + betaColor.g * (1.0 - alphaColor.a) + alphaColor.g * (1.0 - betaColor.a);\n" +
                "            \n" +
                "            highp float b;\n" +
                "            if (2.0 * alphaColor.b < alphaColor.a)\n" +
                "                b = 2.0 * betaColor.b * alphaColor.b + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
                "            else\n" +
                "                b = betaColor.a * alphaColor.a - 2.0 * (alphaColor.a - alphaColor.b) * (betaColor.a - betaColor.b) + betaColor.b * (1.0 - alphaColor.a) + alphaColor.b * (1.0 - betaColor.a);\n" +
                "            \n" +
                "            if(dist > 0.07)\n" +
                "                newColor = vec4(r, g, b, 1.0);\n" +
                "            else\n" +
                "                newColor = mix(inputAlphaColor, vec4(r, g, b, 1.0), (dist - 0.05) / 0.02);\n" +
                "        }\n" +
                "        else{\n" +
                "            newColor = inputAlphaColor;\n" +
                "        }\n" +
                "    }\n" +
                "    \n" +
                "    // BlendModeColorBurn = 14\n" +
                "    else if(blendMode == 14) {\n" +
                "        highp vec4 whiteColor = vec4(1.0);\n" +
                "        newColor = whiteColor - (whiteColor - inputAlphaColor) / betaColor;\n" +
                "    }\n" +
                "    \n" +
                "    // BlendModeDifference = 15\n" +
                "    else if(blendMode == 15) {\n" +
                "        newColor = vec4(abs(alphaColor.rgb - betaColor.rgb), 1.0);\n" +
                "    }\n" +
                "    \n" +
                "    // BlendModeNormal = 0\n" +
                "    else {\n" +
                "        newColor = vec4(mix(alphaColor.rgb, betaColor.rgb, betaColor.a), 1.0);\n" +
                "    }\n" +
                "\n" +
                "    return newColor;\n" +
                "}\n" +
            "void main()\n" +
            "{\n" +
            "   lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
            "   lowp vec4 imageColor = texture2D(blendColorTexture, varBlendTextureCoordinate);\n" +
            "   lowp vec4 imageAlpha = vec4(1.0);\n" +
            "   \n" +
            "   if(blendAlphaTextureEnabled == 1)\n" +
            "       imageAlpha = texture2D(blendAlphaTexture, varBlendTextureCoordinate);\n" +
            "   \n" +
            "   lowp vec4 alphaColor = inputColor;\n" +
            "   lowp vec4 betaColor = vec4(imageColor.rgb, imageAlpha.r);\n" +
            "   lowp vec4 newColor;\n" +
            "   \n" +
            "   if(varBlendTextureCoordinate.x >= 0.0 && varBlendTextureCoordinate.x <= 1.0 &&\n" +
                "      varBlendTextureCoordinate.y >= 0.0 && varBlendTextureCoordinate.y <= 1.0)\n" +
                "   {\n" +
                "       newColor = blendColors(alphaColor, betaColor, blendMode);\n" +
                "       gl_FragColor = mix(inputColor, newColor, opacity);\n" +
            "   }\n" +
            "   else\n" +
            "       gl_FragColor = inputColor;\n" +
            "}";


}
