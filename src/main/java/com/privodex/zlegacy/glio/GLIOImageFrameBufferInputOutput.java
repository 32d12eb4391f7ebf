package com.privodex.zlegacy.glio;

/**
 * The buffers one process step reads and writes: it draws inputBuffer into outputBuffer, and
 * swapBuffers makes the result the next step's input. swapBuffer is a step's own spare buffer.
 */
public class GLIOImageFrameBufferInputOutput {

    public GLIOImageFrameBuffer inputBuffer;
    public GLIOImageFrameBuffer outputBuffer;
    public GLIOImageFrameBuffer swapBuffer;

    public void swapBuffers() {
        GLIOImageFrameBuffer buffer = inputBuffer;
        inputBuffer = outputBuffer;
        outputBuffer = buffer;
    }

    /** Destroys the input and output buffers, except managed ones (processes own those). */
    public void destroyBuffers() {
        if (inputBuffer != null && !inputBuffer.isManaged()) {
            inputBuffer.destroy();
        }
        if (outputBuffer != null && outputBuffer != inputBuffer && !outputBuffer.isManaged()) {
            outputBuffer.destroy();
        }
    }

    /** Drops every reference without destroying anything. */
    public void releaseBuffers() {
        inputBuffer = null;
        outputBuffer = null;
        swapBuffer = null;
    }
}
