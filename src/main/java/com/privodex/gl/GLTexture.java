/*
 * Owns one GL texture name and mirrors its size in a public field. Every GL call goes through run,
 * which executes inline on any GLThread and otherwise hands the work to the default GLContext and
 * waits. As a result, constructors and change methods block until the texture is ready. Bitmap,
 * Image and BitmapInfo sources all lead to changeBitmap and raw RGBA leads to changePixels; the
 * private constructor always runs first to generate and configure the name.
 */
package com.privodex.gl;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.Image;
import com.privodex.geometry.Size;

import java.nio.ByteBuffer;

/**
 * A GL texture and its size. The GL work runs inline on a GL thread, where a context is current,
 * and from any other thread on the shared GLContext's thread.
 */
public class GLTexture {

    /**
     * The texture target: a plain 2D texture, or an external OES texture that a SurfaceTexture
     * fills.
     */
    public enum Type {

        TEXTURE_2D(GLES20.GL_TEXTURE_2D),
        TEXTURE_OES(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int asInt() {
            return value;
        }
    }

    /**
     * Updated on the calling thread before the upload is queued, so it shows the requested size
     * even while the GL work is still waiting.
     */
    public Size size;

    private Type mType;
    private int mId;

    public GLTexture(Bitmap bitmap) {
        this(Type.TEXTURE_2D);
        changeBitmap(bitmap);
    }

    public GLTexture(Image image) {
        this(image.getBitmap(false));
    }

    public GLTexture(BitmapInfo bitmapInfo) {
        this(bitmapInfo.getBitmap());
    }

    /**
     * An RGBA texture; a null byteBuffer leaves its pixels undefined.
     */
    public GLTexture(int width, int height, ByteBuffer byteBuffer) {
        this(Type.TEXTURE_2D);
        changePixels(width, height, byteBuffer);
    }

    /**
     * An empty texture of the given target. A 2D texture gets storage in the given GL format
     * (GL_RGBA for example); an OES texture gets none, since its SurfaceTexture supplies it.
     */
    public GLTexture(int width, int height, Type type, final int format) {
        this(type);
        size = new Size(width, height);

        if (type == Type.TEXTURE_2D) {
            // No bind here: the upload goes to the 2D texture that the private constructor bound
            // just before.
            run(() -> GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0,
                    format, GLES20.GL_UNSIGNED_BYTE, null));
        }
    }

    private GLTexture(Type type) {
        mType = type;
        size = new Size(0, 0);

        run(() -> {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            // Written inside run, which has finished by the time the constructor continues.
            mId = ids[0];

            // Linear filtering and edge clamping: textures of any size are complete in ES 2.
            GLES20.glBindTexture(mType.asInt(), mId);
            GLES20.glTexParameteri(mType.asInt(), GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(mType.asInt(), GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(mType.asInt(), GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(mType.asInt(), GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        });
    }

    private static void run(Runnable runnable) {
        // Any GLThread counts, not only the default context's, so the work runs against whatever
        // context that thread has current.
        if (Thread.currentThread() instanceof GLThread) {
            runnable.run();
        } else {
            GLContext.defaultContext().bindingSync(runnable);
        }
    }

    public int getId() {
        return mId;
    }

    public Type getType() {
        return mType;
    }

    /**
     * Replaces the pixels and size with the bitmap's.
     */
    public void changeBitmap(final Bitmap bitmap) {
        size = new Size(bitmap.getWidth(), bitmap.getHeight());

        run(() -> {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mId);
            // GLUtils picks the internal format and type from the bitmap itself.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // Unbinds so that later 2D work on this thread cannot change this texture by accident.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        });
    }

    public void changeImage(Image image) {
        changeBitmap(image.getBitmap(false));
    }

    /**
     * Replaces the pixels with width x height RGBA bytes. The same size updates in place; a new
     * size reallocates the texture.
     */
    public void changePixels(final int width, final int height, final ByteBuffer byteBuffer) {
        // A null buffer never counts as the same size, so it always reallocates. For a 64x64
        // texture, new 64x64 data uses glTexSubImage2D, while a 64x64 call with null uses
        // glTexImage2D.
        final boolean sameSize = size.width == width && size.height == height && byteBuffer != null;
        size = new Size(width, height);

        run(() -> {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mId);
            if (byteBuffer != null) {
                // Rewound because GL reads from the buffer's current position.
                byteBuffer.position(0);
            }
            if (sameSize) {
                GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
            } else {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        });
    }

    /**
     * Deletes the GL texture.
     */
    public void destroy() {
        // The id is not reset, so getId still returns the deleted name afterwards.
        run(() -> GLES20.glDeleteTextures(1, new int[] {mId}, 0));
    }
}
