/*
 * Holds the touch geometry given to trimmer gesture callbacks: the current point, the point where
 * the gesture began, the total offset since the start and the offset since the previous event.
 */
package com.privodex.ui.timeline.trimmer.model;

import com.privodex.geometry.PointF;

public class TrimmerTouchPoints {

    private PointF mPoint;
    private PointF mBeganPoint;

    private PointF mDistance;
    private PointF mChangingDistance;

    public TrimmerTouchPoints() {
        mPoint = PointF.zero();
        mBeganPoint = PointF.zero();

        mDistance = PointF.zero();
        mChangingDistance = PointF.zero();
    }

    /**
     * The fields of the new object are new PointF objects built from the source's, so later resets
     * of the source leave it unchanged.
     */
    public TrimmerTouchPoints(TrimmerTouchPoints points) {
        mPoint = new PointF(points.mPoint);
        mBeganPoint = new PointF(points.mBeganPoint);

        mDistance = new PointF(points.mDistance);
        mChangingDistance = new PointF(points.mChangingDistance);
    }


    /**
     * Leaves both distances null until their setters run.
     */
    public TrimmerTouchPoints(PointF point, PointF beganPoint) {
        mPoint = point;
        mBeganPoint = beganPoint;
    }

    public void setPoint(PointF p) {
        mPoint = p;
    }

    public PointF getPoint() {
        return mPoint;
    }

    public void setBeganPoint(PointF p) {
        mBeganPoint = p;
    }

    public PointF getBeganPoint() {
        return mBeganPoint;
    }

    public void setDistance(PointF distance) {
        mDistance = distance;
    }

    public PointF getDistance() {
        return mDistance;
    }

    public void setChangingDistance(PointF changingDistance) {
        mChangingDistance = changingDistance;
    }

    public PointF getChangingDistance() {
        return mChangingDistance;
    }

    /**
     * Assigns fresh zero points rather than changing the old objects, so PointF values handed out
     * earlier keep their contents.
     */
    public void reset() {
        mPoint = PointF.zero();
        mBeganPoint = PointF.zero();

        mDistance = PointF.zero();
        mChangingDistance = PointF.zero();

    }
}
