/*
 * Runs an export on its own thread. prepare builds the H.264 and AAC encoders, the muxer, and an
 * EGL window on the video encoder's input surface; encode then draws each frame through
 * GLTrackProcess and feeds mixed PCM from AVTrackAudio up to that frame's end. drain hands encoder
 * output to the muxer, and samples that arrive before both output formats are known wait in
 * mPendingSamples until addTrack starts the muxer. Pause and cancel are volatile flags checked
 * between frames. releaseResources restores the context's previous window and frees everything on
 * success, failure or cancel. Set the track and callbacks before startThread.
 */
package com.privodex.av.engine.legacy.encoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.view.Surface;

import com.privodex.GlobalCodec;
import com.privodex.GlobalControl;
import com.privodex.av.engine.legacy.AVTrackAudio;
import com.privodex.av.engine.legacy.AVTrackVideo;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.gl.GLTrackProcess;
import com.privodex.gl.EGLSurfaceWindow;
import com.privodex.gl.GLContext;
import com.privodex.gl.GLLayout;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.render.GLRenderBufferAdditional;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Exports a MultiTrack to an .mp4 in the app's store folder. On its own thread it draws the track
 * frame by frame into an H.264 encoder's input surface, encodes the mixed sound to AAC, and muxes
 * both. Options: width, height, frame_rate, video_bitrate, audio_bitrate, sample_rate, file_name.
 */
public class AVEncoder {

    public static final int ERROR_PREPARE = 1;
    public static final int ERROR_ENCODE = 2;

    private static final String VIDEO_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final String AUDIO_MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    /**
     * PCM frames requested per audio read; at 44100 Hz one chunk is about 23.2 ms.
     */
    private static final int AUDIO_CHUNK_FRAMES = 1024;
    /**
     * Each dequeue waits up to 10 ms.
     */
    private static final long CODEC_TIMEOUT_US = 10000L;
    /** Dequeue attempts without output before the end of a stream is no longer awaited. */
    private static final int MAX_IDLE_TRIES = 50;

    public interface EncoderThreadExceptionListener {
        /**
         * code is ERROR_PREPARE or ERROR_ENCODE.
         */
        void onExceptionOccurred(int code, Exception exception);
    }

    public interface ProgressCallback {
        void onProgress(float progress, Time playingTime);

        /** Encoding ended; finished, run by the receiver, delivers onFinalized. */
        void onComplete(Runnable finished);

        /** The file is written: "file_path", "width", "height", "frame_rate", "duration". */
        void onFinalized(OptionMap resultOption);

        void onCancel();
    }

    private final Context mContext;
    private final GLLayout mRenderingLayout;
    private final long mDurationUs;
    private final int mWidth;
    private final int mHeight;
    private final int mFrameRate;
    private final int mVideoBitrate;
    private final int mAudioBitrate;
    private final int mSampleRate;
    private final String mFilePath;

    private MultiTrack mTrack;
    private EncoderThreadExceptionListener mExceptionListener;
    private ProgressCallback mProgressCallback;

    private Thread mThread;
    /**
     * waitWhilePaused waits on this lock, and setResume notifies under it.
     */
    private final Object mPauseLock = new Object();
    /**
     * Both flags are volatile because caller threads write them and the encoder thread reads them.
     */
    private volatile boolean mPaused;
    private volatile boolean mCancelled;

    private MediaCodec mVideoEncoder;
    private MediaCodec mAudioEncoder;
    private MediaMuxer mMuxer;
    private Surface mInputSurface;
    private EGLSurfaceWindow mEncoderWindow;
    private EGLSurfaceWindow mPreviousWindow;
    private GLRenderBufferAdditional mRender;
    private GLTrackProcess mTrackProcess;
    private AVTrackVideo mVideo;
    private AVTrackAudio mAudio;

    /**
     * Stays -1 until the encoder reports its output format; the muxer starts only once both track
     * indexes are set.
     */
    private int mVideoTrackIndex = -1;
    private int mAudioTrackIndex = -1;
    /**
     * The result's width and height come from this format, not from the options.
     */
    private MediaFormat mVideoOutputFormat;
    private boolean mMuxerStarted;
    /** Samples that came before both tracks were known, written once the muxer starts. */
    private final List<Object[]> mPendingSamples = new ArrayList<>();

    public AVEncoder(Context context, GLLayout renderingLayout, long durationUs, OptionMap options) {
        mContext = context;
        mRenderingLayout = renderingLayout;
        mDurationUs = durationUs;
        mWidth = options.getInt("width");
        mHeight = options.getInt("height");
        // Only frame_rate and sample_rate have defaults here; width, height and the bitrates are
        // read without one.
        mFrameRate = options.getInt("frame_rate", 30);
        mVideoBitrate = options.getInt("video_bitrate");
        mAudioBitrate = options.getInt("audio_bitrate");
        mSampleRate = options.getInt("sample_rate", GlobalCodec.getAudioSampleRate());
        mFilePath = GlobalControl.getStorePath() + "/" + options.getString("file_name");
    }

