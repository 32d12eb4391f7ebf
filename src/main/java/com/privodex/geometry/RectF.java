/*
 * Float counterpart of Rect: a mutable PointF origin plus a SizeF size, with right and bottom
 * derived as sums. Constructors, factories and set copy values into the rect's own field objects.
 * Derived-rect helpers return new RectF instances, while the setters and divide change the
 * receiver. Coordinates stay fractional until toIntRect or toRect, both of which truncate. Insets
 * here shrink the rect and clamp at zero, and one constructor builds a copy scaled around the
 * source's center.
 */
package com.privodex.geometry;

import android.view.View;

public class RectF implements Cloneable {

    // Variable

    public PointF origin = new PointF();
    public SizeF size = new SizeF();


    // Creator

    public static RectF zero() {
        return new RectF();
    }

    public static RectF rect(RectF source) {
        return new RectF(source.origin, source.size);
    }

    public static RectF rect(PointF originPoint, SizeF poiSize) {
        return new RectF(originPoint, poiSize);
    }

    public static RectF rect(float originX, float originY, float poiWidth, float poiHeight) {
        return new RectF(originX, originY, poiWidth, poiHeight);
    }

    /**
     * Splits on commas without stripping any brackets. The first two pieces are passed to
     * PointF.fromString and the next two to SizeF.fromString. Fewer than four pieces throws
     * ArrayIndexOutOfBoundsException.
     */
    public static RectF fromString(String rectString) {

        // Parse string value
        String[] components = rectString.split("\\,");

        // Split
        String pointString = components[0] + "," + components[1];
        String sizeString = components[2] + "," + components[3];

        PointF originPoint = PointF.fromString(pointString);
        SizeF poiSize = SizeF.fromString(sizeString);

        return new RectF(originPoint, poiSize);
    }


    // Construction

    public RectF() {
        origin.set(0.0f, 0.0f);
        size.set(0.0f, 0.0f);
    }

    public RectF(float originX, float originY, float poiWidth, float poiHeight) {
        origin.set(originX, originY);
        size.set(poiWidth, poiHeight);
    }

    public RectF(float originX, float originY, SizeF poiSize) {
        origin.set(originX, originY);
        size.set(poiSize);
    }

    public RectF(android.graphics.Rect poiRect) {
        // The android rect's edges become the origin, and its width() and height() become the
        // size.
        origin.set(poiRect.left, poiRect.top);
        size.set(poiRect.width(), poiRect.height());
    }

    public RectF(android.graphics.RectF poiRect) {
        origin.set(poiRect.left, poiRect.top);
        size.set(poiRect.width(), poiRect.height());
    }

    public RectF(View view) {
        // Translation stays fractional here. The size is the layout width and height, with no
        // scale applied.
        origin.set(
                view.getLeft() + view.getTranslationX(),
                view.getTop() + view.getTranslationY());
        size.set(view.getWidth(), view.getHeight());
    }

    public RectF(PointF originPoint, float poiWidth, float poiHeight) {
        origin.set(originPoint);
        size.set(poiWidth, poiHeight);
    }

    public RectF(PointF originPoint, SizeF poiSize) {
        origin.set(originPoint);
        size.set(poiSize);
    }

    public RectF(Rect source) {
        origin.set(source.origin.x, source.origin.y);
        size.set(source.size.width, source.size.height);
    }

    public RectF(RectF source) {
        origin.set(source.origin.x, source.origin.y);
        size.set(source.size.width, source.size.height);
    }

    public RectF(RectF source, float scale) {
        this(source, scale, scale);
    }

    public RectF(RectF source, float scaleX, float scaleY) {
        // Scale the given source rectangle around its center using scale x, y values.

        float scaledWidth = source.width() * scaleX;
        float scaledHeight = source.height() * scaleY;

        // Set values.
        origin.set(source.origin.x + (source.width() * (1 - scaleX) / 2),
                source.origin.y + (source.height() * (1 - scaleY) / 2));
        size.set(scaledWidth, scaledHeight);
    }

    @Override
    public RectF clone() {
        // Builds a new RectF and copies the values into its own fields, without calling
        // super.clone.
        return new RectF(origin, size);
    }


    // Accessor

    // origin-x
    public float left() {
        return origin.x;
    }

    public float right() {
        return origin.x + size.width;
    }

    // origin-y
    public float top() {
        return origin.y;
    }

    public float bottom() {
        return origin.y + size.height;
    }

    public void setLeft(float x) {
        origin.x = (x);
    }

    public void setRight(float x) {
        // Moves the rect and keeps its size, so width 10 with setRight(50) puts origin.x at 40.
        origin.x = (x - size.width);
    }

    public void setTop(float y) {
        origin.y = (y);
    }

    public void setBottom(float y) {
        origin.y = (y - size.height);
    }

    // relative points
    public float pointX(float pointRatioX) {
        // Nothing is truncated, so ratio 0.5 on origin 0 and width 5 gives exactly 2.5.
        return (origin.x + (size.width * pointRatioX));
    }

    public float pointY(float pointRatioY) {
        return (origin.y + (size.height * pointRatioY));
    }

    public PointF point(float pointRatioX, float pointRatioY) {
        return new PointF(pointX(pointRatioX), pointY(pointRatioY));
    }

    public float centerX() {
        return pointX(0.5f);
    }

    public float centerY() {
        return pointY(0.5f);
    }

