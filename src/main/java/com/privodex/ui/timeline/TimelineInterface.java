/*
 * Groups the interfaces that timeline views implement; RulerInterface marks views that take the
 * shared TimelineRuler.
 */
package com.privodex.ui.timeline;

import com.privodex.ui.timeline.model.TimelineRuler;

/**
 * Contracts shared by the timeline's views.
 */
public interface TimelineInterface {

    /**
     * A view that lays its items out with the timeline's ruler.
     */
    interface RulerInterface {
        void setRuler(TimelineRuler ruler);
    }
}
