/*
 * A mutable pair of float width and height. fromString reads back the text that toString writes.
 * widthInt, heightInt and toIntSize give integer forms.
 */
package com.privodex.geometry;

/**
 * Mutable float width and height. set(), setZero(), divide() and the public fields change the
 * instance in place, while getScaledSize returns a new object.
 */
public class SizeF implements Cloneable {

    // Variable

    public float width;
    public float height;


    // Creator

    public static SizeF zero() {
        // A new instance on each call, so callers may change it freely.
        return new SizeF();
    }

    /**
     * Expects two comma-separated numbers, with braces optional, as toString() writes them:
     * "{640.0,480.0}".
     */
    public static SizeF fromString(String sizeString) {

        // Braces are removed wherever they appear, then the text is split on commas:
        // "{640.0,480.0}" becomes 640.0 and 480.0. Fewer than two parts throws
        // ArrayIndexOutOfBoundsException. Parts after the second are ignored.
        sizeString = sizeString.replace("{", "");
        sizeString = sizeString.replace("}", "");
        String[] sizeStringComponent = sizeString.split("\\,");

        // Float.parseFloat trims surrounding whitespace, so "{1, 2}" also parses.
        float width = Float.parseFloat(sizeStringComponent[0]);
        float height = Float.parseFloat(sizeStringComponent[1]);

        return new SizeF(width, height);
    }


    // Construction

    public SizeF() {
        width = height = 0.0f;
    }

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public SizeF(SizeF sourceSize) {
        this.width = sourceSize.width;
        this.height = sourceSize.height;
    }

    public SizeF(Size sourceSize) {
        this.width = sourceSize.width;
        this.height = sourceSize.height;
    }

    @Override
    public SizeF clone() {
        // Copies through the copy constructor rather than Object.clone.
        return new SizeF(this);
    }


    // Set

    public void setZero() {
        this.width = 0.0f;
        this.height = 0.0f;
    }

    public void set(SizeF size) {
        this.width = size.width;
        this.height = size.height;
    }

    public void set(float width, float height) {
        this.width = width;
        this.height = height;
    }


    // Actions

    public void divide(SizeF divideSize) {
        // Changes this size in place. Float division by a zero component gives infinity or NaN
        // rather than throwing.
        width = width / divideSize.width;
        height = height / divideSize.height;
    }


    // Attributes

    public boolean isZero() {
        // isZero and isEmpty run the same test.
        return width == 0.0f && height == 0.0f;
    }

    public boolean isEmpty() {
        return width == 0.0f && height == 0.0f;
    }

    public boolean isValid() {
        // The negation of isZero: {0,5} and negative sizes both count as valid.
        return width != 0.0f || height != 0.0f;
    }

    /**
     * Truncates toward zero.
     */
    public int widthInt() {
        return (int) width;
    }

    public int heightInt() {
        // Truncates toward zero, so -1.5 becomes -1.
        return (int) height;
    }


    // Utils

    public SizeF getScaledSize(float scaleX, float scaleY) {
        // Returns a new object and leaves this size unchanged.
        return new SizeF(width * scaleX, height * scaleY);
    }


    // Format converter

    @Override
    final public String toString() {
        // fromString() reads this format back.
        return "{" + width + "," + height + "}";
    }

    /**
     * Truncates toward zero, so 1.9 becomes 1.
     */
    public Size toIntSize() {
        return new Size(this);
    }

}
