/*
 * Mode and options are plain mutable fields, with CLIP as the default mode. The three commandTo
 * overloads form a chain from track to clip to layer group, and the layer-group step does nothing,
 * so a subclass that overrides none of them changes nothing.
 */
package com.privodex.av.edit;

import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.layer.LayerGroup;
import com.privodex.lang.OptionMap;

/**
 * One edit on a track. In CLIP mode commandTo(MultiTrack) passes the options to the clip named by
 * Key.Option.CLIP_IDENTIFIER, and a clip passes them to its layer group; in TRACK mode the track
 * step is left to the subclass. Subclasses override the level they change.
 */
public class Command {

    public static class Key {
        public static class Option {
            /** The identifier (Long) of the clip a CLIP-mode command changes. */
            public static final String CLIP_IDENTIFIER = "clip_identifier";
        }
    }

    public enum Mode {
        TRACK,
        CLIP
    }

    protected Mode mMode = Mode.CLIP;
    protected OptionMap mOption;

    public Command() { }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setOption(OptionMap option) {
        mOption = option;
    }

    public OptionMap getOption() {
        return mOption;
    }

    /** The layer this command writes; by default the command's class name. */
    public String getLayerName() {
        return getClass().getSimpleName();
    }

    public void commandTo(MultiTrack multiTrack, OptionMap options) {
        // CLIP mode, non-null options and an identifier are all required; if any is missing, or no
        // clip has that identifier, the call does nothing.
        if (mMode == Mode.CLIP && options != null && options.get(Key.Option.CLIP_IDENTIFIER) != null) {
            // The cast to Number accepts an Integer or a Long identifier; a value of any other
            // type throws ClassCastException.
            Clip clip = multiTrack.getClip(((Number) options.get(Key.Option.CLIP_IDENTIFIER)).longValue());
            if (clip != null) {
                commandTo(clip, options);
            }
        }
    }

    public void commandTo(Clip clip, OptionMap options) {
        // The cast picks the layer-group overload instead of calling this method again.
        commandTo((LayerGroup) clip, options);
    }

    public void commandTo(LayerGroup layerGroup, OptionMap options) { }
}
