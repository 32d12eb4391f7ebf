/*
 * Command for music controls built on AddonCommand; its one override of addAddon passes every
 * argument unchanged to the superclass, so music addons are added exactly like other addons.
 */
package com.privodex.videolab.edit.commander.music;

import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.videolab.edit.commander.addon.AddonCommand;

/**
 * 음악과 관련된 콘트롤 커멘드.
 */
public class MusicCommand extends AddonCommand {

    @Override
    protected void addAddon(MultiTrack multiTrack, Addon addon, int trackIndex, AddonTrackGroup.Type addonTrackGroupType) {
        super.addAddon(multiTrack, addon, trackIndex, addonTrackGroupType);
    }
}
