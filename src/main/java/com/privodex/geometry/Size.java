/*
 * Integer width and height pair, with static helpers that derive new sizes by scaling one side to
 * a target, capping the longer side, or fitting into a base size. Instances are mutable: set,
 * setZero and divide change them in place, while the get and to helpers return new objects.
 * Aspect-preserving helpers divide in float and truncate back to int, so results can fall one unit
 * short. getOriginSize runs integer sizes through the float routine getOriginSizeF.
 */
package com.privodex.geometry;

import android.graphics.Bitmap;

public class Size implements Cloneable {

    // Variable

    public int width;
    public int height;


    // Creator

    public static Size zero() {
        return new Size();
    }

    /**
     * Strips curly braces, splits on commas and parses the first two pieces, so "{640,480}" gives
     * 640x480. Extra pieces are ignored, and fewer than two throw ArrayIndexOutOfBoundsException.
     * A piece with spaces, as in "{640, 480}", makes Integer.parseInt throw NumberFormatException.
     */
    public static Size fromString(String sizeString) {

        // Parse string value
        sizeString = sizeString.replace("{", "");
        sizeString = sizeString.replace("}", "");
        String[] sizeStringComponent = sizeString.split("\\,");

        // Set components value
        int width = Integer.parseInt(sizeStringComponent[0]);
        int height = Integer.parseInt(sizeStringComponent[1]);

        return new Size(width, height);
    }

    public static Size getStandardSize(Size size, int standard, boolean isWidthBase) {
        return getStandardSize(size.width, size.height, standard, isWidthBase);
    }

    /**
     * Scales keeping aspect so one side equals standard. Going by the branches, isWidthBase true
     * pins the longer side and false pins the shorter one. So 400x200 with standard 100 gives
     * 100x50 when true and 200x100 when false. A square always takes the else branch and becomes
     * standard by standard.
     */
    public static Size getStandardSize(int width, int height, int standard, boolean isWidthBase) {

        int descWidth, descHeight;

        if ((width > height && isWidthBase) ||
                (width < height && !isWidthBase)) {
            // A zero divisor side yields float infinity or NaN, which the int cast turns into
            // Integer.MAX_VALUE or 0.
            descHeight = (int) ((float) height * standard / (float) width);
            descWidth = standard;
        } else {
            descWidth = (int)((float)width * standard / (float)height);
            descHeight = standard;
        }

        return new Size(descWidth, descHeight);
    }

    public static Size getLimitedSize(Size size, int limit) {
        return getLimitedSize(size.width, size.height, limit);
    }

    /**
     * Only ever shrinks: when the longer side exceeds limit it becomes limit and the other side
     * scales, so 1000x500 with limit 200 gives 200x100. Sizes within the limit come back
     * unchanged, and equal sides use the height branch.
     */
    public static Size getLimitedSize(int width, int height, int limit) {

        Size descSize = new Size(width, height);

        if (width > height) {
            if (width > limit) {
                descSize.set(limit, (int)((float)limit * height / (float)width));
            }
        } else {
            if (height > limit) {
                descSize.set((int)((float)width * limit / (float)height), limit);
            }
        }

        return descSize;
    }

    public static Size getRatioSize(Size size, float ratio) {
        return getRatioSize(size.width, size.height, ratio);
    }

    public static Size getRatioSize(float width, float height, float ratio) {
        // Each side is truncated, so 5x3 at ratio 0.5 gives 2x1.
        return new Size((int) (width * ratio), (int) (height * ratio));
    }

    /**
     * Scales the target into base along its longer side, then caps the width at standard. A
     * portrait target taller than base is scaled to base height, and any other target wider than
     * base is scaled to base width. A target that already fits is copied unchanged, and standard
     * is never checked for it.
     */
    public static SizeF getOriginSizeF(SizeF targetSizeF, SizeF baseSizeF, int standard) {
        SizeF descSize = new SizeF();

        if (targetSizeF.width < targetSizeF.height) {
            if (targetSizeF.height > baseSizeF.height) {
                descSize.width = baseSizeF.height * (targetSizeF.width / targetSizeF.height);
                descSize.height = baseSizeF.height;

                // For example, target 300x600, base 400x400 and standard 100 first become 200x400.
                // Since 200 exceeds 100, the width drops to 100 and the height to 100 times 2,
                // giving 200.
                if (descSize.width > standard) {
                    descSize.width = standard;
                    descSize.height = (float)standard * (targetSizeF.height / targetSizeF.width);
                }
            } else {
                descSize.set(targetSizeF);
            }
        } else {
            if (targetSizeF.width > baseSizeF.width) {
                descSize.width = baseSizeF.width;
                descSize.height = baseSizeF.width * (targetSizeF.height / targetSizeF.width);

                if (descSize.width > standard) {
                    descSize.width = standard;
                    descSize.height = (float)standard * (targetSizeF.height / targetSizeF.width);
                }
            } else {
                descSize.set(targetSizeF);
            }
        }

        return descSize;
    }

