/*
 * Sets up EGL once, in the constructor and in a fixed order: display, initialization, one config,
 * one ES 2 context, then a 1x1 pbuffer. The package's surface classes read the display and config
 * fields to create their own surfaces with the same config, so every surface works with the single
 * context. Making a surface current always pairs it with that context. finish and flush act on
 * whatever is current on the calling thread.
 */
package com.privodex.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.privodex.lang.Log;

/**
 * The EGL display, an RGBA8888 OpenGL ES 2 config that video encoders can record from, and one
 * context. A 1x1 pbuffer lets the context be made current when no other surface is bound.
 */
public class EGLEngine {

    private static final String TAG = "EGLEngine";

    /** EGL_RECORDABLE_ANDROID from EGLExt: the config can feed a MediaCodec input surface. */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Package-private so EGLSurfaceBase and its subclasses can create and query surfaces on this
     * display and config.
     */
    EGLDisplay mDisplay;
    EGLConfig mConfig;
    EGLContext mContext;

    private EGLSurface mDefaultSurface;

    public EGLEngine() {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }

        int[] version = new int[2];
        // Major and minor versions land in slots 0 and 1; nothing reads them afterwards.
        if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }

        int[] configAttributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] configCount = new int[1];
        // Asks for at most one matching config; a call that succeeds but matches none is also
        // treated as a failure.
        if (!EGL14.eglChooseConfig(mDisplay, configAttributes, 0, configs, 0, 1, configCount, 0) || configCount[0] == 0) {
            throw new RuntimeException("unable to find an RGBA8888 ES2 EGL config");
        }
        mConfig = configs[0];

        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // EGL_NO_CONTEXT as the share argument: this context shares objects with no other.
        mContext = EGL14.eglCreateContext(mDisplay, mConfig, EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        if (mContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("unable to create EGL context: " + EGL14.eglGetError());
        }

        int[] surfaceAttributes = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        mDefaultSurface = EGL14.eglCreatePbufferSurface(mDisplay, mConfig, surfaceAttributes, 0);
    }

    /**
     * Makes the context current on the calling thread with the engine's own 1x1 pbuffer.
     */
    public void makeCurrentDefault() {
        // Unlike makeCurrent(EGLSurface), this ignores the result of eglMakeCurrent.
        EGL14.eglMakeCurrent(mDisplay, mDefaultSurface, mDefaultSurface, mContext);
    }

    /**
     * A surface whose window has gone (EGL_BAD_NATIVE_WINDOW) cannot be made current; that is
     * reported and the previous binding stays.
     */
    void makeCurrent(EGLSurface surface) {
        // The same surface is used for both drawing and reading.
        if (!EGL14.eglMakeCurrent(mDisplay, surface, surface, mContext)) {
            Log.e(TAG, "eglMakeCurrent failed: " + EGL14.eglGetError());
        }
    }

    /**
     * Blocks until every GL command sent on the current thread has completed.
     */
    public void finish() {
        GLES20.glFinish();
    }

    /**
     * Sends the queued GL commands without waiting for them.
     */
    public void flush() {
        GLES20.glFlush();
    }
}
