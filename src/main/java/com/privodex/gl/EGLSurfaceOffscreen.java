/*
 * Allocates a width x height pbuffer with the engine's config in the constructor, and throws if
 * EGL refuses.
 */
package com.privodex.gl;

import android.opengl.EGL14;

/**
 * An offscreen EGL pbuffer surface of a fixed size.
 */
public class EGLSurfaceOffscreen extends EGLSurfaceBase {

    public EGLSurfaceOffscreen(EGLEngine engine, int width, int height) {
        super(engine);

        int[] attributes = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        mEGLSurface = EGL14.eglCreatePbufferSurface(engine.mDisplay, engine.mConfig, attributes, 0);
        // Checks for both null and EGL_NO_SURFACE, and puts the EGL error code in the message.
        if (mEGLSurface == null || mEGLSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("unable to create EGL pbuffer surface: " + EGL14.eglGetError());
        }
    }
}
