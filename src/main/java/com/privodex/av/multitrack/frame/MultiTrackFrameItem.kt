/*
 * Base for frame items that carry an enabled flag. Subclasses override initParsable to read their
 * fields and refreshEnabled to derive enabled, and here both do nothing.
 */
package com.privodex.av.multitrack.frame

import com.privodex.av.multitrack.ObjectBase
import com.privodex.lang.OptionMap
import com.privodex.lang.ParsableInitMap
import com.privodex.lang.ParsableMap

open class MultiTrackFrameItem : ObjectBase, ParsableInitMap {

    // Properties
    open var enabled: Boolean = false

    // Init Override
    constructor() : super()

    constructor(item: MultiTrackFrameItem) : super() {
        this.enabled = item.enabled
    }

    /**
     * Calls the overridable initParsable inside a superclass constructor, so an override runs
     * before the subclass's own property initializers.
     */
    constructor(dataOption: OptionMap): super() {
        initParsable(ParsableMap.getMap(dataOption))
    }

    override fun initParsable(parsableMap: ParsableMap) {

    }

    // Logic
    open fun refreshEnabled() {}

}
