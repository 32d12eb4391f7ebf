/*
 * Converts the two stroke styles to and from lowercase strings, and from treats any unrecognized
 * string as LINE, so only the two known names round-trip.
 */
package com.privodex.av.multitrack.frame

enum class MultiTrackFrameStrokeType {

    LINE,
    DASH;

    // Data
    fun stringValue(): String {
        return when(this) {
            LINE ->     "line"
            DASH ->     "dash"
        }
    }

    // Companion
    companion object {

        fun from(value: String): MultiTrackFrameStrokeType {
            return when(value) {
                "line" ->       LINE
                "dash" ->       DASH
                else ->         LINE
            }
        }

    }

}