    public void setMultiTrack(MultiTrack track) {
        mTrack = track;
    }

    public void setExceptionListener(EncoderThreadExceptionListener listener) {
        mExceptionListener = listener;
    }

    public void setEncoderProgress(ProgressCallback callback) {
        mProgressCallback = callback;
    }

    public void startThread() {
        // run does prepare, encode and the cleanup, all on this thread.
        mThread = new Thread(this::run, "AVEncoder");
        mThread.start();
    }

    public void setPause() {
        // Takes effect at the start of the next frame. No lock is needed because the waiter
        // rechecks the flag after every wake.
        mPaused = true;
    }

    public void setResume() {
        synchronized (mPauseLock) {
            // Clearing the flag and notifying under the lock wakes a thread blocked in
            // waitWhilePaused.
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    /**
     * Stops the export at the next frame; the partial file is deleted and onCancel reported.
     */
    public void sendCancel() {
        mCancelled = true;
        // Wakes a paused thread, so the frame loop sees mCancelled and leaves.
        setResume();
    }

    /**
     * Cancels a running export and frees what it still holds.
     */
    public void release() {
        mCancelled = true;
        setResume();
        // While the thread is alive, run frees the resources itself when it ends. releaseResources
        // nulls each field as it goes, so a second call frees nothing twice.
        if (mThread == null || !mThread.isAlive()) {
            releaseResources();
        }
    }

    /***********************************************************************************************
     * Thread
     ***********************************************************************************************/

    private void run() {
        try {
            prepare();
        } catch (Exception e) {
            // A failed prepare reports ERROR_PREPARE after freeing whatever was already built.
            releaseResources();
            report(ERROR_PREPARE, e);
            return;
        }
        try {
            encode();
        } catch (Exception e) {
            // A failed encode also deletes the partial file before reporting ERROR_ENCODE.
            releaseResources();
            new File(mFilePath).delete();
            report(ERROR_ENCODE, e);
            return;
        }
        // Freed before onCancel or onComplete, so the muxer has stopped and the file is closed
        // before any callback sees it.
        releaseResources();

        if (mCancelled) {
            new File(mFilePath).delete();
            if (mProgressCallback != null) {
                mProgressCallback.onCancel();
            }
            return;
        }
        // Width and height come from the encoder's output format stored in addTrack.
        OptionMap result = new OptionMap(
                "file_path", mFilePath,
                "width", mVideoOutputFormat.getInteger(MediaFormat.KEY_WIDTH),
                "height", mVideoOutputFormat.getInteger(MediaFormat.KEY_HEIGHT),
                "frame_rate", mFrameRate,
                "duration", Time.valueOf(mDurationUs));
        if (mProgressCallback != null) {
            // onFinalized fires only when the receiver runs the Runnable it was given.
            mProgressCallback.onComplete(() -> mProgressCallback.onFinalized(result));
        }
    }

    private void report(int code, Exception e) {
        e.printStackTrace();
        if (mExceptionListener != null) {
            mExceptionListener.onExceptionOccurred(code, e);
        }
    }

    private void prepare() throws IOException {
        // Creates the store folder when it does not exist yet.
        new File(mFilePath).getParentFile().mkdirs();

        MediaFormat videoFormat = MediaFormat.createVideoFormat(VIDEO_MIME, mWidth, mHeight);
        // With the Surface color format, the encoder takes frames drawn into its input surface
        // instead of byte buffers.
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, mVideoBitrate);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        // A key frame is requested every second.
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mVideoEncoder = MediaCodec.createEncoderByType(VIDEO_MIME);
        mVideoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires createInputSurface after configure and before start.
        mInputSurface = mVideoEncoder.createInputSurface();
        mVideoEncoder.start();

        MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME, mSampleRate, AVTrackAudio.CHANNEL_COUNT);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, mAudioBitrate);
        mAudioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME);
        mAudioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mAudioEncoder.start();

        mMuxer = new MediaMuxer(mFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        GLContext glContext = mRenderingLayout.getGLContext();
        // Saved so releaseResources can switch the context back to it.
        mPreviousWindow = glContext.getWindowSurface();
        mEncoderWindow = glContext.createWindowSurface(mInputSurface);
        // From here on, GL drawing on this context lands in the encoder's surface.
        glContext.changeWindowSurface(mEncoderWindow, false);
        glContext.bindingSync(() -> mRender = new GLRenderBufferAdditional(glContext, false));

        mTrackProcess = new GLTrackProcess(glContext, mTrack);
        mVideo = new AVTrackVideo(mContext, glContext);
        // With full, the new AVTrackVideo starts without items.
        mVideo.setTrack(mTrack, true);
        mAudio = new AVTrackAudio(mContext, mTrack, mSampleRate);
        // Audio reading starts at time zero, matching the first video frame.
        mAudio.seekTo(Time.zero());
    }

    /**
     * Draws each frame, then encodes the sound up to the end of that frame, draining both
     * encoders as it goes.
     */
    private void encode() {
        // Rounds up so a partial last frame is still drawn. For example, 2,500,000 µs at 30 fps
        // gives 75 frames, and 2,510,000 µs gives 75.3, which rounds up to 76.
        int frameCount = (int) Math.ceil(mDurationUs * mFrameRate / 1000000.0);
        // Integer division: 30 fps gives 33333 µs.
        long frameUs = 1000000L / mFrameRate;
        long audioFrames = 0;

        for (int i = 0; i < frameCount && !mCancelled; i++) {
            waitWhilePaused();
            // Computed from i rather than by summing frameUs, so rounding never accumulates; frame
            // 30 at 30 fps is exactly 1,000,000 µs.
            long timeUs = i * 1000000L / mFrameRate;

            // The first frame asks the clips for an EXACT seek; later frames use PLAY and decode
            // onward.
            drawFrame(timeUs, i == 0 ? AVTrackVideo.Mode.EXACT : AVTrackVideo.Mode.PLAY);
            // A drain that does not wait, after each frame, keeps the encoder's output queue
            // moving.
            drain(mVideoEncoder, false);

            // Queues chunks until the audio clock reaches this frame's end or the duration,
            // whichever is earlier. At 44100 Hz and 30 fps, frame 0 ends at 33333 µs: chunk 0
            // starts at 0 and chunk 1 at 23219 µs, then 46439 µs stops the loop.
            while (audioFrames * 1000000L / mSampleRate < Math.min(timeUs + frameUs, mDurationUs)) {
                long audioTimeUs = audioFrames * 1000000L / mSampleRate;
                queueAudio(mAudio.read(AUDIO_CHUNK_FRAMES), audioTimeUs, 0);
                audioFrames += AUDIO_CHUNK_FRAMES;
                drain(mAudioEncoder, false);
            }

            if (mProgressCallback != null) {
                mProgressCallback.onProgress((float) (i + 1) / frameCount, Time.valueOf(timeUs));
            }
        }

        // The video stream ends through the surface. Audio ends with an empty buffer flagged
        // END_OF_STREAM at the next audio time. Both are then drained until their end arrives.
        mVideoEncoder.signalEndOfInputStream();
        queueAudio(new byte[0], audioFrames * 1000000L / mSampleRate, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        drain(mVideoEncoder, true);
        drain(mAudioEncoder, true);
    }

    private void waitWhilePaused() {
        synchronized (mPauseLock) {
            // mCancelled in the condition lets a cancel end the wait.
            while (mPaused && !mCancelled) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait even while still paused.
                    return;
                }
            }
        }
    }

    /**
     * Draws the frame at timeUs into the encoder's surface through the track's GL chain, which
     * reads the clips' frames in the given mode, stamped with its time.
     */
    private void drawFrame(long timeUs, AVTrackVideo.Mode mode) {
        GLContext glContext = mRenderingLayout.getGLContext();
        GLProcess.Option option = new GLProcess.Option();
        option.time = Time.valueOf(timeUs);
        // Set again each frame, so the chain reads clip frames in this frame's mode.
        mTrackProcess.setFrameSource((clip, clipTime) -> mVideo.frameAt(clip, clipTime.getValue(), mode));
        GLBuffer buffer = mTrackProcess.processBuffer(null, option);
        // When no buffer comes back, nothing new is rendered, but the surface is still stamped and
        // swapped.
        if (buffer != null) {
            mRender.processInputOptionMap(GLLayout.getOptionMap(buffer.getTextureId(), buffer.getSize()), null);
        }
        glContext.bindingSync(() -> {
            // EGL takes the presentation time in nanoseconds, hence the factor of 1000. The
            // encoder stamps this frame with it.
            EGLExt.eglPresentationTimeANDROID(EGL14.eglGetCurrentDisplay(), EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW), timeUs * 1000L);
            mEncoderWindow.swapBuffers();
        });
    }

    private void queueAudio(byte[] pcm, long timeUs, int flags) {
        // Spreads pcm over as many input buffers as it needs, draining output whenever no input
        // buffer is free. The do-while queues one buffer even for an empty array, which is how the
        // end-of-stream flag is sent.
        int offset = 0;
        do {
            int index = mAudioEncoder.dequeueInputBuffer(CODEC_TIMEOUT_US);
            if (index < 0) {
                drain(mAudioEncoder, false);
                continue;
            }
            ByteBuffer input = mAudioEncoder.getInputBuffer(index);
            input.clear();
            int size = Math.min(input.remaining(), pcm.length - offset);
            input.put(pcm, offset, size);
            // Offsets each piece by the frames already queued, at 2 × channels bytes per frame. In
            // stereo, 8192 bytes is 2048 frames, or 46439 µs at 44100 Hz.
            long chunkTimeUs = timeUs + (long) (offset / (2 * AVTrackAudio.CHANNEL_COUNT)) * 1000000L / mSampleRate;
            offset += size;
            // Flags go only on the last piece, so end-of-stream follows all the data.
            mAudioEncoder.queueInputBuffer(index, 0, size, chunkTimeUs, offset >= pcm.length ? flags : 0);
        } while (offset < pcm.length);
    }

    /**
     * Moves the encoder's output to the muxer. With endOfStream, waits for the end of the stream
     * (as long as output keeps coming); otherwise takes only what is ready.
     */
    private void drain(MediaCodec encoder, boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int idleTries = 0;
        while (true) {
            // The format-changed code arrives before the first real output and registers the muxer
            // track.
            int index = encoder.dequeueOutputBuffer(info, CODEC_TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                addTrack(encoder, encoder.getOutputFormat());
            } else if (index < 0) {
                // Other negative codes end a normal drain at once. In an end-of-stream drain,
                // MAX_IDLE_TRIES empty tries in a row, each up to 10 ms, stop the wait.
                if (!endOfStream || ++idleTries >= MAX_IDLE_TRIES) {
                    return;
                }
            } else {
                // Any real output restarts the idle count.
                idleTries = 0;
                ByteBuffer output = encoder.getOutputBuffer(index);
                // Codec-config buffers are not written, because the format given to addTrack
                // carries that data.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && output != null) {
                    writeSample(encoder, output, info);
                }
                // Released only after the muxer or the copy has taken the bytes.
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void addTrack(MediaCodec encoder, MediaFormat format) {
        if (encoder == mVideoEncoder) {
            // MediaMuxer needs every track added before start, so start waits until both formats
            // are known.
            mVideoTrackIndex = mMuxer.addTrack(format);
            mVideoOutputFormat = format;
        } else {
            mAudioTrackIndex = mMuxer.addTrack(format);
        }
        if (mVideoTrackIndex >= 0 && mAudioTrackIndex >= 0) {
            mMuxer.start();
            mMuxerStarted = true;
            for (Object[] sample : mPendingSamples) {
                // Held samples are written in the order they arrived.
                int trackIndex = sample[0] == mVideoEncoder ? mVideoTrackIndex : mAudioTrackIndex;
                mMuxer.writeSampleData(trackIndex, (ByteBuffer) sample[1], (MediaCodec.BufferInfo) sample[2]);
            }
            mPendingSamples.clear();
        }
    }

    private void writeSample(MediaCodec encoder, ByteBuffer output, MediaCodec.BufferInfo info) {
        // Narrows the buffer to this sample's bytes, both for writeSampleData and for the copy.
        output.position(info.offset);
        output.limit(info.offset + info.size);
        if (mMuxerStarted) {
            mMuxer.writeSampleData(encoder == mVideoEncoder ? mVideoTrackIndex : mAudioTrackIndex, output, info);
            return;
        }
        // The codec reuses its buffer after release, so a held sample gets its own copy starting
        // at offset 0.
        ByteBuffer copy = ByteBuffer.allocate(info.size);
        copy.put(output).flip();
        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
        copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
        mPendingSamples.add(new Object[]{encoder, copy, copyInfo});
    }

    /**
     * Synchronized because release and run can call it from different threads. Each field is
     * nulled after freeing, so repeat calls skip it.
     */
    private synchronized void releaseResources() {
        if (mVideoEncoder != null) {
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
        if (mMuxer != null) {
            // MediaMuxer.stop throws when the muxer never started, so it is called only after
            // start.
            if (mMuxerStarted) {
                mMuxer.stop();
                mMuxerStarted = false;
            }
            mMuxer.release();
            mMuxer = null;
        }
        if (mEncoderWindow != null) {
            GLContext glContext = mRenderingLayout.getGLContext();
            // The previous window is restored before the encoder's window is released.
            glContext.changeWindowSurface(mPreviousWindow, false);
            glContext.releaseWindowSurface(mEncoderWindow);
            mEncoderWindow = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mTrackProcess != null) {
            mTrackProcess.destroy();
            mTrackProcess = null;
        }
        if (mVideo != null) {
            mVideo.destroy();
            mVideo = null;
        }
        if (mAudio != null) {
            mAudio.destroy();
            mAudio = null;
        }
    }
}
