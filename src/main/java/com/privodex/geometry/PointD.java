/*
 * A mutable double-precision 2D point with static geometry helpers. They give the angle and
 * distance between points, a point at a polar offset, and two ways of stepping from one point
 * toward another. Instance methods match Point, and conversions produce integer Points and Android
 * float points.
 */
package com.privodex.geometry;

public class PointD {

    public double x;
    public double y;

    public static PointD point(PointD point) {
        return new PointD(point.x, point.y);
    }

    /**
     * Returns radians in [0, 2π). atan2 gives values in (-π, π], and negative results get 2π
     * added, so src (0,0) to dst (0,-1) yields 3π/2.
     */
    public static double getDegreeBetween(PointD src, PointD dst) {
        double degree = Math.atan2(dst.y - src.y, dst.x - src.x);
        if (degree < 0) degree += (Math.PI * 2);

        return degree;
    }

    /**
     * Euclidean distance: (0,0) to (3,4) gives 5.
     */
    public static double getDistanceBetween(PointD src, PointD dst) {
        double distance = Math.sqrt(Math.pow(dst.x - src.x, 2) + Math.pow(dst.y - src.y, 2));

        return distance;
    }

    /**
     * degree goes straight into cos and sin, so it is in radians. Center (1,1), distance 2 and
     * angle 0 give (3,1).
     */
    public static PointD getPointFrom(PointD center, double distance, double degree) {
        double x = center.x + Math.cos(degree) * distance;
        double y = center.y + Math.sin(degree) * distance;

        return new PointD(x, y);
    }

    /**
     * Moves power units along each axis toward to, each axis on its own rather than along the
     * straight segment: from (0,0) to (10,5) with power 2 gives (2,2). An axis with no difference
     * stays put. power is not clamped, so power 20 gives (20,20).
     */
    public static PointD getPointOnLineWithDistance(PointD from, PointD to, double power) {
        double aX = 1;
        if (from.x > to.x) {
            aX = -1;
        }

        double aY = 1;
        if (from.y > to.y) {
            aY = -1;
        }

        double distance = Math.abs(from.x - to.x);
        double distanceY = Math.abs(from.y - to.y);

        aX *= distance == 0 ? 0 : 1;
        aY *= distanceY == 0 ? 0 : 1;

        double resultX = from.x + (aX * power);
        double resultY = from.y + (aY * power);

        return new PointD(resultX, resultY);
    }

    /**
     * The sign times the absolute difference equals to minus from, so this is from + (to - from) *
     * power. From (0,0) to (10,5) with power 0.5 gives (5, 2.5).
     */
    public static PointD getPointOnLine(PointD from, PointD to, double power) {
        double aX = 1;
        if (from.x > to.x) {
            aX = -1;
        }

        double aY = 1;
        if (from.y > to.y) {
            aY = -1;
        }

        double distance = Math.abs(from.x - to.x);
        double distanceY = Math.abs(from.y - to.y);

        double resultX = from.x + (aX * (distance * power));
        double resultY = from.y + (aY * (distanceY * power));

        return new PointD(resultX, resultY);
    }

    /**
     * Parsed with Float.parseFloat, so each value has float precision before it is widened to
     * double.
     */
    public static PointD fromString(String sizeString) {
        sizeString = sizeString.replace("{", "");
        sizeString = sizeString.replace("}", "");
        String[] split = sizeString.split("\\,");

        String xString = split[0];
        String yString = split[1];

        return new PointD(Float.parseFloat(xString), Float.parseFloat(yString));
    }

    public static PointD zero() {
        return new PointD();
    }

    public PointD() {
        this.x = 0;
        this.y = 0;
    }

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public PointD(PointD p) {
        this.x = p.x;
        this.y = p.y;
    }

    public PointD(android.graphics.PointF p) {
        this.x = p.x;
        this.y = p.y;
    }

    public PointD clone() {
        return new PointD(this);
    }

    public void setZero() {
        this.x = 0;
        this.y = 0;
    }

    public void set(PointD size) {
        this.x = size.x;
        this.y = size.y;
    }

    public void set(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void translate(double x, double y) {
        this.x += x;
        this.y += y;
    }

    public void divide(SizeF size) {
        this.x = this.x / size.width;
        this.y = this.y / size.height;
    }

    public boolean isEmpty() {
        return (this.x == 0 && this.y == 0);
    }

    public boolean isZero () {
        return (this.x == 0 && this.y == 0);
    }

    public boolean isValid() {
        return (this.x != 0 || this.y != 0);
    }

    public final String toString () {
        return "[" + x + "," + y + "]";
    }

    /**
     * The casts truncate toward zero: (-1.7, 2.9) becomes (-1, 2).
     */
    public final Point toIntPoint () {
        return new Point((int) x, (int) y);
    }

    public final android.graphics.PointF toPointF () {
        return new android.graphics.PointF((float) x, (float) y);
    }

    public final boolean equals(Point point) {
        return this.x == point.x && this.y == point.y;
    }

}
