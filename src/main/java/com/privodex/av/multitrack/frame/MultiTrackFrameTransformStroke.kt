/*
 * Holds a frame outline's kind, colour and width, and keeps its enabled flag tied to the width. It
 * can be built empty, copied from another stroke, or parsed from option data whose "type", "color"
 * and "width" keys are optional. parsableDescription writes those same keys back. Each change of
 * lineWidth goes through refreshEnabled, so a width of 0 or less always means the outline is off.
 */
package com.privodex.av.multitrack.frame

import android.graphics.Color

import com.privodex.lang.OptionMap
import com.privodex.lang.ParsableMap

/**
 * The outline drawn around a frame's shape: its kind, width in pixels of the 960 target and
 * colour. It is enabled while the width is above 0.
 */
class MultiTrackFrameTransformStroke : MultiTrackFrameItem, Cloneable {

    /**
     * An ARGB colour, read from "#RRGGBB" or "#AARRGGBB" text.
     */
    class StrokeColor(val int: Int) {
        /**
         * Alpha is always written, so opaque white gives "#FFFFFFFF", which from reads back to the
         * same int.
         */
        fun stringValue(): String = String.format("#%08X", int)

        companion object {
            // Color.parseColor throws IllegalArgumentException on text it can't read.
            fun from(value: String): StrokeColor = StrokeColor(Color.parseColor(value))
        }
    }

    // Properties
    var type: MultiTrackFrameStrokeType = MultiTrackFrameStrokeType.LINE
    var color: StrokeColor = StrokeColor(Color.WHITE)
    var lineWidth: Float = 0f
        set(value) {
            // Setting the width re-derives enabled, so a width of 0 or below switches the outline
            // off.
            field = value
            refreshEnabled()
        }

    // Init Override
    constructor(): super()

    constructor(stroke: MultiTrackFrameTransformStroke): super(stroke) {
        this.type = stroke.type
        // The colour object is shared rather than copied. Its value is a val and can't change.
        this.color = stroke.color
        this.lineWidth = stroke.lineWidth
    }

    /**
     * Like MultiTrackFrameFeather, parses after this class's initializers have run.
     */
    constructor(dataOption: OptionMap): super() {
        this.initParsable(ParsableMap.getMap(dataOption))
    }

    override fun initParsable(parsableMap: ParsableMap) {
        (parsableMap["type"] as? String)?.let { this.type = MultiTrackFrameStrokeType.from(it) }
        (parsableMap["color"] as? String)?.let { this.color = StrokeColor.from(it) }
        (parsableMap["width"] as? String)?.let { this.lineWidth = it.toFloat() }

        // Run even when no width was given, so a stroke without one stays at 0 and disabled.
        refreshEnabled()
    }

    // Logic
    override fun refreshEnabled() {
        this.enabled = lineWidth > 0
    }

    // Clone
    override fun clone(): Any {
        return MultiTrackFrameTransformStroke(this)
    }

    // Description
    fun parsableDescription(): String {
        // The keys match the ones initParsable reads.
        return "<stroke type='${type.stringValue()}' color='${color.stringValue()}' width='${lineWidth}' />"
    }

}
