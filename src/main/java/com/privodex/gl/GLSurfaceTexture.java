/*
 * Extends SurfaceTexture by tracking the attached texture id and by installing its own frame
 * listener, once in the constructor, which passes each frame on to two replaceable listeners.
 * Attaching records the id, and detaching runs only while an id is recorded, so callers can query
 * the id instead of tracking it themselves.
 */
package com.privodex.gl;

import android.graphics.SurfaceTexture;

/**
 * A SurfaceTexture that remembers which texture it is attached to, and passes each new frame to
 * two listeners: a reserved one, which GLSurface uses once to learn that frames arrive, and a
 * secondary one for the surface's user.
 */
public class GLSurfaceTexture extends SurfaceTexture {

    /** No texture is attached. */
    public static final int NO_ID = -1;

    /**
     * NO_ID until attachToGLContext succeeds, and NO_ID again after detachFromGLContext.
     */
    private int mAttachingTextureId = NO_ID;

    private OnFrameAvailableListener mReservedListener;
    private OnFrameAvailableListener mSecondaryListener;

    /**
     * Made detached: attachToGLContext binds it to a texture later.
     */
    public GLSurfaceTexture(boolean singleBufferMode) {
        super(singleBufferMode);

        // Set on super directly; the two listener setters below only swap fields and leave this
        // dispatcher in place.
        super.setOnFrameAvailableListener(surfaceTexture -> {
            // Each field is read once into a local, so a listener cleared on another thread
            // between the check and the call cannot lead to a call on null.
            OnFrameAvailableListener reserved = mReservedListener;
            OnFrameAvailableListener secondary = mSecondaryListener;

            // The reserved listener always runs before the secondary one.
            if (reserved != null) {
                reserved.onFrameAvailable(surfaceTexture);
            }
            if (secondary != null) {
                secondary.onFrameAvailable(surfaceTexture);
            }
        });
    }

    @Override
    public void attachToGLContext(int texName) {
        super.attachToGLContext(texName);
        // Recorded only after super returns, so a failing attach leaves the old value.
        mAttachingTextureId = texName;
    }

    /**
     * Does nothing while detached, so a surface can be moved onto a texture without knowing
     * whether it was attached before.
     */
    @Override
    public void detachFromGLContext() {
        if (mAttachingTextureId != NO_ID) {
            super.detachFromGLContext();
            mAttachingTextureId = NO_ID;
        }
    }

    /**
     * The texture the frames go to, or NO_ID while detached.
     */
    public int attachingTextureId() {
        return mAttachingTextureId;
    }

    public void setReservedOnFrameAvailableListener(OnFrameAvailableListener listener) {
        mReservedListener = listener;
    }

    public boolean hasReservedFrameAvailableListener() {
        return mReservedListener != null;
    }

    public void setSecondaryOnFrameAvailableListener(OnFrameAvailableListener listener) {
        mSecondaryListener = listener;
    }
}
