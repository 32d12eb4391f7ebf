/*
 * Holds a colour as four float channels, built either as opaque black or from 0-255 integers, and
 * turns it back into a 0-255 RGB string. Red, green and blue can be changed in place, while alpha
 * is only set at construction.
 */
package com.privodex.gl.model;

import java.util.List;

/**
 * A colour as red, green, blue and alpha channels from 0 to 1, the form shaders take.
 */
public class GLColorComponents {

    private float mRed;
    private float mGreen;
    private float mBlue;
    private float mAlpha;

    /**
     * Opaque black.
     */
    public static GLColorComponents color() {
        return new GLColorComponents(0.0f, 0.0f, 0.0f, 1.0f);
    }

    /**
     * From channel values 0 to 255 in the order red, green, blue and an optional alpha; alpha
     * defaults to opaque. For example [255, 128, 0] gives (1.0, 0.5, 0.0, 1.0).
     */
    public static GLColorComponents color(List<Integer> values) {
        // Values are divided but not clamped, so 510 gives 2.0. A list with fewer than three
        // values throws from List.get.
        float alpha = values.size() > 3 ? values.get(3) / 255.0f : 1.0f;
        return new GLColorComponents(values.get(0) / 255.0f, values.get(1) / 255.0f, values.get(2) / 255.0f, alpha);
    }

    public GLColorComponents(float red, float green, float blue, float alpha) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
        mAlpha = alpha;
    }

    public float getRed() {
        return mRed;
    }

    public void setRed(float red) {
        mRed = red;
    }

    public float getGreen() {
        return mGreen;
    }

    public void setGreen(float green) {
        mGreen = green;
    }

    public float getBlue() {
        return mBlue;
    }

    public void setBlue(float blue) {
        mBlue = blue;
    }

    public float getAlpha() {
        return mAlpha;
    }

    /**
     * The colour as "r,g,b" with 0 to 255 channels, e.g. "255,128,0"; alpha is left out.
     */
    public String getRgbString() {
        // Math.round rounds halves up, so a channel of 0.5 gives 127.5 and then 128.
        return Math.round(mRed * 255) + "," + Math.round(mGreen * 255) + "," + Math.round(mBlue * 255);
    }
}
