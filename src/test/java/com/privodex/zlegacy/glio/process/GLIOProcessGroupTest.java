/*
 * Runs a GLIOProcessGroup holding a quarter-turn GLIOFilterFlipRotateResize and then a plain
 * GLIOFilter over a 4x2 buffer, inside one block on the GL thread with the context bound, and
 * checks that the output is 2x4 and is a different buffer from the input.
 */
package com.privodex.zlegacy.glio.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.privodex.geometry.Orientation;
import com.privodex.geometry.Size;
import com.privodex.zlegacy.glio.GLIOImageFrameBuffer;
import com.privodex.zlegacy.glio.GLIOImageFrameBufferInputOutput;
import com.privodex.zlegacy.glio.GLIOManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GLIOProcessGroupTest {

    @Test
    public void groupRunsItsFiltersInOrderOnTheGLThread() {
        // The lambda can't assign a local variable, so the group's result leaves it through this
        // reference.
        AtomicReference<GLIOImageFrameBufferInputOutput> result = new AtomicReference<>();
        // The assertions read result right after this call returns, so they rely on the block
        // having run to its end by then.
        GLIOManager.getManager().runSyncOnGLThread(() -> {
            GLIOManager.getManager().bindContext();
            GLIOImageFrameBuffer input = new GLIOImageFrameBuffer(new Size(4, 2));

            GLIOFilterFlipRotateResize rotate = new GLIOFilterFlipRotateResize();
            rotate.setOutputOrientation(Orientation.DEGREE_90);
            GLIOProcessGroup group = new GLIOProcessGroup();
            group.addProcess(rotate);
            group.addProcess(new GLIOFilter());

            GLIOImageFrameBufferInputOutput io = new GLIOImageFrameBufferInputOutput();
            io.inputBuffer = input;
            result.set(group.processWithInputOutputBuffer(io, false));
            GLIOManager.getManager().unbindContext();
        });

        // The quarter turn swapped the sides, and the plain filter kept them.
        assertEquals(2, result.get().outputBuffer.size.width);
        assertEquals(4, result.get().outputBuffer.size.height);
        assertNotSame(result.get().inputBuffer, result.get().outputBuffer);
    }
}
