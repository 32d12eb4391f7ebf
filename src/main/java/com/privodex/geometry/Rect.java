/*
 * Integer axis-aligned rectangle held as a mutable origin Point plus a mutable Size, with right
 * and bottom always derived as origin plus size rather than stored. Factories, constructors and
 * the set methods all copy values into the rect's own field objects through set, so a Rect never
 * shares those objects with its source. Queries such as contains, center and the derived-rect
 * helpers read the two fields and return new objects without touching the receiver. Only the
 * setters and divide change the rect in place. Conversions run to and from android.graphics.Rect,
 * android.graphics.RectF, this package's RectF and a laid-out View.
 */
package com.privodex.geometry;

import android.view.View;

public class Rect implements Cloneable {

    // Variable

    public Point origin = new Point();
    public Size size = new Size();


    // Creator

    public static Rect zero() {
        return new Rect();
    }

    public static Rect rect(Rect source) {
        return new Rect(source.origin, source.size);
    }

    public static Rect rect(Point originPoint, Size poiSize) {
        return new Rect(originPoint, poiSize);
    }

    public static Rect rect(int originX, int originY, int poiWidth, int poiHeight) {
        return new Rect(originX, originY, poiWidth, poiHeight);
    }

    /**
     * All curly and square brackets are removed, then the text is split on commas, so
     * "[{1,2},{3,4}]" becomes the pieces 1, 2, 3 and 4. Fewer than four pieces throws
     * ArrayIndexOutOfBoundsException, and a non-integer size piece makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static Rect fromString(String rectString) {

        // Parse string value
        rectString = rectString.replace("{", "");
        rectString = rectString.replace("}", "");
        rectString = rectString.replace("[", "");
        rectString = rectString.replace("]", "");
        String[] components = rectString.split("\\,");

        // Split
        String pointString = components[0] + "," + components[1];
        String sizeString = components[2] + "," + components[3];

        Point originPoint = Point.fromString(pointString);
        Size poiSize = Size.fromString(sizeString);

        return new Rect(originPoint, poiSize);
    }


    // Construction

    public Rect() {
        origin.set(0, 0);
        size.set(0, 0);
    }

    public Rect(int originX, int originY, int poiWidth, int poiHeight) {
        origin.set(originX, originY);
        size.set(poiWidth, poiHeight);
    }

    public Rect(int originX, int originY, Size poiSize) {
        origin.set(originX, originY);
        size.set(poiSize);
    }

    public Rect(android.graphics.Rect poiRect) {
        // android.graphics.Rect stores edges, so width() and height() turn right and bottom back
        // into a size.
        origin.set(poiRect.left, poiRect.top);
        size.set(poiRect.width(), poiRect.height());
    }

    public Rect(android.graphics.RectF poiRect) {
        // Each cast truncates toward zero, so left 2.9 and width 3.9 give origin 2 and width 3,
        // and the right edge becomes 5 instead of 6.8.
        origin.set((int) poiRect.left, (int) poiRect.top);
        size.set((int) poiRect.width(), (int) poiRect.height());
    }

    public Rect(View view) {
        // Layout position plus the current translation puts the rect where the view is drawn.
        // Translation is truncated, so left 10 with translationX 2.7 gives x 12. The size is the
        // layout width and height, with no scale applied.
        origin.set(
                view.getLeft() + (int) view.getTranslationX(),
                view.getTop() + (int) view.getTranslationY());
        size.set(view.getWidth(), view.getHeight());
    }

    public Rect(Rect source) {
        origin.set(source.origin.x, source.origin.y);
        size.set(source.size.width, source.size.height);
    }

    public Rect(RectF source) {
        origin.set((int) source.origin.x, (int) source.origin.y);
        size.set((int) source.size.width, (int) source.size.height);
    }

    public Rect(Point originPoint, int poiWidth, int poiHeight) {
        origin.set(originPoint);
        size.set(poiWidth, poiHeight);
    }

    public Rect(Point originPoint, Size poiSize) {
        origin.set(originPoint);
        size.set(poiSize);
    }

    @Override
    public Rect clone() {
        // Builds a new Rect and copies the values into its own fields, without calling
        // super.clone.
        return new Rect(origin, size);
    }


    // Accessor

    // origin-x
    public int left() {
        return origin.x;
    }

    public int right() {
        return origin.x + size.width;
    }

    // origin-y
    public int top() {
        return origin.y;
    }

    public int bottom() {
        return origin.y + size.height;
    }

    public void setLeft(int x) {
        origin.x = (x);
    }

    public void setRight(int x) {
        // setRight and setBottom move the rect and keep its size, so with width 10, setRight(50)
        // puts origin.x at 40.
        origin.x = (x - size.width);
    }

    public void setTop(int y) {
        origin.y = (y);
    }

    public void setBottom(int y) {
        origin.y = (y - size.height);
    }

    // relative points
    public int pointX(float pointRatioX) {
        // Ratio 0 gives the left edge, 1 the right edge, and values outside 0..1 land outside the
        // rect. The result is truncated, so origin 0, width 5 and ratio 0.5 give 2.
        return (int) (origin.x + (size.width * pointRatioX));
    }

    public int pointY(float pointRatioY) {
        return (int) (origin.y + (size.height * pointRatioY));
    }

    public Point point(float pointRatioX, float pointRatioY) {
        return new Point(pointX(pointRatioX), pointY(pointRatioY));
    }

    public int centerX() {
        return pointX(0.5f);
    }

    public int centerY() {
        return pointY(0.5f);
    }

    public Point center() {
        return new Point(centerX(), centerY());
    }

    public Point leftTop() {
        return new Point(left(), top());
    }

    public Point rightBottom() {
        return new Point(right(), bottom());
    }

    // size
    public int width() {
        return size.width;
    }

    public int height() {
        return size.height;
    }

    public float centerXFloat() {
        // Unlike centerX, this skips truncation, so origin 0 and width 5 give 2.5 where centerX
        // gives 2.
        return origin.x + size.width / 2.0f;
    }

    public float centerYFloat() {
        return origin.y + size.height / 2.0f;
    }


    // Set

    public void setZero() {
        origin.setZero();
        size.setZero();
    }

    public void set(int originX, int originY, int width, int height) {
        origin.set(originX, originY);
        size.set(width, height);
    }

    public void set(Point originPoint, Size poiSize) {
        origin.set(originPoint);
        size.set(poiSize);
    }

    public void set(Rect source) {
        origin.set(source.origin);
        size.set(source.size);
    }


    // Actions

    // Contain
    public boolean contains(Point point) {
        return contains(point.x, point.y);
    }

    public boolean contains(int pointX, int pointY) {
        // All four edges are inclusive, so a rect at x 0 with width 10 contains both x 0 and x 10.
        if (pointX >= left() && pointX <= right() && pointY >= top() && pointY <= bottom()) {
            return true;
        } else {
            return false;
        }
    }


    // Divide

    public void divide(SizeF baseSize) {
        // Divides origin and size by baseSize in place, and Size.divide rounds each axis to the
        // nearest int.
        origin.divide(baseSize);
        size.divide(baseSize);
    }


    // Utils

    public Rect getInsetRect(int dx) {
        return getInsetRect(dx, dx);
    }

    /**
     * Grows the rect by dx on both left and right and by dy on both top and bottom, keeping the
     * center. For example (10,10,20,20) with dx 5 becomes (5,5,30,30). Negative values shrink it,
     * and the size is not clamped.
     */
    public Rect getInsetRect(int dx, int dy) {
        Rect descRect = new Rect();

        descRect.origin.x = origin.x - dx;
        descRect.origin.y = origin.y - dy;
        descRect.size.width = size.width + (dx * 2);
        descRect.size.height = size.height + (dy * 2);

        return descRect;
    }

