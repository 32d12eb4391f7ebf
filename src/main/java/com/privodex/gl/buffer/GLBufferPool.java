/*
 * Creates and hands out GLBuffer objects requested by size. Every request and extension goes
 * through GLBuffer.defaultOption(size), so new buffers take the SIZE path with a framebuffer, and
 * GLBuffer.equalsOption compares only size. A lazily created shared instance is what
 * GLBuffer.getUsingPool falls back to for buffers without a pool.
 */
package com.privodex.gl.buffer;

import com.privodex.geometry.Size;
import com.privodex.lang.OptionMap;
import com.privodex.lang.Pool;
import com.privodex.lang.PoolObject;

/**
 *
 * Class of pool for GL buffer.
 *
 */
public class GLBufferPool extends Pool {

    private static final String TAG = GLBufferPool.class.getSimpleName();

    //////////////////////////////////////////////////////////////////////
    ///
    ///  SHARED POOL (SINGLETON)
    ///
    //////////////////////////////////////////////////////////////////////

    private static GLBufferPool staticSharedPool = null;
    private static final Object staticSharedLock = new Object();

    public static GLBufferPool defaultPool() {

        // Checked again inside the lock so that concurrent first calls construct only one shared
        // pool.
        if (staticSharedPool == null) {
            synchronized (staticSharedLock) {
                if (staticSharedPool == null) {
                    staticSharedPool = new GLBufferPool();
                }
            }
        }

        return staticSharedPool;
    }

    //////////////////////////////////////////////////////////////////////
    ///
    ///  INSTANCE POOL
    ///
    //////////////////////////////////////////////////////////////////////

    public GLBufferPool() {
        super();
    }

    //////////////////////////////////////////////////////////////////////
    ///  Initial
    //////////////////////////////////////////////////////////////////////

    @Override
    protected PoolObject newObject(OptionMap option) {
        // Factory the base Pool uses to create objects; with the size-only option each new buffer
        // gets its own texture and framebuffer.
        return new GLBuffer(option);
    }

    //////////////////////////////////////////////////////////////////////
    ///  Extend GLBuffer
    //////////////////////////////////////////////////////////////////////

    /**
     * Create extended GLBuffer
     */
    public PoolObject newExtendedBuffer(Size size) {
        return super.newExtendedObject(GLBuffer.defaultOption(size));
    }

    /**
     * Create temporary GLBuffer
     */
    public PoolObject newTemporaryBuffer(Size size) {
        return super.newTemporaryObject(GLBuffer.defaultOption(size));
    }

    /**
     * Extend GLBuffer pool
     */
    public void extendBuffers(Size size, int count) {
        super.extendObjects(GLBuffer.defaultOption(size), count);
    }

    /**
     * Unextend GLBuffer pool
     */
    public void unextendBuffers(Size size, int count) {
        super.unextendObjects(GLBuffer.defaultOption(size), count);
    }

    //////////////////////////////////////////////////////////////////////
    ///  Pool GLBuffer
    //////////////////////////////////////////////////////////////////////

    public GLBuffer poolBuffer(Size size) {
        // The cast holds because newObject only ever creates GLBuffer; the owner overload passes
        // its owner through to poolObject in the same way.
        return (GLBuffer) poolObject(GLBuffer.defaultOption(size));
    }

    public GLBuffer poolBuffer(Size size, PoolObject owner) {
        return (GLBuffer) poolObject(GLBuffer.defaultOption(size), owner);
    }
}
