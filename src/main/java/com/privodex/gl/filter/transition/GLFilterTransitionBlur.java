/*
 * Makes a hard cut from input to primary and hides it behind a blur. The shader shows the input
 * texture while the curved ratio is at most 0.5 and the primary after that. processBufferOnContext
 * renders that pass, derives blur opacity and spacing from mTimeRatioCurved as last refreshed, and
 * runs the result through a Gaussian blur. The blur's strength is highest around the cut.
 */
package com.privodex.gl.filter.transition;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.blur.GLFilterBlurGaussianOpacity;
import com.privodex.gl.process.GLProcess;

public class GLFilterTransitionBlur extends GLFilterTransitionBasic {

    protected GLFilterBlurGaussianOpacity mBlurFilter;
    protected double mBlurOpacity;
    protected double mBlurRatio;

    public GLFilterTransitionBlur(GLContext context) {
        super(context);
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);

        mBlurFilter = new GLFilterBlurGaussianOpacity(context, 375.0, 10, 10.0);
        mBlurFilter.setProcessTimes(2);
    }

    @Override
    public void updateData(GLBuffer inputBuffer, GLBuffer primaryBuffer, GLProcess.Option option) {
        // Blur opacity by curved ratio. 0 gives 0 and 0.05 gives 0.5. Everything from 0.1 to 0.9
        // gives 1. 0.95 gives 0.5 and 1 gives 0.
        if (mTimeRatioCurved < 0.1) {
            mBlurOpacity = mTimeRatioCurved / 0.1;
        } else if (mTimeRatioCurved > 0.9) {
            mBlurOpacity = (1 - mTimeRatioCurved) / 0.1;
        } else {
            mBlurOpacity = 1.0f;
        }

        // Triangle peaking at the cut: a ratio of 0.25 gives 0.5, 0.5 gives 1, and 0.75 gives 0.5.
        // The literal 0.5f is exactly 0.5, so the equality test matches as a double.
        if (mTimeRatioCurved == 0.5f) {
            mBlurRatio = (1.0f);
        } else if (mTimeRatioCurved < 0.5f) {
            mBlurRatio = (mTimeRatioCurved * 2.0f);
        } else if (mTimeRatioCurved > 0.5f) {
            mBlurRatio = ((1.0f - mTimeRatioCurved) * 2.0f);
        }
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, GLProcess.Option option) {
        // The superclass renders the cut first, so the blur is applied to the combined frame, not
        // to each input separately.
        GLBuffer buffer = super.processBufferOnContext(inputBuffer, option);

        // The buffer arguments are unused by updateData, which reads only mTimeRatioCurved.
        updateData(buffer, getPrimaryBuffer(), option);

        mBlurFilter.setOpacity((float) mBlurOpacity);
        mBlurFilter.setSpacingRatio(mBlurRatio);
        // The blurred buffer replaces the shader output as the result of this pass.
        buffer = mBlurFilter.processBuffer(buffer, option);

        return buffer;
    }

    // MARK: Fragment code
    public static final String FRAGMENT = "varying highp vec2 varTextureCoordinate;\nvarying highp vec2 varPrimaryCoordinate;\n\nuniform sampler2D inputTexture;\nuniform sampler2D primaryTexture;\n\nuniform mediump float timeRatio;\nuniform mediump float timeRatioCurved;\n\nvoid main()\n{\n    lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n    lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n     \n    if(timeRatioCurved <= 0.5)\n        gl_FragColor = inputColor;\n    else\n        gl_FragColor = primaryColor;\n}";

    /**
     * The primary wins only once the curved ratio passes 0.5 strictly.
     */
    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

}
