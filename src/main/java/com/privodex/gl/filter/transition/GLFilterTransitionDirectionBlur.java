/*
 * Slides from input to primary. The shader shifts both textures by timeRatioCurved times
 * ratioMultiplier with mirrored wrapping and offsets the primary by positionAdder. It then
 * cross-dissolves between dissolveMin and dissolveMax. After that shader pass,
 * processBufferOnContext shrinks the frame, applies a Gaussian blur and then a directional blur
 * whose strengths follow a triangle peaking at curved ratio 0.5, and scales the result back to the
 * input size. Each intermediate buffer is held in the default pool only while the next filter
 * reads it.
 */
package com.privodex.gl.filter.transition;

import android.opengl.GLES20;

import com.privodex.geometry.BezierInterface;
import com.privodex.geometry.BezierMulti;
import com.privodex.geometry.BezierRatio;
import com.privodex.geometry.PointD;
import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.gl.filter.GLFilter;
import com.privodex.gl.filter.blur.GLFilterBlurDirectional;
import com.privodex.gl.filter.blur.GLFilterBlurGaussian;
import com.privodex.gl.filter.transform.GLFilterMeanResize;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.time.Time;

public class GLFilterTransitionDirectionBlur extends GLFilterTransitionDirection {

    /**
     * Public mutable statics, read by defaultDissolveMin and defaultDissolveMax during
     * initContext, so a change affects only filters created afterwards.
     */
    public static float DIRECTION_BLUR_DISSOLVE_MIN = 0.4f;
    public static float DIRECTION_BLUR_DISSOLVE_MAX = 0.6f;

    @Override
    public BezierInterface defaultBezier() {
        // Each segment calls calculate only after both of its forces are set, and the two segments
        // are then combined with the durations and ratios set below.
        BezierRatio bezier1 = new BezierRatio();
        bezier1.setStartForce(new PointD(0.7, 0));
        bezier1.setEndForce(new PointD(1, 1));
        bezier1.calculate();

        BezierRatio bezier2 = new BezierRatio();
        bezier2.setStartForce(new PointD(0, 0));
        bezier2.setEndForce(new PointD(0.3, 1));
        bezier2.calculate();

        BezierMulti bezierMulti = new BezierMulti(bezier1, bezier2);
        bezierMulti.setDurations(0.2, 0.8);
        bezierMulti.setRatios(0.5, 0.5);

        return bezierMulti;
    }

    /**
     * With 1 on both axes, the shader shifts the sampling coordinate by the curved ratio in x and
     * y; at 0.5, x 0.2 is sampled at 0.7.
     */
    protected float[] defaultRatioMultiplier() {
        return new float[]{1f, 1f};
    }

    /**
     * Used as the wrap delta for the primary texture. With 1, x 0.3 at curved ratio 1 becomes 1.3,
     * which the mirrored wrap maps back to 0.3, so the primary ends at its unshifted position.
     */
    protected float[] defaultPositionAdder() {
        return new float[] { 1f, 1f };
    }

    // Dissolve min
    //  - Description : First moment to dissolve
    protected float mDissolveMin;
    /**
     * Location of the dissolveMin uniform, looked up once in initContext and written on each
     * render.
     */
    protected int mDissolveMinUniformId;

    protected float defaultDissolveMin() {
        return DIRECTION_BLUR_DISSOLVE_MIN;
    };

    // Dissolve max
    //  - Description : Second moment to dissolve
    protected float mDissolveMax;
    protected int mDissolveMaxUniformId;

    protected float defaultDissolveMax() {
        return DIRECTION_BLUR_DISSOLVE_MAX;
    };

    protected GLFilter mOutputFilter;
    protected GLFilterMeanResize mResizeFilter;
    protected GLFilterBlurDirectional mDirectionalBlurFilter;
    protected GLFilterBlurGaussian mGaussianBlurFilter;

    protected float defaultStandardLength() {
        return 499;
    }

    protected float defaultBlurLength() {
        return 0.2f;
    }

    protected float defaultDirectionAngle() {
        return (float) (Math.PI / 4);
    }

    protected float defaultGaussianBlurStrength() {
        return 1f;
    }

