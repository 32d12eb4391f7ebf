/*
 * Turns a Float into display text in one of three styles chosen by Type. The decimal style is
 * fixed to Locale.US, so the result does not change with the device language.
 */
package com.privodex.util;

import java.util.Locale;

/**
 * Formats values for display and logging.
 */
public class FormatUtil {

    public enum Type {
        /** The value itself with two decimals: 0.5 gives "0.50". */
        DEFAULT,
        /** The value times 100, rounded: 0.5 gives "50". */
        HUNDRED_NORMAL,
        /** Like HUNDRED_NORMAL with a sign on positive values: 0.5 gives "+50", 0 gives "0". */
        HUNDRED_NORMAL2
    }

    /**
     * value is unboxed, so it must not be null.
     */
    public static String getStringForAdditionalFormat(Float value, Type type) {
        switch (type) {
            case HUNDRED_NORMAL:
                return String.valueOf(Math.round(value * 100));
            case HUNDRED_NORMAL2:
                int hundred = Math.round(value * 100);
                // Negative results already carry "-" from String.valueOf. For example, -0.25 gives
                // "-25".
                return hundred > 0 ? "+" + hundred : String.valueOf(hundred);
            default:
                return String.format(Locale.US, "%.2f", value);
        }
    }
}
