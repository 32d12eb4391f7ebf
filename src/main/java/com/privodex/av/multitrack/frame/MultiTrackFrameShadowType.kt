/*
 * Converts the two shadow styles to and from lowercase strings, and from treats any unrecognized
 * string as SOLID.
 */
package com.privodex.av.multitrack.frame

enum class MultiTrackFrameShadowType {

    SOLID,
    SOFT;

    // Data
    fun stringValue(): String {
        return when(this) {
            SOLID ->    "solid"
            SOFT ->     "soft"
        }
    }

    // Companion
    companion object {

        fun from(value: String): MultiTrackFrameShadowType {
            return when(value) {
                "solid" ->      SOLID
                "soft" ->       SOFT
                else ->         SOLID
            }
        }

    }

}
