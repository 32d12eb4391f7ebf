/*
 * Draws an image taken from a TrackImageSource, or from the option's primary buffer, on top of the
 * input frame with animated transform and opacity. processBufferOnContext first applies the in and
 * out animations for the frame time. It then calls prepareBuffer, which fills the one-shot
 * mPrepareBuffer from a per-time cache or the source. That buffer becomes an alpha-split or
 * colour-filtered image. The image is then either drawn into a cleared background and hue-blended,
 * or rendered directly through a transform filter. Pool buffers are held while in use and unheld
 * and pushed back afterwards.
 */
package com.privodex.gl.filter.blend;

import com.privodex.av.multitrack.source.TrackImageSource;
import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.buffer.GLFilterAlphaBuffer;
import com.privodex.gl.filter.color.GLFilterColor;
import com.privodex.gl.filter.render.GLFilterRenderHueBlend;
import com.privodex.gl.filter.render.GLFilterRenderTransformBuffer;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.render.GLRenderColor;
import com.privodex.gl.render.GLRenderTransformBuffer;
import com.privodex.gl.util.GLUtilColor;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DAnimation;

public class GLFilterBlendBufferAlpha extends GLFilter {
    
    public static final String TAG = "GLFilterBlendBufferAlpha";

    private GLFilterRenderHueBlend mBlendFilter;
    private GLFilterAlphaBuffer mAlphaBufferFilter;
    private GLFilterRenderTransformBuffer mTransformBufferRender;
    private GLRenderTransformBuffer mBufferRender;
    private GLRenderColor mBackgroundRender;

    protected GLColorComponents mBackgroundColor;

    /**
     * Range recorded by setImageSource and compared on the next call to detect a change in start
     * or duration.
     */
    private TimeRange cachedTimeRange;
    /**
     * Multiplies the pixel size used for the natural transform, but only on the alpha path.
     */
    protected float mTextureScale;
    
    private GLFilterColor mColorFilter;
    
    // BlendMode
    private boolean mBlendEnabled;
    
    // 이펙트가 적용될 버퍼의 Alpha 버퍼에 표현할 Hue 값 조절.
    protected float mHue;

    // Rendering 될 버퍼에 적용될 Opacity
    private float mRenderOpacity;

	protected Transform3D mTransform3D;
    protected Transform3DAnimation mAnimationIn;
    protected Transform3DAnimation mAnimationOut;


    /**
     * Last buffer pulled from the source. It stays held in its pool until releaseCacheBuffer and
     * is reused while the frame time matches cachedTime.
     */
    private GLBuffer cachedTextureBuffer;
    private Time cachedTime;
    /**
     * While true, the cache is never reused; only a later setImageSource with an equal range
     * clears it.
     */
    private boolean isTimeRangeChanged;

    protected RectF mRatioFrame;

    protected  GLBlendMode mBlendMode;
    protected GLColorComponents mColor;
    protected boolean mColorEnabled;
    protected  GLFillMode mFillMode;
    protected boolean mAlphaEnabled;
    /**
     * Hand-off from prepareBuffer to processBufferOnContext, cleared as soon as it is consumed so
     * the next frame fetches again.
     */
    private GLBuffer mPrepareBuffer;

    public GLFilterBlendBufferAlpha() {}

    public GLFilterBlendBufferAlpha(GLContext glContext) {
        initContext(glContext);
		mBlendFilter = new GLFilterRenderHueBlend(glContext);
        mAlphaBufferFilter = new GLFilterAlphaBuffer(glContext);
        mTransformBufferRender = new GLFilterRenderTransformBuffer(glContext);
        mBufferRender = new GLRenderTransformBuffer(glContext, false);
        mBackgroundRender = new GLRenderColor(glContext, false);
        mBackgroundColor = GLColorComponents.color();
        mTextureScale = 1.0f;
		mColorFilter = new GLFilterColor(glContext);
        
        mBlendEnabled = false;

        // 이펙트가 적용될 버퍼의 Alpha 버퍼에 표현할 Hue 값 조절.
        mHue = 0.0f;

        // Rendering 될 버퍼에 적용될 Opacity
        mRenderOpacity = 1.0f;

        // Stays null until setTransform3D or an in-animation sets it, yet both render paths call
        // it, so it must be set before a buffer is processed.
        mTransform3D = null;
        mAnimationIn = null;
        mAnimationOut = null;

        cachedTextureBuffer = null;
        cachedTime = Time.zero();
        isTimeRangeChanged = false;
    }

    @Override
    public void destroy() {
        super.destroy();

        if (mImageSource != null) {
            mImageSource.destroy();
            mImageSource = null;
        }

        if (cachedTimeRange != null) {
            cachedTimeRange = null;
        }

        releaseCacheBuffer();
    }

