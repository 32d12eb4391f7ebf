/*
 * Float version of the four-sided inset, applied to rectangles in two ways. getEdgeRectF pulls
 * each side inward by its inset, while getOffsetRectF shifts the rectangle by the difference of
 * opposite insets and keeps its size. Each exists for the package RectF and for
 * android.graphics.RectF and returns a new rectangle without changing its argument. The zero
 * tests, offsets and totals match the integer edge but work in float arithmetic.
 */
package com.privodex.geometry;

public class EdgeF implements Cloneable {

    /**
     * Get an edge.
     */

    public static EdgeF zero() {
        // A new instance each call, so it can be changed safely by the caller.
        return new EdgeF();
    }

    public static EdgeF edge(float left, float top, float right, float bottom) {
        return new EdgeF(left, top, right, bottom);
    }


    public float left;
    public float top;
    public float right;
    public float bottom;


    public EdgeF() {
        this.left = 0f;
        this.top = 0f;
        this.right = 0f;
        this.bottom = 0f;
    }

    /**
     * Copies the four values, so source and copy change independently.
     */
    public EdgeF(final EdgeF edge) {
        this.left = edge.left;
        this.top = edge.top;
        this.right = edge.right;
        this.bottom = edge.bottom;
    }

    public EdgeF(float left, float top, float right, float bottom) {
        this.set(left, top, right, bottom);
    }

    @Override
    public EdgeF clone() {
        // Uses the copy constructor rather than Object.clone.
        return new EdgeF(this);
    }

    public void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void set(final EdgeF edge) {
        this.left = edge.left;
        this.top = edge.top;
        this.right = edge.right;
        this.bottom = edge.bottom;
    }

    /**
     * Get an offset bounds rect.
     */

    public RectF getOffsetRectF(final RectF bounds) {
        float left = bounds.left();
        float top = bounds.top();
        float right = bounds.right();
        float bottom = bounds.bottom();

        // Both sides move by the same offset, so width and height are unchanged. With left 2.5 and
        // right 0.5 the offset is 2, and 0..50 becomes -2..48.
        left -= offsetX();
        right -= offsetX();
        top -= offsetY();
        bottom -= offsetY();

        return new RectF(left, top, right, bottom);
    }

    public android.graphics.RectF getOffsetRectF(final android.graphics.RectF rect) {
        // Works on a copy so the caller's RectF keeps its values.
        android.graphics.RectF newRect = new android.graphics.RectF(rect);

        newRect.left -= offsetX();
        newRect.right -= offsetX();
        newRect.top -= offsetY();
        newRect.bottom -= offsetY();

        return newRect;
    }

    /**
     * Get a (size) edge bounds rect.
     */

    public RectF getEdgeRectF(final RectF bounds) {
        float left = bounds.left();
        float top = bounds.top();
        float right = bounds.right();
        float bottom = bounds.bottom();

        // Sides move inward: edge 1.5,2,1.5,2 on 0,0,10,10 gives 1.5,2,8.5,8.
        left += this.left;
        top += this.top;
        right -= this.right;
        bottom -= this.bottom;

        return new RectF(left, top, right, bottom);
    }

    public android.graphics.RectF getEdgeRectF(final android.graphics.RectF rect) {
        android.graphics.RectF newRect = new android.graphics.RectF(rect);

        newRect.left += left;
        newRect.top += top;
        newRect.right -= right;
        newRect.bottom -= bottom;

        return newRect;
    }

    public boolean isEmpty() {
        return left == 0f &&
                top == 0f &&
                right == 0f &&
                bottom == 0f;
    }

    /**
     * Other functions.
     */

    public boolean isZero() {
        // Same test as isEmpty. Because -0f == 0f, a negative zero counts as zero here.
        return left == 0f &&
                top == 0f &&
                right == 0f &&
                bottom == 0f;
    }

    public boolean isValid() {
        // The int 0 is widened to 0f, so this is the exact negation of isZero, and a NaN side
        // makes the edge valid.
        return left != 0 || top != 0 || right != 0 || bottom != 0;
    }

    public float offsetX() {
        // Positive when the left inset is larger, and getOffsetRectF then shifts the rectangle
        // left by that amount.
        return left - right;
    }

    public float offsetY() {
        return top - bottom;
    }

    public float horizontal() {
        // Total horizontal inset, the width getEdgeRectF removes from a rectangle.
        return left + right;
    }

    public float vertical() {
        return top + bottom;
    }


    /**
     * Override of standard functions
     */

    @Override
    public final String toString() {
        // Values appear in the order left, top, right, bottom, using Java's default float
        // formatting.
        return "[" +
                left + "," +
                top + "," +
                right + "," +
                bottom +
                "]";
    }


}
