package com.privodex.av.engine.decoder;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.privodex.av.AVAssetExtractor;
import com.privodex.av.AVCodec;
import com.privodex.av.engine.data.AssetInfo;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLSurface;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes a clip's video track onto a GLSurface, so the frame for a file time can be taken as a
 * texture. Times are file times in microseconds. The codec exists only between configEnable and
 * configDisable.
 */
public class AVVideoDecoder {

    private static final long CODEC_TIMEOUT_US = 10000L;
    /** Dequeue attempts without any output before a frame request gives up. */
    private static final int MAX_IDLE_TRIES = 100;

    private final Context mContext;
    private final int mUniqueId;
    private Uri mUri;
    private AssetFileDescriptor mAfd;
    /** The descriptor was opened here from the uri, so it is closed here too. */
    private boolean mOwnsAfd;

    private GLContext mGLContext;
    private GLSurface mGLSurface;
    private boolean mSoftware;
    private long mStartTimeUs;

    private AVAssetExtractor mExtractor;
    private AVCodec mCodec;
    private MediaFormat mConfiguredFormat;
    private MediaCodecInfo mConfiguredCodecInfo;
    private boolean mInputDone;
    private boolean mOutputDone;
    private volatile boolean mEnabled;
    private volatile boolean mConfigureEnabling;
    private long mLastFrameTimeUs = -1;
    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();

    public AVVideoDecoder(Context context, int uniqueId, Uri uri, AssetFileDescriptor afd) {
        mContext = context;
        mUniqueId = uniqueId;
        mUri = uri;
        mAfd = afd;
    }

    /**
     * Keeps what configEnable needs and makes the surface the frames are drawn on. software asks
     * for a software decoder; startTimeUs is where decoding starts. The decoder works in file
     * times, so the clip's asset info is not needed here.
     */
    public void setup(Uri uri, GLContext glContext, boolean software, AssetInfo assetInfo, long startTimeUs) {
        mUri = uri;
        mGLContext = glContext;
        mSoftware = software;
        mStartTimeUs = startTimeUs;
        if (mGLSurface == null) {
            mGLSurface = new GLSurface(glContext, 0, 0);
        }
    }

