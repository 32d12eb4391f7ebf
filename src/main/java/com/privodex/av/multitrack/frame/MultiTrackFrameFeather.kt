/*
 * Describes a feather edge effect for a frame as a shape type plus a strength, where enabled is
 * derived from strength. The strength setter, the copy constructor and initParsable all end up in
 * refreshEnabled, and parsableDescription writes both values back as a feather element.
 */
package com.privodex.av.multitrack.frame

import com.privodex.lang.OptionMap
import com.privodex.lang.ParsableMap

class MultiTrackFrameFeather : MultiTrackFrameItem, Cloneable {

    // Properties
    var type: MultiTrackFrameFeatherType = MultiTrackFrameFeatherType.CIRCLE
    var strength: Float = 0f
        set(value) {
            field = value
            // Keeps enabled in step on every assignment: a strength of 0.5 enables the feather,
            // while 0 or a negative value disables it.
            refreshEnabled()
        }

    // Init Override
    constructor(): super()

    constructor(feather: MultiTrackFrameFeather): super(feather) {
        this.strength = feather.strength
        this.type = feather.type
    }

    constructor(dataOption: OptionMap): super() {
        this.initParsable(ParsableMap.getMap(dataOption))
    }

    override fun initParsable(parsableMap: ParsableMap) {
        if (parsableMap.containsKey("type")) {
            (parsableMap["type"] as? String)?.let { type ->
                this.type = MultiTrackFrameFeatherType.fromString(type)
            }
        }
        // Values that are not Strings leave strength unchanged, and a string that does not parse
        // as a float makes toFloat throw NumberFormatException.
        if (parsableMap.containsKey("strength")) {
            (parsableMap["strength"] as? String)?.let { strength ->
                this.strength = strength.toFloat()
            }
        }

        refreshEnabled()
    }

    // Logic
    override fun refreshEnabled() {
        this.enabled = strength > 0
    }

    // Clone
    override fun clone(): Any {
        return MultiTrackFrameFeather(this)
    }

    // Description
    fun parsableDescription(): String {
        return "<feather type='${type.stringValue()}' strength='${strength}' />"
    }

}