    /**
     * Unholds the cached buffer before the delayed push, so the pool can reclaim it once that
     * delay passes.
     */
    public void releaseCacheBuffer() {
        if (cachedTextureBuffer != null) {

            cachedTextureBuffer.getUsingPool().unholdObject(cachedTextureBuffer);

            cachedTextureBuffer.getUsingPool().pushObjectDelay(cachedTextureBuffer, 1300L);

            cachedTextureBuffer = null;


        }
    }

    /**
     * Each animation applies only when time lies within its range, ends included. For a start of 2
     * s, a duration of 1 s and a time of 2.5 s, delta is 0.5, which is inside [0, 1]. Outside
     * every range, the last applied transform and opacity simply persist.
     */
    private void updateData(Time time) {

        if (mAnimationIn != null) {

            TimeRange timeRange = mAnimationIn.getTimeRange();
            double delta = Time.secondsFrom(time.subtract(timeRange.getStart()).value.longValue());
            if (delta >= 0 &&
                    delta <= Time.secondsFrom(timeRange.getDurationValue())) {

                mTransform3D = mAnimationIn.getTransform3D(time);
                mRenderOpacity = (float) mAnimationIn.opacityTime(time);
            }

        }

        // Runs after the in-animation and takes the current opacity and transform as its base, so
        // where the two ranges overlap, the out-animation is layered on the in result.
        if (mAnimationOut != null) {

            TimeRange timeRange = mAnimationOut.getTimeRange();
            double delta = Time.secondsFrom(time.subtract(timeRange.getStart()).value.longValue());
            if (delta >= 0 &&
                    delta <= Time.secondsFrom(timeRange.getDurationValue())) {

                mRenderOpacity = (float) mAnimationOut.opacityTime(time, timeRange, mRenderOpacity);
                mTransform3D = mAnimationOut.getTransform3D(time, mTransform3D);

            }

        }

    }



    @Override
    public GLBuffer prepareBuffer(GLBuffer inputBuffer, GLProcess.Option inputOption) {
        Time time = inputOption.time;
        GLBufferPool renderBufferPool = GLBufferPool.defaultPool();

        boolean saveProcess = false;
        // A true save_process flag bypasses the cache, so every frame fetches from the source.
        if(inputOption.data != null){
            if(inputOption.data.containsKey("save_process")) {
                saveProcess = inputOption.data.getBoolean("save_process");
            }
        }

        // Does nothing if a buffer is already pending. The image source takes priority over the
        // option's primary buffer.
        if (mPrepareBuffer == null && mImageSource != null) {


            // Reuse needs a cached buffer, an exactly equal time, no save pass and an unchanged
            // range.
            if (cachedTextureBuffer != null && cachedTime != null && cachedTime.compareTo(time) == 0 && !saveProcess && !isTimeRangeChanged) {
                mPrepareBuffer = cachedTextureBuffer;
            } else if ((mPrepareBuffer = mImageSource.poolTextureBuffer(time, renderBufferPool)) != null) {
                releaseCacheBuffer();

                cachedTextureBuffer = mPrepareBuffer;
                cachedTime = time;
                cachedTextureBuffer.getUsingPool().holdObject(cachedTextureBuffer);
            } else {
                // When the source returns nothing, the last cached buffer is shown again; that may
                // be null.
                mPrepareBuffer = cachedTextureBuffer;
            }

        } else if (mPrepareBuffer == null && inputOption.getPrimaryBuffer() != null) {
            mPrepareBuffer = inputOption.getPrimaryBuffer();
        }

        return super.prepareBuffer(inputBuffer, inputOption);
    }

