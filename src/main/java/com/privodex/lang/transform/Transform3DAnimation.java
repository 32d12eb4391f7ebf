/*
 * Describes one animation applied to a 3D transform over a time range. It eases a progress ratio
 * through a Bezier curve, then linearly blends translation, scale and rotation from a start
 * transform to a destination; opacity is blended the same way with its own curve. Settings arrive
 * as string values in an OptionMap, are parsed in the constructor, and can be written back as
 * key='value' text by parsableDescription. The constructor never sets the transforms, so
 * setTransform3D must run before getTransform3D. Until setOpacity is called, opacityTime blends
 * between 0.0 and 0.0.
 */
package com.privodex.lang.transform;

import com.privodex.geometry.BezierRatio;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class Transform3DAnimation implements Cloneable {

    // MARK: Enum

    public static enum AnimationType {

        // None
        NONE,
        // Fade
        FADE,
        // Zoom
        ZOOM_IN,
        ZOOM_OUT,
        // Directional
        TO_RIGHT,
        TO_LEFT,
        TO_BOTTOM,
        TO_TOP,
        // Rotate
        SPIN_RIGHT,
        SPIN_LEFT;

        /**
         * Maps a stored integer code back to a type: 1 through 9 follow the declaration order
         * after NONE, and any other value (0, a negative number or anything above 9) yields NONE,
         * so an unknown code never throws.
         */
        public static AnimationType fromInt(int value) {

            if (value == 1) {
                return FADE;
            }
            else if (value == 2) {
                return ZOOM_IN;
            }
            else if (value == 3) {
                return ZOOM_OUT;
            }
            else if (value == 4) {
                return TO_RIGHT;
            }
            else if (value == 5) {
                return TO_LEFT;
            }
            else if (value == 6) {
                return TO_BOTTOM;
            }
            else if (value == 7) {
                return TO_TOP;
            }
            else if (value == 8) {
                return SPIN_RIGHT;
            }
            else if (value == 9) {
                return SPIN_LEFT;
            }

            return NONE;
        }

        /**
         * Inverse of fromInt with NONE as 0, so toInt followed by fromInt returns the same
         * constant for every value.
         */
        public int toInt() {

            if (this == FADE) {
                return 1;
            }
            else if (this == ZOOM_IN) {
                return 2;
            }
            else if (this == ZOOM_OUT) {
                return 3;
            }
            else if (this == TO_RIGHT) {
                return 4;
            }
            else if (this == TO_LEFT) {
                return 5;
            }
            else if (this == TO_BOTTOM) {
                return 6;
            }
            else if (this == TO_TOP) {
                return 7;
            }
            else if (this == SPIN_RIGHT) {
                return 8;
            }
            else if (this == SPIN_LEFT) {
                return 9;
            }

            return 0;
        }

    }

    public static enum InOutType {

        IN,
        OUT;

        public static InOutType fromInt(int value) {

            // Only 0 means IN; every other integer, such as 1 or 7, falls through to OUT.
            if (value == 0) {
                return IN;
            }

            return OUT;
        }

        public int toInt() {

            if (this == IN) {
                return 0;
            }

            return 1;
        }

    }

    // MARK: Property

    // Transform curve
    protected BezierRatio mTransformCurve;
    // Opacity curve
    protected BezierRatio mOpacityCurve;

    // Animation type
    protected AnimationType mType;
    // In Out type
    protected InOutType mInOutType;

    // Identifier
    protected int mIdentifier;
    // Time Range
    protected TimeRange mTimeRange;

    // Transform 3D
    protected Transform3D mTransform3D;
    // Destination Transform 3D
    protected Transform3D mDestTransform3D;

    // Start opacity value
    protected double mOpacity;
    // Destination opacity value
    protected double mDestOpacity;

    // Origin opacity value
    protected double mOriginOpacity;

    /**
     * Override this method for on sub class.
     */
    public BezierRatio.CurveType defaultTransformCurveType() {
        // Called from the constructor when the curve keys are absent; an override runs before the
        // subclass's own field initializers, so it must not depend on them.
        return BezierRatio.CurveType.EASE_0;
    }

    /**
     * Override this method for on sub class.
     */
    public BezierRatio.CurveType defaultOpacityCurveType(InOutType inOutType) {

        // The constructor passes mInOutType, which is still null when the data has no inout-type
        // key; null fails this test and gets QUAD_IN, the same as OUT.
        if (inOutType == InOutType.IN) {
            return BezierRatio.CurveType.QUAD_OUT;
        }

        return BezierRatio.CurveType.QUAD_IN;
    }

    /**
     * Each key is optional. Numeric values are cast to String and given to Integer.parseInt, so
     * they must be Strings holding integers, or a ClassCastException or NumberFormatException is
     * thrown. A missing identifier leaves 0, and a missing animation-type or inout-type leaves
     * that field null.
     */
    public Transform3DAnimation(OptionMap data) {

        if (data.containsKey("identifier")) {
            mIdentifier = Integer.parseInt((String) data.get("identifier"));
        }

        // Zero is kept when the key is absent or its value is neither a TimeRange nor a String.
        mTimeRange = TimeRange.zero();

        if (data.containsKey("timeRange")) {

            Object timeRangeObj = data.get("timeRange");

            if (timeRangeObj instanceof TimeRange) {
                // A TimeRange value is stored as the same object, so later changes the caller
                // makes to it show up in this animation.
                mTimeRange = (TimeRange) timeRangeObj;
            } else if (timeRangeObj instanceof String) {
                mTimeRange = new TimeRange((String) timeRangeObj);
            }
        }

        if (data.containsKey("animation-type")) {
            mType = Transform3DAnimation.AnimationType.fromInt(Integer.parseInt((String) data.get("animation-type")));
        }

        if (data.containsKey("inout-type")) {
            mInOutType = Transform3DAnimation.InOutType.fromInt(Integer.parseInt((String) data.get("inout-type")));
        }

        // Both curve keys must be present; if only one is given, both curves fall back to the
        // defaults below.
        if (data.containsKey("transform-curve") && data.containsKey("opacity-curve")) {

            int transformCurveType = Integer.parseInt((String) data.get("transform-curve"));
            int opacityCurveType = Integer.parseInt((String) data.get("opacity-curve"));

            setCurveType(
                    BezierRatio.CurveType.fromInt(transformCurveType),
                    BezierRatio.CurveType.fromInt(opacityCurveType)
            );
        }

        else {
            // This runs after inout-type is parsed so that the opacity default can depend on it;
            // moving it earlier would always pass null.
            setCurveType(
                    defaultTransformCurveType(),
                    defaultOpacityCurveType(mInOutType)
            );
        }
    }

    /**
     * Makes a deep copy: curves, both transforms and the time range are cloned, and the enums are
     * rebuilt through their integer codes. The source's mType, mInOutType, curves, transforms and
     * time range must all be non-null, since each is dereferenced.
     */
    public Transform3DAnimation(Transform3DAnimation transformAnimation) throws CloneNotSupportedException {

        mIdentifier = transformAnimation.mIdentifier;
        mType = AnimationType.fromInt(transformAnimation.mType.toInt());
        mInOutType = InOutType.fromInt(transformAnimation.mInOutType.toInt());

        mTransformCurve = transformAnimation.mTransformCurve.clone();
        mOpacityCurve = transformAnimation.mOpacityCurve.clone();

        mTransform3D = transformAnimation.mTransform3D.clone();
        mDestTransform3D = transformAnimation.mDestTransform3D.clone();

        mOpacity = transformAnimation.mOpacity;
        mDestOpacity = transformAnimation.mDestOpacity;
        mOriginOpacity = transformAnimation.mOriginOpacity;

        mTimeRange = transformAnimation.mTimeRange.clone();
    }

    @Override
    public Transform3DAnimation clone() throws CloneNotSupportedException {
        // The copy is built by this class's constructor, so it is a Transform3DAnimation even when
        // called on a subclass that does not override clone.
        return new Transform3DAnimation(this);
    }

    public void setCurveType(BezierRatio.CurveType transformCurveType, BezierRatio.CurveType opacityCurveType) {

        // Replaces both curves with the ones BezierRatio.curve returns for the given types; the
        // next time lookup uses them.
        mTransformCurve = BezierRatio.curve(transformCurveType);
        mOpacityCurve = BezierRatio.curve(opacityCurveType);
    }

    public void setTransform3D(Transform3D transform3D, Transform3D destTransform3D) {

        // The references are stored as given. getTransform3D reads the destination on every call,
        // and the one-argument form also reads the start.
        mTransform3D = transform3D;
        mDestTransform3D = destTransform3D;
    }

    public void setOpacity(double opacity, double destOpacity) {
        // Start and end values for opacityTime; until this is called both are 0.0.
        mOpacity = opacity;
        mDestOpacity = destOpacity;
    }

    public void setOriginOpacity(double originOpacity) {
        // Within this class the value is only copied and written out by parsableDescription;
        // opacityTime never reads it.
        this.mOriginOpacity = originOpacity;
    }

    /**
     * Eases with mOpacityCurve, for opacityTime. getTransform3D eases with mTransformCurve.
     */
    public double calculateTimeRatioCurve(double ratio) {

        ratio = mOpacityCurve.getRatioValue(ratio);
        return ratio;
    }

    // MARK: Get transform by time

    public Transform3D getTransform3D(Time time) {
        // Blends from the stored start transform; the two-argument form lets a caller use a
        // different start while keeping this animation's destination and curve.
        return getTransform3D(time, mTransform3D);
    }

    public Transform3D getTransform3D(Time time, Transform3D transform3D) {

        // Progress is elapsed seconds over duration seconds: for a range starting at 2 s and
        // lasting 4 s, time 3 s gives 0.25 before easing.
        double diffTime = time.subtract(mTimeRange.getStart()).getSeconds();
        double range = mTimeRange.getDuration().getSeconds();
        double ratio = diffTime / range;

        // Clamping before easing holds the start pose before the range and the destination pose
        // after it, since times outside the range give ratios below 0 or above 1.
        if (ratio < 0) { ratio = 0.0; }
        if (ratio > 1.0) { ratio = 1.0;}
        ratio = mTransformCurve.getRatioValue(ratio);

        // The same eased ratio drives all three parts, so translation, scale and rotation move in
        // step.
        Transform3D.Translate translate = translateTimeRatioCurve(ratio, transform3D);
        Transform3D.Scale scale = scaleTimeRatioCurve(ratio, transform3D);
        Transform3D.Angle angle = angleTimeRatioCurve(ratio, transform3D);

        // A new Transform3D is returned, and neither the start nor the destination transform is
        // modified.
        Transform3D transform = new Transform3D();
        transform.translate = translate;
        transform.scale = scale;
        transform.angle = angle;

        return transform;
    }

    // MARK: Get value by ratio

    public Transform3D.Translate translateTimeRatioCurve(double ratio) {
        return translateTimeRatioCurve(ratio, mTransform3D);
    }

    public Transform3D.Translate translateTimeRatioCurve(double ratio, Transform3D transform3D) {

        // Linear blend from*(1-ratio) + to*ratio: from x 0 to x 100 at ratio 0.25 gives 25. The
        // ratio is not clamped here, so values outside 0..1 extrapolate past the ends.
        Transform3D.Translate translate = Transform3D.Translate.identity();
        Transform3D.Translate from_tr = transform3D.translate;
        Transform3D.Translate to_tr = mDestTransform3D.translate;

        translate.x = from_tr.x * (1.0 - ratio) + to_tr.x * ratio;
        translate.y = from_tr.y * (1.0 - ratio) + to_tr.y * ratio;
        translate.z = from_tr.z * (1.0 - ratio) + to_tr.z * ratio;

        return translate;
    }

    public Transform3D.Scale scaleTimeRatioCurve(double ratio) {
        return scaleTimeRatioCurve(ratio, mTransform3D);
    }

    public Transform3D.Scale scaleTimeRatioCurve(double ratio, Transform3D transform3D) {

        // Uses the same per-axis blend as translation; a scale going from 1.0 to 1.4 is 1.2 at
        // ratio 0.5.
        Transform3D.Scale scale = Transform3D.Scale.identity();
        Transform3D.Scale from_sc = transform3D.scale;
        Transform3D.Scale to_sc = mDestTransform3D.scale;

        scale.sx = from_sc.sx * (1.0 - ratio) + to_sc.sx * ratio;
        scale.sy = from_sc.sy * (1.0 - ratio) + to_sc.sy * ratio;
        scale.sz = from_sc.sz * (1.0 - ratio) + to_sc.sz * ratio;

        return scale;
    }

    public Transform3D.Angle angleTimeRatioCurve(double ratio) {
        return angleTimeRatioCurve(ratio, mTransform3D);
    }

    public Transform3D.Angle angleTimeRatioCurve(double ratio, Transform3D transform3D) {

        // All four angle components, including a, are blended independently with the same weights.
        Transform3D.Angle angle = Transform3D.Angle.identity();
        Transform3D.Angle from_an = transform3D.angle;
        Transform3D.Angle to_an = mDestTransform3D.angle;

        angle.a = from_an.a * (1.0 - ratio) + to_an.a * ratio;
        angle.x = from_an.x * (1.0 - ratio) + to_an.x * ratio;
        angle.y = from_an.y * (1.0 -ratio) + to_an.y * ratio;
        angle.z = from_an.z * (1.0 -ratio) + to_an.z * ratio;

        return angle;
    }

    // MARK: Opacity curve

    public double opacityTime(Time time) {
        // Uses the animation's own range and mOpacity as the start value; both forms always end at
        // mDestOpacity.
        return opacityTime(time, mTimeRange, mOpacity);
    }

    public double opacityTime(Time time, TimeRange timeRange, double oriOpacity) {

        // Seconds are taken through Time.secondsFrom on the raw values. The ratio is clamped only
        // below 0 here, because the upper end is handled by the early return.
        Time diffTime = time.subtract(timeRange.getStart());
        double ratio = Time.secondsFrom(diffTime.getValue())
                / Time.secondsFrom(timeRange.getDuration().getValue());

        if (ratio < 0.0) { ratio = 0.0; }

        // At or past the end, the exact destination opacity is returned without going through the
        // curve, so the final value does not depend on the curve's output at 1.
        if (ratio >= 1.0) {
            return mDestOpacity;
        }

        ratio = calculateTimeRatioCurve(ratio);

        // Fading from 0.0 to 1.0 with an eased ratio of 0.3 gives 0.3. The blend starts from the
        // oriOpacity argument, which the one-argument form fills with mOpacity.
        double opacity = oriOpacity * (1.0 - ratio) + mDestOpacity * ratio;

        return opacity;
    }


    // MARK: Time range

    public TimeRange getTimeRange() {
        return mTimeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        mTimeRange = timeRange;
    }


    public void setIdentifier(int identifier) {
        mIdentifier = identifier;
    }

    public int getIdentifier() {
        return mIdentifier;
    }

    /**
     * Places a window of the given duration inside timeRange: IN aligns it with the start, and
     * anything else aligns it with the end. For a range of 0 s to 10 s and a 2 s duration, IN
     * gives 0 s to 2 s and OUT gives 8 s to 10 s.
     */
    public static TimeRange getTransformAnimationTimeRange(TimeRange timeRange, Time duration, InOutType inoutType) {

        // Always replaced by one of the branches below; a null inoutType takes the OUT branch.
        Time startTime = Time.zero();

        if (inoutType == InOutType.IN) {
            startTime = timeRange.getStart();
        }
        else {
            startTime = timeRange.getEnd().subtract(duration);
        }

        return new TimeRange(startTime, duration);
    }

    // MARK: Property

    public AnimationType getAnimationType() {
        return mType;
    }

    public InOutType getInOutType() {
        return mInOutType;
    }

    // MARK: Description for parsing method

    public String parsableDescription() {

        // Writes key='value' pairs, each followed by a space, and needs mType and mInOutType to be
        // non-null. The first four keys are ones the constructor reads, but origin-opacity is not.
        // No curve keys are written, so an object built from these pairs gets the default curves.
        String result = "";
        result += "animation-type='"+ mType.toInt() +"' ";
        result += "inout-type='"+ mInOutType.toInt() +"' ";

        result += "timeRange='"+ mTimeRange.toParsableString() +"' ";
        result += "identifier='"+ mIdentifier +"' ";

        result += "origin-opacity='"+ mOriginOpacity +"' ";

        return result;
    }

    // MARK: Animation

    /**
     * Override this method for on sub class.
     */
    public Transform3D getAnimationTransform(Transform3D transform3D, InOutType type) {
        // Returns the argument itself, unchanged, so the base class applies no per-type transform.
        return transform3D;
    }

}
