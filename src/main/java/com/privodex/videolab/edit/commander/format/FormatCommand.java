/*
 * Changes a multitrack's aspect ratio and rebuilds everything sized from the old frame. The ratio
 * comes from the "values" list, and a float size is derived from it before both are written to the
 * track. Each clip then gets a fresh "resize" operation layer fitted to the new size, and any
 * transition is recreated at the new size. Finally, text addons in design groups receive the same
 * size.
 */
package com.privodex.videolab.edit.commander.format;

import com.privodex.GlobalFeature;
import com.privodex.geometry.Ratio;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.av.edit.Command;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.av.multitrack.transition.ComplexTransition;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.av.multitrack.transition.TransitionCreator;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.TimeRange;

import java.util.List;

public class FormatCommand extends Command {

    @Override
    public void commandTo(MultiTrack track, OptionMap map) {

        SizeF size = new SizeF();
        Ratio ratio = new Ratio();

        // Expects at least two entries, horizontal first; for example [9, 16] yields a 9:16 ratio.
        List<Integer> values = (List<Integer>) map.get("values");

        ratio.horizontal = values.get(0);
        ratio.vertical = values.get(1);

        // The size scales the ratio by the standard video length, and this same SizeF is later
        // passed to the text addons.
        size = ratio.getSizeF(GlobalFeature.getStandardVideoLength());

        track.setSize(size);
        track.setRatio(ratio);

        OptionMap layerOption;

        for (Clip clip: track.getClips()) {
            Layer op = clip.getOperationLayer();

            layerOption = new OptionMap();
            // The frame rect is computed against the size set just above, so it must come after
            // track.setSize.
            layerOption.put("frame-rect", clip.getRatioFrame(track.getSize()));
            layerOption.put("frame-glass-strength", 0.8);

            // The clip's operation layer is replaced with a new one carrying only these two
            // options, not edited in place.
            op = new Layer("resize", "ResizeCommand", "Glass");
            op.setOptionMap(layerOption);
            clip.setOperationLayer(op);

            if (clip.hasTransition()){

                // The transition was built for the old track size, so it is recreated, keeping its
                // name, category and time range.
                Transition transition = clip.getTransition();
                String name = transition.getName();
                String categoryName = transition.getCategoryName();
                TimeRange range = transition.getTimeRange();
                // The float dimensions are truncated, so a width of 1079.6 becomes 1079.
                Size trackSize = new Size(((int)track.getSize().width),((int)track.getSize().height));

                OptionMap addOptionMap = null;

                // Only complex transitions pass extra options (their hue); every other transition
                // gets null.
                if(transition instanceof ComplexTransition) {
                    ComplexTransition complexTransition = (ComplexTransition) transition;

                    addOptionMap = new OptionMap();
                    addOptionMap.put("transition_hue", complexTransition.getHue());
                }
                Transition newTransition = TransitionCreator.createTransition(name, categoryName, range, trackSize, addOptionMap);
                clip.setTransition(newTransition);
            }
            track.refresh();
        }

        List<AddonTrackGroup> groups = track.getSortedAddonTrackGroups();

        for (AddonTrackGroup group: groups) {

            // Only design groups are touched, and within them only text addons.
            if (group.getType() == AddonTrackGroup.Type.DESIGN) {

                for (Addon addon: group.getAddons()) {

                    if (addon instanceof TextAddon) {

                        TextAddon textAddon = (TextAddon) addon;

                        textAddon.getLetterText().editOptionMap("size", size);
                    }
                }
            }
        }
    }
}
