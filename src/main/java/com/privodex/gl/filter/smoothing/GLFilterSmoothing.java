/*
 * Smooths an image, first downscaling it when its longer side exceeds a standard length. It then
 * runs the single-side bilateral filter twice, first with vertical and then with horizontal
 * spacing. The blurred result goes to a skin-mask filter together with the original full-size
 * input. Spacing is scaled by the ratio of the working size's longer side to the standard length,
 * so the blur reach stays proportional to the image. Each intermediate buffer is held in its pool
 * while the next pass reads it and released afterwards.
 */
package com.privodex.gl.filter.smoothing;

import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.transform.GLFilterMeanResize;
import com.privodex.gl.process.GLProcess;

public class GLFilterSmoothing extends GLProcess implements GLInterface.Strength {

    protected GLProcess mResizeFilter;
    protected GLFilterSmoothingBicubicSkinMask mSkinMaskFilter;
    protected GLFilterBilateralSingleSide mSingleSideFilter;

    protected float mSpacingLength;
    protected int mStandardLength;

    public float getSpacingLength() {
        return mSpacingLength;
    }

    public void setSpacingLength(float spacingLength) {
        this.mSpacingLength = spacingLength;
    }

    public int getStandardLength() {
        return mStandardLength;
    }

    public void setStandardLength(int standardLength) {
        this.mStandardLength = standardLength;
    }

    public void setBackground(boolean isBackground) {
        mSkinMaskFilter.setBackground(isBackground);
    }

    public boolean isBackground() {
        return mSkinMaskFilter.isBackground();
    }

    public void setDistanceFactor(float distanceFactor) {
        mSingleSideFilter.setDistanceFactor(distanceFactor);
    }

    public float getDistanceFactor() {
        return mSingleSideFilter.getDistanceFactor();
    }

    /**
     * Longer side divided by mStandardLength; a square uses its height, which gives the same
     * value. After a resize this is 1, and for a 350-pixel longer side it is 350/699 ≈ 0.50.
     */
    public float getStandardBlurRatio(Size targetSize) {
        if(targetSize.width > targetSize.height) {
            return targetSize.widthFloat() / mStandardLength;
        }
        else {
            return targetSize.heightFloat() / mStandardLength;
        }
    }

    /**
     * Only a longer side strictly above mStandardLength triggers a resize; a side equal to it is
     * used as it is.
     */
    public boolean isResizeEnabled(Size size) {
        if(size.width > size.height) {
            return size.width > mStandardLength;
        }
        else {
            return size.height > mStandardLength;
        }
    }

    /**
     * Sets the longer side to mStandardLength and floors the other side to keep the aspect ratio;
     * 1920×1080 gives width 699 and height floor(699×1080/1920 = 393.19) = 393.
     */
    public Size getResizeTargetSize(Size size) {
        Size outputSize = new Size(size);
        if(size.width > size.height) {
            outputSize.width = mStandardLength;
            outputSize.height = (int) Math.floor((float) mStandardLength * size.height / size.width);
        }
        else {
            outputSize.height = mStandardLength;
            outputSize.width = (int) Math.floor((float) mStandardLength * size.width / size.height);
        }
        return outputSize;
    }

    private GLFilterSmoothing() {}

    public GLFilterSmoothing(GLContext context) {
        this();
        initContext(context);
    }

    @Override
    protected void initContext(GLContext context) {
        // The sub-filters must exist before the setters below, because setDistanceFactor and
        // setBackground forward to them.
        mResizeFilter = new GLFilterMeanResize(context);

        mSkinMaskFilter = new GLFilterSmoothingBicubicSkinMask(context);
        mSingleSideFilter = new GLFilterBilateralSingleSide(7, context);

        setStrength(0.65f);
        setSpacingLength(4);
        setDistanceFactor(7.0f);
        setStandardLength(699);
        setBackground(true);

        super.initContext(context);
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, Option option) {
        GLBuffer resizeBuffer = inputBuffer;

        // Downscaling uses a forced output size, but the original inputBuffer is still the one
        // passed to the skin mask below.
        if(isResizeEnabled(inputBuffer.getSize())) {
            mResizeFilter.setOutputSizeForced(getResizeTargetSize(inputBuffer.getSize()));
            resizeBuffer = mResizeFilter.processBuffer(inputBuffer, null);
        }

        float ratio = getStandardBlurRatio(resizeBuffer.getSize());
        // With the defaults and ratio 1 this is 4 pixels, putting the outer taps 16 pixels away
        // along each axis.
        float spacingPixel = mSpacingLength * ratio;
        resizeBuffer.getUsingPool().holdObject(resizeBuffer);
        mSingleSideFilter.setSpacing(new SizeF(0, spacingPixel));
        GLBuffer blurBufferWidth = mSingleSideFilter.processBuffer(resizeBuffer, null);
        resizeBuffer.getUsingPool().unholdObject(resizeBuffer);

        blurBufferWidth.getUsingPool().holdObject(blurBufferWidth);
        mSingleSideFilter.setSpacing(new SizeF(spacingPixel,0));
        GLBuffer blurBufferHeight = mSingleSideFilter.processBuffer(blurBufferWidth, null);
        blurBufferWidth.getUsingPool().unholdObject(blurBufferWidth);

        blurBufferHeight.getUsingPool().holdObject(blurBufferHeight);
        // Only this last pass gets the caller's option; its opacity is the process opacity scaled
        // by strength, which defaults to 0.65.
        mSkinMaskFilter.setPrimaryBuffer(inputBuffer);
        mSkinMaskFilter.setOpacity(getOpacity() * getStrength());
        GLBuffer outputBuffer = mSkinMaskFilter.processBuffer(blurBufferHeight, option);
        blurBufferHeight.getUsingPool().unholdObject(blurBufferHeight);

        return outputBuffer;
    }

}
