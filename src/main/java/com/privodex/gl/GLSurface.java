/*
 * Owns one external OES texture and a SurfaceTexture plus Surface over it, so a producer can write
 * frames that GL then samples through that texture. The constructor makes the texture and
 * SurfaceTexture inside the context's bindingSync, sizes the buffer through config, and marks the
 * surface valid either at once or on its first frame. updateTexture is the per-frame call: it
 * re-attaches the SurfaceTexture to the texture when needed, latches the newest frame and copies
 * its transform matrix. destroy tears everything down once, guarded by refDestroyed.
 */
package com.privodex.gl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.privodex.geometry.Size;
import com.privodex.lang.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class GLSurface {

    private static final String TAG = "GLSurface";

    /**
     * Source of mId, which appears in the updateTexture error log.
     */
    private static int staticTotalCount = 0;

    public static final int NO_ID = -1;

    /* variables */
    // GLContext
    private GLContext mGLContext;

    private int mId;
    private Size mSize;
    private int mTextureId = NO_ID;
    private int[] mTexturesId;

    /* Components */
    private int validCheckCount;
    /**
     * Filled by updateTexture; getSurfaceMatrix returns this same array, so holders see each later
     * update.
     */
    private float[] mSurfaceMatrix;
    private Surface mSurface;

    private GLSurfaceTexture mSurfaceTexture;
    private SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener;

    /**
     * Set once the Surface is valid at creation or the first frame arrives; isValid also needs the
     * Surface itself.
     */
    private AtomicBoolean refValid;
    private AtomicBoolean refDestroyed;

    public GLSurface(Size size) {
        this(GLContext.defaultContext(), size.width, size.height);
    }

    public GLSurface(GLContext glContext, int width, int height) {
        mId = staticTotalCount;
        staticTotalCount += 1;

        mGLContext = glContext;

        mTexturesId = new int[1];
        mSurfaceMatrix = new float[16];
        refValid = new AtomicBoolean(false);
        refDestroyed = new AtomicBoolean(false);

        mGLContext.bindingSync(() -> {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glGenTextures(1, mTexturesId, 0);
            mTextureId = mTexturesId[0];

            // The texture is bound on the external OES target with linear min and mag filters.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

            // initialize with reserved listener.
            mFrameAvailableListener = surfaceTexture -> {
                // the first frame marks the surface as valid; the listener is used only once
                refValid.set(true);
                // One-shot: after the first frame it removes itself.
                mSurfaceTexture.setReservedOnFrameAvailableListener(null);
            };

            // SurfaceTexture
            mSurfaceTexture = new GLSurfaceTexture(false);

            mSurface = new Surface(mSurfaceTexture);
            // A Surface that is already valid needs no wait; otherwise validity comes from the
            // first frame through the reserved listener.
            if (mSurface.isValid()) {
                refValid.set(true);
            } else {
                mSurfaceTexture.setReservedOnFrameAvailableListener(mFrameAvailableListener);
            }

            config(width, height);

            validCheckCount = 0;
        });
    }

    public void destroy() {
        // A second call does nothing.
        if (refDestroyed.get() == false) {
            refDestroyed.set(true);

            if (mGLContext == null) {
                // Falls back to the default context so teardown still has a context to run in.
                mGLContext = GLContext.defaultContext();
            }

            mGLContext.bindingSync(() -> {
                // Detaches only when attached to a texture.
                if (mSurfaceTexture.attachingTextureId() != NO_ID) {
                    // must be called on the same thread you called attachToGLContext
                    mSurfaceTexture.detachFromGLContext();
                }

                if (mSurfaceTexture != null) {
                    mSurfaceTexture.release();
                    mSurfaceTexture = null;
                }

                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }

                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                // Deletes the texture created in the constructor.
                GLES20.glDeleteTextures(1, mTexturesId, 0);
            });

            mGLContext = null;
            mFrameAvailableListener = null;
        }
    }

    public void config(Size size) {
        config(size.width, size.height);
    }

    public void config(final int width, final int height) {
        /* set the default buffer size synchronously */
        mGLContext.runSync(() -> {
            // setDefaultBufferSize sets the buffer size producers get when they do not choose one;
            // mSize follows it.
            mSurfaceTexture.setDefaultBufferSize(width, height);
            mSize = new Size(width, height);
        });
    }

    public boolean isDestroyed() {
        return refDestroyed.get();
    }

    public boolean isValid() {
        // All three must hold: a Surface exists, it is valid, and validity was marked.
        return mSurface != null && mSurface.isValid() && refValid.get();
    }

    public GLContext getGLContext() {
        return mGLContext;
    }

    public Size getSize() {
        return mSize;
    }

    public Surface getSurface() {
        return mSurface;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public float[] getSurfaceMatrix() {
        return mSurfaceMatrix;
    }

    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener frameAvailableListener) {
        mSurfaceTexture.setSecondaryOnFrameAvailableListener(frameAvailableListener);
    }

    /**
     * It must be used under "SurfaceTexture.OnFrameAvailableListener" to update "INFO".
     * - Framebuffer: updateTexImage
     * - Matrix: getTransformation
     */
    public int updateTexture() {
        int answerId = NO_ID;

        // Invalid path: while the Surface is valid but no frame has marked it, up to 10 calls
        // retry latching a frame; after that the call only logs.
        if (isValid() == false) {
            Log.a("CODEC CONFIG UPDATE TEXTURE IS VALID ERROR! #" + mId);

            if (mSurface != null && mSurface.isValid()
                    && refValid.get() == false
                    && validCheckCount < 10) {
                // update mMatrixTexture
                if (mSurfaceTexture.hasReservedFrameAvailableListener() == false) {
                    // Re-arms the one-shot listener so the next frame can mark the surface valid.
                    mSurfaceTexture.setReservedOnFrameAvailableListener(mFrameAvailableListener);
                }

                if (mSurfaceTexture.attachingTextureId() != mTextureId) {
                    mSurfaceTexture.detachFromGLContext();
                    mSurfaceTexture.attachToGLContext(mTextureId);
                }

                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mSurfaceMatrix);
                validCheckCount += 1;
            }
        }

        else {
            // Re-attaches when the SurfaceTexture is attached elsewhere or detached, so
            // updateTexImage fills this surface's texture.
            if (mSurfaceTexture.attachingTextureId() != mTextureId) {
                // must be called on the same thread you called detachFromGLContext
                mSurfaceTexture.detachFromGLContext();
                mSurfaceTexture.attachToGLContext(mTextureId);
            }

            // Always request one buffer comes and updateTexImage() - MUST CALL UPDATE
            mSurfaceTexture.updateTexImage();

            // update mSurfaceTexture matrix (mSurfaceTransformMatrix) to use glsl input matrix
            mSurfaceTexture.getTransformMatrix(mSurfaceMatrix);

            // Only this path returns the texture id; the retry path returns NO_ID even if it
            // latched a frame.
            answerId = mTextureId;
        }

        return answerId;
    }

}
