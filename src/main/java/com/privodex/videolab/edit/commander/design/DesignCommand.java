/*
 * Names the option keys the design command accepts: arrangement, color, speed, and in, out and off
 * animations. Applying the command to a multitrack is left entirely to AddonCommand.
 */
package com.privodex.videolab.edit.commander.design;

import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.OptionMap;
import com.privodex.videolab.edit.commander.addon.AddonCommand;

public class DesignCommand extends AddonCommand {

    public static class Key extends AddonCommand.Key {

    /**
     * Option is nested inside Key, so these names are used as Key.Option constants next to those
     * inherited from AddonCommand.Key.Option.
     */
    static public class Option extends AddonCommand.Key.Option {

        public static final String ARRANGE = "arrange";
        public static final String COLOR = "color";
        public static final String SPEED = "speed";
        public static final String ANIMATION_IN = "animation_in";
        public static final String ANIMATION_OUT = "animation_out";
        public static final String ANIMATION_OFF = "animation_off";

    }

}


    @Override
    public void commandTo(MultiTrack multiTrack, OptionMap option) {

        super.commandTo(multiTrack, option);

    }

}
