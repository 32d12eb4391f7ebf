/*
 * Turns an Android colour string into the four 0-to-1 float channels the GL code passes to
 * shaders.
 */
package com.privodex.gl.util;

import android.graphics.Color;

import com.privodex.gl.model.GLColorComponents;

/**
 * Colour conversions for the GL classes.
 */
public class GLUtilColor {

    /**
     * Parses "#RRGGBB" or "#AARRGGBB" (or a colour name Color.parseColor knows) into channels
     * from 0 to 1.
     */
    public static GLColorComponents getGLColorComponentsFromString(String colorString) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, and no
        // default is given here.
        int color = Color.parseColor(colorString);
        // Each 0-255 channel is divided by 255, so 0x80 gives 0.502 and 0xFF gives 1.0.
        return new GLColorComponents(Color.red(color) / 255.0f, Color.green(color) / 255.0f,
                Color.blue(color) / 255.0f, Color.alpha(color) / 255.0f);
    }
}
