/*
 * Creates an EGL window surface for either a Surface or a SurfaceHolder through two factories.
 * Each factory records which object the surface was made from, so callers can later match the
 * surface to its source by identity.
 */
package com.privodex.gl;

import android.opengl.EGL14;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * An EGL window surface drawing into a Surface, or the Surface of a SurfaceHolder.
 */
public class EGLSurfaceWindow extends EGLSurfaceBase {

    /**
     * Only one of these is set, by whichever factory built the object; the other stays null.
     */
    private Surface mSurface;
    private SurfaceHolder mSurfaceHolder;

    private EGLSurfaceWindow(EGLEngine engine, Object nativeWindow) {
        super(engine);

        int[] attributes = {EGL14.EGL_NONE};
        // The native window is passed as a plain Object, so one constructor serves both source
        // types.
        mEGLSurface = EGL14.eglCreateWindowSurface(engine.mDisplay, engine.mConfig, nativeWindow, attributes, 0);
        if (mEGLSurface == null || mEGLSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("unable to create EGL window surface: " + EGL14.eglGetError());
        }
    }

    public static EGLSurfaceWindow create(EGLEngine engine, Surface surface) {
        EGLSurfaceWindow window = new EGLSurfaceWindow(engine, surface);
        window.mSurface = surface;
        return window;
    }

    public static EGLSurfaceWindow create(EGLEngine engine, SurfaceHolder surfaceHolder) {
        EGLSurfaceWindow window = new EGLSurfaceWindow(engine, surfaceHolder);
        window.mSurfaceHolder = surfaceHolder;
        return window;
    }

    /**
     * True when the surface was made on this Surface.
     */
    public boolean equalsSurface(Surface surface) {
        // Compares identity, not equals; the null check keeps a surface made from a holder from
        // matching a null argument.
        return mSurface != null && mSurface == surface;
    }

    public boolean equalsSurfaceHolder(SurfaceHolder surfaceHolder) {
        return mSurfaceHolder != null && mSurfaceHolder == surfaceHolder;
    }
}
