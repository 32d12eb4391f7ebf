/*
 * Defines the common shape of a GL pipeline step. Callers use processBuffer, which runs
 * processBufferOnContext inside the context binding and can wait for the GPU. Subclasses override
 * processBufferOnContext, and prepareBuffer gives them an output buffer from the default pool,
 * sized by getOutputSize. A per-pass Option can supply a primary buffer that wins over the
 * process's own through getTargetPrimaryBuffer. The many settings are plain fields for subclasses
 * to draw with; the base class itself reads none of them while processing.
 */
package com.privodex.gl.process;

import android.opengl.GLES20;

import com.privodex.geometry.RectF;
import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLFrameMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DMotion;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A step of the GL pipeline: it turns an input buffer into an output buffer for a time. It holds
 * the settings its subclasses draw with (opacity, strength, frame, time range, motion, transform,
 * modes, extra buffers, forced output size). The base draws nothing and passes its input on.
 */
public class GLProcess {

    /**
     * What one pass is run for: the time, the layer data, a primary buffer that replaces the
     * process's own, the pool for extra buffers, and whether to wait for the GPU.
     */
    public static class Option {

        public Time time = Time.zero();
        public OptionMap data;
        /**
         * When true, processBuffer calls glFinish after the pass, still inside the same context
         * binding.
         */
        public boolean waitUntilCompleted;

        /**
         * Set per pass. When present, it replaces the process's own primary buffer in
         * getTargetPrimaryBuffer.
         */
        private GLBuffer mPrimaryBuffer;
        private GLBufferPool mRenderBufferPool;

        public GLBuffer getPrimaryBuffer() {
            return mPrimaryBuffer;
        }

        public void setPrimaryBuffer(GLBuffer primaryBuffer) {
            mPrimaryBuffer = primaryBuffer;
        }

        public boolean hasPrimaryBuffer() {
            return mPrimaryBuffer != null;
        }

        /**
         * The pool extra buffers of the pass come from; null means the default pool.
         */
        public GLBufferPool getRenderBufferPool() {
            return mRenderBufferPool;
        }

        public void setRenderBufferPool(GLBufferPool renderBufferPool) {
            mRenderBufferPool = renderBufferPool;
        }
    }

    protected GLContext mGLContext;

    protected String mName;

    /**
     * Both default to 1. GLProcessCreator overrides opacity only when the option map has that key.
     */
    protected float mOpacity = 1.0f;
    protected float mStrength = 1.0f;
    protected float mHueValue;

    /** Normalized frame the process draws into; empty means the whole output. */
    protected RectF mFrame = new RectF();
    protected GLFrameMode mFrameMode = GLFrameMode.FIT;

    protected TimeRange mTimeRange = TimeRange.zero();
    protected Transform3DMotion mMotion;
    protected Transform3D mMotionTransform3D;
    protected Transform3D mTransform;

    protected GLBlendMode mBlendMode = GLBlendMode.NORMAL;
    protected GLFillMode mFillMode = GLFillMode.FILL;
    protected GLTransformMode mTextureTransformMode = GLTransformMode.NONE;
    protected GLTransformMode mResultTransformMode = GLTransformMode.NONE;

    protected GLColorComponents mColorComponents = GLColorComponents.color();
    /**
     * Off by default; mColorComponents starts as opaque black either way.
     */
    protected boolean mColorComponentsEnabled;

    /**
     * Extra inputs a subclass may draw with. Only the primary one can be overridden for a single
     * pass through Option.
     */
    protected GLBuffer mPrimaryBuffer;
    protected GLBuffer mSecondaryBuffer;
    protected GLBuffer mTertiaryBuffer;

    /** The output buffer of the current pass, taken from the pool by prepareBuffer. */
    protected GLBuffer mRenderingBuffer;

    /** When not empty, the output size of every pass; otherwise the output keeps the input size. */
    protected Size mOutputSizeForced = new Size();

    /**
     * For subclasses that set the context later through initContext. Until then mGLContext is null
     * and processBuffer cannot run.
     */
    protected GLProcess() {}

    public GLProcess(GLContext context) {
        initContext(context);
    }

    protected void initContext(GLContext context) {
        mGLContext = context;
    }

    /**
     * Drops the buffers the process refers to.
     */
    public void destroy() {
        // Only the references are cleared: no buffer is destroyed here, and the secondary and
        // tertiary buffers stay set.
        mPrimaryBuffer = null;
        mRenderingBuffer = null;
    }

    //////////////////////////////////////////////////////////////////////
    ///  Processing
    //////////////////////////////////////////////////////////////////////

    /**
     * Runs the process on its context's thread and returns the output. A null option stands for
     * a default one (time zero, no data). The output belongs to the pool: hold it while later
     * passes run.
     */
    public GLBuffer processBuffer(final GLBuffer inputBuffer, Option option) {
        // Every pass gets a non-null option, so processBufferOnContext overrides need not check
        // for null.
        final Option passOption = option != null ? option : new Option();
        // The lambda cannot assign a local variable, so the output is carried out through this
        // holder and read after bindingSync returns.
        final AtomicReference<GLBuffer> result = new AtomicReference<>();

        mGLContext.bindingSync(() -> {
            result.set(processBufferOnContext(inputBuffer, passOption));

            if (passOption.waitUntilCompleted) {
                performWaitUntilCompleted();
            }
        });

        return result.get();
    }

