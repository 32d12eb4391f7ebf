/*
 * The two forces are the cubic's inner control points. calculate expands them into polynomial
 * coefficients for x(t) and y(t). getRatioValue finds the t where x(t) equals the ratio and
 * returns y(t), so the curve is read as a function of x. clone rebuilds the curve from copied
 * forces.
 */
package com.privodex.geometry;

/**
 * A cubic Bezier easing curve from (0,0) to (1,1), shaped by two control points: the start force
 * pulls the curve leaving (0,0) and the end force pulls it arriving at (1,1), as in CSS
 * cubic-bezier(x1, y1, x2, y2). Call calculate() after changing a force. A new curve is straight.
 */
public class BezierRatio implements BezierInterface, Cloneable {

    public static enum CurveType {

        // Straight
        EASE_0,
        // Quadratic ease-in: starts slow
        QUAD_IN,
        // Quadratic ease-out: ends slow
        QUAD_OUT;

        /**
         * 1 is QUAD_IN and 2 is QUAD_OUT; any other value gives EASE_0.
         */
        public static CurveType fromInt(int value) {
            if (value == 1) {
                return QUAD_IN;
            } else if (value == 2) {
                return QUAD_OUT;
            }
            return EASE_0;
        }
    }

    /**
     * Used as the Newton error tolerance, as the flat-slope limit and as the final bisection
     * width.
     */
    protected static final double EPSILON = 1e-6;

    protected PointD mStartForce = new PointD(0.0, 0.0);
    /**
     * With these defaults calculate gives c = 0, b = 3 and a = -2 for both axes. Because x(t) and
     * y(t) are then identical, y always equals x.
     */
    protected PointD mEndForce = new PointD(1.0, 1.0);

    // Polynomial coefficients: x(t) = ((ax * t + bx) * t + cx) * t, the same for y
    protected double mAx, mBx, mCx;
    protected double mAy, mBy, mCy;

    /**
     * A calculated curve of the given type.
     */
    public static BezierRatio curve(CurveType type) {
        BezierRatio bezier = new BezierRatio();

        // EASE_0, or any other type, keeps the default forces and so a straight curve.
        if (type == CurveType.QUAD_IN) {
            bezier.setStartForce(new PointD(0.55, 0.085));
            bezier.setEndForce(new PointD(0.68, 0.53));
        } else if (type == CurveType.QUAD_OUT) {
            bezier.setStartForce(new PointD(0.25, 0.46));
            bezier.setEndForce(new PointD(0.45, 0.94));
        }

        bezier.calculate();
        return bezier;
    }

    public BezierRatio() {
        calculate();
    }

    @Override
    public BezierRatio clone() {
        BezierRatio clone = new BezierRatio();
        // New PointD objects are built, so the clone does not hold the original's point instances.
        clone.setStartForce(new PointD(mStartForce.x, mStartForce.y));
        clone.setEndForce(new PointD(mEndForce.x, mEndForce.y));
        clone.calculate();
        return clone;
    }

    public void setStartForce(PointD startForce) {
        // The force is stored by reference, and the coefficients do not change until calculate
        // runs.
        mStartForce = startForce;
    }

    public void setEndForce(PointD endForce) {
        mEndForce = endForce;
    }

    /**
     * Takes up the current forces.
     */
    public void calculate() {
        // The standard expansion of a cubic Bezier with end points 0 and 1: c = 3*p1, b = 3*(p2 -
        // p1) - c, and a = 1 - c - b, so that x(1) = a + b + c = 1.
        mCx = 3.0 * mStartForce.x;
        mBx = 3.0 * (mEndForce.x - mStartForce.x) - mCx;
        mAx = 1.0 - mCx - mBx;

        mCy = 3.0 * mStartForce.y;
        mBy = 3.0 * (mEndForce.y - mStartForce.y) - mCy;
        mAy = 1.0 - mCy - mBy;
    }

    /**
     * The curve's height where it passes ratio on the x axis. ratio is clamped to 0..1, so 0 gives
     * 0 and 1 gives 1.
     */
    @Override
    public double getRatioValue(double ratio) {
        if (ratio <= 0.0) {
            return 0.0;
        }
        if (ratio >= 1.0) {
            return 1.0;
        }
        double t = solveT(ratio);
        // Evaluates y(t) in Horner form, the same shape as the x form used in solveT.
        return ((mAy * t + mBy) * t + mCy) * t;
    }

    /**
     * The curve parameter t whose x is x: Newton steps first, then bisection when the slope is
     * too flat for them.
     */
    protected double solveT(double x) {
        // t and x both run over 0..1 and meet at the ends, so x is a first guess for t.
        double t = x;
        for (int i = 0; i < 8; i++) {
            double error = ((mAx * t + mBx) * t + mCx) * t - x;
            if (Math.abs(error) < EPSILON) {
                return t;
            }
            // The derivative x'(t) = 3a*t^2 + 2b*t + c, in Horner form.
            double slope = (3.0 * mAx * t + 2.0 * mBx) * t + mCx;
            // A near-zero slope would make the Newton step huge, so the search moves to bisection.
            if (Math.abs(slope) < EPSILON) {
                break;
            }
            // Newton step; at most 8 are tried before bisection takes over.
            t -= error / slope;
        }

        double low = 0.0;
        double high = 1.0;
        // Bisection restarts from t = x over the whole 0..1 range. It assumes x(t) rises with t,
        // so a value below x means the answer lies above t.
        t = x;
        // The range halves on each pass after the first, so about twenty passes bring it below
        // 1e-6.
        while (high - low > EPSILON) {
            double value = ((mAx * t + mBx) * t + mCx) * t;
            if (value < x) {
                low = t;
            } else {
                high = t;
            }
            t = (low + high) / 2.0;
        }
        return t;
    }

}
