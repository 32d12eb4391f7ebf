/*
 * Wraps an OpenGL ES 2.0 texture, and optionally a framebuffer that renders into it, as a pooled
 * object. Every constructor builds an OptionMap, and initOption reads it to pick one texture
 * source in a fixed priority (TEXTURE, then BITMAP, IMAGE, BITMAP_INFO, SIZE). Unless framebuffers
 * are disabled or an existing texture is wrapped, it then creates a framebuffer with that texture
 * as its color attachment. Setup, activation, clearing, status checks and teardown run their GL
 * calls through the GLContext's bindingSync. destroy frees the framebuffer, frees the texture only
 * if this buffer created it, and createBitmap reads the pixels back into an Android Bitmap.
 */
package com.privodex.gl.buffer;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.Image;
import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLTexture;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.Pool;
import com.privodex.lang.PoolObject;

import java.nio.ByteBuffer;
import java.util.Objects;

/**
 *
 * Class for OpenGL buffer
 *
 */
public class GLBuffer extends PoolObject {

    private static final String TAG = GLBuffer.class.getSimpleName();

    /**
     * Option-map keys read by initOption; SIZE is also what defaultKey returns, so the pool's
     * size-only options and equalsOption both hinge on this one entry.
     */
    public class Key {
        public static final String SIZE = "size";

        public static final String TEXTURE = "texture";
        public static final String BITMAP = "bitmap";
        public static final String RECYCLE = "recycle";
        public static final String IMAGE = "image";
        public static final String BITMAP_INFO = "bitmap_info";
        public static final String BYTE_BUFFER = "byte_buffer";

        public static final String FRAME_BUFFER_ENABLED = "frame_buffer_enabled";

        public static final String CONTEXT = "context";
    }

    /**
     * Context whose bindingSync runs this buffer's GL work; taken from CONTEXT or else
     * GLContext.defaultContext(), and used again by destroyTexture so teardown runs on the same
     * context that created the resources.
     */
    protected GLContext mGLContext;

    // Properties for initialization
    protected String mTagForInit;
    protected boolean mManaged;

    /**
     * Shared by setTime/getTime and setTimestamp/getTimestamp; both pairs read and write this
     * single field.
     */
    protected long mTime;

    protected long mPerformanceTime;

    // Texture
    protected GLTexture mTexture;

    // Frame buffer id
    protected int mFrameBufferId;

    /**
     * Set at the end of destroyTexture so later calls do nothing; nothing in this class sets it
     * back to false.
     */
    protected boolean mDestroyedTexture;

    /**
     * True only when this buffer created its texture (BITMAP, IMAGE, BITMAP_INFO, SIZE or the
     * type/format constructor); destroyTexture destroys the texture only in that case, so a
     * texture passed in through TEXTURE is left to its creator.
     */
    protected boolean mTextureGenerated;
    /**
     * Defaults to true and is forced false when wrapping an existing texture; when false,
     * mFrameBufferId is 0, so active and clear bind the default framebuffer.
     */
    protected boolean mFrameBufferEnabled;

    /**
     * Counter handed out as mIdentifier by initOption and incremented after each use, so buffers
     * get identifiers 0, 1, 2 and so on, which toString prints.
     */
    private static int staticIdentifier;

    static {
        staticIdentifier = 0;
    }

    //////////////////////////////////////////////////////////////////////
    ///  Initializers
    //////////////////////////////////////////////////////////////////////

    public static String defaultKey() {
        return Key.SIZE;
    }
    /**
     * Returns null when the option carries no SIZE entry, for example one built only from a
     * bitmap.
     */
    public static Size defaultSize(OptionMap option) {
        if (option.containsKey(GLBuffer.defaultKey())) {
            return (Size) option.get(GLBuffer.defaultKey());
        }

        return null;
    }
    /**
     * Builds the size-only option that GLBufferPool passes for every create and request, which
     * sends new buffers down the SIZE path with a framebuffer.
     */
    public static OptionMap defaultOption(Size size) {
        OptionMap option = new OptionMap();
        option.put(GLBuffer.defaultKey(), size);
        return option;
    }

