package com.privodex.av.edit.commander;

import android.util.Size;

import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;

/**
 * A commander that edits the clips of the whole track on the timeline.
 */
public class TrackCommander extends TimelineCommander {

    /** Whether the timeline's clip edges show drag handles. */
    public TrimmerEdgeView.HandleType defaultHandleType() {
        return TrimmerEdgeView.HandleType.HANDLE;
    }

    public Size getSubscriptionBannerLayoutSize() {
        if (mSubscriptionBannerLayout == null) {
            return new Size(0, 0);
        }
        return new Size(mSubscriptionBannerLayout.getWidth(), mSubscriptionBannerLayout.getHeight());
    }
}
