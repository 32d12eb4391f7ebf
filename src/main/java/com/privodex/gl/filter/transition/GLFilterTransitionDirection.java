/*
 * Extends the basic cross-fade with two vec2 uniforms, ratioMultiplier and positionAdder. They are
 * uploaded from float arrays on every render together with the time ratios. Nothing here assigns
 * the arrays, so a subclass must fill mRatioMultiplier and mPositionAdder before the first render.
 * The shader in this class declares both uniforms but still only mixes by timeRatioCurved, so they
 * take effect through a subclass's fragmentText.
 */
package com.privodex.gl.filter.transition;

import android.opengl.GLES20;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.time.Time;

public class GLFilterTransitionDirection extends GLFilterTransitionBasic {

    // Ratio multiplier
    //  - Description : Rate of translation
    protected float[] mRatioMultiplier;
    protected int mRatioMultiplierUniformId;

    // Position adder
    //  - Description : Position adds to the result of the coordinates
    protected float[] mPositionAdder;
    protected int mPositionAdderUniformId;

    /**
     * Uses the protected no-init constructor and then calls initContext once, through the full
     * override chain.
     */
    public GLFilterTransitionDirection(GLContext context) {
        super();
        initContext(context);
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);

        context.bindingSync(() -> {
            mPositionAdderUniformId = GLES20.glGetUniformLocation(mProgramId, "positionAdder");
            mRatioMultiplierUniformId = GLES20.glGetUniformLocation(mProgramId, "ratioMultiplier");
        });
    }

    @Override
    public void refreshTime(Time time) {
        super.refreshTime(time);
    }

    @Override
    public void renderAdditional(GLBuffer buffer, GLBuffer primaryBuffer, GLProcess.Option option) {
        // Recomputes both ratios from option.time right before they are uploaded.
        refreshTime(option.time);

        // Uniform
        GLES20.glUniform2f(mPositionAdderUniformId, mPositionAdder[0], mPositionAdder[1]);
        // Each array is read at indices 0 and 1, so it needs at least two elements.
        GLES20.glUniform2f(mRatioMultiplierUniformId, mRatioMultiplier[0], mRatioMultiplier[1]);

        // The superclass then uploads timeRatio and timeRatioCurved.
        super.renderAdditional(buffer, primaryBuffer, option);
    }

    // MARK: Fragment code
    public static final String FRAGMENT = "varying highp vec2 varTextureCoordinate;\nvarying highp vec2 varPrimaryCoordinate;\n\nuniform sampler2D inputTexture;\nuniform sampler2D primaryTexture;\n\nuniform mediump float timeRatio;\nuniform mediump float timeRatioCurved;\nuniform mediump vec2 ratioMultiplier;\nuniform mediump vec2 positionAdder;\n\nvoid main()\n{\n     lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n     lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n     \n     gl_FragColor = mix(inputColor, primaryColor, timeRatioCurved);\n}\n";

    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

}
