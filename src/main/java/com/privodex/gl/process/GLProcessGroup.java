/*
 * Runs its child processes one after another, each taking the previous output, and destroys them
 * along with itself.
 */
package com.privodex.gl.process;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of processes: each one's output is the next one's input, in list order.
 */
public class GLProcessGroup extends GLProcess {

    private final List<GLProcess> mProcesses = new ArrayList<>();

    public GLProcessGroup(GLContext context) {
        super(context);
    }

    /**
     * The live list, so changes to it change the chain.
     */
    public List<GLProcess> getProcesses() {
        return mProcesses;
    }

    /**
     * Each step's input stays held while the step runs, so the pool cannot hand it out as that
     * step's output. An empty group passes its input on.
     */
    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, Option option) {
        GLBuffer buffer = inputBuffer;

        for (GLProcess process : mProcesses) {
            // The same option, including any primary buffer it carries, is passed to every step.
            // Each buffer is held in its own pool only for the one step that reads it.
            buffer.getUsingPool().holdObject(buffer);
            GLBuffer output = process.processBuffer(buffer, option);
            buffer.getUsingPool().unholdObject(buffer);

            buffer = output;
        }

        return buffer;
    }

    @Override
    public void destroy() {
        // Children are destroyed before the group drops its own references.
        for (GLProcess process : mProcesses) {
            process.destroy();
        }

        super.destroy();
    }
}
