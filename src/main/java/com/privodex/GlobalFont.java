/*
 * Creates sans-serif typefaces for nine weights on first request and caches each one in an
 * EnumMap. Creation happens under the class lock, so each style is created at most once.
 */
package com.privodex;

import android.graphics.Typeface;
import android.os.Build;

import java.util.EnumMap;

/**
 * The app's text faces: the system sans-serif in the weights 100 to 900.
 */
public class GlobalFont {

    public enum Style {
        REGULAR_100(100), REGULAR_200(200), REGULAR_300(300), REGULAR_400(400), REGULAR_500(500),
        REGULAR_600(600), REGULAR_700(700), REGULAR_800(800), REGULAR_900(900);

        private final int weight;

        Style(int aWeight) { weight = aWeight; }
    }

    private static final EnumMap<Style, Typeface> typefaces = new EnumMap<>(Style.class);

    /** Before Android 9 only regular and bold exist: weights from 600 up are bold. */
    public static synchronized Typeface getTypeface(Style aStyle) {
        Typeface lTypeface = typefaces.get(aStyle);
        if (lTypeface == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lTypeface = Typeface.create(Typeface.SANS_SERIF, aStyle.weight, false);
            } else {
                // Weights 100 to 500 map to normal and 600 to 900 to bold, so on those versions
                // REGULAR_100 and REGULAR_500 look the same.
                lTypeface = Typeface.create(Typeface.SANS_SERIF, aStyle.weight >= 600 ? Typeface.BOLD : Typeface.NORMAL);
            }
            typefaces.put(aStyle, lTypeface);
        }
        return lTypeface;
    }
}
