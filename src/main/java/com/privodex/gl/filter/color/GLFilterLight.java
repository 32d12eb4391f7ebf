/*
 * Applies brightness, contrast, fade, highlight and shadow adjustments to an input texture in one
 * fragment pass. Three tone curves are sampled into a 256×1 RGBA lookup texture, one curve per
 * colour channel, and the shader looks up each pixel's channel values in it. The fade, highlight
 * and shadow setters move one control point of their curve and re-upload the texture. Brightness
 * and contrast are only stored and pushed as uniforms in renderAdditional. Rendering relies on the
 * uniform locations from initProgramBack and the texture from initValuesFront.
 */
package com.privodex.gl.filter.color;

import android.opengl.GLES20;

import com.privodex.geometry.Curve;
import com.privodex.geometry.PointF;
import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.process.GLProcess;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GLFilterLight extends GLFilter {

    /**
     * Scales fade into the output of the black point, so fade 1 lifts level 0 to 48.
     */
    protected static final float FADE_WEIGHT = 48f;
    /**
     * The shadow point sits at level 16 and the highlight point at the mirrored level 256 - 16 =
     * 240.
     */
    protected static final int SHADOW_X = 16;
    /**
     * Each unit of highlight or shadow moves its control point's output by 16 levels.
     */
    protected static final float SHADOW_WEIGHT = 16f;

    protected static final int LIGHT_BLACK = 0;
    protected static final int LIGHT_GRAY = 128;
    protected static final int LIGHT_WHITE = 255;
    /**
     * There is one texel per 8-bit level, so the lookup texture is a single row of 256 texels.
     */
    protected static final int LIGHT_MAX = 256;
    protected static final int WIDTH_MAX = LIGHT_MAX;
    protected static final int HEIGHT_MAX = 1;

    protected int mCurveTextureUniformId;
    protected int mBrightnessUniformId;
    protected int mContrastUniformId;
    protected int mFadeUniformId;
    protected int mHighlightUniformId;
    protected int mShadowUniformId;

    protected float mBrightness;
    protected float mContrast;
    protected float mFade;
    protected float mHighlight;
    protected float mShadow;

    protected int mCurveTextureId;
    GLBuffer mCurveBuffer;
    protected ByteBuffer mCurveByteBuffer;

    /**
     * The point order set by the create methods matters, because the setters move points by list
     * index.
     */
    Curve mFadeCurve;
    Curve mHighlightCurve;
    Curve mShadowCurve;

    public GLFilterLight(GLContext context) {
        super();
        initContext(context);
    }

    protected GLFilterLight() {}

    @Override
    protected void initValuesFront() {
        super.initValuesFront();

        // Contrast 1 and brightness 0 leave colours unchanged, and the shader skips fade,
        // highlight and shadow while they are 0.
        mBrightness = 0f;
        mContrast = 1f;
        mFade = 0f;
        mHighlight = 0f;
        mShadow = 0f;

        mFadeCurve = createFadeCurve();
        mHighlightCurve = createHighlightCurve();
        mShadowCurve = createShadowCurve();

        // one RGBA texel per light level: fade, highlight, shadow curves and alpha
        mCurveByteBuffer = ByteBuffer.allocateDirect(LIGHT_MAX * 4);
        // mCurveBuffer is still null here, so this call only fills the bytes that the GLBuffer
        // below is created from.
        updateCurveBuffer();

        mCurveBuffer = new GLBuffer(new Size(WIDTH_MAX, HEIGHT_MAX), mCurveByteBuffer);
        mCurveTextureId = mCurveBuffer.getTextureId();

    }

    @Override
    protected void initProgramBack() {
        // Each name must match a uniform declared in FRAGMENT, because a name that is not found
        // yields location -1 and GL ignores uniform calls to it.
        mCurveTextureUniformId = GLES20.glGetUniformLocation(mProgramId, "curveTexture");
        mBrightnessUniformId = GLES20.glGetUniformLocation(mProgramId, "brightness");
        mContrastUniformId = GLES20.glGetUniformLocation(mProgramId, "contrast");
        mFadeUniformId = GLES20.glGetUniformLocation(mProgramId, "fade");
        mHighlightUniformId = GLES20.glGetUniformLocation(mProgramId, "highlight");
        mShadowUniformId = GLES20.glGetUniformLocation(mProgramId, "shadow");
    }

    /**
     * The curve passes through (128,128) and (255,255), so only levels below gray are bent.
     */
    protected Curve createFadeCurve() {
        List<PointF> fadePointList = new ArrayList<>();
        fadePointList.add(new PointF(LIGHT_BLACK, mFade * FADE_WEIGHT));
        fadePointList.add(new PointF(LIGHT_GRAY, LIGHT_GRAY));
        fadePointList.add(new PointF(LIGHT_WHITE, LIGHT_WHITE));
        return new Curve(fadePointList);
    }

    protected Curve createHighlightCurve() {
        List<PointF> fadePointList = new ArrayList<>();
        int calculatedHighlightValue = calculateHighlightValue();
        fadePointList.add(new PointF(LIGHT_BLACK, LIGHT_BLACK));
        fadePointList.add(new PointF(LIGHT_GRAY, LIGHT_GRAY));
        // With highlight 0 this point is (240,240), on the diagonal, so the curve starts as
        // identity.
        fadePointList.add(new PointF(LIGHT_MAX - SHADOW_X, calculatedHighlightValue));
        fadePointList.add(new PointF(LIGHT_WHITE, LIGHT_WHITE));
        return new Curve(fadePointList);
    }

    protected Curve createShadowCurve() {
        List<PointF> fadePointList = new ArrayList<>();
        int calculatedShadowValue = calculateShadowValue();
        fadePointList.add(new PointF(LIGHT_BLACK, LIGHT_BLACK));
        // With shadow 0 this point is (16,16), so the curve starts as identity.
        fadePointList.add(new PointF(SHADOW_X, calculatedShadowValue));
        fadePointList.add(new PointF(LIGHT_GRAY, LIGHT_GRAY));
        fadePointList.add(new PointF(LIGHT_WHITE, LIGHT_WHITE));
        return new Curve(fadePointList);
    }

    protected void updateCurveBuffer() {

        // The byte fill and the texture upload both run inside mGLContext.runSync. Absolute puts
        // leave the buffer position at 0 for the upload.
        mGLContext.runSync(() -> {

            for(int i = 0; i < LIGHT_MAX; i++) {
                mCurveByteBuffer.put(i * 4, mFadeCurve.getByteIndex(i));
                mCurveByteBuffer.put(i * 4 + 1, mHighlightCurve.getByteIndex(i));
                mCurveByteBuffer.put(i * 4 + 2, mShadowCurve.getByteIndex(i));
                // Alpha is fixed opaque, since the shader reads only the r, g and b channels.
                mCurveByteBuffer.put(i * 4 + 3, (byte) 0xFF);
            }

            // This is null only during the first call from initValuesFront, before the texture
            // exists.
            if (Objects.nonNull(mCurveBuffer)) {
                mCurveBuffer.changeTexturePixels(LIGHT_MAX, 1, mCurveByteBuffer);
            }

        });

    }

    protected int calculateHighlightValue() {
        // For example, highlight -2 gives 240 - 32 = 208, and highlight 1 gives 256, which is
        // clamped to 255.
        float calculatedHighlightY = LIGHT_MAX - SHADOW_X + mHighlight * SHADOW_WEIGHT;
        int curveHeightY = (int)calculatedHighlightY;
        // The clamp keeps the point between the gray and white points, so x order and output range
        // stay valid.
        if(curveHeightY < LIGHT_GRAY) {
            return LIGHT_GRAY;
        }
        else if(curveHeightY > LIGHT_WHITE) {
            return LIGHT_WHITE;
        }
        else {
            return curveHeightY;
        }

    }

    protected int calculateShadowValue() {
        // For example, shadow 2 gives 16 + 32 = 48, and shadow -3 gives -32, which is clamped to
        // 0.
        float calculatedShadowY = SHADOW_X + mShadow * SHADOW_WEIGHT;
        int curveHeightY = (int)calculatedShadowY;
        if(curveHeightY < LIGHT_BLACK) {
            return LIGHT_BLACK;
        }
        else if(curveHeightY > LIGHT_GRAY) {
            return LIGHT_GRAY;
        }
        else {
            return curveHeightY;
        }
    }

    public float getBrightness() {
        return mBrightness;
    }

    /**
     * No curve changes; the new value reaches the shader on the next renderAdditional.
     */
    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }

    public float getContrast() {
        return mContrast;
    }

    public void setContrast(float contrast) {
        mContrast = contrast;
    }

    public float getFade() {
        return mFade;
    }

    public void setFade(float fade) {
        // Equal values skip the curve rebuild and the texture upload.
        if(mFade != fade) {
            mFade = fade;
            // A negative fade leaves the curve as it was, because the shader then blends toward
            // black and does not read the fade channel.
            if (fade >= 0f) {
                PointF fadePoint = new PointF(LIGHT_BLACK, mFade * FADE_WEIGHT);
                // Index 0 is the black point added first by createFadeCurve.
                mFadeCurve.move(0, fadePoint);
                updateCurveBuffer();
            }
        }
    }

    public float getHighlight() {
        return mHighlight;
    }

    public void setHighlight(float highlight) {
        if(mHighlight != highlight) {
            mHighlight = highlight;
            int calculatedHighlightValue = calculateHighlightValue();
            PointF highlightPoint = new PointF(LIGHT_MAX - SHADOW_X, calculatedHighlightValue);
            // Index 2 is the (240, y) point from createHighlightCurve.
            mHighlightCurve.move(2, highlightPoint);
            updateCurveBuffer();
        }
    }

    public float getShadow() {
        return mShadow;
    }

    public void setShadow(float shadow) {
        if(mShadow != shadow) {
            mShadow = shadow;
            int calculatedShadowValue = calculateShadowValue();
            PointF shadowPoint = new PointF(SHADOW_X, calculatedShadowValue);
            // Index 1 is the (16, y) point from createShadowCurve.
            mShadowCurve.move(1, shadowPoint);
            updateCurveBuffer();
        }
    }

    @Override
    public void renderAdditional(GLBuffer inputGLBuffer, GLBuffer outputGLBuffer, GLProcess.Option option) {
        // The sampler uniform takes the texture unit number 4, not the texture id.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mCurveTextureId);
        GLES20.glUniform1i(mCurveTextureUniformId, 4);
        
        // These uniforms are re-sent on every render, so setter changes need no other upload step.
        GLES20.glUniform1f(mBrightnessUniformId, mBrightness);
        GLES20.glUniform1f(mContrastUniformId, mContrast);
        GLES20.glUniform1f(mFadeUniformId, mFade);
        GLES20.glUniform1f(mHighlightUniformId, mHighlight);
        GLES20.glUniform1f(mShadowUniformId, mShadow);
    }

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

    /**
     * Fade, highlight and shadow run in sequence on the result of the previous step, reading the
     * red, green and blue curve channels respectively. Negative fade blends toward black: fade -1
     * at opacity 1 keeps 0.25 of the colour. The result is finally mixed with the input by
     * opacity, which is set outside this class.
     */
    public final static String FRAGMENT =
    "varying highp vec2 varTextureCoordinate;\n" +
    "\n" +
    "uniform sampler2D inputTexture;\n" +
    "uniform sampler2D curveTexture;\n" +
    "\n" +
    "uniform highp float opacity;\n" +
    "\n" +
    "uniform highp float brightness;\n" +
    "uniform highp float contrast;\n" +
    "uniform highp float fade;\n" +
    "uniform highp float highlight;\n" +
    "uniform highp float shadow;\n" +
    "\n" +
    "void main()\n" +
    "{\n" +
    "    highp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n" +
    "    highp vec4 outputColor;\n" +
    "\n" +
    "    // Brightness & Contrast\n" +
    "    outputColor = vec4(((inputColor.rgb - vec3(0.5)) * contrast + vec3(0.5) + vec3(brightness)), inputColor.a);\n" +
    "\n" +
    "    // Fade\n" +
    "    if(fade > 0.0) {\n" +
    "         highp float redCurveValue = texture2D(curveTexture, vec2(outputColor.r, 0.0)).r;\n" +
    "         highp float greenCurveValue = texture2D(curveTexture, vec2(outputColor.g, 0.0)).r;\n" +
    "         highp float blueCurveValue = texture2D(curveTexture, vec2(outputColor.b, 0.0)).r;\n" +
    "         \n" +
    "         outputColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, outputColor.a);\n" +
    "    }\n" +
    "    else if(fade < 0.0) {\n" +
    "         lowp vec4 blackMask = vec4(0.0, 0.0, 0.0, 1.0);\n" +
    "         outputColor = mix(blackMask, outputColor, ((1.0 + fade * opacity) * 0.75 + 0.25));\n" +
    "    }\n" +
    "\n" +
    "     // Highlight\n" +
    "     if(highlight != 0.0) {\n" +
    "         highp float redCurveValue = texture2D(curveTexture, vec2(outputColor.r, 0.0)).g;\n" +
    "         highp float greenCurveValue = texture2D(curveTexture, vec2(outputColor.g, 0.0)).g;\n" +
    "         highp float blueCurveValue = texture2D(curveTexture, vec2(outputColor.b, 0.0)).g;\n" +
    "         \n" +
    "        outputColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, outputColor.a);\n" +
    "     }\n" +
    "     \n" +
    "     // Shadow\n" +
    "     if(shadow != 0.0) {\n" +
    "         highp float redCurveValue = texture2D(curveTexture, vec2(outputColor.r, 0.0)).b;\n" +
    "         highp float greenCurveValue = texture2D(curveTexture, vec2(outputColor.g, 0.0)).b;\n" +
    "         highp float blueCurveValue = texture2D(curveTexture, vec2(outputColor.b, 0.0)).b;\n" +
    "         \n" +
    "         outputColor = vec4(redCurveValue, greenCurveValue, blueCurveValue, outputColor.a);\n" +
    "     }\n" +
    "     \n" +
    "    gl_FragColor = mix(inputColor, outputColor, opacity);\n" +
    "}\n";

}
