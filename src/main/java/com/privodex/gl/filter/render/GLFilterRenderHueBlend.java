/*
 * Draws the input buffer into the rendering buffer as a background. A hue blend render then draws
 * over it, blending with the option's target primary buffer. When a target secondary buffer
 * exists, it serves as the blend alpha mask. The blend is placed in a normalized frame derived
 * from mFrame and the result transform mode. The output size follows the primary buffer set on the
 * filter, and the setters forward hue, blend mode, fill mode and opacity to the hue blend render.
 */
package com.privodex.gl.filter.render;

import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.render.GLRenderBuffer;
import com.privodex.gl.render.GLRenderHueBlend;
import com.privodex.gl.util.GLUtilNormalize;
import com.privodex.lang.OptionMap;

/**
 *  Hue 블랜드 필터
 *
 *      GLProcess <- GLInterface.Frame + GLInterface.TertiaryBuffer + GLInterface.ResultTransformMode + GLInterface.TextureTransformMode
 *
 */
public class GLFilterRenderHueBlend extends GLProcess implements GLInterface.Frame, GLInterface.TertiaryBuffer, GLInterface.ResultTransformMode, GLInterface.TextureTransformMode {

    public final static String TAG = "GLFilterRenderHueBlend";

    private GLRenderBuffer mBackgroundRender;
    private GLRenderHueBlend mHueBlendRender;

    /**
     * Recomputed from mFrame on each pass; only a non-empty frame is passed to the blend render.
     */
    private RectF mNormalizedFrame;
    /**
     * Starts at zero size; only a non-empty value is passed on as "normalized_coord_size".
     */
    private SizeF mNormalizedCoordSize;

    /**
     * GLFilterRenderHueBlend 생성자
     */
    public GLFilterRenderHueBlend() {
        super();
    }

    public GLFilterRenderHueBlend(GLContext context) {
        super(context);

        mBackgroundRender = new GLRenderBuffer(context, false);
        mHueBlendRender = new GLRenderHueBlend(context, false);

        mNormalizedFrame = new RectF();
        mNormalizedCoordSize = new SizeF(0.0f, 0.0f);
    }

    @Override
    public void setPrimaryBuffer(GLBuffer primaryBuffer) {

        // Ties the output size to the primary buffer; a null buffer forces an empty Size.
        super.setPrimaryBuffer(primaryBuffer);

        if (mPrimaryBuffer != null) {
            setOutputSizeForced(mPrimaryBuffer.getSize());
        } else {
            setOutputSizeForced(new Size());
        }
    }

    @Override
    public GLBuffer getPrimaryBuffer() {
        return mPrimaryBuffer;
    }

    @Override
    public void destroy() {
        super.destroy();

        mTertiaryBuffer = null;
    }

    @Override
    public void setHueValue(float hueValue) {
        // The hue value is handed to the blend render as its degree value.
        mHueBlendRender.setDegreeValue(hueValue);
    }

    @Override
    public void setBlendMode(GLBlendMode blendMode) {
        mHueBlendRender.setBlendMode(blendMode);
    }

    @Override
    public void setFillMode(GLFillMode fillMode) {
        mHueBlendRender.setFillMode(fillMode);
    }

    @Override
    public GLBlendMode getBlendMode() {
        return mHueBlendRender.getBlendMode();
    }

    @Override
    public GLFillMode getFillMode() {
        return mHueBlendRender.getFillMode();
    }

    @Override
    public void setOpacity(float opacity) {
        mHueBlendRender.setOpacity(opacity);
    }

    public void refreshValues(GLBuffer buffer, Option option) {

        // Converts mFrame into normalized coordinates under the current result transform mode.
        mNormalizedFrame = GLUtilNormalize.normalizedFrame(getResultTransformMode(), mFrame);
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer buffer, Option option) {

        prepareBuffer(buffer, option);

        refreshValues(buffer, option);

        OptionMap config = new OptionMap();
        config.put("buffer", buffer);
        config.put("blend", getTargetPrimaryBuffer(option));

        // The background copy is drawn first, so the hue blend that follows draws over it in the
        // same rendering buffer.
        mBackgroundRender.processInputOptionMap(new OptionMap("buffer", buffer), mRenderingBuffer);

        if (mNormalizedFrame != null && !mNormalizedFrame.isEmpty()) {
            config.put("normalized_frame", mNormalizedFrame);
        }

        if (mNormalizedCoordSize != null && !mNormalizedCoordSize.isEmpty()) {
            config.put("normalized_coord_size", mNormalizedCoordSize);
        }

        // The mask is optional; without a secondary buffer, "blend_alpha" is left out of the
        // config.
        GLBuffer maskBuffer = getTargetSecondaryBuffer(option);
        if (maskBuffer != null) {
            config.put("blend_alpha", maskBuffer);
        }

        // The texture transform mode is reapplied before each render, so changes take effect on
        // the next pass.
        mHueBlendRender.setTransformMode(mTextureTransformMode);

        mHueBlendRender.processInputOptionMap(config, mRenderingBuffer);

        return mRenderingBuffer;
    }

}
