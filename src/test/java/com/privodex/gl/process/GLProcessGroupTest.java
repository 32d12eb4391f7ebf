/*
 * Checks that GLProcessGroup runs its processes in list order, feeding each one the previous
 * output and returning the last output. An empty group returns the very input it was given. The
 * test process logs its tag, keeps its input and returns a buffer of its forced size, so each step
 * can be told apart by size.
 */
package com.privodex.gl.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLProcessGroupTest {

    /** Records its input and outputs a pool buffer of its own size. */
    private static class SizingProcess extends GLProcess {

        private final String mTag;
        private final List<String> mLog;
        /**
         * This is the last input the process received; the test reads it to see what the group
         * passed along.
         */
        GLBuffer mInput;

        SizingProcess(GLContext context, String tag, Size size, List<String> log) {
            super(context);
            mTag = tag;
            mLog = log;
            // A fixed output size makes each step's output recognisable: 4x4 from first, 2x2 from
            // second.
            setOutputSizeForced(size);
        }

        @Override
        public GLBuffer processBufferOnContext(GLBuffer inputBuffer, Option option) {
            mLog.add(mTag);
            mInput = inputBuffer;
            // The output buffer comes from prepareBuffer at the forced size and is returned
            // without any drawing.
            return prepareBuffer(inputBuffer, option);
        }
    }

    @Test
    public void passesTheBufferThroughItsChainInOrder() {
        GLContext context = new GLContext(GLContext.Mode.Offscreen);
        List<String> log = new ArrayList<>();

        SizingProcess first = new SizingProcess(context, "first", new Size(4, 4), log);
        SizingProcess second = new SizingProcess(context, "second", new Size(2, 2), log);
        GLProcessGroup group = new GLProcessGroup(context);
        // Processes run in the order they are added to this list.
        group.getProcesses().add(first);
        group.getProcesses().add(second);

        GLBuffer input = new GLBuffer(new Size(8, 8), context);
        GLBuffer output = group.processBuffer(input, null);

        assertEquals(Arrays.asList("first", "second"), log);
        assertTrue(first.mInput == input);
        // The second process gets the first's 4x4 output, not the group's 8x8 input.
        assertTrue(second.mInput != input);
        assertTrue(second.mInput.equalsSize(new Size(4, 4)));
        // The group hands back the last process's 2x2 output.
        assertTrue(output.equalsSize(new Size(2, 2)));
    }

    @Test
    public void anEmptyGroupPassesItsInputOn() {
        GLContext context = new GLContext(GLContext.Mode.Offscreen);
        GLBuffer input = new GLBuffer(new Size(8, 8), context);

        // This checks identity, not just size: with no processes, the same input object comes
        // back.
        assertTrue(new GLProcessGroup(context).processBuffer(input, null) == input);
    }
}