    public Rect getOffsetRect(int offset) {
        return getOffsetRect(offset, offset);
    }

    public Rect getOffsetRect(int dx, int dy) {
        return new Rect(origin.x + dx, origin.y + dy, size.width, size.height);
    }

    public Rect getScaledRect(float scale) {
        return getScaledRect(scale, scale);
    }

    public Rect getScaledRect(float scaleX, float scaleY) {
        Rect descRect = new Rect();
        // Size.getScaledSize truncates the size first. The origin then moves by half the lost
        // width and height to keep the center, so 100x50 at (0,0) with scale 0.5 gives 50x25 at
        // (25,12), since 12.5 truncates.
        descRect.size.set(size.getScaledSize(scaleX, scaleY));

        descRect.origin.x = (int) (origin.x + ((size.width - descRect.size.width) / 2.0f));
        descRect.origin.y = (int) (origin.y + ((size.height - descRect.size.height) / 2.0f));

        return descRect;
    }

    public Rect getInnerFitRect(Size size) {
        return getInnerFitRect(new SizeF(size));
    }

    /**
     * Returns the largest rect with fitSize's aspect ratio inside this one, centered along the
     * axis that has space left over.
     */
    public Rect getInnerFitRect(SizeF fitSize) {

        Rect descRect = new Rect();
        float ratio = this.size.width / (float) this.size.height;
        float fitRatio = fitSize.width / fitSize.height;

        // Here this rect is narrower than fitSize's shape, so width is kept and height shrinks,
        // e.g. 100x100 fitting 200x100 gives 100x50 shifted down by 25. Otherwise height is kept
        // and the reduced width is centered horizontally.
        if (ratio < fitRatio) {
            descRect.size.width = size.width;
            descRect.size.height = (int) (this.size.width * fitSize.height / fitSize.width);
            descRect.origin.x = origin.x;
            descRect.origin.y = (int) (origin.y + (this.size.height - descRect.size.height) / 2.0f);
        } else {
            descRect.size.width = (int) (this.size.height * fitSize.width / fitSize.height);
            descRect.size.height = size.height;
            descRect.origin.x = (int) (origin.x + (this.size.width - descRect.size.width) / 2.0f);
            descRect.origin.y = origin.y;
        }

        return descRect;
    }

