/*
 * A Command subclass whose overrides for a layer group, a multitrack and a single clip each pass
 * the call straight to Command and add no behavior of their own.
 */
package com.privodex.videolab.edit.commander.volume;

import com.privodex.av.edit.Command;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.layer.LayerGroup;
import com.privodex.lang.OptionMap;

public class VolumeCommand extends Command {

    public VolumeCommand() {
        super();
    }

    @Override
    public void commandTo(LayerGroup group, OptionMap options) {
        super.commandTo(group, options);
    }

    @Override
    public void commandTo(MultiTrack multiTrack, OptionMap options) {
        super.commandTo(multiTrack, options);
    }

    @Override
    public void commandTo(Clip clip, OptionMap options) {
        super.commandTo(clip, options);
    }
}
