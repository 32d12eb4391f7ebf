/*
 * Differs from TimelineAddonItem only in the trimmer class, so the timeline shows a music trimmer
 * for the addon. The addon and track index pass unchanged to the parent constructor.
 */
package com.privodex.ui.timeline.item;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerMusicLayout;

/**
 * A timeline item for a music addon: it is shown by a trimmer with the music's waveform.
 */
public class TimelineMusicAddonItem extends TimelineAddonItem {

    public TimelineMusicAddonItem(Addon addon, int trackIndex) {
        super(addon, trackIndex);
    }

    @Override
    public Class<? extends TrimmerLayout> getTrimmerClass() {
        return TrimmerMusicLayout.class;
    }
}