    public GLBuffer(Size size) {
        this(new OptionMap(Key.SIZE, size));
    }
    public GLBuffer(Size size, boolean frameBufferEnabled) {
        this(new OptionMap(Key.SIZE, size,
                Key.FRAME_BUFFER_ENABLED, frameBufferEnabled));
    }
    /**
     * The byte buffer supplies initial pixels for the SIZE path; without this constructor the
     * texture is built with a null buffer.
     */
    public GLBuffer(Size size, ByteBuffer byteBuffer) {
        this(new OptionMap(Key.SIZE, size,
                Key.BYTE_BUFFER, byteBuffer));
    }
    /**
     * When recycle is true the bitmap is recycled right after its pixels are turned into a
     * texture, so the caller must not use it afterwards.
     */
    public GLBuffer(Bitmap bitmap, boolean recycle) {
        this(new OptionMap(Key.BITMAP, bitmap,
                Key.RECYCLE, recycle));
    }
    public GLBuffer(Bitmap bitmap, boolean recycle, boolean frameBufferEnabled) {
        this(new OptionMap(Key.BITMAP, bitmap,
                Key.RECYCLE, recycle,
                Key.FRAME_BUFFER_ENABLED, frameBufferEnabled));
    }
    public GLBuffer(BitmapInfo bitmapInfo) {
        this(new OptionMap(Key.BITMAP_INFO, bitmapInfo));
    }
    public GLBuffer(Image image) {
        this(new OptionMap(Key.IMAGE, image));
    }
    public GLBuffer(Size size, GLContext context) {
        this(new OptionMap(Key.SIZE, size,
                Key.CONTEXT, context));
    }
    public GLBuffer(Size size, boolean frameBufferEnabled, GLContext context) {
        this(new OptionMap(Key.SIZE, size,
                Key.FRAME_BUFFER_ENABLED, frameBufferEnabled,
                Key.CONTEXT, context));
    }
    public GLBuffer(Bitmap bitmap, boolean recycle, GLContext context) {
        this(new OptionMap(Key.BITMAP, bitmap,
                Key.RECYCLE, recycle,
                Key.CONTEXT, context));
    }
    public GLBuffer(Bitmap bitmap, boolean recycle, boolean frameBufferEnabled, GLContext context) {
        this(new OptionMap(Key.BITMAP, bitmap,
                Key.RECYCLE, recycle,
                Key.FRAME_BUFFER_ENABLED, frameBufferEnabled,
                Key.CONTEXT, context));
    }
    public GLBuffer(BitmapInfo bitmapInfo, GLContext context) {
        this(new OptionMap(Key.BITMAP_INFO, bitmapInfo,
                Key.CONTEXT, context));
    }
    public GLBuffer(Image image, GLContext context) {
        this(new OptionMap(Key.IMAGE, image,
                Key.CONTEXT, context));
    }
    /**
     * The texture is wrapped through the TEXTURE path, so no framebuffer is made, but this buffer
     * made the texture and so owns it.
     */
    public GLBuffer(Size size, GLTexture.Type type, int format) {
        this(new GLTexture(size.width, size.height, type, format));
        // Set after delegation because the TEXTURE path in initOption leaves it false; without
        // this, destroyTexture would not destroy the texture this constructor created.
        mTextureGenerated = true;
    }
    public GLBuffer(GLTexture texture) {
        this(new OptionMap(Key.TEXTURE, texture));
    }
    /**
     * The base class sees the option first, then initOption creates the texture and framebuffer,
     * so GL objects exist as soon as construction returns.
     */
    public GLBuffer(OptionMap option) {
        super(option);
        initOption(option);
    }

