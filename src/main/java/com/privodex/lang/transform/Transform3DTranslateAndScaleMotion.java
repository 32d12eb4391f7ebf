/*
 * Moves and zooms content linearly between a start and an end MotionValue, each holding a zoom
 * factor and a position given as a ratio. The main constructor first rescales the horizontal or
 * vertical part of the move by the aspect ratio of the base size. getTransform3D(Time) turns a
 * time into progress through Transform3DMotionUtil. getTransform3D(double) then blends the two
 * values into a uniform x/y scale and an x/y translation.
 */
package com.privodex.lang.transform;

import com.privodex.geometry.PointF;
import com.privodex.geometry.SizeF;
import com.privodex.lang.time.Time;

public class Transform3DTranslateAndScaleMotion extends Transform3DMotion {


    public static class MotionValue {

        public static MotionValue identity() {
            // Zoom 1.0 at position 0,0; it is also the field default, so a motion built only from
            // a size yields scale 1 and no translation at every progress.
            return new MotionValue(1.0, new PointF(0, 0));
        }


        public double zoomScale;
        public PointF positionRatio;


        public MotionValue(double zoomScale) {
            this.zoomScale = zoomScale;
            this.positionRatio = new PointF(0, 0);
        }

        public MotionValue(PointF positionRatio) {
            this.zoomScale = 1.0;
            this.positionRatio = positionRatio;
        }

        public MotionValue(double zoomScale, PointF positionRatio) {
            this.zoomScale = zoomScale;
            this.positionRatio = positionRatio;
        }

    }



    protected MotionValue mStart = MotionValue.identity();
    protected MotionValue mEnd = MotionValue.identity();


    public Transform3DTranslateAndScaleMotion(SizeF baseSize) {
        super(baseSize);
    }

    public Transform3DTranslateAndScaleMotion(float startZoomScale, float endZoomScale, SizeF baseSize) {
        this(new MotionValue(startZoomScale), new MotionValue(endZoomScale), baseSize);
    }

    public Transform3DTranslateAndScaleMotion(PointF startPositionRatio, PointF endPositionRatio, SizeF baseSize) {
        this(new MotionValue(startPositionRatio), new MotionValue(endPositionRatio), baseSize);
    }

