/*
 * Resizes a buffer in two separable passes, one horizontal and one vertical, each run by its own
 * single-side mean filter created in initContext. The intermediate result is held in its pool
 * while the vertical pass reads it, then released.
 */
package com.privodex.gl.filter.transform;

import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;

public class GLFilterMeanResize extends GLProcess {

    protected GLFilterMeanResizeSingleSide mHorizontalFilter;
    protected GLFilterMeanResizeSingleSide mVerticalFilter;

    private GLFilterMeanResize() {

    }

    public GLFilterMeanResize(GLContext context) {
        this();
        // Creates and configures both child filters, since initContext is overridden.
        initContext(context);
    }

    @Override
    protected void initContext(GLContext context) {
        mHorizontalFilter = new GLFilterMeanResizeSingleSide(context);
        mVerticalFilter = new GLFilterMeanResizeSingleSide(context);

        mHorizontalFilter.setDirection(GLFilterMeanResizeSingleSide.Direction.Horizontal);
        mVerticalFilter.setDirection(GLFilterMeanResizeSingleSide.Direction.Vertical);
        super.initContext(context);
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer buffer, Option option) {

        // For an 800x600 input with a 200x150 target, the horizontal pass yields 200x600 and the
        // vertical pass yields 200x150.
        Size outputTextureSize = getOutputSize(buffer, option);

        // Resize horizontally first, keeping the input height, then vertically.
        mHorizontalFilter.setOutputSizeForced(new Size(outputTextureSize.width, buffer.getHeight()));
        GLBuffer tempFbo = mHorizontalFilter.processBuffer(buffer, option);
        // Paired with the unhold below, this keeps the intermediate buffer held for the whole
        // vertical pass.
        tempFbo.getUsingPool().holdObject(tempFbo);

        mVerticalFilter.setOutputSizeForced(outputTextureSize);
        GLBuffer outputFbo = mVerticalFilter.processBuffer(tempFbo, option);

        tempFbo.getUsingPool().unholdObject(tempFbo);

        return outputFbo;
    }

    @Override
    public void destroy() {
        // Both child filters are destroyed here before the base class is destroyed.
        mHorizontalFilter.destroy();
        mVerticalFilter.destroy();
        super.destroy();
    }
}
