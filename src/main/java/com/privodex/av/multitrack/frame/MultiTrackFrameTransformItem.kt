/*
 * A frame item that adds a 3D transform, starting at identity, and a list of keyframe animations.
 * initParsable reads nothing here, so parsed instances keep these defaults.
 */
package com.privodex.av.multitrack.frame

import com.privodex.lang.OptionMap
import com.privodex.lang.ParsableMap
import com.privodex.lang.transform.Transform3D
import com.privodex.lang.transform.Transform3DAnimation

open class MultiTrackFrameTransformItem : MultiTrackFrameItem {

    // Properties
    open var transform3D: Transform3D = Transform3D.identity()
    open var keyFrames: MutableList<Transform3DAnimation> = mutableListOf<Transform3DAnimation>()

    // Init Override
    constructor() : super()

    constructor(transformItem: MultiTrackFrameTransformItem): super(transformItem) {
        this.transform3D = Transform3D(transformItem.transform3D)
        // Builds a new list so that adding or removing keyframes on the copy leaves the source's
        // list untouched, although the animation objects themselves are shared.
        this.keyFrames = transformItem.keyFrames.toMutableList()
    }

    constructor(dataOption: OptionMap): super() {
        initParsable(ParsableMap.getMap(dataOption))
    }

    override fun initParsable(parsableMap: ParsableMap) {

    }

}
