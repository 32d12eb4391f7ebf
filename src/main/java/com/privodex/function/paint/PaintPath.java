/*
 * Records one stroke as points relative to the painted area and rebuilds it as an android Path at
 * any size. This lets the same stroke be drawn at different resolutions. Points are appended in
 * order with addPoint, and bezierPathWithSize scales them by the width and height it is given.
 */
package com.privodex.function.paint;

import android.graphics.Path;

import com.privodex.geometry.PointF;
import com.privodex.geometry.SizeF;

import java.util.ArrayList;
import java.util.List;

/**
 * One stroke: its brush, its width as a ratio of PaintDrawer's standard line width, and its
 * points as ratios (0 to 1) of the painted area.
 */
public class PaintPath {

    public final PaintPreset paint;
    public final float lineWidthRatio;
    private final List<PointF> mPoints = new ArrayList<>();

    public PaintPath(PaintPreset paint, float lineWidthRatio) {
        this.paint = paint;
        this.lineWidthRatio = lineWidthRatio;
    }

    /**
     * The point is stored as given; nothing clamps it to 0 to 1.
     */
    public void addPoint(PointF ratioPoint) { mPoints.add(ratioPoint); }

    /**
     * The stroke scaled to the size, smoothed with quadratic curves through the midpoints of
     * consecutive points.
     */
    public Path bezierPathWithSize(SizeF size) {
        Path path = new Path();
        // A stroke with no points gives an empty Path.
        if (mPoints.isEmpty()) return path;
        PointF first = mPoints.get(0);
        path.moveTo(first.x * size.width, first.y * size.height);
        // For each point after the first, the curve uses the previous point as control and ends at
        // the midpoint of the previous and current points. For example, points (0,0), (0.5,0) and
        // (1,0.5) at 200 by 100 give moveTo(0,0), quadTo(0,0,50,0), quadTo(100,0,150,25), then
        // lineTo(200,50).
        for (int i = 1; i < mPoints.size(); i++) {
            PointF previous = mPoints.get(i - 1);
            PointF current = mPoints.get(i);
            path.quadTo(previous.x * size.width, previous.y * size.height,
                    (previous.x + current.x) / 2 * size.width, (previous.y + current.y) / 2 * size.height);
        }
        PointF last = mPoints.get(mPoints.size() - 1);
        // The curves stop at midpoints, so a final straight segment reaches the last point. A
        // single point gives a moveTo and a lineTo to the same spot.
        path.lineTo(last.x * size.width, last.y * size.height);
        return path;
    }
}