    /**
     * Opens the file, configures a decoder for its video track on the surface and starts it. With
     * seekTimeMode the first frame is not decoded yet (a seek will follow). False when the file or
     * its video track can't be opened.
     */
    public boolean configEnable(boolean seekTimeMode) {
        if (mEnabled) {
            return true;
        }
        mConfigureEnabling = true;
        try {
            if (mAfd == null) {
                mAfd = mContext.getContentResolver().openAssetFileDescriptor(mUri, "r");
                mOwnsAfd = true;
            }
            mExtractor = new AVAssetExtractor();
            mExtractor.setDataSource(null, mAfd);
            MediaFormat format = mExtractor.getTrackFormat();
            if (format == null) {
                configDisable();
                return false;
            }
            String mime = format.getString(MediaFormat.KEY_MIME);
            mCodec = new AVCodec(mime, mSoftware);
            if (!mCodec.configure(format, mGLSurface.getSurface(), null, 0)) {
                configDisable();
                return false;
            }
            mCodec.start();
            mConfiguredFormat = format;
            mConfiguredCodecInfo = mCodec.getCodecInfo();
            mEnabled = true;
            mInputDone = false;
            mOutputDone = false;
            mExtractor.seekTo(mStartTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            if (!seekTimeMode) {
                decodeUntil(mStartTimeUs, true);
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            mConfigureEnabling = false;
        }
    }

    /**
     * Releases the codec and the extractor; the surface stays for the next configEnable.
     */
    public void configDisable() {
        mEnabled = false;
        if (mCodec != null) {
            mCodec.releaseCodec();
            mCodec = null;
        }
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
        if (mOwnsAfd) {
            try {
                mAfd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mAfd = null;
            mOwnsAfd = false;
        }
        clearFrameInfo();
    }

    /**
     * Decodes on from the current position to the first frame at or after requestTimeUs and draws
     * it. Returns its time, or -1 when the request is past fileDurationUs or no frame came.
     */
    public long processPlayOutput(long requestTimeUs, long fileDurationUs) {
        if (!mEnabled || requestTimeUs > fileDurationUs) {
            return -1;
        }
        if (requestTimeUs <= mLastFrameTimeUs) {
            return mLastFrameTimeUs;
        }
        return decodeUntil(requestTimeUs, true);
    }

    /**
     * Seeks to the sync frame before requestTimeUs and decodes up to the frame for it, drawing
     * only that frame when render is set. completion, if given, runs once the frame is drawn.
     */
    public long processSeekOutput(long requestTimeUs, Runnable completion, boolean render) {
        if (!mEnabled) {
            return -1;
        }
        seek(requestTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        long frameTime = decodeUntil(requestTimeUs, render);
        if (completion != null) {
            completion.run();
        }
        return frameTime;
    }

    /**
     * Seeks to the sync frame nearest requestTimeUs and draws it: fast, not exact.
     */
    public long processSeekDirect(long requestTimeUs) {
        if (!mEnabled) {
            return -1;
        }
        long syncTimeUs = seek(requestTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        return decodeUntil(Math.max(syncTimeUs, 0), true);
    }

    private long seek(long timeUs, int mode) {
        long reached = mExtractor.seekTo(timeUs, mode);
        mCodec.flush();
        mInputDone = false;
        mOutputDone = false;
        mLastFrameTimeUs = -1;
        return reached;
    }

    /**
     * Feeds and drains the codec until a frame at or after timeUs is out; earlier frames are
     * dropped, that one is drawn when render is set. -1 when the stream ends or stalls first.
     */
    private long decodeUntil(long timeUs, boolean render) {
        int idleTries = 0;
        while (!mOutputDone && idleTries < MAX_IDLE_TRIES) {
            if (!mInputDone) {
                int inputIndex = mCodec.dequeueInputBufferUnException(CODEC_TIMEOUT_US);
                if (inputIndex >= 0) {
                    ByteBuffer buffer = mCodec.getInputBuffer(inputIndex);
                    int size = buffer != null ? mExtractor.readSampleData(buffer, 0) : -1;
                    if (size < 0) {
                        mCodec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        mInputDone = true;
                    } else {
                        mCodec.queueInputBuffer(inputIndex, 0, size, mExtractor.getSampleTime(), 0);
                        mExtractor.advance();
                    }
                }
            }
            int outputIndex = mCodec.dequeueOutputBufferUnException(mInfo, CODEC_TIMEOUT_US);
            if (outputIndex < 0) {
                idleTries++;
                continue;
            }
            idleTries = 0;
            if ((mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                mOutputDone = true;
            }
            boolean reached = mInfo.size > 0 && mInfo.presentationTimeUs >= timeUs;
            mCodec.releaseOutputBuffer(outputIndex, reached && render);
            if (reached) {
                mLastFrameTimeUs = mInfo.presentationTimeUs;
                return mLastFrameTimeUs;
            }
        }
        return -1;
    }

    /**
     * Latches the last drawn frame into the surface's texture; its id, or a negative value when
     * there is none.
     */
    public int updateGLSurfaceTexture() {
        if (mGLSurface == null || mLastFrameTimeUs < 0) {
            return GLSurface.NO_ID;
        }
        final int[] textureId = {GLSurface.NO_ID};
        mGLContext.bindingSync(() -> textureId[0] = mGLSurface.updateTexture());
        return textureId[0];
    }

    public void clearFrameInfo() {
        mLastFrameTimeUs = -1;
    }

    public GLSurface getGLSurface() {
        return mGLSurface;
    }

    public MediaFormat getConfiguredFormat() {
        return mConfiguredFormat;
    }

    public MediaCodecInfo getConfiguredCodecInfo() {
        return mConfiguredCodecInfo;
    }

    public long getLastFrameTimeUs() {
        return mLastFrameTimeUs;
    }

    public int getUniqueId() {
        return mUniqueId;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isConfigureEnabling() {
        return mConfigureEnabling;
    }
}