    /**
     * The MotionValue objects passed in are modified in place and then kept as mStart and mEnd, so
     * they should not be shared with other motions.
     */
    public Transform3DTranslateAndScaleMotion(MotionValue startMotionValue, MotionValue endMotionValue, SizeF baseSize) {

        // Runs the size constructor first so that duration and operation type get their defaults.
        this(baseSize);

        SizeF scaledBaseSize = baseSize;

        SizeF positionRatioDiffSize = new SizeF(
                Math.abs(endMotionValue.positionRatio.x - startMotionValue.positionRatio.x),
                Math.abs(endMotionValue.positionRatio.y - startMotionValue.positionRatio.y)
        );

        // Shrink the movement along the longer side by the aspect ratio of the base size
        if (startMotionValue.zoomScale == endMotionValue.zoomScale) {

            // The comparisons are strict: a square base, or no move on the longer axis, leaves the
            // positions untouched, and the else-if adjusts at most one axis.
            if (positionRatioDiffSize.width > 0 && scaledBaseSize.width > scaledBaseSize.height) {

                float ratio = scaledBaseSize.width / scaledBaseSize.height;

                float diffPos = (endMotionValue.positionRatio.x - startMotionValue.positionRatio.x);
                float centerPos = (endMotionValue.positionRatio.x + startMotionValue.positionRatio.x) / 2;

                // Halves the move and divides it by the aspect ratio while keeping the centre:
                // start -0.4 and end 0.4 on 1920x1080 give a ratio of about 1.778 and a half-move
                // of 0.225, so the path becomes -0.225..0.225.
                diffPos = (diffPos / 2) / ratio;

                startMotionValue.positionRatio.x = centerPos - diffPos;
                endMotionValue.positionRatio.x = centerPos + diffPos;
            }
            else if (positionRatioDiffSize.height > 0 && scaledBaseSize.height > scaledBaseSize.width) {

                float ratio = scaledBaseSize.height / scaledBaseSize.width;

                float diffPos = (endMotionValue.positionRatio.y - startMotionValue.positionRatio.y);
                float centerPos = (endMotionValue.positionRatio.y + startMotionValue.positionRatio.y) / 2;

                diffPos = (diffPos / 2) / ratio;

                startMotionValue.positionRatio.y = centerPos - diffPos;
                endMotionValue.positionRatio.y = centerPos + diffPos;
            }
        }

        else {

            if (positionRatioDiffSize.width > 0 && scaledBaseSize.width > scaledBaseSize.height) {

                float ratio = scaledBaseSize.width / scaledBaseSize.height;

                float diffPos = (endMotionValue.positionRatio.x - startMotionValue.positionRatio.x);
                float startPos = (endMotionValue.positionRatio.x + startMotionValue.positionRatio.x) / 2;

                // Here only the start is shifted, by half the move divided by the aspect ratio,
                // and the end keeps the full original distance from it: start -0.2 and end 0.2 on
                // 1920x1080 become about -0.1125 and 0.2875.
                startPos = startPos - (diffPos / 2) / ratio;
                diffPos = (endMotionValue.positionRatio.x - startMotionValue.positionRatio.x);

                startMotionValue.positionRatio.x = startPos;
                endMotionValue.positionRatio.x = startPos + diffPos;
            }
            else if (positionRatioDiffSize.height > 0 && scaledBaseSize.height > scaledBaseSize.width) {

                float ratio = scaledBaseSize.height / scaledBaseSize.width;

                float diffPos = (endMotionValue.positionRatio.y - startMotionValue.positionRatio.y);
                float startPos = (endMotionValue.positionRatio.y + startMotionValue.positionRatio.y) / 2;

                startPos = startPos - (diffPos / 2) / ratio;
                diffPos = (endMotionValue.positionRatio.y - startMotionValue.positionRatio.y);

                startMotionValue.positionRatio.y = startPos;
                endMotionValue.positionRatio.y = startPos + diffPos;
            }
        }

        mStart = startMotionValue;
        mEnd = endMotionValue;
    }

    public Transform3D getTransform3D(Time time) {

        double progress = 0;

        // OVER_ALL takes the same path as IN through progressFront; only OUT uses progressBack.
        // Both read mTimeRange and mDuration.
        if (mOperationType == OperationType.IN || mOperationType == OperationType.OVER_ALL) {
            progress = Transform3DMotionUtil.progressFront(time, mTimeRange, mDuration);
        } else {
            progress = Transform3DMotionUtil.progressBack(time, mTimeRange, mDuration);
        }

        return getTransform3D(progress);
    }

    @Override
    protected Transform3D getTransform3D(double time) {

        // Scale and translate are both replaced below, with scale z fixed at 1 and translate z at
        // 0, so the motion stays in the x/y plane.
        Transform3D retTransform3D = Transform3D.identity();

        // Linear blend with no clamping or easing: start zoom 1.0 and end zoom 1.4 at progress 0.5
        // give 1.2, which is used for both x and y.
        double scaleValue = (mEnd.zoomScale - mStart.zoomScale) * time + mStart.zoomScale;

        // Positions stay in ratio units: with start x -0.225, end x 0.225 and progress 0.25,
        // transX is -0.1125.
        double transX = (mEnd.positionRatio.x - mStart.positionRatio.x) * time + mStart.positionRatio.x;
        double transY = (mEnd.positionRatio.y - mStart.positionRatio.y) * time + mStart.positionRatio.y;

        retTransform3D.scale = new Transform3D.Scale(scaleValue, scaleValue, 1);
        retTransform3D.translate = new Transform3D.Translate(transX, transY, 0);

        return retTransform3D;
    }

}
