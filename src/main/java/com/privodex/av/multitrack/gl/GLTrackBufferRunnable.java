/*
 * Holds a callback type for visiting track buffers by key. The class itself keeps no state.
 */
package com.privodex.av.multitrack.gl;

/**
 * Callbacks over track buffers.
 */
public class GLTrackBufferRunnable {

    /**
     * Called with each key and its buffer.
     */
    public interface KeySingle {
        void run(String key, GLTrackBuffer buffer);
    }
}