    public static Size getOriginSize(Size targetSize, Size baseSize, int standard) {
        return getOriginSizeF(targetSize.toFloatSize(), baseSize.toFloatSize(), standard).toIntSize();
    }


    // Construction

    public Size() {
        width = height = 0;
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Size(android.util.Size source) {
        this.width = source.getWidth();
        this.height = source.getHeight();
    }


    public Size(Size sourceSize) {
        this.width = sourceSize.width;
        this.height = sourceSize.height;
    }

    public Size(Bitmap bitmap) {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    public Size(SizeF sourceSizeF) {
        this.width = (int) sourceSizeF.width;
        this.height = (int) sourceSizeF.height;
    }

    @Override
    public Size clone() {
        return new Size(this);
    }


    // Set

    public void setZero() {
        this.width = 0;
        this.height = 0;
    }

    public void set(Size size) {
        this.width = size.width;
        this.height = size.height;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }


    // Equal

    public final boolean equals(Size size) {
        // This overloads Object.equals rather than overriding it, so equals(Object), hash-based
        // collections and calls through an Object reference still compare identity.
        if (width == size.width && height == size.height) {
            return true;
        } else {
            return false;
        }
    }


    // Actions

    public void divide(SizeF divideSize) {
        // Rounds each axis to the nearest int, so width 7 divided by 2 gives 3.5, which becomes 4.
        // Division by zero gives float infinity, which Math.round turns into Integer.MAX_VALUE.
        width = Math.round((float) width / divideSize.width);
        height = Math.round((float)height / divideSize.height);
    }


    // Attributes

    public boolean isZero() {
        return width == 0 && height == 0;
    }

    public boolean isEmpty() {
        // This is the same test as isZero, and isValid is its exact negation.
        return (width == 0 && height == 0);
    }

    public boolean isValid() {
        return (width != 0 || height != 0);
    }

    public float widthFloat() {
        return width;
    }

    public float heightFloat() {
        return height;
    }

    public final int getShortLength() {
        return width > height ? height : width;
    }

    public final int getLongLength() {
        return width < height ? height : width;
    }

    public final float getRatio() {
        // Height over width, so landscape sizes give values below 1: 200x100 gives 0.5.
        return height / (float)width;
    }


    // Utils

    public final Size getInnerFitSize(Size fitSize) {

        Size descSize = new Size();
        float ratio = width / heightFloat();
        float fitRatio = fitSize.width / fitSize.heightFloat();

        // Width is kept and height is computed in integer arithmetic, so 100x100 fitting 3x2 gives
        // 100x66, since 200/3 truncates.
        if (ratio < fitRatio) {
            descSize.width = width;
            descSize.height = width * fitSize.height / fitSize.width;
        } else {
            descSize.height = height;
            descSize.width = height * fitSize.width / fitSize.height;
        }

        return descSize;
    }

    public final Size getMarginSize(Edge edge) {
        // Subtracts the edge's horizontal() and vertical() totals, and the result can go negative.
        return new Size(width - edge.horizontal(), height - edge.vertical());
    }

    public final Size getInsetSize(int dx, int dy) {
        // Subtracts dx and dy once each, not once per side.
        return new Size(width - dx, height - dy);
    }

    public final Size getScaledSize(float scale) {
        return getScaledSize(scale, scale);
    }

    public final Size getScaledSize(float scaleX, float scaleY) {
        Size descSize = new Size(this);

        // Compound assignment casts the float product back to int, truncating, so 5 times 0.5
        // gives 2.
        descSize.width *= scaleX;
        descSize.height *= scaleY;

        return descSize;
    }


    // Math utils

    public final int max() {
        return Math.max(width, height);
    }

    public final int min() {
        return Math.min(width, height);
    }


    // Format converter

    @Override
    final public String toString() {
        return "{" + width + "," + height + "}";
    }

    public SizeF toFloatSize() {
        return new SizeF(width, height);
    }

    public android.util.Size toSize() {
        return new android.util.Size(width, height);
    }

    public Size toStandardSize(int standard, boolean isWidthBase) {
        return getStandardSize(width, height, standard, isWidthBase);
    }

    public Size toLimitedSize(int limit) {
        return getLimitedSize(width, height, limit);
    }

}
