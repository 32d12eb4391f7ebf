/*
 * Base class for one step of the image pipeline. It sizes the output frame buffer of an
 * input/output pair, optionally backing it with buffers it keeps between runs, and on processing
 * it swaps the pair's buffers. Subclasses change the output size through
 * outputBufferSizeWithInputBufferSize. They opt into buffer reuse through useCacheBuffer and
 * useSwapBuffer, which also decide what destroy frees. A caller first runs
 * processInputOutputBufferWithInputOutputBuffer to prepare the buffers, then
 * processWithInputOutputBuffer. release runs destroy at most once, and finalize calls release as a
 * fallback.
 */
package com.privodex.zlegacy.glio.process;

import com.privodex.geometry.Flip;
import com.privodex.geometry.Orientation;
import com.privodex.geometry.Size;
import com.privodex.zlegacy.glio.GLIOImageFrameBuffer;
import com.privodex.zlegacy.glio.GLIOImageFrameBufferInputOutput;

import java.util.HashMap;

public class GLIOProcess {

    private final String TAG = "GLProcess";
    /**
     * Set by release so that destroy runs through it only once, even if finalize later calls
     * release again.
     */
    protected boolean released;

    private Orientation orientation = Orientation.DEGREE_0;
    private Flip flip = Flip.NONE;

    /* name */
    public String name;

    /* key name */
    public String keyName;

    /* info */
    public HashMap<String, Object> info;

    /* opacity */
    private float opacity;

    public boolean skip;

    /* buffer */
    protected GLIOImageFrameBuffer cacheBuffer;
    protected GLIOImageFrameBuffer swapBuffer;

    public GLIOProcess() {
    }

    /**
     * Copies the name, key name and opacity. info becomes the same map object, so changes made
     * through either process show in both. Orientation, flip and buffers are not copied.
     */
    public void initWithProcess(GLIOProcess process) {
        this.name = process.name;
        this.keyName = process.keyName;
        this.opacity = process.getOpacity();
        this.info = process.info;
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    public void release() {
        if (!released) {
            released = true;
            destroy();
        }
    }

    /**
     * Frees a kept buffer only when the matching use method returns true. The base returns false
     * for both, so on its own it frees nothing.
     */
    public void destroy() {
        if (useCacheBuffer())
            releaseCacheBuffer();

        if (useSwapBuffer())
            releaseSwapBuffer();
    }

    public void clear() {
    }

    /**
     * The field is nulled after destroying it, so a second call does nothing.
     */
    public void releaseCacheBuffer() {
        if (cacheBuffer != null) {
            cacheBuffer.destroy();
            cacheBuffer = null;
        }
    }

    public void releaseSwapBuffer() {
        if (swapBuffer != null) {
            swapBuffer.destroy();
            swapBuffer = null;
        }
    }

    public float getOpacity() {
        return this.opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public Flip getFlip() {
        return flip;
    }

    public void setFlip(Flip flip) {
        this.flip = flip;
    }

    /**
     * The base always answers true here, because its output size is the input size.
     */
    public boolean isEqualBufferSizeWithInputBufferSize(Size inputBufferSize) {
        return inputBufferSize.equals(outputBufferSizeWithInputBufferSize(inputBufferSize));
    }

    public Size outputBufferSizeWithInputBufferSize(Size inputBufferSize) {
        return inputBufferSize;
    }

    public GLIOImageFrameBuffer cacheBuffer () {
        return cacheBuffer;
    }

    public GLIOImageFrameBuffer swapBuffer () {
        return swapBuffer;
    }

    public boolean useCacheBuffer () {
        return false;
    }

    public boolean useSwapBuffer () {
        return false;
    }

    /**
     * Chooses the pair's output buffer at outputSize. With useCache, the output is this process's
     * own managed cacheBuffer, recreated only on a size change: a 320x240 cache meeting a 640x480
     * output is destroyed and rebuilt. Without it, the existing output is kept if it already has
     * that size, and is otherwise replaced by a new unmanaged buffer. useSwap hands the pair this
     * process's managed swapBuffer, built and resized the same way.
     */
    public GLIOImageFrameBufferInputOutput processInputOutputBufferWithInputOutputBuffer(GLIOImageFrameBufferInputOutput inputOutputBuffer, boolean useCache, boolean useSwap) {

        Size outputSize = this.outputBufferSizeWithInputBufferSize(inputOutputBuffer.inputBuffer.size);

        // use cache
        if (useCache) {

            if (this.cacheBuffer == null) {
                this.cacheBuffer = new GLIOImageFrameBuffer(outputSize);
                this.cacheBuffer.setTag(this.getClass().getName() + "=cacheBuffer");
                this.cacheBuffer.setManaged(true);
            } else if (!outputSize.equals(this.cacheBuffer.size)) {
                this.cacheBuffer.destroy();

                this.cacheBuffer = new GLIOImageFrameBuffer(outputSize);
                this.cacheBuffer.setTag(this.getClass().getName() + "=cacheBuffer");
                this.cacheBuffer.setManaged(true);
            }

            // Unmanaged outputs belong to the pair and are destroyed before being replaced.
            // Managed ones are left alone, because a process keeps them.
            if (inputOutputBuffer.outputBuffer != null && !inputOutputBuffer.outputBuffer.isManaged()) {
                inputOutputBuffer.outputBuffer.destroy();
            }

            inputOutputBuffer.outputBuffer = this.cacheBuffer;
        }

        // do not use cache
        else {

            if (inputOutputBuffer.outputBuffer == null || !inputOutputBuffer.outputBuffer.size.equals(outputSize)) {

                if (inputOutputBuffer.outputBuffer != null && !inputOutputBuffer.outputBuffer.isManaged()) {
                    inputOutputBuffer.outputBuffer.destroy();
                }

                inputOutputBuffer.outputBuffer = new GLIOImageFrameBuffer(outputSize);
                inputOutputBuffer.outputBuffer.setTag(this.getClass().getName() + "=processInputOutput");
            }
        }

        // use swap
        if (useSwap) {

            if (this.swapBuffer == null) {
                this.swapBuffer = new GLIOImageFrameBuffer(outputSize);
                this.swapBuffer.setTag(this.getClass().getName() + "=swapBuffer");
                this.swapBuffer.setManaged(true);
            } else if (!outputSize.equals(this.swapBuffer.size)) {
                this.swapBuffer.destroy();

                this.swapBuffer = new GLIOImageFrameBuffer(outputSize);
                this.swapBuffer.setTag(this.getClass().getName() + "=swapBuffer");
                this.swapBuffer.setManaged(true);
            }

            inputOutputBuffer.swapBuffer = this.swapBuffer;
        }

        return inputOutputBuffer;
    }

    public GLIOImageFrameBufferInputOutput processInputOutputBufferWithInputOutputBuffer(GLIOImageFrameBufferInputOutput inputOutputBuffer) {
        return this.processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer, this.useCacheBuffer(), this.useSwapBuffer());
    }

    /**
     * The base draws nothing: it swaps the pair's buffers, then runs destroy() when destory is
     * true.
     */
    public GLIOImageFrameBufferInputOutput processWithInputOutputBuffer(GLIOImageFrameBufferInputOutput inputOutputBuffer, boolean destory) {

        inputOutputBuffer.swapBuffers();

        if (destory) {
            destroy();
        }

        return inputOutputBuffer;
    }

}
