/*
 * The base GLIOFilter draw asks textureCoordinatesBuffer for coordinates on every draw, so a new
 * orientation or flip set between draws takes effect on the next one.
 */
package com.privodex.zlegacy.glio.process;

import com.privodex.geometry.Flip;
import com.privodex.geometry.Orientation;
import com.privodex.geometry.Size;
import com.privodex.zlegacy.glio.model.GLIOTransformMode;
import com.privodex.zlegacy.glio.util.GLIOAssist;

import java.nio.FloatBuffer;

/**
 * Draws the input turned by the output orientation and then mirrored by the output flip. A
 * quarter turn swaps the output's width and height.
 */
public class GLIOFilterFlipRotateResize extends GLIOFilter {

    private Orientation outputOrientation = Orientation.DEGREE_0;
    private Flip outputFlip = Flip.NONE;

    public void setOutputOrientation(Orientation orientation) {
        outputOrientation = orientation;
    }

    public void setOutputFlip(Flip flip) {
        outputFlip = flip;
    }

    @Override
    public Size outputBufferSizeWithInputBufferSize(Size inputBufferSize) {
        // Only quarter turns swap the sides: 640x480 at DEGREE_90 gives 480x640, while DEGREE_180
        // and every flip keep 640x480.
        if (outputOrientation == Orientation.DEGREE_90 || outputOrientation == Orientation.DEGREE_270) {
            return new Size(inputBufferSize.height, inputBufferSize.width);
        }
        return inputBufferSize;
    }

    @Override
    protected FloatBuffer textureCoordinatesBuffer() {
        // Base 0 and direction 1 follow the orientation alone; DEGREE_90 with HORIZONTAL_VERTICAL
        // folds into ROTATE_270.
        return GLIOAssist.getTextureCoordinatesForTransformMode(GLIOTransformMode.getTransformMode(outputOrientation, outputFlip, 0, 1));
    }
}
