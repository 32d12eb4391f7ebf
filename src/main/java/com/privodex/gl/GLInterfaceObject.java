/*
 * Stores plain render settings and animation timing behind getters and setters, and derives from
 * the timing the range in which an animation plays. The speed scales the stored duration into a
 * natural duration, and the offset places that duration on the timeline. destroy and
 * refreshAnimation are empty hooks for subclasses.
 */
package com.privodex.gl;

import com.privodex.geometry.BezierInterface;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

/**
 * Settings shared by the GL renderers: blend, fill and transform modes, a colour, and the timing
 * of an animation (duration, offset, speed and curve).
 */
public class GLInterfaceObject {

    protected GLBlendMode mBlendMode = GLBlendMode.NORMAL;
    protected GLFillMode mFillMode = GLFillMode.FILL;
    protected GLTransformMode mTransformMode = GLTransformMode.NONE;
    /**
     * There is no default colour: this is null until setColorComponents is called.
     */
    protected GLColorComponents mColorComponents;

    /**
     * Stored for subclasses; no method here reads it.
     */
    protected BezierInterface mCurve;
    /**
     * Both start at zero, so an untouched object has an empty time range starting at zero.
     */
    protected Time mDuration = Time.zero();
    protected Time mOffset = Time.zero();
    /** Playback speed: 2 plays the duration in half the time. */
    protected double mSpeed = 1.0;

    /**
     * Releases what the object holds; the base holds nothing.
     */
    public void destroy() {}

    /**
     * Called when the animated object, duration, offset or speed change; the base has nothing to
     * refresh.
     */
    public void refreshAnimation() {}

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

    public GLTransformMode getTransformMode() {
        return mTransformMode;
    }

    public void setTransformMode(GLTransformMode transformMode) {
        mTransformMode = transformMode;
    }

    public GLColorComponents getColorComponents() {
        return mColorComponents;
    }

    public void setColorComponents(GLColorComponents colorComponents) {
        mColorComponents = colorComponents;
    }

    public Time getDuration() {
        return mDuration;
    }

    /**
     * None of the setters call refreshAnimation; callers must do that after they change the
     * timing.
     */
    public void setDuration(Time duration) {
        mDuration = duration;
    }

    public Time getOffset() {
        return mOffset;
    }

    public void setOffset(Time offset) {
        mOffset = offset;
    }

    public double getSpeed() {
        return mSpeed;
    }

    public void setSpeed(double speed) {
        mSpeed = speed;
    }

    /**
     * The factor a duration is multiplied by to play at this speed: 0.5 at speed 2.
     */
    public double getSpeedMultiplier() {
        // Plain double division: speed 0 gives positive infinity rather than an exception.
        return 1.0 / mSpeed;
    }

    /**
     * How long the animation plays: the duration at this speed, so 2 s at speed 2 gives 1 s.
     */
    public Time getNaturalDuration() {
        // Example: duration 3 s at speed 0.5 is multiplied by 2.0, giving 6 s.
        return mDuration.multiply(getSpeedMultiplier());
    }

    /**
     * The time the animation plays in: from the offset, for the natural duration.
     */
    public TimeRange getTimeRange() {
        // Example: offset 1 s, duration 4 s and speed 2 give a range that starts at 1 s and lasts
        // 2 s.
        return new TimeRange(mOffset, getNaturalDuration());
    }
}