    protected void initOption(OptionMap option) {
        mIdentifier = staticIdentifier;
        staticIdentifier += 1;

        if (option.containsKey(Key.CONTEXT)) {
            mGLContext = (GLContext) option.get(Key.CONTEXT);
        } else {
            mGLContext = GLContext.defaultContext();
        }

        // An explicit FRAME_BUFFER_ENABLED overrides the default of true, but a TEXTURE entry
        // below overrides both.
        mFrameBufferEnabled = true;
        if (option.containsKey(Key.FRAME_BUFFER_ENABLED)) {
            mFrameBufferEnabled = (Boolean) option.get(Key.FRAME_BUFFER_ENABLED);
        }

        // Simply storing the texture
        if (option.containsKey(Key.TEXTURE)) {
            // A wrapped texture gets no framebuffer and is not marked as generated, so
            // destroyTexture will not destroy it.
            mFrameBufferEnabled = false;
            mTexture = (GLTexture) option.get(Key.TEXTURE);

        // Generate the texture with bitmap ...
        } else if (option.containsKey(Key.BITMAP)) {
            Bitmap bitmap = (Bitmap) option.get(Key.BITMAP);

            // Recycling is opt-in; a missing RECYCLE entry leaves the bitmap usable.
            boolean recycle = false;
            if (option.containsKey(Key.RECYCLE)) {
                recycle = (boolean) option.get(Key.RECYCLE);
            }

            mTextureGenerated = true;
            mTexture = new GLTexture(bitmap);

            // Recycling happens only after GLTexture has been built from the bitmap, since the
            // pixels are needed for the upload.
            if (recycle) {
                bitmap.recycle();
            }

        // Generate the texture with image object ...
        } else if (option.containsKey(Key.IMAGE)) {

            Image image = (Image) option.get(Key.IMAGE);

            mTextureGenerated = true;
            mTexture = new GLTexture(image);

        // Generate the texture with bitmap info object ...
        } else if (option.containsKey(Key.BITMAP_INFO)) {

            BitmapInfo bitmapInfo = (BitmapInfo) option.get(Key.BITMAP_INFO);

            mTextureGenerated = true;
            mTexture = new GLTexture(bitmapInfo);

        // Generate the texture with empty buffer (by SIZE) ...
        } else if (option.containsKey(Key.SIZE)) {

            // If the option has none of the source keys, no texture is created and mTexture stays
            // null, so getSize reports zero.
            Size size = (Size) option.get(Key.SIZE);

            mTextureGenerated = true;

            ByteBuffer byteBuffer = null;
            if (option.containsKey(Key.BYTE_BUFFER)) {
                byteBuffer = (ByteBuffer) option.get(Key.BYTE_BUFFER);
            }

            // A null byteBuffer is passed through when BYTE_BUFFER is absent.
            mTexture = new GLTexture(size.width, size.height, byteBuffer);
        }

        //////////////////////////////////////////////////////////////////////
        ///
        ///  INITIALIZE FRAME BUFFER AREA
        ///
        //////////////////////////////////////////////////////////////////////

        if (mFrameBufferEnabled) {
            generateFrameBuffer();
        } else {
            // Id 0 names the default framebuffer, so texture-only buffers bind that target in
            // active and clear.
            mFrameBufferId = 0;
        }
    }


    /**
     * Runs on the context: selects unit 0, creates one framebuffer, attaches the texture's level 0
     * as color attachment 0, checks completeness, then unbinds framebuffer and texture so later
     * drawing is not redirected into this buffer.
     */
    private void generateFrameBuffer() {

        // Initialize frame buffer
        mGLContext.bindingSync(new Runnable() {
            @Override
            public void run() {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture.getId());

                // Generate frame buffer
                int[] buffers = new int[1];
                GLES20.glGenFramebuffers(1, buffers, 0);

                mFrameBufferId = buffers[0];

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferId);

                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, mTexture.getId(), 0);

                int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);

