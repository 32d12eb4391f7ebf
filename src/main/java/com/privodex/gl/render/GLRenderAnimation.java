/*
 * Adds time-driven animation to GLRender. Before each draw, the front hook reads the TIME option
 * and passes it to processTo, which subclasses override to update their state. An animated object
 * of type T is held together with the inherited duration, offset, speed and curve. The change
 * methods overwrite all four values and call refreshAnimation when an object is set. Ratios are
 * derived from getNaturalDuration and then shaped by the curve.
 */
package com.privodex.gl.render;

import com.privodex.geometry.BezierInterface;
import com.privodex.geometry.BezierPassThrough;
import com.privodex.gl.GLAnimate;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLInterface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class GLRenderAnimation<T> extends GLRender
        implements GLAnimate.Object<T>, GLAnimate.Change, GLInterface.TimeRange, Cloneable {

    /**
     * Each constant carries an int code.
     */
    public enum GLTimeRangeMode {

        TIME_RANGE_NONE(0),
        TIME_RANGE_REVERSE(1);

        private final int value;

        GLTimeRangeMode(int value) {
            this.value = value;
        }

    }

    // 기반
    protected T mAnimateObject;

    /**
     * Sets the curve through the overridable defaultCurve before any GL setup, so every
     * constructor path starts with a curve.
     */
    protected GLRenderAnimation() {

        mCurve = defaultCurve();

    }

    public BezierInterface defaultCurve() {
        return new BezierPassThrough();
    }

    /**
     * initAnimation runs before initContext, so a subclass can prepare animation state before the
     * GL program is built.
     */
    public GLRenderAnimation(GLContext glContext) {

        this();
        initAnimation(null);
        initContext(glContext, false);

    }

    /**
     * Duration and offset get fresh Time instances. The animate object and the curve are shared by
     * reference with the source. A new program is then built on the same context.
     */
    public GLRenderAnimation(GLRenderAnimation<T> renderAnimation) {

        this();
        mAnimateObject = renderAnimation.mAnimateObject;
        mDuration = new Time(renderAnimation.mDuration);
        mOffset = new Time(renderAnimation.mOffset);
        mSpeed = renderAnimation.mSpeed;
        mCurve = renderAnimation.mCurve;
        initAnimation(renderAnimation);
        initContext(renderAnimation.mGLContext, false);
    }

    /**
     * Cloning goes through the copy constructor, so the clone compiles its own program rather than
     * sharing GL ids.
     */
    @Override
    protected GLRenderAnimation<T> clone() {
        return new GLRenderAnimation<T>(this);
    }

    public void initAnimation(GLRenderAnimation<T> renderAnimation) {}

    @Override
    public void processInputOptionMapOnContextFront(OptionMap optionMap, GLBuffer inputBuffer) {

        processTo(getTime(optionMap));

    }

    public void processTo(Time time) {}

    @Override
    public T getAnimateObject() {
        return mAnimateObject;
    }

    @Override
    public void setAnimateObject(T animateObject) {
        mAnimateObject = animateObject;
    }

    public Time getAnimatingTime(Time time) {
        return time.modulo(getNaturalDuration());
    }

    /**
     * For example, a time value of 250 with a duration value of 1000 gives 0.25. The result is not
     * clamped, so times past the duration give ratios above 1.
     */
    public float getRatio(Time time) {
        Time duration = getNaturalDuration();
        return (float) time.value / duration.value;
    }

    /**
     * With the default BezierPassThrough curve, this is the linear ratio passed through the curve.
     */
    public float getCurvedRatio(Time time) {
        return (float) mCurve.getRatioValue(getRatio(time));
    }

    public void setTimeRangeMode(GLRenderLetterAnimation.TimeRangeMode timeRangeMode) {}

    @Override
    public void animateChangeReady() {}

    @Override
    public void animateChangeTo(Time time) {}

    @Override
    public void animateChangeEnd() {}

    /**
     * All four values are stored even when the object is null. Only refreshAnimation is skipped in
     * that case.
     */
    public void change(T object, Time duration, Time offset, double speed) {

        mAnimateObject = object;
        mDuration = new Time(duration);
        mOffset = new Time(offset);
        mSpeed = speed;

        if (mAnimateObject != null) {
            refreshAnimation();
        }

    }

    /**
     * Keeps the current offset and replaces the other three values.
     */
    public void change(T object, Time duration, double speed) {
        change(object, duration, mOffset, speed);
    }

    public void changeObject(T object) {
        change(object, mDuration, mOffset, mSpeed);
    }

    public void changeSpeed(double speed) {
        change(mAnimateObject, mDuration, mOffset, speed);
    }

    public void changeDuration(Time duration) {
        change(mAnimateObject, duration, mOffset, mSpeed);
    }

    public void changeOffset(Time offset) {
        change(mAnimateObject, mDuration, offset, mSpeed);
    }

}
