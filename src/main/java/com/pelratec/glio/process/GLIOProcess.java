/*
 * Base step of the image pipeline: a process reports an output size for an input size, prepares
 * the output buffer of an input/output pair to that size, and then processes the pair, which at
 * this level only swaps its buffers. Subclasses can opt into a cached output buffer and a swap
 * buffer owned by the process. These are flagged managed so pair handling never destroys them, and
 * they are freed by destroy or, once only, by release.
 */
package com.pelratec.glio.process;

import com.privodex.geometry.Flip;
import com.privodex.geometry.Orientation;
import com.privodex.geometry.Size;
import com.privodex.zlegacy.glio.GLIOImageFrameBuffer;
import com.privodex.zlegacy.glio.GLIOImageFrameBufferInputOutput;

import java.util.HashMap;

public class GLIOProcess {

    private final String TAG = "GLProcess";

    public String name;
    public String keyName;
    private float opacity;

    protected GLIOImageFrameBuffer cacheBuffer;
    protected GLIOImageFrameBuffer swapBuffer;

    private Orientation orientation = Orientation.DEGREE_0;
    private Flip flip = Flip.NONE;

    /**
     * Set by release so the teardown runs at most once, including when finalize triggers it.
     */
    protected boolean released;
    public boolean skip;

    public HashMap<String, Object> info;

    // MARK: - Initiation

    public void initWithProcess(GLIOProcess process) {
        name = process.name;
        keyName = process.keyName;
        opacity = process.getOpacity();
        info = process.info;
    }

    // MARK: - Memory

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    public void release() {
        if(!released) {
            released = true;
            destroy();
        }
    }

    /**
     * Frees only the buffers the subclass says it uses, so with the base flags nothing happens. It
     * is not guarded by released and may run repeatedly; the release helpers null the fields, so a
     * repeat finds null and does nothing.
     */
    public void destroy() {

        if(useCacheBuffer()) {
            releaseCacheBuffer();
        }

        if(useSwapBuffer()) {
            releaseSwapBuffer();
        }

    }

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

    // MARK: - Attributes

    public float getOpacity() {
        return opacity;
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
     *
     * @param inputBufferSize input texture size
     * @return if equal return true
     */
    public boolean isEqualBufferSizeWithInputBufferSize(Size inputBufferSize) {

        // The result depends on the overridable size method, so a subclass that resizes makes this
        // false.
        Size outputSize = outputBufferSizeWithInputBufferSize(inputBufferSize);
        boolean isSame = inputBufferSize.equals(outputSize);

        return isSame;

    }

    public Size outputBufferSizeWithInputBufferSize(Size inputBufferSize) {

        Size outputSize = inputBufferSize; // default input size

        return outputSize;

    }

    public GLIOImageFrameBuffer cacheBuffer() {
        return cacheBuffer;
    }

    public GLIOImageFrameBuffer swapBuffer() {
        return swapBuffer;
    }

    // MARK: - Process

    public GLIOImageFrameBufferInputOutput processInputOutputBufferWithInputOutputBuffer(GLIOImageFrameBufferInputOutput inputOutputBuffer, boolean useCacheBuffer, boolean useSwapBuffer) {
        // Without a cache, the pair's output is reused only if it already matches the target size.
        // Otherwise an unmanaged output is destroyed, because managed ones belong to some
        // process's cache or swap buffer, and a new buffer is allocated. For example, an output of
        // 720x1280 with a target of 1080x1920 is replaced.
        Size targetSize = outputBufferSizeWithInputBufferSize(inputOutputBuffer.inputBuffer.size);

        if(!useCacheBuffer) {
            // create new output buffer
            if(inputOutputBuffer.outputBuffer == null
            || !inputOutputBuffer.outputBuffer.size.equals(targetSize)) {
                if(inputOutputBuffer.outputBuffer != null
                && !inputOutputBuffer.outputBuffer.isManaged()) {
                    // destroy if the output buffer is not managed
                    inputOutputBuffer.outputBuffer.destroy();
                }

                inputOutputBuffer.outputBuffer = new GLIOImageFrameBuffer(targetSize);
                inputOutputBuffer.outputBuffer.setTag(getClass().getName() + "=" + "processInputOutput");
            }
        }
        else {
            // create new cache buffer if necessary
            if (cacheBuffer == null) {
                cacheBuffer = new GLIOImageFrameBuffer(targetSize);
                cacheBuffer.setTag(getClass().getName() + "=" + "cacheBuffer");
                cacheBuffer.setManaged(true);
            }
            else {
                // A size change recreates the cache, destroying the old one first.
                if(!targetSize.equals(cacheBuffer.size)) {
                    cacheBuffer.destroy();
                    cacheBuffer = new GLIOImageFrameBuffer(targetSize);
                    cacheBuffer.setTag(getClass().getName() + "=" + "cacheBuffer");
                    cacheBuffer.setManaged(true);
                }
            }

            // The pair's unmanaged output is destroyed before its reference is overwritten by the
            // cache.
            if (inputOutputBuffer.outputBuffer != null && !inputOutputBuffer.outputBuffer.isManaged()) {
                inputOutputBuffer.outputBuffer.destroy();
            }

            // set cache buffer into output buffer
            inputOutputBuffer.outputBuffer = cacheBuffer;
        }

        // The swap buffer follows the same size rule and is stored on the pair; the pair's
        // previous swapBuffer is not destroyed here.
        if(useSwapBuffer) {
            // create new swap buffer if necessary
            if (swapBuffer == null) {
                swapBuffer = new GLIOImageFrameBuffer(targetSize);
                swapBuffer.setTag(getClass().getName() + "=" + "swapBuffer");
                swapBuffer.setManaged(true);
            } else {
                if (!targetSize.equals(swapBuffer.size)) {
                    swapBuffer.destroy();
                    swapBuffer = new GLIOImageFrameBuffer(targetSize);
                    swapBuffer.setTag(getClass().getName() + "=" + "swapBuffer");
                    swapBuffer.setManaged(true);
                }
            }

            // set swap buffer into the input/output swap buffer
            inputOutputBuffer.swapBuffer = swapBuffer;
        }

        return inputOutputBuffer;
    }

    public GLIOImageFrameBufferInputOutput processInputOutputBufferWithInputOutputBuffer(GLIOImageFrameBufferInputOutput inputOutputBuffer) {
        return this.processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer, useCacheBuffer(), useSwapBuffer());
    }

    public GLIOImageFrameBufferInputOutput processWithInputOutputBuffer(GLIOImageFrameBufferInputOutput inputOutputBuffer, boolean destroyLast) {
        // destroyLast calls destroy, not release, so released stays false and the buffers can be
        // allocated again on the next run.
        inputOutputBuffer.swapBuffers();

        if(destroyLast) {
            this.destroy();
        }

        return inputOutputBuffer;
    }

    public void clear() {}

    // MARK: - Subclass Methods

    public boolean useCacheBuffer() {
        return false;
    }

    public boolean useSwapBuffer() {
        return false;
    }

}
