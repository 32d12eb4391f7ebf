/*
 * Runs one decoding pipeline from open() to destroy(). open() picks the track and starts the
 * codec; the codec's callback thread then fills each free input buffer from the extractor and
 * appends every decoded buffer to mOutputFrames, tagged with the command in force at that moment.
 * A caller drives output by calling processOutput(), which routes each call to the subclass's play
 * or seek handler, and the subclass reads and pops frames through the operateFrame methods. play()
 * and seek() replace the volatile command as a whole, and seek also flushes the codec, moves the
 * extractor and empties the queue.
 */
package com.privodex.av.async.decoder.frame;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.privodex.av.AVAssetExtractor;
import com.privodex.av.AVCodec;
import com.privodex.av.AVSource;
import com.privodex.av.async.decoder.AVADecoderCommand;
import com.privodex.av.async.decoder.thread.AVADecoderSync;
import com.privodex.lang.OptionMap;

import java.nio.ByteBuffer;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Decodes the first track of one kind (defaultMimeType()) of a source with an asynchronous
 * MediaCodec. The extractor feeds each free input buffer; decoded buffers queue up as output
 * frames, and processOutput() hands them to the subclass under the current command.
 */
public abstract class AVAFrameDecoder {

    public interface EventCallback {
        void onDecoderEventInterrupted();

        void onDecoderEventUpdated(OptionMap info);
    }

    public interface RenderCallback {
        void onDecoderRender(OptionMap info);
    }

    protected final Context mContext;
    protected final AVSource mSource;
    /** Frames go to an encoder instead of the screen. */
    protected final boolean mEncodeEnabled;

    /**
     * Shared state is held in atomic references and handed out by the getters, so the subclass and
     * other threads can read or swap the clock, codec and callbacks without a lock.
     */
    private final AtomicReference<AVADecoderSync> refSync;
    private final AtomicReference<AVCodec> refCodec = new AtomicReference<>();
    private final AtomicReference<EventCallback> refEventCallback = new AtomicReference<>();
    private final AtomicReference<RenderCallback> refRenderCallback = new AtomicReference<>();
    /**
     * Starts at -1 and nothing in this class changes it; play() copies whatever value it holds
     * into the new PLAY command.
     */
    private final AtomicLong refCurrentTimeUs = new AtomicLong(-1);
    /**
     * Filled on the codec's callback thread and read and popped by the subclass on the thread that
     * calls processOutput(), hence a concurrent deque; seekToBegin() and destroy() empty it.
     */
    private final Deque<AVAFrameInfo> mOutputFrames = new ConcurrentLinkedDeque<>();

    protected AVAssetExtractor mExtractor;
    /**
     * Volatile so the callback thread tags each frame with the newest command; until play() or
     * seek() is called, frames carry PLAY at time 0.
     */
    private volatile AVADecoderCommand mCommand = new AVADecoderCommand(AVADecoderCommand.State.PLAY, 0);
    /**
     * Counts calls to processOutput() from 0 and is never reset, not even by a seek.
     */
    private long mOutputIndex;

    public AVAFrameDecoder(Context context, AVSource source, AVADecoderSync sync) {
        this(context, source, sync, false);
    }

    public AVAFrameDecoder(Context context, AVSource source, AVADecoderSync sync, boolean encodeEnabled) {
        mContext = context;
        mSource = source;
        mEncodeEnabled = encodeEnabled;
        refSync = new AtomicReference<>(sync);
    }

    public abstract void setup(OptionMap optionMap);

    /** Prefix of the track mime type this decoder reads, such as "audio/". */
    public abstract String defaultMimeType();

    /** Releases the subclass's own objects, after the codec is gone. */
    public abstract void destroyBack();

    /** Stops the subclass's output, before the codec is released. */
    public abstract void destroyFront();

    public abstract void onCodecCallbackError(AVCodec codec, MediaCodec mediaCodec, MediaCodec.CodecException e);

    public abstract void onCodecCallbackInputFrame(AVCodec codec, MediaCodec mediaCodec, AVAFrameInfo inputFrame);

    public abstract void onCodecCallbackOutputFrame(AVCodec codec, MediaCodec mediaCodec, AVAFrameInfo outputFrame);

    public abstract void onCodecCallbackOutputFormatChanged(AVCodec codec, MediaCodec mediaCodec, MediaFormat format);

    /** Handles due output frames while playing; true when a frame was used. */
    public abstract boolean onCommandPlayOutput(long index);

    /** Handles output frames while seeking; true when a frame was used. */
    public abstract boolean onCommandSeekOutput(long index);

