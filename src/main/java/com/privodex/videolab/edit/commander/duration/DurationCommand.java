/*
 * Sets clip durations from the Time held under the "duration" option, either on one clip or, when
 * "apply_all" is true, on every image asset clip of a multitrack. Before a duration is set, a clip
 * whose transition is longer than the new duration loses that transition and has its delay reset.
 * The layer-group overload only defers to the base class.
 */
package com.privodex.videolab.edit.commander.duration;

import com.privodex.av.asset.Asset;
import com.privodex.av.edit.ClipCommand;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.layer.LayerGroup;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class DurationCommand extends ClipCommand {

    public DurationCommand() {
        super();
    }

    @Override
    public void commandTo(LayerGroup layerGroup, OptionMap optionMap) {
        super.commandTo(layerGroup, optionMap);
    }

    @Override
    public void commandTo(MultiTrack multiTrack, OptionMap optionMap) {

        // Apply all clip.
        boolean doApplyAll = (optionMap.containsKey("apply_all")) ? optionMap.getBoolean("apply_all", false) : false;
        if (doApplyAll) {

            multiTrack.logTimeRanges();

            for (Clip clip : multiTrack.getClips()) {

                if (clip instanceof AssetClip) {

                    // Only image asset clips get the new duration; video and other clips keep
                    // their own.
                    if (((AssetClip) clip).getAsset().type == Asset.Type.IMAGE) {
                        Time duration = (Time) optionMap.get("duration");
                        // Example: a 1 s duration against a 2 s transition drops the transition,
                        // while equal values keep it.
                        if (clip.hasTransition() && duration.getValue() < clip.getTransition().getDuration().getValue()) {
                            clip.setTransition(null);
                            clip.resetDelay();
                        }
                        ((AssetClip) clip).setDuration(duration);
                    }
                }
            }

            // Refresh runs once after all clips have changed, with time ranges logged before and
            // after for comparison.
            multiTrack.refresh();
            multiTrack.logTimeRanges();
        }
    }

    @Override
    public void commandTo(Clip clip, OptionMap optionMap) {
        Log.d("JBTEST", "COMMAND TO, CLIP: "+ clip + " OPTION: " + optionMap);

        Time duration = (Time) optionMap.get("duration");

        if (clip.hasTransition() && duration.getValue() < clip.getTransition().getDuration().getValue()) {
            clip.setTransition(null);
            clip.resetDelay();
        }

        // Unlike the multitrack overload, this applies to any clip, without checking its asset
        // type.
        clip.setDuration(duration);
        Log.d("JBTEST", "COMMAND TO, CLIP: "+ clip.getIdentifier() + " DUARTION: " + duration);
    }

}
