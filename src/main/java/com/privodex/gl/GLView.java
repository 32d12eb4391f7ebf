/*
 * Only holds the listener interface through which a rendering layout reports its surface's
 * lifecycle. Each callback passes the context, the EGL window surface and the Android Surface.
 */
package com.privodex.gl;

import android.view.Surface;

/**
 * Callbacks of a view that renders through a GLContext.
 */
public class GLView {

    /**
     * Told when the surface a layout renders to becomes available, changes size, shows a new
     * frame or goes away.
     */
    public interface RenderSurfaceListener {

        /**
         * The available and size-changed callbacks both carry the surface's new width and height.
         */
        void onRenderSurfaceAvailable(GLContext context, EGLSurfaceWindow surfaceWindow, Surface surface, int surfaceWidth, int surfaceHeight);

        void onRenderSurfaceSizeChanged(GLContext context, EGLSurfaceWindow surfaceWindow, Surface surface, int surfaceWidth, int surfaceHeight);

        void onRenderSurfaceUpdated(GLContext context, EGLSurfaceWindow surfaceWindow, Surface surface, boolean zeroTime);

        void onRenderSurfaceDestroyed(GLContext context, EGLSurfaceWindow surfaceWindow, Surface surface);
    }
}
