/*
 * Base for motions that map a time to a Transform3D. It holds a base size, an operation type, a
 * time range and a duration, which subclasses read when computing progress. The size constructor
 * fills duration and operation type from overridable default methods. getTransform3D(double)
 * returns the identity unless a subclass overrides it.
 */
package com.privodex.lang.transform;

import com.privodex.geometry.SizeF;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class Transform3DMotion implements Cloneable {

    public static enum OperationType {

        OVER_ALL,
        IN,
        OUT;

        public static OperationType fromInt(int value) {

            // Codes 0, 1 and 2 map to OVER_ALL, IN and OUT; any other integer also yields
            // OVER_ALL.
            switch (value) {
                case 0:
                    return OVER_ALL;

                case 1:
                    return IN;
                case 2:
                    return OUT;
            }

            return OVER_ALL;
        }

        public int toInt() {

            switch (this) {
                case OVER_ALL:
                    return 0;

                case IN:
                    return 1;
                case OUT:
                    return 2;
            }

            return 0;
        }

    }



    protected SizeF mBaseSize;

    protected OperationType mOperationType;

    protected TimeRange mTimeRange;
    protected Time mDuration;


    public Time defaultDuration() {
        return Time.max();
    }

    public OperationType defaultOperationType() {
        return OperationType.OVER_ALL;
    }

    /**
     * Leaves every field null; only the size constructor applies the defaults.
     */
    public Transform3DMotion() {
    }

    public Transform3DMotion(SizeF baseSize) {
        // These calls dispatch to subclass overrides, which run before the subclass's own field
        // initializers.
        mDuration = defaultDuration();
        mOperationType = defaultOperationType();

        this.mBaseSize = baseSize;
    }

    protected Transform3DMotion(Transform3DMotion transform3DMotion) {

        mOperationType = OperationType.fromInt(transform3DMotion.mOperationType.toInt());

        mDuration = transform3DMotion.mDuration.clone();
        mTimeRange = transform3DMotion.mTimeRange.clone();

        mBaseSize = transform3DMotion.mBaseSize.clone();
    }

    @Override
    protected Transform3DMotion clone() throws CloneNotSupportedException {
        // The copy is always a plain Transform3DMotion, so subclass fields such as start and end
        // motion values are not carried over unless the subclass overrides this.
        return new Transform3DMotion(this);
    }

    public TimeRange getTimeRange() {
        return mTimeRange;
    }

    public void setTimeRange(TimeRange mTimeRange) {
        this.mTimeRange = mTimeRange;
    }

    public Time getDuration() {
        return mDuration;
    }

    public void setDuration(Time duration) {
        mDuration = duration;
    }

    /**
     * Override this method for on sub class.
     */
    protected Transform3D getTransform3D(double time) {
        return Transform3D.identity();
    }

}