    /**
     * Opens the source's first track of defaultMimeType() and starts decoding it. False when the
     * source has no such track.
     */
    public boolean open() {
        mExtractor = mSource.createExtractor();
        // setDataSource selected the first video track.
        int selected = mExtractor.getSampleTrackIndex();
        // A negative index means no track is selected yet; otherwise the preselected track is
        // dropped so that only the track chosen below feeds samples.
        if (selected >= 0) {
            mExtractor.unselectTrack(selected);
        }
        MediaFormat trackFormat = null;
        for (int i = 0; i < mExtractor.getTrackCount(); i++) {
            MediaFormat format = mExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // The null check keeps only the first matching track: with two "audio/" tracks at
            // indexes 1 and 2, only 1 is selected and 2 is never read.
            if (trackFormat == null && mime != null && mime.startsWith(defaultMimeType())) {
                trackFormat = format;
                mExtractor.selectTrack(i);
            }
        }
        if (trackFormat == null) {
            return false;
        }

        AVCodec codec = new AVCodec(trackFormat.getString(MediaFormat.KEY_MIME), false);
        // The callback must be set before configure(), because MediaCodec enters asynchronous mode
        // only when a callback is present at configure time.
        codec.getCodec().setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec mediaCodec, int index) {
                ByteBuffer buffer = codec.getInputBuffer(index);
                // Both a missing buffer and a negative sample size (no sample left for the
                // selected track) fall into the end-of-stream branch below.
                int size = buffer != null ? mExtractor.readSampleData(buffer, 0) : -1;
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                if (size < 0) {
                    // The end-of-stream buffer is queued empty, with size 0 and time 0.
                    info.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    // The sample time is read before advance(), which moves the extractor to the
                    // next sample and would change it.
                    info.set(0, size, mExtractor.getSampleTime(), 0);
                    mExtractor.advance();
                }
                // The buffer goes to the codec before the subclass hears of it, so the subclass
                // cannot delay or change what is queued.
                codec.queueInputBuffer(index, 0, info.size, info.presentationTimeUs, info.flags);
                onCodecCallbackInputFrame(codec, mediaCodec, new AVAFrameInfo(index, info, mCommand));
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo info) {
                // The frame is appended before the subclass callback runs, so the subclass already
                // finds it at the tail of the queue.
                AVAFrameInfo frame = new AVAFrameInfo(index, info, mCommand);
                mOutputFrames.addLast(frame);
                onCodecCallbackOutputFrame(codec, mediaCodec, frame);
            }

            @Override
            public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
                onCodecCallbackError(codec, mediaCodec, e);
            }

            @Override
            public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat format) {
                onCodecCallbackOutputFormatChanged(codec, mediaCodec, format);
            }
        });
        codec.configure(trackFormat, null, null, 0);
        codec.start();
        // The codec is published only after start(), so a seekToBegin() that runs before this line
        // sees null and skips flush() and start().
        refCodec.set(codec);
        return true;
    }

    public void play() {
        // The time comes from refCurrentTimeUs, not from the last seek target, so resuming after a
        // seek depends on that value having been updated.
        mCommand = new AVADecoderCommand(AVADecoderCommand.State.PLAY, refCurrentTimeUs.get());
    }

    public boolean seek(long timeUs) {
        mCommand = new AVADecoderCommand(AVADecoderCommand.State.SEEK, timeUs);
        // The command switches to SEEK before the extractor moves and stays SEEK even when
        // seekToBegin() returns false for lack of an extractor.
        return seekToBegin(timeUs);
    }

    /**
     * Hands the next output frame to the subclass under the current command.
     */
    public boolean processOutput() {
        // Post-increment hands the old value to the handler, so the first call passes 0, the
        // second 1, and so on.
        long index = mOutputIndex++;
        if (mCommand.state == AVADecoderCommand.State.SEEK) {
            return onCommandSeekOutput(index);
        }
        return onCommandPlayOutput(index);
    }

    /**
     * Moves the extractor to the sync frame at or before timeUs and drops the queued output
     * frames. False when there is no extractor.
     */
    public boolean seekToBegin(long timeUs) {
        // Also reached after destroy(), which sets the extractor to null.
        if (mExtractor == null || !mExtractor.isValid()) {
            return false;
        }
        AVCodec codec = refCodec.get();
        if (codec != null) {
            // Flushing first drops queued input from the old position before the extractor jumps
            // to the new one.
            codec.getCodec().flush();
        }
        mExtractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // Every queued output index belonged to the flushed codec and is no longer valid, so the
        // queue is emptied.
        mOutputFrames.clear();
        if (codec != null) {
            // In asynchronous mode the codec requests no input after flush() until start() is
            // called again.
            codec.getCodec().start();
        }
        return true;
    }

    public void destroy() {
        destroyFront();
        // getAndSet makes a second destroy() find null and skip the release, and later seeks see
        // no codec.
        AVCodec codec = refCodec.getAndSet(null);
        if (codec != null) {
            codec.releaseCodec();
        }
        if (mExtractor != null) {
            mExtractor.release();
            // Nulling the field makes any later seekToBegin() return false.
            mExtractor = null;
        }
        mOutputFrames.clear();
        destroyBack();
    }

    public void setEventCallback(EventCallback callback) {
        refEventCallback.set(callback);
    }

    public void setRenderCallback(RenderCallback callback) {
        refRenderCallback.set(callback);
    }

    public AtomicReference<AVADecoderSync> getRefSync() {
        return refSync;
    }

    public AtomicReference<AVCodec> getRefCodec() {
        return refCodec;
    }

    public AtomicReference<EventCallback> getRefEventCallback() {
        return refEventCallback;
    }

    public AtomicReference<RenderCallback> getRefRenderCallback() {
        return refRenderCallback;
    }

    public AtomicLong getRefCurrentTimeUs() {
        return refCurrentTimeUs;
    }

    /**
     * For the subclass's output handlers, which process the queue from the head, oldest frame
     * first.
     */
    protected boolean operateFrameHasOutput() {
        return !mOutputFrames.isEmpty();
    }

    /**
     * Returns null when the queue is empty; the frame stays queued until
     * operateFrameRemoveOutputFirst().
     */
    protected AVAFrameInfo operateFrameGetOutputFirst() {
        return mOutputFrames.peekFirst();
    }

    /**
     * Does nothing on an empty queue.
     */
    protected void operateFrameRemoveOutputFirst() {
        mOutputFrames.pollFirst();
    }
}