    /**
     * Pool buffers come from the option's render pool when one is given, otherwise from the
     * default pool.
     */
    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, GLProcess.Option inputOption) {

        GLBufferPool renderBufferPool = GLBufferPool.defaultPool();
        GLProcess.Option subOption = new Option();

        boolean saveProcess = false;
        if(inputOption.data != null){
            if(inputOption.data.containsKey("save_process")) {
                saveProcess = inputOption.data.getBoolean("save_process");
            }
        }

        if (inputOption.getRenderBufferPool() != null) {
            renderBufferPool = inputOption.getRenderBufferPool();
        }

        // Animations run before the buffer is prepared, so mTransform3D and mRenderOpacity match
        // this frame's time.
        updateData(inputOption.time);

        prepareBuffer(inputBuffer, inputOption);

		GLBuffer outputBuffer = inputBuffer;
		GLBuffer alphaBuffer;
        GLBuffer prepareBuffer;

        // With no image available, outputBuffer stays the input and only the superclass step runs.
        if ((prepareBuffer = mPrepareBuffer) != null) {

            mPrepareBuffer = null;

			SizeF pixelsSize;

			if (mAlphaEnabled) {
                
                // Alpha 버퍼 Rendering ( 알파 버퍼는 0.5 높이로 변환된다. )
                if (Math.abs(prepareBuffer.getSizeFloat().width - prepareBuffer.getSizeFloat().height) < 0.0100) {
                    // Near-square sources keep their full size, and others are halved in height.
                    // For example, 1080x1920 becomes 1080x960, while 512x512 stays 512x512.
                    mAlphaBufferFilter.setOutputSizeForced(new Size(prepareBuffer.getSize().width, prepareBuffer.getSize().height));
                } else {
                    mAlphaBufferFilter.setOutputSizeForced(new Size(prepareBuffer.getSize().width, prepareBuffer.getSize().height / 2));
                }

                alphaBuffer = mAlphaBufferFilter.processBuffer(prepareBuffer, subOption);
                alphaBuffer.getUsingPool().holdObject(alphaBuffer);

                pixelsSize = new SizeF(alphaBuffer.getSizeFloat().width * mTextureScale, alphaBuffer.getSizeFloat().height * mTextureScale);
				
			} else {

                // Without alpha splitting, the image passes through the colour filter, and its
                // size is used unscaled.
                alphaBuffer = mColorFilter.processBuffer(prepareBuffer, subOption);
                alphaBuffer.getUsingPool().holdObject(alphaBuffer);
                pixelsSize = alphaBuffer.getSizeFloat();

            }


            // Any blend mode other than NORMAL takes this path.
            if (mBlendEnabled) {
                // Blend 가 적용 되는 경우
                GLBuffer bufferCopy = renderBufferPool.poolBuffer(getOutputSize(inputBuffer, inputOption));
                renderBufferPool.holdObject(bufferCopy);

                OptionMap backgroundOption = new OptionMap();
                backgroundOption.put("clear", true);
                // Clears the scratch buffer to the background colour before the image is drawn
                // into it.
                mBackgroundRender.processInputOptionMap(backgroundOption, bufferCopy);

                Size backgroundSize = bufferCopy.getSize();

                // The natural transform maps the image's pixel size into the scratch buffer's
                // size. Fill and transform modes are turned off so only this transform positions
                // the image.
                Transform3D currentTransform3D = mTransform3D.getNaturalTransform3D(backgroundSize, pixelsSize);
                mBufferRender.setTransform3D(currentTransform3D);
                mBufferRender.setFillMode(GLFillMode.NONE);
                mBufferRender.setTransformMode(GLTransformMode.NONE);

                OptionMap renderOption = new OptionMap();
                renderOption.put("time", inputOption.time);
                renderOption.put("buffer", alphaBuffer);
                renderOption.put("normalized_frame", new RectF(0.0f, 0.0f, 1.0f, 1.0f));

				mBufferRender.processInputOptionMap(renderOption, bufferCopy);

                GLProcess.Option blendOption = new GLProcess.Option();
				blendOption.setPrimaryBuffer(bufferCopy);
				mBlendFilter.setOpacity(mRenderOpacity);
                // The scratch buffer is the blend filter's primary input, mixed over the original
                // frame at the current opacity.
                outputBuffer = mBlendFilter.processBuffer(inputBuffer, blendOption);
                outputBuffer.getUsingPool().holdObject(outputBuffer);

                // Both temporary buffers are returned to their pools once the blended output is
                // held.
                renderBufferPool.unholdObject(bufferCopy);
                renderBufferPool.pushObjectDelayDefault(bufferCopy);

                if (alphaBuffer != null) {
                    alphaBuffer.getUsingPool().unholdObject(alphaBuffer);
                    alphaBuffer.getUsingPool().pushObjectDelayDefault(alphaBuffer);
                }

            } else {

				// Resets the frame to the full area on every frame, replacing any frame given
				// through setFrame.
				mTransformBufferRender.setFrame(new RectF(0.0f, 0.0f, 1.0f, 1.0f));

                Size bufferSize = mRenderingBuffer.getSize();

                Transform3D currentTransform3D = mTransform3D.getNaturalTransform3D(bufferSize, pixelsSize);
				mTransformBufferRender.setTransform3D(currentTransform3D);
				mTransformBufferRender.setOpacity(mRenderOpacity);

                // The processed image is passed as the primary buffer of the transform render,
                // which composites it over the input.
                subOption.setPrimaryBuffer(alphaBuffer);
                outputBuffer = mTransformBufferRender.processBuffer(inputBuffer, subOption);
                outputBuffer.getUsingPool().holdObject(outputBuffer);

                if (alphaBuffer != null) {
                    alphaBuffer.getUsingPool().unholdObject(alphaBuffer);
                    alphaBuffer.getUsingPool().pushObjectDelayDefault(alphaBuffer);
                }

            }

        }

        // The superclass step runs on the composited frame. The extra hold on outputBuffer is
        // released only when this call held it, which is when an image was prepared.
        GLBuffer resultBuffer = super.processBufferOnContext(outputBuffer, inputOption);

        if (prepareBuffer != null) {
            outputBuffer.getUsingPool().unholdObject(outputBuffer);
        }
        return resultBuffer;

    }

    public void setTransform3D(Transform3D transform3D) {
		mTransform3D = transform3D;
	}

    public void setRatioFrame(RectF ratioFrame) {
        mRatioFrame = ratioFrame;

        if (mBlendFilter != null) {
            mBlendFilter.setFrame(mRatioFrame);
        }
    }

    public void setFrame(RectF frame) {
        mTransformBufferRender.setFrame(frame);
    }

    /**
     * Keeps the blend path switched on for every mode except NORMAL.
     */
    public void setBlendMode(GLBlendMode blendMode) {
        mBlendMode = blendMode;
        mBlendEnabled = mBlendMode != GLBlendMode.NORMAL;

        if (mBlendFilter != null) {
            mBlendFilter.setBlendMode(mBlendMode);
        }
    }

    public void setFillMode(GLFillMode fillMode) {
        mFillMode = fillMode;
        if (mBlendFilter != null) {
            mBlendFilter.setFillMode(mFillMode);
        }
    }

    /**
     * The colour reaches only the alpha-buffer filter, so it has effect only when alpha is
     * enabled.
     */
    public void setColor(GLColorComponents colorComponents) {
        mColor = colorComponents;

        if (mAlphaBufferFilter != null) {
            mAlphaBufferFilter.setColorComponents(mColor);
        }
    }

    public void setColorString(String colorString) {
        if (colorString == null) {
            return;
        }

        GLColorComponents components = GLUtilColor.getGLColorComponentsFromString(colorString);
        setColor(components);
    }

    public void setColorEnabled(boolean enabled) {
        mColorEnabled = enabled;

        if (mAlphaBufferFilter != null) {
            mAlphaBufferFilter.setColorComponentsEnabled(mColorEnabled);
        }
    }

    public void setAlphaEnabled(boolean alphaEnabled) {
        mAlphaEnabled = alphaEnabled;
    }

    public void setBackgroundColor(GLColorComponents colorComponents) {
        mBackgroundColor = colorComponents;
        if (mBackgroundRender != null) {
            mBackgroundRender.setColorComponents(mBackgroundColor);
        }
    }

    public void setBackgroundColorString(String colorString) {
        if (colorString == null) {
            return;
        }

        GLColorComponents components = GLUtilColor.getGLColorComponentsFromString(colorString);
        setBackgroundColor(components);
    }

    /**
     * Has no null checks, so it needs the context constructor to have created both filters.
     */
    public void setHue(float hue) {
        mHue = hue;
        mAlphaBufferFilter.setHue(mHue);
        mColorFilter.setHue(mHue);
    }

    /**
     * During an active animation range, updateData overwrites this opacity on the next processed
     * frame.
     */
    public void setOpacity(float opacity) {
		mRenderOpacity = opacity;

		if (mTransformBufferRender != null) {
            mTransformBufferRender.setOpacity(mRenderOpacity);
        }

		if (mBlendFilter != null) {
            mBlendFilter.setOpacity(mRenderOpacity);
        }
	}

    private TrackImageSource mImageSource;

    /**
     * imageSource must be non-null. The first call only records the range; later calls flag a
     * change if the start or duration differs from the previous source.
     */
    public void setImageSource(TrackImageSource imageSource) {

        if (mImageSource == null) {
            cachedTimeRange = imageSource.getTimeRange();
        } else {
            TimeRange currentTimeRange = imageSource.getTimeRange();
            if (cachedTimeRange.getStart().compareTo(currentTimeRange.getStart()) == 0 && cachedTimeRange.getDuration().compareTo(currentTimeRange.getDuration()) == 0) {
                isTimeRangeChanged = false;
            } else {
                isTimeRangeChanged = true;
            }
        }

        mImageSource = imageSource;
        cachedTimeRange = mImageSource.getTimeRange();
    }

    public TrackImageSource getImageSource() {
        return mImageSource;
    }

    public void setAnimationIn(Transform3DAnimation animationIn) {
        mAnimationIn = animationIn;
    }

    public void setAnimationOut(Transform3DAnimation animationOut) {
        mAnimationOut = animationOut;
    }

    public void setTextureScale(float scale) {
        mTextureScale = scale;
    }

    /**
     * Clearing cachedTime forces the next prepareBuffer to fetch from the source. The cached
     * buffer itself stays held until releaseCacheBuffer.
     */
    public void resetCache() {
        cachedTime = null;
        mPrepareBuffer = null;
    }

}
