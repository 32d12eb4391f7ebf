/*
 * Thin wrapper over Color.parseColor, which throws IllegalArgumentException for text it can't
 * parse.
 */
package com.privodex.util;

import android.graphics.Color;

/**
 * Parses values written as text.
 */
public class ParseUtil {

    /**
     * A color written as #RRGGBB or #AARRGGBB (or a color name Color.parseColor knows).
     */
    public static int getColor(String colorString) {
        return Color.parseColor(colorString);
    }
}
