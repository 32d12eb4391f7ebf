/*
 * Wraps one clip for GL playback. init derives a working size, builds an AVVideoDecoder on a
 * shared GLContext and sets it up, after which processOutput or the seek methods drive decoding.
 * frameUpdate then wraps the latest decoded texture in a cached GLTrackBuffer stamped with
 * timeline time. For image asset types, getTrackBuffer(Time) instead loads the picture into a
 * GLBuffer and wraps that. configEnable and configDisable toggle the decoder, and destroy tears
 * down decoder config, the optional legacy AudioItem and the GPU buffers.
 */
package com.privodex.av.engine.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.Matrix;

import com.privodex.av.engine.data.AssetInfo;
import com.privodex.av.engine.decoder.AVVideoDecoder;
import com.privodex.av.multitrack.gl.GLTrackBuffer;
import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.av.multitrack.transition.ComplexTransition;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.geometry.Size;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLSurface;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.util.GLUtil;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.util.AssetUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class AVTotalItem extends AVBaseItem {

    // Video
    GLBuffer mBitmapBuffer;
    AVVideoDecoder mVideoDecoder;

    /**
     * Frame handed out by getTrackBuffer; it is rebuilt when its size no longer matches the source
     * and otherwise only has its current time moved.
     */
    GLTrackBuffer mCachingBuffer;

    // SharedContext
    GLContext mGLContext;

    // Media Format
    String mImagePath;
    /**
     * The size given to init, before any halving; it is passed along as the natural size of every
     * track buffer.
     */
    Size mNaturalSize;
    /**
     * Working size chosen by initAssetValues; frameUpdate compares the cached buffer against it.
     */
    Size mSize;
    MediaFormat mVideoFormat;

    AVAudioItem mAudioItem;
    /**
     * Created lazily by createClipAudioItem and kept in step with this item's asset info by
     * setAssetInfo.
     */
    AudioItem mLegacyAudio;

    // Transition
    Transition mTransition;

    // Rotate
    float[] mSurfaceMatrix;
    /**
     * Column-major matrix that maps y to 1 - y (element 5 scales y by -1, element 13 adds 1), so
     * texture coordinate y 0.25 becomes 0.75.
     */
    float[] mMirrorMatrix;

    // Progress
    private long mSeekTimeUS;

    /**
     * assetInfo must be non-null, because the image path and asset type are read from it here;
     * mItemId keeps the clip id cast to int.
     */
    public AVTotalItem(Context context, AssetFileDescriptor afd, Uri uri, AssetInfo assetInfo, long clipId) {
        mContext = context;

        mAfd = afd;
        mUri = uri;
        mAssetInfo = assetInfo;
        mItemId = (int) clipId;
        mClipId = clipId;
        mImagePath = assetInfo.path;

        // Starts as all zeros rather than identity; defaultSurfaceMatrix returns a separate
        // identity array.
        mSurfaceMatrix = new float[16];

        // Vertical flip
        mMirrorMatrix = new float[16];
        Matrix.setIdentityM(mMirrorMatrix, 0);
        mMirrorMatrix[5] = -1.0f;
        mMirrorMatrix[13] = 1.0f;

        mAssetType = mAssetInfo.assetType;
    }

    /**
     * Same setup as the descriptor constructor, but mAfd stays null, so the decoder is built with
     * a null descriptor.
     */
    public AVTotalItem(Context context, Uri uri, AssetInfo assetInfo, long clipId) {
        mContext = context;

        mUri = uri;
        mAssetInfo = assetInfo;
        mItemId = (int) clipId;
        mClipId = clipId;
        mImagePath = assetInfo.path;

        mSurfaceMatrix = new float[16];

        // Vertical flip
        mMirrorMatrix = new float[16];
        Matrix.setIdentityM(mMirrorMatrix, 0);
        mMirrorMatrix[5] = -1.0f;
        mMirrorMatrix[13] = 1.0f;

        mAssetType = mAssetInfo.assetType;
    }

    public float[] defaultSurfaceMatrix() {
        return new float[]{
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f};
    }

    /**
     * Passes useNaturalSize false, so a width or height of 1920 or more gets halved.
     */
    public boolean init(GLContext sharedContext, int width, int height, boolean useAudioDecoder) {
        return init(sharedContext, width, height, useAudioDecoder, false);
    }

    public boolean init(GLContext sharedContext, final int width, final int height,
                        boolean useAudioDecoder, boolean useNaturalSize) {
        try {
            // A fresh flag means a failed re-init reports false even if an earlier init succeeded.
            refInitialized = new AtomicBoolean(false);

            // Set GlContext
            mGLContext = sharedContext;

            // Runs before the decoder exists, because frameUpdate later depends on mSize and
            // mNaturalSize.
            initAssetValues(new Size(width, height), useNaturalSize, useAudioDecoder);

            // Make video decoder
            mVideoDecoder = new AVVideoDecoder(mContext, mItemId, mUri, mAfd);

            // Video Decoder
            mVideoDecoder.setup(mUri, mGLContext, false, mAssetInfo, 0L);

            refInitialized.set(true);

        } catch (Exception e) {
            // Any failure leaves the flag false, so the method returns false; mVideoDecoder may
            // already be assigned at that point.
            e.printStackTrace();
        }

        return refInitialized.get();
    }

    public void initAssetValues(Size gpuVideoSize, boolean useNaturalSize, boolean useAudioDecoder) throws Exception {
        mNaturalSize = gpuVideoSize.clone();

        if (useNaturalSize) {
            mSize = mNaturalSize.clone();
        } else {
            // Both sides must be under 1920 to keep the size. 1280x720 stays as it is, 3840x2160
            // becomes 1920x1080, and 1920x1080 becomes 960x540 because its width is not below
            // 1920.
            if (mNaturalSize.width < 1920 && mNaturalSize.height < 1920) {
                mSize = mNaturalSize.clone();
            } else {
                mSize = new Size(mNaturalSize.width / 2, mNaturalSize.height / 2);
            }
        }
    }

    /**
     * The decoder is disabled first, then the legacy audio is released, then the remaining caching
     * and bitmap buffers are freed.
     */
    @Override
    public void destroy() {
        // Config Disable
        configDisable();

        // Audio item destroy
        destroyAudioItem();

        // Buffers
        destroyBuffers();
    }

    public void destroyAudioItem() {
        if (mLegacyAudio != null) {
            mLegacyAudio.setDisable();
            mLegacyAudio.destroy();
            mLegacyAudio = null;
        }
    }

    public void setGLContext(GLContext glContext) {
        mGLContext = glContext;
    }

    public void setTransition(Transition transition) {
        mTransition = transition;
    }

    @Override
    public void setAssetInfo(AssetInfo assetInfo) {
        super.setAssetInfo(assetInfo);

        // Keeps the legacy audio item on the same timing data as the video.
        if (getLegacyAudioItem() != null) {
            getLegacyAudioItem().setAssetInfo(assetInfo);
        }
    }

    public long processOutput(long requestTime) {
        long fileDuration = getAssetInfo().fileDuration.getValue();

        // The bound is strict: a request equal to the file duration returns -1, as does a missing
        // decoder.
        if (requestTime < fileDuration) {
            if (mVideoDecoder != null) {
                return mVideoDecoder.processPlayOutput(requestTime, fileDuration);
            }
        }

        return -1;
    }

    public long processSeekOutput(long requestTime, boolean render) {

        long fileDuration = getAssetInfo().fileDuration.getValue();

        // Unlike playback, seeking exactly to the end is allowed. With a duration of 10000000, a
        // request of 10000000 is recorded in mSeekTimeUS and sent to the decoder.
        if (requestTime <= fileDuration) {
            mSeekTimeUS = requestTime;

            if (mVideoDecoder != null) {
                return mVideoDecoder.processSeekOutput(requestTime,
                        null, render);
            }
        }

        return -1;
    }

    public long processSeekDirect(long requestTime) {
        if (mVideoDecoder != null) {
            return mVideoDecoder.processSeekDirect(requestTime);
        }

        return -1;
    }

    public boolean frameUpdate() {

        // The size is first transformed by GLUtil against mSurfaceMatrix and only goes into the
        // option map as the FBO size.
        Size transposeSize = GLUtil.getTransposeMatrixSize(mSize, mSurfaceMatrix);

        if (mVideoDecoder != null && mVideoDecoder.getGLSurface() != null) {
            return frameUpdate(mVideoDecoder.getGLSurface(), transposeSize);
        }

        return false;
    }

    public boolean frameUpdate(GLSurface glSurface, Size fboSize) {

        SurfaceTexture surfaceTexture = glSurface.getSurfaceTexture();

        if (mVideoDecoder == null || surfaceTexture == null) {
            return false;
        }

        // A negative id means no new texture was produced, so the cached buffer is left untouched
        // and false is returned.
        int textureId = mVideoDecoder.updateGLSurfaceTexture();
        if (textureId < 0) {
            return false;
        }

        float[] matrix = glSurface.getSurfaceMatrix();

        // + Optional information (texture id, matrix, size)
        OptionMap optionMap = new OptionMap();
        optionMap.put("id", textureId);
        optionMap.put("matrix", matrix);
        optionMap.put("size", fboSize);

        // For example, a timestamp of 33366000 ns becomes 33366 us before being mapped from file
        // time to timeline time through getRealTime.
        long realTime = surfaceTexture.getTimestamp() / 1000L;  // nanoseconds to micro seconds.
        realTime = getAssetInfo().getRealTime(realTime);

        // Times that map to before the clip start are clamped to zero.
        if (realTime < 0) {
            realTime = 0;
        }

        // The clones keep the track buffer from sharing this item's size objects.
        Size prevSize = mSize.clone();
        Size prevNaturalSize = mNaturalSize.clone();

        // The buffer is reused only while its size equals mSize; after a size change it is
        // destroyed and rebuilt around the current texture id and surface matrix.
        if (mCachingBuffer != null && mCachingBuffer.getSize().equals(prevSize)) {
            mCachingBuffer.setCurrent(Time.valueOf(realTime));
        } else {
            if (mCachingBuffer != null) {
                mCachingBuffer.destroy();
                mCachingBuffer = null;
            }

            // Set Caching Frame Straight
            mCachingBuffer = new GLTrackBuffer(prevSize, prevNaturalSize, textureId,
                    Time.valueOf(realTime), getClipTag());
            mCachingBuffer.setType(mAssetType.asInt());
            mCachingBuffer.setVideoMatrix(matrix);
            mCachingBuffer.setOptionMap(optionMap);
            mCachingBuffer.setTag(getClipTag());
            try {
                mCachingBuffer.setVideoFormat(mVideoDecoder.getConfiguredFormat());
                mCachingBuffer.setCodecInfo(mVideoDecoder.getConfiguredCodecInfo());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The decoder's format and codec info are refreshed on every successful update; a failure
        // while reading them is printed and does not change the true result.
        if (mVideoDecoder != null) {
            try {
                mCachingBuffer.setVideoFormat(mVideoDecoder.getConfiguredFormat());
                mCachingBuffer.setCodecInfo(mVideoDecoder.getConfiguredCodecInfo());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    public GLTrackBuffer getTrackBuffer() {
        return mCachingBuffer;
    }

    public GLTrackBuffer getTrackBuffer(Time time) {

        // Video items just return whatever frameUpdate cached, which may be null. Image items
        // rebuild both buffers once the bitmap buffer or its texture is gone.
        if (getAssetType().isImageType()) {
            // Reload the image buffers when missing
            if (mBitmapBuffer == null || mBitmapBuffer.getTexture() == null) {
                prepareBitmapBuffer();
                if (mCachingBuffer != null) {
                    mCachingBuffer.destroy();
                    mCachingBuffer = null;
                }
                prepareTrackBuffer(time);

                if (mCachingBuffer != null) {
                    mCachingBuffer.setCurrent(time);
                }
            }
        }

        return mCachingBuffer;
    }

    public void prepareBitmapBuffer() {

        Bitmap bitmap = null;
        // The image path takes precedence over the asset's descriptor URI; if decoding yields
        // null, or there is no GL context, mBitmapBuffer is left as it was.
        if (mImagePath != null) {
            bitmap = BitmapFactory.decodeFile(mImagePath);
        } else if (mAsset != null) {
            bitmap = AssetUtil.getBitmap(mAsset.getDescriptorUri().getPath());
        }

        if (bitmap != null && mGLContext != null) {

            final Size imageSize = new Size(bitmap.getWidth(), bitmap.getHeight());
            final Bitmap lambdaBitmap = bitmap;

            // The GLBuffer is built and filled while the context is bound, and the bitmap is
            // recycled straight after the upload so its pixels live only on the GPU.
            mGLContext.bindingSync(() -> {
                mBitmapBuffer = new GLBuffer(imageSize, false, mGLContext);

                if (!lambdaBitmap.isRecycled()) {
                    mBitmapBuffer.changeBitmap(lambdaBitmap);
                    lambdaBitmap.recycle();
                }
            });
        }
    }

    public void destroyBitmapBuffer() {
        if (mBitmapBuffer != null) {
            mBitmapBuffer.destroy();
            mBitmapBuffer = null;
        }
    }

    public void destroyBuffers() {

        // Each buffer is freed in its own try, so a failure on the caching buffer still lets the
        // bitmap buffer be released.
        try {
            if (mCachingBuffer != null) {
                mCachingBuffer.destroy();
                mCachingBuffer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mBitmapBuffer != null) {
                mBitmapBuffer.release();
                mBitmapBuffer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void prepareTrackBuffer(Time time) {

        if (mBitmapBuffer != null) {
            int imageWidth = mBitmapBuffer.getSize().width;
            int imageHeight = mBitmapBuffer.getSize().height;

            // The buffer is rebuilt only when it is missing or its size differs from the bitmap.
            // It wraps the bitmap texture with mSurfaceMatrix.
            if (!(mCachingBuffer != null &&
                    mCachingBuffer.getSize().width == imageWidth &&
                    mCachingBuffer.getSize().height == imageHeight)) {
                if (mCachingBuffer != null) {
                    mCachingBuffer.destroy();
                }

                mCachingBuffer = null;

                OptionMap optionMap = new OptionMap();
                optionMap.put("id", mBitmapBuffer.getTextureId());
                optionMap.put("matrix", mSurfaceMatrix);
                optionMap.put("size", new Size(imageWidth, imageHeight));

                // Set Caching Frame Straight
                mCachingBuffer = new GLTrackBuffer(new Size(imageWidth, imageHeight), mNaturalSize, mBitmapBuffer,
                        time, getClipTag());
                mCachingBuffer.setOptionMap(optionMap);
                mCachingBuffer.setType(mAssetType.asInt());
                mCachingBuffer.setTag(getClipTag());
            }
        }

        // The time is updated even when no bitmap exists, as long as an earlier buffer is still
        // cached.
        if (mCachingBuffer != null) {
            mCachingBuffer.setCurrent(time);
        }
    }

    public boolean hasTransition() {
        return mTransition != null;
    }

    public boolean checkTransition(long time) {
        return hasTransition() &&
                mTransition.getTimeRange().contains(new Time(time));
    }

    /**
     * Only an AssetTransition, used directly or taken from a ComplexTransition, can supply a
     * bitmap; any other transition type, or none, yields null.
     */
    public Bitmap getTransitionBitmap(Time time) {
        AssetTransition assetTransition = null;
        if (mTransition instanceof AssetTransition) {
            assetTransition = (AssetTransition) mTransition;
        } else if (mTransition instanceof ComplexTransition) {
            assetTransition = ((ComplexTransition) mTransition).getAssetTransition();
        }

        return assetTransition != null ? assetTransition.getBitmapByTime(time) : null;
    }

    /**
     * Returns false when init never built a decoder.
     */
    public boolean configEnable(boolean seekTimeMode) {
        if (mVideoDecoder != null) {
            Log.a("CODEC #" + mVideoDecoder.getUniqueId());
            return mVideoDecoder.configEnable(seekTimeMode);
        }

        return false;
    }

    /**
     * Only the decoder config and the cached frame are dropped; the decoder object and the bitmap
     * buffer remain, so configEnable can be called again later.
     */
    public void configDisable() {
        if (mVideoDecoder != null) {
            mVideoDecoder.configDisable();
        }

        // destroy GPU buffers
        if (mCachingBuffer != null) {
            mCachingBuffer.destroy();
            mCachingBuffer = null;
        }
    }

    /**
     * A decoder that is still in the middle of configuring counts as not enabled.
     */
    public boolean isEnabled() {
        return (mVideoDecoder != null
                && mVideoDecoder.isEnabled()
                && !mVideoDecoder.isConfigureEnabling());
    }

    public long getLastFrameTime() {
        return mVideoDecoder != null ?
                mVideoDecoder.getLastFrameTimeUs() : -1;
    }

    /**
     * Zero here and in getChannelCount means that no legacy audio item has been created.
     */
    public int getSampleRate() {
        if (mLegacyAudio != null) {
            return mLegacyAudio.getSampleRate();
        }

        return 0;
    }

    public int getChannelCount() {
        if (mLegacyAudio != null) {
            return mLegacyAudio.getChannelCount();
        }

        return 0;
    }

    public AVAudioItem getAudioItem() {
        return mAudioItem;
    }

    public AudioItem createClipAudioItem() {
        // Audio Asset
        if (mLegacyAudio == null && this.getAssetInfo().hasAudio) {
            mLegacyAudio = new AudioItem(mContext, (int) mClipId, mUri, mAssetInfo);
            mLegacyAudio.initAudioItem();
            mLegacyAudio.setNeedAdjustFrame(true);
        }

        return mLegacyAudio;
    }

    public AudioItem getLegacyAudioItem() {
        return mLegacyAudio;
    }

    public Transition getTransition() {
        return mTransition;
    }

    public int getItemId() {
        return (int) mClipId;
    }

    public void clearFrameInfo() {
        if (mVideoDecoder != null) {
            mVideoDecoder.clearFrameInfo();
        }
    }
}