    public GLFilterTransitionDirectionBlur(GLContext context) {
        super(context);
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);

        mResizeFilter = new GLFilterMeanResize(context);
        mDirectionalBlurFilter = new GLFilterBlurDirectional(context);
        mGaussianBlurFilter = new GLFilterBlurGaussian(10, 10f, context);
        mGaussianBlurFilter.setProcessTimes(2);
        // Plain pass used only to scale the blurred frame back to the input size.
        mOutputFilter = new GLFilter(mGLContext);

        // Filled here because GLFilterTransitionDirection reads these arrays in renderAdditional
        // but never assigns them.
        mRatioMultiplier = defaultRatioMultiplier();
        mPositionAdder = defaultPositionAdder();

        mDirectionalBlurFilter.setAngle(defaultDirectionAngle());

        mDissolveMin = defaultDissolveMin();
        mDissolveMax = defaultDissolveMax();

        context.bindingSync(() -> {
            mDissolveMinUniformId = GLES20.glGetUniformLocation(mProgramId, "dissolveMin");
            mDissolveMaxUniformId = GLES20.glGetUniformLocation(mProgramId, "dissolveMax");
        });
    }

    @Override
    public double calculateRatioValue(double ratio) {
        return super.calculateRatioValue(ratio);
    }

    @Override
    public void refreshTime(Time time) {
        super.refreshTime(time);
    }

    /**
     * These fields belong to this class alone and are unrelated to the same-named fields of
     * GLFilterTransitionBlur.
     */
    protected double mBlurOpacity;
    protected double mBlurRatio;

    public void updateData(Size inputSize) {
        // The directional blur is drawn fully; its length below follows mBlurRatio.
        mBlurOpacity = 1.0f;

        // Same triangle as the Gaussian-opacity driver below: a curved ratio of 0.25 or 0.75 gives
        // 0.5, and 0.5 gives 1.
        if (mTimeRatioCurved == 0.5f) {
            mBlurRatio = (1.0f);
        }
        else if (mTimeRatioCurved < 0.5f) {
            mBlurRatio = (mTimeRatioCurved * 2.0f);
        }
        else if (mTimeRatioCurved > 0.5f) {
            mBlurRatio = ((1.0f - mTimeRatioCurved) * 2.0f);
        }

        float standardLength = defaultStandardLength();
        // The longer side becomes 499 and the shorter side keeps the aspect ratio, truncated. For
        // 1920x1080, 499*1080/1920 is 280.6875, giving 499x280; a square input takes the else
        // branch and gives 499x499.
        if (inputSize.width > inputSize.height) {
            mResizeFilter.setOutputSizeForced(new Size((int) (standardLength), (int) (standardLength * inputSize.height / inputSize.width)));
        } else {
            mResizeFilter.setOutputSizeForced(new Size((int) (standardLength * inputSize.width / inputSize.height), (int) (standardLength)));
        }

        mOutputFilter.setOutputSizeForced(inputSize);
    }

    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, GLProcess.Option option) {
        GLBuffer buffer = super.processBufferOnContext(inputBuffer, option);

        // Sizes come from the original input buffer, not from the shader output.
        updateData(inputBuffer.getSize());

        mDirectionalBlurFilter.setOpacity((float) mBlurOpacity);
        // Intensity peaks at 0.2 when the curved ratio is 0.5 and falls to 0 at both ends.
        mDirectionalBlurFilter.setIntensity((float) (mBlurRatio * defaultBlurLength()));

        // Each hold and unhold pair brackets exactly one filter call that reads the held buffer.
        GLBufferPool.defaultPool().holdObject(buffer);
        GLBuffer resizedBuffer = mResizeFilter.processBuffer(buffer, option);
        GLBufferPool.defaultPool().unholdObject(buffer);

        GLBufferPool.defaultPool().holdObject(resizedBuffer);
        // With strength 1, the Gaussian opacity equals mBlurRatio: none at ratios 0 and 1, and
        // full at 0.5.
        mGaussianBlurFilter.setOpacity((float) (mBlurRatio * defaultGaussianBlurStrength()));
        GLBuffer gaussianBlurredBuffer = mGaussianBlurFilter.processBuffer(resizedBuffer, option);
        GLBufferPool.defaultPool().unholdObject(resizedBuffer);

        GLBufferPool.defaultPool().holdObject(gaussianBlurredBuffer);
        GLBuffer directionalBlurredBuffer = mDirectionalBlurFilter.processBuffer(gaussianBlurredBuffer, option);
        GLBufferPool.defaultPool().unholdObject(gaussianBlurredBuffer);

        GLBufferPool.defaultPool().holdObject(directionalBlurredBuffer);
        mOutputFilter.setOutputSizeForced(inputBuffer.getSize());
        // The final buffer is not held here; it goes to the caller.
        GLBuffer outputBuffer = mOutputFilter.processBuffer(directionalBlurredBuffer, option);
        GLBufferPool.defaultPool().unholdObject(directionalBlurredBuffer);

        return outputBuffer;
    }

    @Override
    public void renderAdditional(GLBuffer buffer, GLBuffer primaryBuffer, GLProcess.Option option) {
        // Ratios are refreshed before the dissolve bounds and the superclass uniforms are
        // uploaded.
        refreshTime(option.time);

        // Uniform
        GLES20.glUniform1f(mDissolveMinUniformId, mDissolveMin);
        GLES20.glUniform1f(mDissolveMaxUniformId, mDissolveMax);

        super.renderAdditional(buffer, primaryBuffer, option);
    }

    // MARK: Fragment code
    public static final String FRAGMENT = "highp vec2 mirroredRepeatCoordinate(highp vec2 uv, highp vec2 delta) {\n    return vec2(min(mod(uv.x - delta.x, 2.0), 1.0) + min(mod(-uv.x - delta.x, 2.0), 1.0) - 1.0, min(mod(uv.y - delta.y, 2.0), 1.0) + min(mod(-uv.y - delta.y, 2.0), 1.0) - 1.0);\n}\n\nvarying highp vec2 varTextureCoordinate;\nvarying highp vec2 varPrimaryCoordinate;\n\nuniform sampler2D inputTexture;\nuniform sampler2D primaryTexture;\n\nuniform mediump float timeRatio;\nuniform mediump float timeRatioCurved;\n\nuniform mediump vec2 ratioMultiplier;\nuniform mediump vec2 positionAdder;\n\nuniform mediump float dissolveMin;\nuniform mediump float dissolveMax;\n\nvoid main()\n{\n    highp vec2 moveInputCoordinate = mirroredRepeatCoordinate(vec2(varTextureCoordinate.x + timeRatioCurved * ratioMultiplier.x, varTextureCoordinate.y + timeRatioCurved * ratioMultiplier.y), vec2(0.0, 0.0));\n    highp vec2 movePrimaryCoordinate = mirroredRepeatCoordinate(vec2(varTextureCoordinate.x + timeRatioCurved * ratioMultiplier.x, varTextureCoordinate.y + timeRatioCurved * ratioMultiplier.y), positionAdder);\n    \n    lowp vec4 inputColor = texture2D(inputTexture, moveInputCoordinate);\n    lowp vec4 primaryColor = texture2D(primaryTexture, movePrimaryCoordinate);\n    \n    mediump float crossDissolveMin = dissolveMin;\n    mediump float crossDissolveMax = dissolveMax;\n    mediump float crossDissolveRange = crossDissolveMax - crossDissolveMin;\n    bool isCrossDissolve = (crossDissolveMax - crossDissolveMin > 0.0);\n\n    if(timeRatioCurved < crossDissolveMin) {\n        gl_FragColor = inputColor;\n    }\n    else if(isCrossDissolve && timeRatioCurved >= crossDissolveMin && timeRatioCurved <= crossDissolveMax) {\n        gl_FragColor =  mix(inputColor, primaryColor, (timeRatioCurved - crossDissolveMin) / crossDissolveRange);\n    }\n    else {\n        gl_FragColor =  primaryColor;\n    }\n}";

    /**
     * Below dissolveMin the shader shows the input, and above dissolveMax it shows the primary.
     * Between the two bounds it mixes linearly, so 0.5 gives an even mix with the defaults 0.4 and
     * 0.6. If max is not above min, the dissolve is skipped and the cut is hard at min.
     */
    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

}
