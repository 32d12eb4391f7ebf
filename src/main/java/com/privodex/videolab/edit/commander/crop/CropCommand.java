/*
 * Applies a crop by setting the clip's leading rectangle from the option keyed "rect"; without
 * that key, or with a non-Rect value, the clip stays unchanged.
 */
package com.privodex.videolab.edit.commander.crop;

import com.privodex.geometry.Rect;
import com.privodex.av.edit.Command;
import com.privodex.av.multitrack.Clip;
import com.privodex.lang.OptionMap;

public class CropCommand extends Command {

    @Override
    public void commandTo(Clip clip, OptionMap behaviorOption) {
        if (behaviorOption.containsKey("rect")) {

            try {
                clip.setLeadingRect((Rect) behaviorOption.get("rect"));
            } catch ( ClassCastException e) {
                // values that are not an Rect are ignored
            }
        }
    }

}
