/*
 * Blends two inputs over a time window as a cross-fade. On each frame, prepareBuffer maps the
 * frame time to a 0–1 ratio inside mTimeRange, refreshTime passes that ratio through the Bezier
 * curve, and renderAdditional uploads both values as the timeRatio and timeRatioCurved uniforms.
 * The fragment shader mixes the input texture toward the primary texture by the curved ratio.
 * Uniform locations are looked up once in initContext, so initContext must run before any render.
 * The protected constructor leaves that call to the subclass.
 */
package com.privodex.gl.filter.transition;

import android.opengl.GLES20;

import com.privodex.geometry.BezierPassThrough;
import com.privodex.geometry.BezierInterface;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.GLFilterDoubleInput;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

/**
 * Basic GLFilterTransition class.
 *
 */
public class GLFilterTransitionBasic extends GLFilterDoubleInput {

    /**
     * Maps the clamped linear ratio to the curved one. initContext replaces it with whatever
     * defaultBezier returns, so subclasses change the easing by overriding that method.
     */
    protected BezierInterface mBezier;
    protected TimeRange mTimeRange;
    /**
     * Always within 0 to 1 after refreshTime, because out-of-window times are clamped.
     */
    protected double mTimeRatio;
    protected double mTimeRatioCurved;
    /**
     * A shader without a uniform of this name gives -1 here, and GL ignores uniform uploads to
     * location -1.
     */
    protected int mTimeRatioUniformId;
    protected int mTimeRatioCurvedUniformId;

    public BezierInterface defaultBezier() {
        return new BezierPassThrough();
    }

    public double calculateRatioValue(double ratio) {
        return mBezier.getRatioValue(ratio);
    }

    /**
     * Skips initContext so that a subclass constructor can call it itself, exactly once.
     */
    protected GLFilterTransitionBasic() {
        super();
    }

    public GLFilterTransitionBasic(GLContext context) {
        super();
        initContext(context);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void initContext(GLContext context) {
        super.initContext(context);

        mBezier = defaultBezier();
        // The default window starts at 0 and spans 1000000 Time units until setTimeRange replaces
        // it.
        mTimeRange = new TimeRange(new Time(0L), new Time(1000000L));

        // Binding sync
        context.bindingSync(() -> {
            // Read inside bindingSync after super.initContext, using the program id held by the
            // filter.
            mTimeRatioUniformId = GLES20.glGetUniformLocation(mProgramId, "timeRatio");
            mTimeRatioCurvedUniformId = GLES20.glGetUniformLocation(mProgramId, "timeRatioCurved");
        });
    }

    @Override
    public void setTimeRange(TimeRange timeRange) {
        mTimeRange = timeRange;
    }

    @Override
    public TimeRange getTimeRange() {
        return mTimeRange;
    }

    /**
     * For example, a window starting at 0 with duration 1000000 and a time of 250000 gives 0.25.
     * Times before the start give a negative value, which is clamped to 0.
     */
    public void refreshTime(Time time) {
        // Calculate time ratio
        mTimeRatio = (double) (time.getValue() - mTimeRange.getStartValue()) / mTimeRange.getDurationValue();
        if (mTimeRatio < 0.0) mTimeRatio = 0.0;
        if (mTimeRatio > 1.0) mTimeRatio = 1.0;

        mTimeRatioCurved = calculateRatioValue(mTimeRatio);
    }

    @Override
    public GLBuffer prepareBuffer(GLBuffer primaryBuffer, GLProcess.Option option) {
        GLBuffer buffer = super.prepareBuffer(primaryBuffer, option);
        // Refreshed after the superclass prepares the buffer, so the ratios are current before
        // renderAdditional uploads them.
        refreshTime(option.time);

        return buffer;
    }

    @Override
    public void renderAdditional(GLBuffer buffer, GLBuffer primaryBuffer, GLProcess.Option option) {
        // Uniforms
        GLES20.glUniform1f(mTimeRatioUniformId, (float) mTimeRatio);
        GLES20.glUniform1f(mTimeRatioCurvedUniformId, (float) mTimeRatioCurved);
    }

    // MARK: Fragment code
    public static final String FRAGMENT = "varying highp vec2 varTextureCoordinate;\nvarying highp vec2 varPrimaryCoordinate;\n\nuniform sampler2D inputTexture;\nuniform sampler2D primaryTexture;\n\nuniform mediump float timeRatio;\nuniform mediump float timeRatioCurved;\n\nvoid main()\n{\n     lowp vec4 inputColor = texture2D(inputTexture, varTextureCoordinate);\n     lowp vec4 primaryColor = texture2D(primaryTexture, varPrimaryCoordinate);\n     \n     gl_FragColor = mix(inputColor, primaryColor, timeRatioCurved);\n}\n";

    /**
     * With this shader, a curved ratio of 0 shows only the input, 1 shows only the primary, and
     * 0.5 gives an even mix.
     */
    @Override
    protected String fragmentText() {
        return FRAGMENT;
    }

}