    /**
     * The pass itself, on the GL thread. The base passes the input on unchanged.
     */
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, Option option) {
        // Returning the input as is means the caller gets back the very buffer it passed in, not a
        // pooled one.
        return inputBuffer;
    }

    /**
     * Takes the output buffer of this pass from the default pool, at getOutputSize. It is never
     * the input buffer itself, which the pass reads.
     */
    public GLBuffer prepareBuffer(GLBuffer inputBuffer, Option option) {
        // The field is overwritten on each pass, so it only refers to the latest output. The input
        // is passed to poolBuffer alongside the size.
        mRenderingBuffer = GLBufferPool.defaultPool().poolBuffer(getOutputSize(inputBuffer, option), inputBuffer);
        return mRenderingBuffer;
    }

    /**
     * The forced output size when one is set, else the input's size.
     */
    public Size getOutputSize(GLBuffer inputBuffer, Option option) {
        // A null or empty forced size falls back to the input. For example, a forced 1920x1080
        // with a 720x720 input gives 1920x1080, while an empty forced size gives 720x720. The
        // forced Size object itself is returned.
        if (mOutputSizeForced != null && !mOutputSizeForced.isEmpty()) {
            return mOutputSizeForced;
        }
        return inputBuffer.getSize();
    }

    public void setOutputSizeForced(Size size) {
        mOutputSizeForced = size;
    }

    /**
     * The option's primary buffer when it has one, else the process's own.
     */
    public GLBuffer getTargetPrimaryBuffer(Option option) {
        // A null option is allowed here and gives the process's own buffer.
        if (option != null && option.hasPrimaryBuffer()) {
            return option.getPrimaryBuffer();
        }
        return mPrimaryBuffer;
    }

    public GLBuffer getTargetSecondaryBuffer(Option option) {
        // Unlike the primary buffer, the option is not consulted: this is always the process's own
        // secondary buffer.
        return mSecondaryBuffer;
    }

    /**
     * Blocks until the GPU has finished the commands sent so far.
     */
    public void performWaitUntilCompleted() {
        // glFinish blocks the calling thread, which is the context's thread when reached from
        // processBuffer.
        GLES20.glFinish();
    }

    //////////////////////////////////////////////////////////////////////
    ///  Settings
    //////////////////////////////////////////////////////////////////////

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public float getOpacity() {
        return mOpacity;
    }

    public void setOpacity(float opacity) {
        mOpacity = opacity;
    }

    public float getStrength() {
        return mStrength;
    }

    public void setStrength(float strength) {
        mStrength = strength;
    }

    public float getHueValue() {
        return mHueValue;
    }

    public void setHueValue(float hueValue) {
        mHueValue = hueValue;
    }

    public void setFrame(RectF frame) {
        mFrame = frame;
    }

    public void setFrameMode(GLFrameMode frameMode) {
        mFrameMode = frameMode;
    }

    public TimeRange getTimeRange() {
        return mTimeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        mTimeRange = timeRange;
    }

    public Time getDuration() {
        return mTimeRange.getDuration();
    }

    /**
     * Keeps the start of the time range and changes its length.
     */
    public void setDuration(Time duration) {
        // A new TimeRange is built rather than the current one being changed, so an instance
        // passed to setTimeRange earlier is left as it was.
        mTimeRange = new TimeRange(mTimeRange.getStart(), duration);
    }

    public void setMotion(Transform3DMotion motion) {
        mMotion = motion;
    }

    public Transform3D getTransform() {
        return mTransform;
    }

    public void setTransform(Transform3D transform) {
        mTransform = transform;
    }

    public GLBlendMode getBlendMode() {
        return mBlendMode;
    }

    public void setBlendMode(GLBlendMode blendMode) {
        mBlendMode = blendMode;
    }

    public GLFillMode getFillMode() {
        return mFillMode;
    }

    public void setFillMode(GLFillMode fillMode) {
        mFillMode = fillMode;
    }

    public GLTransformMode getTextureTransformMode() {
        return mTextureTransformMode;
    }

    public void setTextureTransformMode(GLTransformMode textureTransformMode) {
        mTextureTransformMode = textureTransformMode;
    }

    public GLTransformMode getResultTransformMode() {
        return mResultTransformMode;
    }

    public void setResultTransformMode(GLTransformMode resultTransformMode) {
        mResultTransformMode = resultTransformMode;
    }

    public GLColorComponents getColorComponents() {
        return mColorComponents;
    }

    public void setColorComponents(GLColorComponents colorComponents) {
        mColorComponents = colorComponents;
    }

    public boolean isColorComponentsEnabled() {
        return mColorComponentsEnabled;
    }

    public void setColorComponentsEnabled(boolean colorComponentsEnabled) {
        mColorComponentsEnabled = colorComponentsEnabled;
    }

    public GLBuffer getPrimaryBuffer() {
        return mPrimaryBuffer;
    }

    public void setPrimaryBuffer(GLBuffer primaryBuffer) {
        mPrimaryBuffer = primaryBuffer;
    }

    public GLBuffer getSecondaryBuffer() {
        return mSecondaryBuffer;
    }

    public void setSecondaryBuffer(GLBuffer secondaryBuffer) {
        mSecondaryBuffer = secondaryBuffer;
    }

    public GLBuffer getTertiaryBuffer() {
        return mTertiaryBuffer;
    }

    public void setTertiaryBuffer(GLBuffer tertiaryBuffer) {
        mTertiaryBuffer = tertiaryBuffer;
    }
}
