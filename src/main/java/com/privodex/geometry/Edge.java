/*
 * Holds four integer insets, one per side, and applies them to rectangles in two ways. getEdgeRect
 * pulls each side inward by its inset, while getOffsetRect shifts the whole rectangle by the
 * difference of opposite insets without changing its size. Each exists for the package Rect and
 * for android.graphics.Rect, and every version returns a new rectangle instead of changing its
 * argument. The remaining methods test for all-zero insets and give the per-axis offset and total.
 */
package com.privodex.geometry;

public class Edge implements Cloneable {

    /**
     * Get an edge.
     */

    public static Edge zero() {
        // Returns a new instance each call, so callers may change it.
        return new Edge();
    }

    public static Edge edge(int left, int top, int right, int bottom) {
        return new Edge(left, top, right, bottom);
    }



    public int left;
    public int top;
    public int right;
    public int bottom;


    public Edge() {
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
    }

    /**
     * Copies the four values, so the two edges change independently.
     */
    public Edge(final Edge edge) {
        this.left = edge.left;
        this.top = edge.top;
        this.right = edge.right;
        this.bottom = edge.bottom;
    }

    public Edge(int left, int top, int right, int bottom) {
        this.set(left, top, right, bottom);
    }

    @Override
    public Edge clone() {
        // Built with the copy constructor rather than Object.clone.
        return new Edge(this);
    }

    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void set(final Edge edge) {
        this.left = edge.left;
        this.top = edge.top;
        this.right = edge.right;
        this.bottom = edge.bottom;
    }

    /**
     * Get an offset bounds rect.
     */

    public Rect getOffsetRect(final Rect bounds) {
        int left = bounds.left();
        int top = bounds.top();
        int right = bounds.right();
        int bottom = bounds.bottom();

        // Both sides move by the same offset, so the size is kept. With left 10 and right 4 the
        // offset is 6, and a 0..100 span becomes -6..94.
        left -= offsetX();
        right -= offsetX();
        top -= offsetY();
        bottom -= offsetY();

        return new Rect(left, top, right, bottom);
    }

    public android.graphics.Rect getOffsetRect(final android.graphics.Rect rect) {
        // Copies the argument so the caller's Rect keeps its values.
        android.graphics.Rect newRect = new android.graphics.Rect(rect);

        newRect.left -= offsetX();
        newRect.right -= offsetX();
        newRect.top -= offsetY();
        newRect.bottom -= offsetY();

        return newRect;
    }

    /**
     * Get a (size) edge bounds rect.
     */

    public Rect getEdgeRect(final Rect bounds) {
        int left = bounds.left();
        int top = bounds.top();
        int right = bounds.right();
        int bottom = bounds.bottom();

        // Each side moves inward by its inset: edge 10,20,5,5 on 0,0,100,100 gives 10,20,95,95.
        left += this.left;
        top += this.top;
        right -= this.right;
        bottom -= this.bottom;

        return new Rect(left, top, right, bottom);
    }

    public android.graphics.Rect getEdgeRect(final android.graphics.Rect rect) {
        android.graphics.Rect newRect = new android.graphics.Rect(rect);

        newRect.left += left;
        newRect.top += top;
        newRect.right -= right;
        newRect.bottom -= bottom;

        return newRect;
    }

    public boolean isEmpty() {
        return left == 0 &&
                top == 0 &&
                right == 0 &&
                bottom == 0;
    }

    /**
     * Other functions.
     */

    public boolean isZero() {
        // Same test as isEmpty, and isValid is its exact negation.
        return left == 0 &&
                top == 0 &&
                right == 0 &&
                bottom == 0;
    }

    public boolean isValid() {
        return left != 0 ||
                top != 0 ||
                right != 0 ||
                bottom != 0;
    }

    public int offsetX() {
        // Positive when the left inset is larger, and getOffsetRect then moves the rectangle left.
        return left - right;
    }

    public int offsetY() {
        return top - bottom;
    }

    public int horizontal() {
        // Total horizontal inset: left 10 and right 5 give 15, the width getEdgeRect removes.
        return left + right;
    }

    public int vertical() {
        return top + bottom;
    }


    /**
     * Override of standard functions
     */

    @Override
    public final String toString() {
        // Values appear in the order left, top, right, bottom.
        return "[" +
                left + "," +
                top + "," +
                right + "," +
                bottom +
                "]";
    }


}
