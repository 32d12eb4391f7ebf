/*
 * Wraps one EGL surface handle tied to an EGLEngine. Subclasses create the handle in their
 * constructors, and making it current, querying, swapping and destroying all go through the
 * engine's display.
 */
package com.privodex.gl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

import com.privodex.geometry.Size;

/**
 * An EGL surface of one engine. Surfaces are made current, swapped and released on the GL
 * thread.
 */
public class EGLSurfaceBase {

    /** The engine that made the surface; GLContext compares it to tell its own surfaces. */
    protected EGLEngine mEngine;

    /**
     * Stays EGL_NO_SURFACE until a subclass constructor replaces it, and becomes EGL_NO_SURFACE
     * again after release.
     */
    protected EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;

    protected EGLSurfaceBase(EGLEngine engine) {
        mEngine = engine;
    }

    /**
     * The surface's size as EGL reports it, 0 x 0 once released.
     */
    public Size getSize() {
        int[] width = new int[1];
        int[] height = new int[1];
        // Width and height are read by two separate EGL queries into one-element arrays.
        EGL14.eglQuerySurface(mEngine.mDisplay, mEGLSurface, EGL14.EGL_WIDTH, width, 0);
        EGL14.eglQuerySurface(mEngine.mDisplay, mEGLSurface, EGL14.EGL_HEIGHT, height, 0);
        return new Size(width[0], height[0]);
    }

    public void makeCurrent() {
        mEngine.makeCurrent(mEGLSurface);
    }

    /**
     * Shows the drawn back buffer.
     */
    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(mEngine.mDisplay, mEGLSurface);
    }

    /**
     * Destroys the EGL surface. A second call does nothing.
     */
    public void release() {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(mEngine.mDisplay, mEGLSurface);
            // Resetting the handle is what makes a repeated call a no-op.
            mEGLSurface = EGL14.EGL_NO_SURFACE;
        }
    }
}