                // Throwing here skips the unbind lines below, so the new framebuffer and texture
                // remain bound when construction fails.
                if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                    throw new RuntimeException("Framebuffer not complete, status=" + status + "  id:" + mFrameBufferId);
                }

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////
    ///  Destroyer
    //////////////////////////////////////////////////////////////////////

    @Override
    public void destroy() {
        super.destroy();
        // Pool-level teardown in the base class runs first, then this buffer's GL resources are
        // released.
        destroyTexture();
    }

    public void destroyTexture() {
        // This guard makes repeated calls harmless, whether they come through destroy or directly.
        if (!mDestroyedTexture) {
            mGLContext.bindingSync(new Runnable() {
                @Override
                public void run() {

                    if (mTexture != null) {
                        Log.a("DESTROY FB ID : " + mFrameBufferId + " T ID : " + mTexture.getId() + " : " + mTag);
                    } else {
                        Log.a("#######  DESTROY FB ID : " + mFrameBufferId + " T ID : NULL : " + mTag);
                    }

                    int[] buffers = new int[1];

                    // Only positive ids are deleted: 0 is the default framebuffer used by
                    // texture-only buffers, and -1 marks one already deleted here.
                    if (mFrameBufferId > 0) {
                        buffers[0] = mFrameBufferId;
                        GLES20.glDeleteFramebuffers(1, buffers, 0);
                        mFrameBufferId = -1;
                    }

                    // The flag is cleared before destroying, so a texture created by this buffer
                    // is destroyed at most once through this path.
                    if (mTextureGenerated) {
                        mTextureGenerated = false;
                        if (mTexture != null) {
                            mTexture.destroy();
                        }
                    }

                    // Cleared in every case; afterwards getSize returns zero, while getWidth,
                    // getHeight, getSizeFloat and getTextureId need a live texture and must not be
                    // called.
                    mTexture = null;
                    mDestroyedTexture = true;
                }
            });
        }
    }

    //////////////////////////////////////////////////////////////////////
    ///  Referenced
    //////////////////////////////////////////////////////////////////////

    @Override
    public GLBuffer retain() {
        // Narrows the return type so callers get a GLBuffer from retain without casting.
        return (GLBuffer) super.retain();
    }

    //////////////////////////////////////////////////////////////////////
    ///  General methods
    //////////////////////////////////////////////////////////////////////

    public void active() {
        // Binds this buffer's framebuffer and sets the viewport to the full texture size, leaving
        // both in place so the draws that follow fill this buffer.
        mGLContext.bindingSync(new Runnable() {
            @Override
            public void run() {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferId);
                GLES20.glViewport(0, 0, mTexture.size.width, mTexture.size.height);
            }
        });
    }

    public void clear() {
        // Clears to opaque black and leaves this framebuffer bound; the viewport is not changed.
        mGLContext.bindingSync(new Runnable() {
            @Override
            public void run() {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferId);
                GLES20.glClearColor(0, 0, 0, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
    }

    public void checkStatus() {

        // Checks whichever framebuffer is currently bound, not necessarily this one, so active
        // should be called first to check this buffer.
        mGLContext.bindingSync(new Runnable() {
            @Override
            public void run() {
                int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);

                if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                    throw new RuntimeException("Framebuffer not complete, status=" + status);
                }

                // Reached only when the framebuffer is complete, so this line always logs the
                // complete status.
                Log.w(TAG, "Framebuffer status : " + status);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////
    ///  Texture operation
    //////////////////////////////////////////////////////////////////////

    public void changeTexturePixels(int w, int h, ByteBuffer byteBuffer) {

        // Pixel updates are skipped once destroyTexture has cleared the texture; the same holds
        // for changeBitmap and changeImage.
        if (Objects.nonNull(mTexture)) {

            mTexture.changePixels(w, h, byteBuffer);
        }
    }

    public void changeBitmap(Bitmap bitmap) {

        if (Objects.nonNull(mTexture)) {

            mTexture.changeBitmap(bitmap);
        }
    }

    public void changeImage(Image image) {

        if (Objects.nonNull(mTexture)) {

            mTexture.changeImage(image);
        }
    }

    //////////////////////////////////////////////////////////////////////
    ///  Setter
    //////////////////////////////////////////////////////////////////////

    public void setTagForInit(String tagForInit) {
        mTagForInit = tagForInit;
    }

    public void setManaged(boolean managed) {
        mManaged = managed;
    }

    //////////////////////////////////////////////////////////////////////
    ///  Getter
    //////////////////////////////////////////////////////////////////////

    public String getTagForInit() {
        return mTagForInit;
    }

    public boolean isManaged() {
        return mManaged;
    }

    public boolean isFrameBufferEnabled() {
        return mFrameBufferEnabled;
    }

    public Size getSize() {
        // Returns Size.zero() rather than null once the texture is gone, so equalsSize, logging
        // and callers can still compare sizes.
        if (Objects.nonNull(mTexture)) {
            return mTexture.size;
        }

        return Size.zero();
    }

    public GLTexture getTexture() {
        return mTexture;
    }

    public SizeF getSizeFloat() {
        return mTexture.size.toFloatSize();
    }

    public int getWidth() {
        return mTexture.size.width;
    }

    public int getHeight() {
        return mTexture.size.height;
    }

    public int getTextureId() {
        return mTexture.getId();
    }

    public long getTime() {
        return mTime;
    }
    public void setTime(long time) {
        mTime = time;
    }

    public Bitmap createBitmap(int scale) {

        Log.a("createBitmap scaled");

        float[] transformMatrix = new float[16];
        Matrix.setIdentityM(transformMatrix, 0);

        return createBitmap(transformMatrix, scale);
    }

    public Bitmap createBitmap() {

        // An identity matrix passes the z test in createBitmap(float[], int), so transform becomes
        // true and a second Bitmap copy is made even when scale is 1.
        float[] transformMatrix = new float[16];
        Matrix.setIdentityM(transformMatrix, 0);

        return createBitmap(transformMatrix, 1);
    }

    public Bitmap createBitmap(float[] transformMatrix, int scale) {

        Size size = getSize();

        boolean transform = false;
        float[] transformMat3 = new float[9];

        // transformMatrix is a 4x4 in android.opengl.Matrix column-major order. It is used only
        // when it leaves z untouched, meaning elements 2, 6, 8 and 9 are zero and element 10 is
        // one. In that case the upper-left 2x2 is copied into android.graphics.Matrix's row-major
        // slots (column-major element 4 is row 0, column 1), and the translation in elements 12
        // and 13 is dropped. For example, a scale of 2 by 3 gives values {2,0,0, 0,3,0, 0,0,1}.
        if (transformMatrix[2] == 0 &&
                transformMatrix[6] == 0 &&
                transformMatrix[8] == 0 &&
                transformMatrix[9] == 0 &&
                transformMatrix[10] == 1) {

            transformMat3[0] = transformMatrix[0];
            transformMat3[1] = transformMatrix[4];
            // Here elements 2, 6, 8, 9 and 10 are known to be 0, 0, 0, 0 and 1, so the third row
            // and third column always come out as 0, 0, 1.
            transformMat3[2] = transformMatrix[2];

            transformMat3[3] = transformMatrix[1];
            transformMat3[4] = transformMatrix[5];
            transformMat3[5] = transformMatrix[6];

            transformMat3[6] = transformMatrix[8];
            transformMat3[7] = transformMatrix[9];
            transformMat3[8] = transformMatrix[10];

            transform = true;
        } else {

            // Any matrix that touches z falls back to identity, and the bitmap is returned without
            // a transform pass unless it is scaled.
            transformMat3[0] = 1f;
            transformMat3[1] = 0f;
            transformMat3[2] = 0f;

            transformMat3[3] = 0f;
            transformMat3[4] = 1f;
            transformMat3[5] = 0f;

            transformMat3[6] = 0f;
            transformMat3[7] = 0f;
            transformMat3[8] = 1f;
        }

        // The texture is read at its own size, four bytes per RGBA pixel, and scale is applied
        // with the transform. For example, 640x480 at scale 2 gives a 1280x960 bitmap.
        int w = size.width;
        int h = size.height;

        int[] buffers = new int[1];
        // glReadPixels fills rows from the bottom of the texture upward, and copyPixelsFromBuffer
        // writes them from the top of the bitmap downward, so rows are not reordered between the
        // two.
        ByteBuffer buffer = ByteBuffer.wrap(new byte[4 * w * h]);

        // A temporary framebuffer is made even if mFrameBufferId exists, attaching the texture
        // with its own target type; deleting it while bound returns the binding to the default
        // framebuffer.
        GLES20.glGenFramebuffers(1, buffers, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, buffers[0]);

        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                mTexture.getType().asInt(), mTexture.getId(), 0);

        GLES20.glViewport(0, 0, w, h);

        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

        GLES20.glDeleteFramebuffers(1, buffers, 0);

        android.graphics.Matrix transformMatrix2 = new android.graphics.Matrix();
        transformMatrix2.setValues(transformMat3);
        // The scale is applied after the copied 2x2, so identity with scale 3 gives a 3x
        // enlargement, and a 2-by-1 scale with scale 2 gives 4-by-2.
        transformMatrix2.postScale(scale, scale);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The byte buffer holds exactly 4*w*h RGBA bytes, matching an ARGB_8888 bitmap of w by h,
        // so the copy fills it completely.
        bitmap.copyPixelsFromBuffer(buffer);

        if (transform || scale != 1) {

            // The source bitmap is recycled once the transformed copy exists, so the caller only
            // ever holds the returned bitmap.
            Bitmap transformedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, transformMatrix2, true);
            bitmap.recycle();

            bitmap = transformedBitmap;
        }

        return bitmap;
    }

    @Override
    public Pool getUsingPool() {
        // Falls back to the shared GLBufferPool when this buffer has no pool of its own, so a pool
        // is always returned.
        if (mPool != null) {
            return mPool;
        } else {
            return GLBufferPool.defaultPool();
        }
    }

    //////////////////////////////////////////////////////////////////////
    ///  Log
    //////////////////////////////////////////////////////////////////////

    @Override
    protected String defaultLogTitle() {
        if (mTexture != null) {
            return defaultObjectKey() + "{" + mIndex + " (" + getSize().width + "x" + getSize().height + ")} ";
        } else {
            return super.defaultLogTitle();
        }
    }

    @Override
    protected boolean defaultLogEnabled() {
        return false;
    }

    //////////////////////////////////////////////////////////////////////
    ///  Compare
    //////////////////////////////////////////////////////////////////////

    @Override
    public boolean equalsOption(OptionMap option) {

        // Matches by texture size alone, so buffers of equal size compare equal whatever their
        // source or framebuffer setting; a destroyed buffer matches nothing.
        if (mTexture != null) {
            return mTexture.size.equals(GLBuffer.defaultSize(option));
        } else {
            return false;
        }
    }

    public boolean equalsSize(Size size) {
        if (mTexture != null) {
            return mTexture.size.equals(size);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        if (mTexture != null) {
            return this.hashCode() + " " + mIdentifier + " " + mTexture.size.width + "x" + mTexture.size.height;
        } else {
            return this.hashCode() + " " + mIdentifier;
        }
    }

    public long getTimestamp() {
        return mTime;
    }

    public void setTimestamp(long time) {
        mTime = time;
    }
}
