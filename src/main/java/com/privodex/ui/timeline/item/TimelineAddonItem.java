/*
 * Keeps a timeline item in step with its Addon on a given track. The constructor and refresh copy
 * the addon's identifier and time range into the item, while setTimeRange sends a range the other
 * way, into the addon. getTrimmerClass picks the trimmer view from the addon's type.
 */
package com.privodex.ui.timeline.item;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerTextLayout;

/**
 * A timeline item that shows an addon. It takes the addon's identifier and time range.
 */
public class TimelineAddonItem extends TimelineItem {

    protected Addon mAddon;

    public TimelineAddonItem(Addon addon, int trackIndex) {
        super(addon.getIdentifier(), trackIndex, addon.getTimeRange());
        mAddon = addon;
    }

    public Addon getAddon() {
        return mAddon;
    }

    /**
     * A trim on the timeline goes to the addon too, which the commanders then record.
     */
    @Override
    public void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);
        // The item's range is set before the addon's, and both get the same timeRange value.
        mAddon.setTimeRange(timeRange);
    }

    /**
     * Shows addon instead, taking its identifier and time range.
     */
    public void setData(Addon addon) {
        mAddon = addon;
        // Without refresh, the identifier and range would still be those of the previous addon.
        refresh();
    }

    /**
     * A text addon gets a trimmer that shows its text; other addons get the plain trimmer.
     */
    @Override
    public Class<? extends TrimmerLayout> getTrimmerClass() {
        if (mAddon instanceof TextAddon) {
            return TrimmerTextLayout.class;
        }
        return TrimmerLayout.class;
    }

    /**
     * Takes the addon's current identifier and time range.
     */
    @Override
    public void refresh() {
        // Assigns the fields directly instead of calling setTimeRange, so the range is read from
        // the addon and not written back into it.
        mIdentifier = mAddon.getIdentifier();
        mTimeRange = mAddon.getTimeRange();
    }
}
