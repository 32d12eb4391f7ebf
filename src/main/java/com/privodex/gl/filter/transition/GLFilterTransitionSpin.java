/*
 * Builds a spin transition: the incoming frame and the primary frame are each shrunk and blurred,
 * then handed together to a two-input spin blur. The spin result is copied through a plain output
 * filter. Each call to processBufferOnContext first refreshes the time. updateData then turns the
 * eased time ratio into a progress value, a blur strength and a reduced working size, which the
 * shared filters read. The resize and Gaussian filters are reused for both frames, so their
 * settings are applied again before each use.
 */
package com.privodex.gl.filter.transition;

import com.privodex.geometry.BezierInterface;
import com.privodex.geometry.BezierRatio;
import com.privodex.geometry.PointD;
import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.blur.GLFilterBlurDoubleInputSpin;
import com.privodex.gl.filter.blur.GLFilterBlurGaussian;
import com.privodex.gl.filter.transform.GLFilterMeanResize;
import com.privodex.gl.process.GLProcess;

/**
 * @hide
 */

public class GLFilterTransitionSpin extends GLFilterTransitionBasic {

    protected GLFilterMeanResize mResizeFilter;
    protected GLFilterBlurGaussian mGaussianBlurFilter;
    protected GLFilterBlurDoubleInputSpin mBlurSpinFilter;
    protected GLFilter mOutputFilter;

    /**
     * Values set by updateData for the current frame. They persist between calls, so a frame whose
     * input has zero size reuses the previous ones.
     */
    protected float mTargetProcess;
    protected float mTargetBlurRatio;
    protected float mTargetStrength;


    @Override
    public BezierInterface defaultBezier() {
        BezierRatio bezier = new BezierRatio();
        bezier.setStartForce(new PointD(0.6, 0.2));
        bezier.setEndForce(new PointD(0.4, 1.0));
        bezier.calculate();

        return bezier;
    }

    /**
     * 생성자.
     *
     * @param context GL context
     */
    public GLFilterTransitionSpin(GLContext context) {
        super(context);
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);

        mResizeFilter = new GLFilterMeanResize(context);
        // One blur instance serves both frames; its opacity is reset for each frame in
        // processBufferOnContext.
        mGaussianBlurFilter = new GLFilterBlurGaussian(3, 10.0f, context);
        mBlurSpinFilter = new GLFilterBlurDoubleInputSpin(context);
        // Rotation settings come from the protected default methods below, which a subclass may
        // override. They are applied once here, not per frame.
        mBlurSpinFilter.setRotationRange(defaultRotationRange());
        mBlurSpinFilter.setStandardRotationInput(defaultStandardRotationInput());
        mBlurSpinFilter.setStandardRotationPrimary(defaultStandardRotationPrimary());

        mOutputFilter = new GLFilter(mGLContext);
    }

    @Override
    public double calculateRatioValue(double time) {
        return super.calculateRatioValue(time);
    }

    public void updateData(Size size) {
        // Reads the base class's eased time ratio; processBufferOnContext calls this right after
        // refreshTime.
        float process = (float) mTimeRatioCurved;

        mTargetProcess = process;

        // The blur ratio rises linearly to 1 at the midpoint and falls back to 0. Process 0.25
        // gives 0.5, and 0.75 gives 2 × 0.25 = 0.5.
        if (process == 0.5) {
            mTargetBlurRatio = 1.0f;
        } else if (process < 0.5) {
            mTargetBlurRatio = process * 2.0f;
        } else if (process > 0.5) {
            mTargetBlurRatio = 2.0f * (1.0f - process);
        }

        float outputLength = defaultStandardLength();

        // Scales so the longer side becomes defaultStandardLength and the other side keeps the
        // aspect ratio, truncated to int. For example, 1920×1080 gives 699×393, since 699 × 1080 /
        // 1920 = 393.19. A square input takes the else branch and yields 699×699.
        if (size.width > size.height) {
            mResizeFilter.setOutputSizeForced(new Size((int) outputLength, (int) (outputLength * size.height / size.width)));
        } else {
            mResizeFilter.setOutputSizeForced(new Size((int) (size.width * outputLength / size.height), (int) outputLength));
        }
    }

    protected float defaultStandardLength() {
        return 699.0f;
    }

    protected float defaultRotationRange() {
        return -6.2831855f;
    }

    protected float defaultStandardRotationInput() {
        return 0.0f;
    }

    protected float defaultStandardRotationPrimary() {
        return 6.2831855f;
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, GLProcess.Option option) {
        refreshTime(option.time);

        // A zero-sized input skips updateData, so the previous targets and resize output size stay
        // in effect.
        if (inputBuffer.getSize().width > 0 && inputBuffer.getSize().height > 0) {
            updateData(inputBuffer.getSize());
        }

        mBlurSpinFilter.setProgress(mTargetProcess);
        mBlurSpinFilter.setBlurRatio(mTargetBlurRatio);

        // Input Texture
        GLBuffer primaryBuffer = getPrimaryBuffer();

        // Each buffer is held in the default pool while the next stage reads it, and released once
        // that stage's result exists and is held in turn.
        GLBufferPool.defaultPool().holdObject(inputBuffer);
        GLBuffer resizedInput = mResizeFilter.processBuffer(inputBuffer, option);
        GLBufferPool.defaultPool().unholdObject(inputBuffer);
        GLBufferPool.defaultPool().holdObject(resizedInput);
        mGaussianBlurFilter.setOpacity(mTargetBlurRatio);
        GLBuffer spinInput = mGaussianBlurFilter.processBuffer(resizedInput, option);
        GLBufferPool.defaultPool().unholdObject(resizedInput);
        GLBufferPool.defaultPool().holdObject(spinInput);

        // Compare Texture
        GLBufferPool.defaultPool().holdObject(primaryBuffer);
        GLBuffer resizedPrimary = mResizeFilter.processBuffer(primaryBuffer, option);
        GLBufferPool.defaultPool().unholdObject(primaryBuffer);
        GLBufferPool.defaultPool().holdObject(resizedPrimary);
        // Opacity is set again because the same blur filter was just used for the input branch.
        mGaussianBlurFilter.setOpacity(mTargetBlurRatio);
        GLBuffer spinPrimary = mGaussianBlurFilter.processBuffer(resizedPrimary, option);
        GLBufferPool.defaultPool().unholdObject(resizedPrimary);
        GLBufferPool.defaultPool().holdObject(spinPrimary);

        // Spin Texture
        GLBuffer outputBuffer = mBlurSpinFilter.processBuffer(spinInput, spinPrimary, null);
        GLBufferPool.defaultPool().unholdObject(spinInput);
        GLBufferPool.defaultPool().unholdObject(spinPrimary);

        // A final pass through a plain GLFilter with the caller's option produces the returned
        // buffer.
        return mOutputFilter.processBuffer(outputBuffer, option);
    }

}
