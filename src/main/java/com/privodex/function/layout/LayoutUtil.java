/*
 * Helpers for layout definitions: getFloatSize picks the "default:" entry out of a size string
 * before parsing it, and getDefaultScale supplies the 2.0 factor that LayoutCollection multiplies
 * its sizes by.
 */
package com.privodex.function.layout;

import com.privodex.geometry.SizeF;

public class LayoutUtil {

    public static SizeF getFloatSize(String sizeString) {

        String rString = sizeString;

        int defaultStringIndex = sizeString.indexOf("default:");

        if (defaultStringIndex >= 0) {

            // For "a|default:B|c" the text B, between "default:" and the next "|", is parsed. With
            // no later "|" the rest of the string is used, and without "default:" the whole string
            // is.
            int defaultStringEnd = sizeString.indexOf("|", defaultStringIndex);

            if (defaultStringEnd >= 0) {
                rString = sizeString.substring(defaultStringIndex + "default:".length(), defaultStringEnd);
            } else {
                rString = sizeString.substring(defaultStringIndex + "default:".length());
            }

        }

        return SizeF.fromString(rString);
    }

    public static float getDefaultScale() {
        return 2.0f;
    }

}
