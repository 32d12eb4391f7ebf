/*
 * Draws an input buffer over the whole rendering buffer as a background, then blends the option's
 * primary buffer on top with the current opacity. The overlay is placed inside a frame set through
 * setFrame, which updateValues normalizes for the result transform mode and optionally square-fits
 * to the buffer size. An empty frame skips the overlay. When the option has no primary buffer, the
 * input buffer is returned unchanged without drawing.
 */
package com.privodex.gl.filter.render;

import com.privodex.geometry.RectF;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.render.GLRenderBuffer;
import com.privodex.gl.render.GLRenderTransformBuffer;
import com.privodex.gl.util.GLUtilNormalize;
import com.privodex.gl.util.GLUtilTransform;
import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;

/**
 *  트랜스폼 된 버퍼 필터
 *
 *      GLProcess -> 추가
 *
 */
public class GLFilterRenderTransformBuffer extends GLProcess {

    public final static String TAG = "GLFilterRenderTransformBuffer";

    /**
     * Captured from the option on each pass; it is the buffer drawn in the transformed overlay.
     */
    protected GLBuffer mPrimaryBuffer;

    protected GLRenderTransformBuffer mBufferRender;
    protected GLRenderBuffer mBackgroundRender;

    /**
     * When true, updateValues square-fits the frame to the transformed buffer size before
     * normalizing it.
     */
    protected boolean mSquareFitEnabled;

    protected GLFillMode mFillMode;

    protected RectF mBufferFrame;
    protected RectF mNormalizedBufferFrame;

    /**
     * GLFilterRenderTransformBuffer 생성자
     */
    public GLFilterRenderTransformBuffer() {
        super();
    }

    public GLFilterRenderTransformBuffer(GLContext context) {
        super(context);

        mBufferRender = new GLRenderTransformBuffer(context, false);
        mBackgroundRender = new GLRenderBuffer(context, false);

        mBufferFrame = new RectF();
    }

    @Override
    public void setFillMode(GLFillMode fillMode) {
        mFillMode = fillMode;
    }

    /**
     * Stores the given rectangle itself; an empty rectangle turns the overlay off.
     */
    public void setFrame(RectF frame) {
        mBufferFrame = frame;
    }

    public void setPremultipliedAlphaEnabled(boolean enabled) {
        mBufferRender.setPremultipliedAlphaEnable(enabled);
    }

    public void setTransform3D(Transform3D transform3D) {
        mBufferRender.setTransform3D(transform3D);
    }

    @Override
    public GLFillMode getFillMode() {
        return mBufferRender.getFillMode();
    }

    /**
     * The overlay is drawn only when the buffer frame is non-empty.
     */
    public boolean isBufferFrameEnabled() {

        if (mBufferFrame.isEmpty()) {
            return false;
        }

        return true;
    }

    public boolean isPremultipliedAlphaEnabled() {
        return mBufferRender.isPremultipliedAlphaEnable();
    }

    /**
     * Normalizes the buffer frame against the buffer size as seen under the result transform mode,
     * square-fitting the frame first when enabled.
     */
    public void updateValues(GLBuffer buffer, Option option) {

        GLTransformMode transformMode = mResultTransformMode;
        SizeF bufferSize = GLUtilTransform.textureSizeWithTransformMode(transformMode, buffer.getSizeFloat());

        if (mSquareFitEnabled) {
            mNormalizedBufferFrame = GLUtilNormalize.normalizedFrame(transformMode, GLUtilNormalize.normalizedSquareFittedFrame(bufferSize, mBufferFrame));
        } else {
            mNormalizedBufferFrame = GLUtilNormalize.normalizedFrame(transformMode, mBufferFrame);
        }
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer buffer, Option option) {

        // With no primary buffer there is nothing to overlay, so the input passes through
        // unchanged and prepareBuffer is skipped.
        if (!option.hasPrimaryBuffer()) {
            return buffer;
        }

        mPrimaryBuffer = option.getPrimaryBuffer();

        // 기본 초기화
        super.prepareBuffer(buffer, option);

        updateValues(buffer, option);

        ///////////////////////////////////////////////////////////////////////////////////////////
        // 배경 버퍼 draw
        ///////////////////////////////////////////////////////////////////////////////////////////

        // 전체를 채워야 하기 때문에 프레임은 0 - 1
        RectF normalizedBackgroundFrame = new RectF(0.0f, 0.0f, 1.0f, 1.0f);

        OptionMap config = new OptionMap();
        config.put("buffer", buffer);
        config.put("normalized_frame", normalizedBackgroundFrame);
        
        // Fill and transform modes are forced on each pass, so the background always covers the
        // full target untransformed.
        mBackgroundRender.setFillMode(GLFillMode.FILL);
        mBackgroundRender.setTransformMode(GLTransformMode.NONE);
        mBackgroundRender.processInputOptionMap(config, mRenderingBuffer);

        ///////////////////////////////////////////////////////////////////////////////////////////
        // 변환 된 버퍼 draw
        ///////////////////////////////////////////////////////////////////////////////////////////

        if (isBufferFrameEnabled()) {

            // The primary buffer is blended over the background within the normalized buffer frame, using the
            // texture transform mode and the current opacity.
            config = new OptionMap();
            config.put("buffer", mPrimaryBuffer);
            config.put("normalized_frame", mNormalizedBufferFrame);
            config.put("blend", true);

            // Only a true value is forwarded; when the flag is false, the key is omitted.
            if (option.waitUntilCompleted) {
                config.put("wait_until_completed", option.waitUntilCompleted);
            }

            // The overlay always renders with FILL, and with the texture transform mode and
            // opacity current at draw time.
            mBufferRender.setFillMode(GLFillMode.FILL);
            mBufferRender.setTransformMode(mTextureTransformMode);
            mBufferRender.setOpacity(mOpacity);

            mBufferRender.processInputOptionMap(config, mRenderingBuffer);
        }

        return mRenderingBuffer;
    }

}
