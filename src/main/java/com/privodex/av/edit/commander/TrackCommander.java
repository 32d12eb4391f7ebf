package com.privodex.av.edit.commander;

import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;

/**
 * A commander that edits the clips of the whole track on the timeline.
 */
public class TrackCommander extends TimelineCommander {

    /** Whether the timeline's clip edges show drag handles. */
    public TrimmerEdgeView.HandleType defaultHandleType() {
        return TrimmerEdgeView.HandleType.HANDLE;
    }

    /** Turns the transition buttons between the timeline's clips on or off. */
    public void setTransitionButtonEnabled(boolean enabled) {
        if (mTimelineLayout != null && mTimelineLayout.getTimelineMainLayout() != null) {
            mTimelineLayout.getTimelineMainLayout().setTransitionButtonEnabled(enabled);
        }
    }
}