    public Rect getIntersectionRect(Rect rect) {
        // The overlap edges are the inner of each pair. For disjoint rects width or height comes
        // out negative, e.g. (0,0,10,10) with (20,0,5,5) gives l 20, r 10 and width -10.
        int l = Math.max(left(), rect.left());
        int r = Math.min(right(), rect.right());

        int t = Math.max(top(), rect.top());
        int b = Math.min(bottom(), rect.bottom());

        return new Rect(l, t, r - l, b - t);
    }

    public boolean intersects(Rect rect) {
        // android.graphics.Rect.intersects needs a strictly positive overlap, so rects that only
        // share an edge return false, although contains counts edge points.
        return android.graphics.Rect.intersects(
                new android.graphics.Rect(left(), top(), right(), bottom()),
                new android.graphics.Rect(rect.left(), rect.top(), rect.right(), rect.bottom()));
    }


    // Attributes

    public boolean isEmpty() {
        // Both origin and size must report empty, so a zero size alone is not enough.
        return size.isEmpty() && origin.isEmpty();
    }

    public boolean isZero() {
        return size.isZero() && origin.isZero();
    }

    public boolean isValid() {
        // Size.isValid is true when at least one side is non-zero, and the origin must also pass
        // its own check.
        return size.isValid() && origin.isValid();
    }


    // Format converter

    public RectF toFloatRect() {
        return new RectF(origin.toFloatPoint(), size.toFloatSize());
    }

    public android.graphics.Rect toRect() {
        // The android constructor takes edges, so right and bottom are computed from origin plus
        // size.
        return new android.graphics.Rect(left(), top(), right(), bottom());
    }

    public android.graphics.RectF toRectF() {
        return new android.graphics.RectF(left(), top(), right(), bottom());
    }

    @Override
    final public String toString() {
        return "[" + origin.toString() + "," + size.toString() + "]";
    }

}
