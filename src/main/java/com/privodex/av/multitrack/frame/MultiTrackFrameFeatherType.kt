/*
 * Converts feather shapes to and from the strings used in feather descriptions, and each of the
 * three values round-trips through stringValue and fromString.
 */
package com.privodex.av.multitrack.frame

enum class MultiTrackFrameFeatherType {

    CIRCLE,
    NORMAL_SQUARE,
    ROUND_SQUARE;

    // String
    fun stringValue(): String {
        return when(this) {
            CIRCLE ->          "circle"
            NORMAL_SQUARE ->   "normal_square"
            ROUND_SQUARE ->    "round_square"
        }
    }

    // Companion
    companion object {

        fun fromString(value: String): MultiTrackFrameFeatherType {
            // Matching is case-sensitive. Any unrecognized string yields ROUND_SQUARE, which
            // differs from CIRCLE, the default of MultiTrackFrameFeather.type.
            return when(value) {
                "circle" ->         CIRCLE
                "normal_square" ->  NORMAL_SQUARE
                "round_square" ->   ROUND_SQUARE
                else ->             ROUND_SQUARE
            }
        }

    }

}
