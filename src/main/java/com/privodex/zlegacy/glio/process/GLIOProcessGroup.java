/*
 * Treats an ordered list of child processes as one process. Processing runs every child in list
 * order on the GL thread, and each child's output feeds the next. Orientation and flip are
 * forwarded to all children and read from the first. Opacity is forwarded and read back from the
 * first child only when useGroupOpacity is set. release and destroy reach each child before the
 * group's own buffers.
 */
package com.privodex.zlegacy.glio.process;

import com.privodex.geometry.Flip;
import com.privodex.geometry.Orientation;
import com.privodex.zlegacy.glio.GLIOImageFrameBufferInputOutput;
import com.privodex.zlegacy.glio.GLIOManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class GLIOProcessGroup extends GLIOProcess {

    private ArrayList<GLIOProcess> processes = new ArrayList<>();

    /**
     * When true, setOpacity copies the value to each child and getOpacity reports the first
     * child's. When false, children keep their own opacity.
     */
    public boolean useGroupOpacity = false;

    @Override
    public void release() {
        for (GLIOProcess process : this.processes) {
            process.release();
        }

        super.release();
    }

    @Override
    public void destroy() {
        for (GLIOProcess process : this.processes) {
            process.destroy();
        }

        super.destroy();
    }

    @Override
    public void setOpacity(float opacity) {
        super.setOpacity(opacity);

        if (useGroupOpacity) {
            for (GLIOProcess process : this.processes) {
                process.setOpacity(opacity);
            }
        }
    }

    @Override
    public float getOpacity() {
        // With group opacity on but no children, the group's own stored value is returned.
        return useGroupOpacity && this.processes.size() != 0 ? this.processes.get(0).getOpacity() : super.getOpacity();
    }

    @Override
    public Orientation getOrientation() {
        // Returns the first child's orientation. The group's setter never stores into its own
        // field, so with no children the result is DEGREE_0.
        for (GLIOProcess process : this.processes) {
            return process.getOrientation();
        }

        return Orientation.DEGREE_0;
    }

    @Override
    public void setOrientation(Orientation orientation) {
        for (GLIOProcess process : this.processes) {
            process.setOrientation(orientation);
        }
    }

    @Override
    public Flip getFlip() {
        for (GLIOProcess process : this.processes) {
            return process.getFlip();
        }

        return Flip.NONE;
    }

    @Override
    public void setFlip(Flip flip) {
        for (GLIOProcess process : this.processes) {
            process.setFlip(flip);
        }
    }

    public void addProcess(GLIOProcess process) {
        this.processes.add(process);
    }

    public void removeProcess(GLIOProcess process) {
        this.processes.remove(process);
    }

    /**
     * An index past the end returns null. A negative index still reaches ArrayList.get, which
     * throws.
     */
    public GLIOProcess getProcess(int index) {
        if (this.processes.size() > index) {
            return this.processes.get(index);
        }

        return null;
    }

    public ArrayList<GLIOProcess> getProcesses() {
        return processes;
    }

    @Override
    public GLIOImageFrameBufferInputOutput processWithInputOutputBuffer(final GLIOImageFrameBufferInputOutput inputOutputBuffer, final boolean destory) {
        // The reference carries the result out of the Runnable, which can capture only final
        // variables.
        final AtomicReference<GLIOImageFrameBufferInputOutput> inputOutput = new AtomicReference<>();

        GLIOManager.getManager().runSyncOnGLThread(new Runnable() {
            @Override
            public void run() {

                if (processes.size() > 0) {

                    inputOutput.set(inputOutputBuffer);

                    // Each child first sizes its buffers, then processes without destroying (with
                    // destory the group destroys its children afterwards), then the pair is swapped
                    // once more.
                    for (GLIOProcess task : processes) {

                        inputOutput.set(task.processInputOutputBufferWithInputOutputBuffer(inputOutput.get()));
                        task.processWithInputOutputBuffer(inputOutput.get(), false);

                        inputOutput.get().swapBuffers();
                    }

                    inputOutput.get().swapBuffers();

                } else {

                    // With no children, the input buffer becomes the output, so the result aliases
                    // the input.
                    inputOutput.set(inputOutputBuffer);
                    inputOutput.get().outputBuffer = inputOutput.get().inputBuffer;
                }

            }
        });

        // Runs only after the GL-thread work, so children and the group's buffers are destroyed
        // after every child has run.
        if (destory) {
            destroy();
        }

        return inputOutput.get();
    }

}
