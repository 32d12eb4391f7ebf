/*
 * Parses frame sub-type names with init and writes them back with toString, which returns the same
 * camel-case strings such as "colorBlend" instead of the constant names.
 */
package com.privodex.av.multitrack.frame

enum class MultiTrackFrameSubType {

    BASIC,
    COLOR,
    COLOR_BLEND,
    ALPHA_COLOR,
    MASK;

    companion object {

        /**
         * Matching is case-sensitive. Any unrecognized string, as well as "basic" itself, falls
         * through to BASIC.
         */
        fun init(string: String): MultiTrackFrameSubType {
            return when (string) {
                "color" ->      COLOR
                "colorBlend" -> COLOR_BLEND
                "alphaColor" -> ALPHA_COLOR
                "mask" ->       MASK
                else ->         BASIC
            }
        }
    }

    override fun toString(): String {
        return when (this) {
            BASIC ->        "basic"
            COLOR ->        "color"
            COLOR_BLEND ->  "colorBlend"
            ALPHA_COLOR ->  "alphaColor"
            MASK ->         "mask"
        }
    }

}
