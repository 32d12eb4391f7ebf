/*
 * Walks the segments in order and adds up where each one's input and output begin, until it finds
 * the segment whose input range holds the ratio. It rescales the ratio to that segment's local
 * 0..1, runs the segment's curve and places the result inside the segment's output share.
 */
package com.privodex.geometry;

/**
 * Curves joined end to end. Each segment takes its share of the input (setDurations) and covers
 * its share of the output (setRatios), both given one per segment in constructor order and
 * summing to 1. Durations 0.2/0.8 with ratios 0.5/0.5 run the first curve over input 0..0.2 to
 * reach 0.5, and the second over 0.2..1. Until set, the shares are equal.
 */
public class BezierMulti implements BezierInterface {

    protected BezierInterface[] mBeziers;
    protected double[] mDurations;
    protected double[] mRatios;

    public BezierMulti(BezierInterface... beziers) {
        mBeziers = beziers;
        mDurations = new double[beziers.length];
        mRatios = new double[beziers.length];

        for (int i = 0; i < beziers.length; i++) {
            mDurations[i] = 1.0 / beziers.length;
            mRatios[i] = 1.0 / beziers.length;
        }
    }

    public void setDurations(double... durations) {
        // The array is stored as given. It needs at least one entry per curve, or getRatioValue
        // throws ArrayIndexOutOfBoundsException.
        mDurations = durations;
    }

    public void setRatios(double... ratios) {
        mRatios = ratios;
    }

    /**
     * Input at or past the last segment's end is read by the last segment, so 1 gives 1.
     */
    @Override
    public double getRatioValue(double ratio) {
        double durationStart = 0.0;
        double ratioStart = 0.0;
        int last = mBeziers.length - 1;

        for (int i = 0; i < last; i++) {
            if (ratio < durationStart + mDurations[i]) {
                // With durations 0.2/0.8 and ratios 0.5/0.5, an input of 0.1 is below 0.2. That
                // gives local 0.5, and the result is 0 + 0.5*f1(0.5), which is 0.25 for a straight
                // curve.
                double local = (ratio - durationStart) / mDurations[i];
                return ratioStart + mRatios[i] * mBeziers[i].getRatioValue(local);
            }
            durationStart += mDurations[i];
            ratioStart += mRatios[i];
        }

        // For an input of 0.6 the loop moves the starts to 0.2 and 0.5. local is 0.4/0.8 = 0.5, so
        // a straight last curve gives 0.5 + 0.5*0.5 = 0.75.
        double local = (ratio - durationStart) / mDurations[last];
        return ratioStart + mRatios[last] * mBeziers[last].getRatioValue(local);
    }

}
