/*
 * Base listener whose onAutoScrollingChanged does nothing; subclasses override it to receive each
 * frame's offset change and the total distance.
 */
package com.privodex.ui.timeline.autoscroll;

import com.privodex.geometry.Point;

public class TimelineAutoScrollHelperListener {

    public TimelineAutoScrollHelperListener() {

    }

    public void onAutoScrollingChanged(TimelineAutoScrollHelper.State state, Point changingOffset, Point totalDistance) { }
}
