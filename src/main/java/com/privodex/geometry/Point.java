/*
 * A mutable integer 2D point with public x and y fields. It has copy, parse, offset and scale
 * helpers, plus conversions to PointF and the Android point type.
 */
package com.privodex.geometry;

public class Point implements Cloneable {

    public int x;
    public int y;

    public static Point point(Point point) {
        return new Point(point.x, point.y);
    }

    /**
     * Strips braces and splits on a comma, so "{3,4}" gives (3,4). A missing comma throws
     * ArrayIndexOutOfBoundsException, and a space or a non-integer part throws
     * NumberFormatException.
     */
    public static Point fromString(String sizeString) {
        sizeString = sizeString.replace("{", "");
        sizeString = sizeString.replace("}", "");
        String[] split = sizeString.split("\\,");

        String xString = split[0];
        String yString = split[1];

        return new Point(Integer.parseInt(xString), Integer.parseInt(yString));
    }

    public static Point zero() {
        return new Point();
    }

    public Point() {
        this.x = 0;
        this.y = 0;
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point p) {
        this.x = p.x;
        this.y = p.y;
    }

    public Point(android.graphics.Point p) {
        this.x = p.x;
        this.y = p.y;
    }

    public Point clone() {
        return new Point(this);
    }

    public void setZero() {
        this.x = 0;
        this.y = 0;
    }

    public void set(Point size) {
        this.x = size.x;
        this.y = size.y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void translate(int x, int y) {
        this.x += x;
        this.y += y;
    }

    /**
     * Divides each axis by the matching size component, and the cast truncates toward zero: x = 7
     * over width 2 gives 3.
     */
    public void divide(SizeF size) {
        this.x = (int) (this.x / size.width);
        this.y = (int) (this.y / size.height);
    }

    public boolean isEmpty() {
        return (this.x == 0 && this.y == 0);
    }

    public boolean isZero () {
        return (this.x == 0 && this.y == 0);
    }

    /**
     * True when either coordinate is nonzero, the opposite of isEmpty and isZero.
     */
    public boolean isValid() {
        return (this.x != 0 || this.y != 0);
    }
    
    public final String toString () {
        return "[" + x + "," + y + "]";
    }

    public final PointF toFloatPoint () {
        return new PointF(x, y);
    }

    public final android.graphics.Point toPoint () {
        return new android.graphics.Point(x, y);
    }

    /**
     * This overload takes a Point, so only calls whose argument is typed as Point reach this
     * coordinate comparison.
     */
    public final boolean equals(Point point) {
        return this.x == point.x && this.y == point.y;
    }

}
