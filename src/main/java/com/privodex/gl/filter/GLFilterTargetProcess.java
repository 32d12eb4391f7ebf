/*
 * Lets a filter draw with a second image made from its own input. When a target process is set,
 * the input is first run through it, and the result sits in mTargetBuffer for the length of one
 * pass. getTargetPrimaryBuffer then hands that result to the base filter's drawing in place of the
 * usual primary buffer. Both buffers stay held in their pools across the pass and are released
 * afterwards.
 */
package com.privodex.gl.filter;

import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;

/**
 * A filter whose primary image is the input run through another process, the target: a mask
 * filter then mixes the input with its processed copy.
 */
public class GLFilterTargetProcess extends GLFilter {

    protected GLProcess mTargetProcess;
    protected GLBuffer mTargetBuffer;

    protected GLFilterTargetProcess() {}

    public void setTargetProcess(GLProcess targetProcess) {
        mTargetProcess = targetProcess;
    }

    /**
     * Runs the target process on the input first and keeps its output held until this pass has
     * drawn. Without a target process this is a plain filter pass.
     */
    @Override
    public GLBuffer processBufferOnContext(GLBuffer inputBuffer, Option option) {
        if (mTargetProcess == null) {
            return super.processBufferOnContext(inputBuffer, option);
        }

        // Held so the input stays valid while the target process runs and the base pass reads it;
        // it is released only after the pass.
        inputBuffer.getUsingPool().holdObject(inputBuffer);
        mTargetBuffer = mTargetProcess.processBuffer(inputBuffer, option);
        mTargetBuffer.getUsingPool().holdObject(mTargetBuffer);

        GLBuffer outputBuffer = super.processBufferOnContext(inputBuffer, option);

        mTargetBuffer.getUsingPool().unholdObject(mTargetBuffer);
        inputBuffer.getUsingPool().unholdObject(inputBuffer);
        // Cleared so that, outside a pass, getTargetPrimaryBuffer falls back to the usual primary
        // buffer.
        mTargetBuffer = null;

        return outputBuffer;
    }

    /**
     * The target process's output during a pass; otherwise the usual primary buffer.
     */
    @Override
    public GLBuffer getTargetPrimaryBuffer(Option option) {
        if (mTargetBuffer != null) {
            return mTargetBuffer;
        }
        return super.getTargetPrimaryBuffer(option);
    }
}
