/*
 * A mutable float 2D point with the same static geometry helpers as PointD, computed in float or
 * narrowed from double. Instance methods cover copying, offsetting, scaling by a SizeF and zero
 * checks. Conversions produce integer Points and Android points.
 */
package com.privodex.geometry;

public class PointF implements Cloneable {

    public float x;
    public float y;

    public static PointF point(PointF point) {
        return new PointF(point.x, point.y);
    }

    /**
     * Returns radians in [0, 2π); src (0,0) to dst (-1,0) gives π.
     */
    public static double getDegreeBetween(PointF src, PointF dst) {
        double degree = Math.atan2(dst.y - src.y, dst.x - src.x);
        if (degree < 0) degree += (Math.PI * 2);

        return degree;
    }

    /**
     * Differences are taken in float and squared in double: (1,1) to (4,5) gives 5.
     */
    public static double getDistanceBetween(PointF src, PointF dst) {
        double distance = Math.sqrt(Math.pow(dst.x - src.x, 2) + Math.pow(dst.y - src.y, 2));

        return distance;
    }

    /**
     * Computed in double and narrowed to float. Center (0,0), distance 1 and angle π/2 give about
     * (0,1).
     */
    public static PointF getPointFrom(PointF center, double distance, double degree) {
        double x = center.x + Math.cos(degree) * distance;
        double y = center.y + Math.sin(degree) * distance;

        return new PointF((float) x, (float) y);
    }

    /**
     * Steps power along x and y separately: from (5,5) to (0,5) with power 1 gives (4,5). y has no
     * difference, so its step is zeroed. power is not clamped.
     */
    public static PointF getPointOnLineWithDistance(PointF from, PointF to, float power) {
        float aX = 1;
        if (from.x > to.x) {
            aX = -1;
        }

        float aY = 1;
        if (from.y > to.y) {
            aY = -1;
        }

        float distance = Math.abs(from.x - to.x);
        float distanceY = Math.abs(from.y - to.y);

        aX *= distance == 0 ? 0 : 1;
        aY *= distanceY == 0 ? 0 : 1;

        float resultX = from.x + (aX * power);
        float resultY = from.y + (aY * power);

        return new PointF(resultX, resultY);
    }

    /**
     * power 0 returns from and power 1 returns to. From (2,8) to (6,0) with 0.25 gives (2 +
     * 4*0.25, 8 - 8*0.25) = (3,6).
     */
    public static PointF getPointOnLine(PointF from, PointF to, float power) {
        float aX = 1;
        if (from.x > to.x) {
            aX = -1;
        }

        float aY = 1;
        if (from.y > to.y) {
            aY = -1;
        }

        float distance = Math.abs(from.x - to.x);
        float distanceY = Math.abs(from.y - to.y);

        float resultX = from.x + (aX * (distance * power));
        float resultY = from.y + (aY * (distanceY * power));

        return new PointF(resultX, resultY);
    }

    /**
     * Strips the braces that toString writes, so "{1.5,2.0}" round-trips; Float.parseFloat also
     * ignores surrounding whitespace.
     */
    public static PointF fromString(String sizeString) {
        sizeString = sizeString.replace("{", "");
        sizeString = sizeString.replace("}", "");
        String[] split = sizeString.split("\\,");

        String xString = split[0];
        String yString = split[1];

        return new PointF(Float.parseFloat(xString), Float.parseFloat(yString));
    }

    public static PointF zero() {
        return new PointF();
    }

    public PointF() {
        this.x = 0;
        this.y = 0;
    }

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public PointF(PointF p) {
        this.x = p.x;
        this.y = p.y;
    }

    public PointF(android.graphics.PointF p) {
        this.x = p.x;
        this.y = p.y;
    }

    public PointF clone() {
        return new PointF(this);
    }

    public void setZero() {
        this.x = 0;
        this.y = 0;
    }

    public void set(PointF size) {
        this.x = size.x;
        this.y = size.y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void translate(float x, float y) {
        this.x += x;
        this.y += y;
    }
    
    public void divide(SizeF size) {
        this.x = this.x / size.width;
        this.y = this.y / size.height;
    }

    public boolean isEmpty() {
        return (this.x == 0.0f && this.y == 0.0f);
    }

    public boolean isZero () {
        return (this.x == 0.0f && this.y == 0.0f);
    }

    public boolean isValid() {
        return (this.x != 0.0f || this.y != 0.0f);
    }
    
    public final String toString () {
        return "{" + x + "," + y + "}";
    }

    public final Point toIntPoint () {
        return new Point((int) x, (int) y);
    }

    public final android.graphics.PointF toPointF () {
        return new android.graphics.PointF(x, y);
    }

    /**
     * Compares float fields with Point's int fields, so (2.0f, 3.0f) matches Point (2,3) but
     * (2.5f, 3.0f) does not.
     */
    public final boolean equals(Point point) {
        return this.x == point.x && this.y == point.y;
    }

}