    public PointF center() {
        return new PointF(centerX(), centerY());
    }

    public PointF leftTop() {
        return new PointF(left(), top());
    }

    public PointF rightBottom() {
        return new PointF(right(), bottom());
    }

    // size
    public float width() {
        return size.width;
    }

    public float height() {
        return size.height;
    }

    public int widthInt() {
        // The int cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
        return (int) width();
    }

    public int heightInt() {
        return (int) height();
    }


    // Set

    public void setZero() {
        origin.setZero();
        size.setZero();
    }

    public void set(float originX, float originY, float width, float height) {
        origin.set(originX, originY);
        size.set(width, height);
    }

    public void set(PointF originPoint, SizeF poiSize) {
        origin.set(originPoint);
        size.set(poiSize);
    }

    public void set(RectF source) {
        origin.set(source.origin);
        size.set(source.size);
    }


    // Actions

    // Contain
    public boolean contains(PointF point) {
        return contains(point.x, point.y);
    }

    public boolean contains(float pointX, float pointY) {
        // All four edges are inclusive, so points exactly on right() or bottom() count as inside.
        if (pointX >= left() && pointX <= right() && pointY >= top() && pointY <= bottom()) {
            return true;
        } else {
            return false;
        }
    }


    // Divide

    public void divide(SizeF baseSize) {
        // Divides origin and size by baseSize in place, changing this rect.
        origin.divide(baseSize);
        size.divide(baseSize);
    }


    // Utils

    public RectF getOffsetRect(float offset) {
        return getOffsetRect(offset, offset);
    }

    public RectF getOffsetRect(float dx, float dy) {
        return new RectF(origin.x + dx, origin.y + dy, size.width, size.height);
    }

    public RectF getInsetRect(float dx) {
        return getInsetRect(dx, dx);
    }

    public RectF getInsetRect(float dx, float dy) {
        // Shrinks by dx on each horizontal side and by dy on each vertical side.
        float descWidth = size.width - (dx * 2);
        float descHeight = size.height - (dy * 2);

        // Clamping at zero collapses an oversized inset to the center instead of flipping it. For
        // example, width 10 with dx 8 gives -6, clamped to 0.
        if (descWidth < 0) {
            descWidth = 0;
        }
        if (descHeight < 0) {
            descHeight = 0;
        }

        // The origin moves by half the actual reduction, so clamped results stay centered: in the
        // example above the origin moves by 5.
        return new RectF(origin.x + ((size.width - descWidth) / 2),
                origin.y + ((size.height - descHeight) / 2),
                descWidth,
                descHeight);
    }

    public RectF getScaledRect(float scale) {
        return getScaledRect(scale, scale);
    }

    public RectF getScaledRect(float scaleX, float scaleY) {
        RectF descRect = new RectF();
        descRect.size.set(size.getScaledSize(scaleX, scaleY));

        // The origin moves by half the size change, so the scaled rect shares this rect's center.
        descRect.origin.x = origin.x + ((size.width - descRect.size.width) / 2.0f);
        descRect.origin.y = origin.y + ((size.height - descRect.size.height) / 2.0f);

        return descRect;
    }

    public RectF getInnerFitRect(Size size) {
        return getInnerFitRect(new SizeF(size));
    }

    /**
     * Returns the largest rect with fitSize's aspect ratio inside this one, centered along the
     * axis that has space left over.
     */
    public RectF getInnerFitRect(SizeF fitSize) {

        RectF descRect = new RectF();
        float ratio = this.size.width / this.size.height;
        float fitRatio = fitSize.width / fitSize.height;

        // Here this rect is wider than fitSize's shape, so height is kept and width shrinks, e.g.
        // 200x100 fitting 1x1 gives 100x100 shifted right by 50. Otherwise width is kept and the
        // rect is centered vertically.
        if (ratio > fitRatio) {
            descRect.size.width = (this.size.height * fitSize.width / fitSize.height);
            descRect.size.height = this.size.height;
            descRect.origin.x = origin.x + ((this.size.width - descRect.size.width) / 2.0f);
            descRect.origin.y = origin.y;
        } else {
            descRect.size.width = this.size.width;
            descRect.size.height = (this.size.width * fitSize.height / fitSize.width);
            descRect.origin.x = origin.x;
            descRect.origin.y = origin.y + ((this.size.height - descRect.size.height) / 2.0f);
        }

        return descRect;
    }


    // Attributes

    public boolean isEmpty() {
        return size.isEmpty() && origin.isEmpty();
    }

    public boolean isZero() {
        return size.isZero() && origin.isZero();
    }

    public boolean isValid() {
        return size.isValid() && origin.isValid();
    }


    // Format converter

    public Rect toIntRect() {
        // Origin and size are truncated separately, so the result can differ from toRect, which
        // truncates edges. For example, origin 0.5 and width 0.6 give width 0 here but right 1 in
        // toRect.
        return new Rect((int) origin.x, (int) origin.y, (int) width(), (int) height());
    }

    public android.graphics.RectF toRectF() {
        return new android.graphics.RectF(left(), top(), right(), bottom());
    }

    public android.graphics.Rect toRect() {
        // Each edge is truncated toward zero on its own.
        return new android.graphics.Rect((int) left(), (int) top(), (int) right(), (int) bottom());
    }

    @Override
    final public String toString() {
        return "[" + origin.toString() + "," + size.toString() + "]";
    }

}
