/*
 * Sets a clip's rotation and flip from the "values" option: index 0 is the rotation in degrees,
 * index 1 a Flip integer.
 */
package com.privodex.videolab.edit.commander.rotate;

import com.privodex.geometry.Flip;
import com.privodex.av.edit.Command;
import com.privodex.av.multitrack.Clip;
import com.privodex.lang.OptionMap;

import java.util.List;

public class RotateCommand extends Command {

    @Override
    public void commandTo(Clip clip, OptionMap options) {

        if (options.containsKey("values")) {

            List<Number> values = options.getList("values");

            // Without the key, or with fewer than two entries, the clip is left unchanged.
            if (values.size() >= 2) {

                double rotation = values.get(0).doubleValue();
                Flip flip = Flip.fromInt(values.get(1).intValue());

                clip.setRotation(rotation);
                clip.setFlip(flip);
            }
        }

    }

}
