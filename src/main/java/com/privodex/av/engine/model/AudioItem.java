/*
 * Decodes one audio source to PCM, using a Track (extractor plus codec) for each file and walking
 * mRanges in order. read feeds one sample and drains one buffer per pass, trims audio before the
 * range start, and on a track's end of stream calls nextRange to seek the track for the next
 * range. seekTo turns an item time into a range and an offset, and getElapsedTime adds the frames
 * read since then to that time. initAudioItem must run first, setEnable must be called before read
 * gives audio, and the primary track's pause flag gates reading on both tracks.
 */
package com.privodex.av.engine.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.privodex.av.AVAssetExtractor;
import com.privodex.av.AVCodec;
import com.privodex.av.engine.data.AssetInfo;
import com.privodex.av.engine.data.AudioBuffer;
import com.privodex.lang.time.TimeRange;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the PCM of one audio source (a clip's sound or a music file) in play order. A clip plays
 * its asset info's segments; music with an intro and a loop plays the intro range once from the
 * primary file, then the loop range from the secondary file (or the primary one when there is
 * none), repeated while the asset info loops.
 */
public class AudioItem {

    private static final long CODEC_TIMEOUT_US = 10000L;
    private static final long READ_WAIT_NS = 200000000L;

    /**
     * Extractor and decoder of one file. A track starts paused and gives no audio until resumed.
     */
    public class Track {

        final AssetFileDescriptor descriptor;
        /**
         * True when this Track opened the descriptor itself and closes it in release; a descriptor
         * passed in by the caller stays open.
         */
        final boolean ownsDescriptor;
        AVAssetExtractor extractor;
        AVCodec codec;
        int sampleRate;
        int channelCount;
        boolean inputDone;
        boolean outputDone;
        /**
         * Volatile so that pause and resume written on one thread are seen by a reader on another.
         */
        volatile boolean paused = true;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        Track(AssetFileDescriptor descriptor, boolean ownsDescriptor) {
            this.descriptor = descriptor;
            this.ownsDescriptor = ownsDescriptor;
        }

        /** Opens the file's first audio track; false when it has none. */
        boolean open() {
            extractor = new AVAssetExtractor();
            extractor.setDataSource(null, descriptor);
            // setDataSource selected the first video track.
            int selected = extractor.getSampleTrackIndex();
            if (selected >= 0) {
                // Unselecting it keeps video samples out of readSampleData.
                extractor.unselectTrack(selected);
            }
            MediaFormat audioFormat = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only the first audio track is selected; later ones are skipped.
                if (audioFormat == null && mime != null && mime.startsWith("audio/")) {
                    audioFormat = format;
                    extractor.selectTrack(i);
                }
            }
            if (audioFormat == null) {
                return false;
            }
            // Container values at first; drain replaces them with the decoder's output format when
            // it changes.
            sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            codec = new AVCodec(audioFormat.getString(MediaFormat.KEY_MIME), false);
            codec.configure(audioFormat, null, null, 0);
            codec.start();
            return true;
        }

        public boolean isPause() {
            return paused;
        }

        public void setPause() {
            paused = true;
        }

        public void setResume() {
            paused = false;
        }

        void seek(long fileTimeUs, boolean flush) {
            // Lands on the previous sync sample, so decoded audio can start before the target;
            // cutToRange drops or trims it.
            extractor.seekTo(fileTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // Without flush, the decoder keeps the audio it had queued before the seek.
            if (flush) {
                codec.flush();
            }
            // Reset so feed and drain continue after an earlier end of stream.
            inputDone = false;
            outputDone = false;
        }

        /** Queues one sample; the end of the file or of the range ends the input. */
        void feed(long rangeEndUs) {
            if (inputDone) {
                return;
            }
            int index = codec.dequeueInputBufferUnException(CODEC_TIMEOUT_US);
            // With no free input buffer, nothing is queued on this call, and read tries again on
            // its next pass.
            if (index < 0) {
                return;
            }
            ByteBuffer buffer = codec.getInputBuffer(index);
            int size = buffer != null ? extractor.readSampleData(buffer, 0) : -1;
            long sampleTime = extractor.getSampleTime();
            // A sample at or past rangeEndUs ends input, so a range decodes only samples before
            // its end; the extractor is not advanced past that sample.
            if (size < 0 || sampleTime >= rangeEndUs) {
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                inputDone = true;
            } else {
                codec.queueInputBuffer(index, 0, size, sampleTime, 0);
                extractor.advance();
            }
        }

        /** The next decoded PCM, or null when none is ready. */
        AudioBuffer drain() {
            int index = codec.dequeueOutputBufferUnException(info, CODEC_TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                return null;
            }
            if (index < 0) {
                return null;
            }
            // Copied because the output buffer goes back to the codec. An end-of-stream buffer
            // with size zero gives an empty chunk, which read skips.
            byte[] data = new byte[info.size];
            ByteBuffer output = codec.getOutputBuffer(index);
            if (output != null) {
                output.position(info.offset);
                output.get(data, 0, info.size);
            }
            codec.releaseOutputBuffer(index, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                outputDone = true;
            }
            return new AudioBuffer(data, sampleRate, channelCount, info.presentationTimeUs, false);
        }

        void release() {
            if (codec != null) {
                codec.releaseCodec();
                codec = null;
            }
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }
            // Only descriptors opened by the Track itself are closed.
            if (ownsDescriptor && descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    Context mContext;
    int mIdentifier;
    Uri mPrimaryUri;
    Uri mSecondaryUri;
    AssetFileDescriptor mPrimaryAfd;
    AssetFileDescriptor mSecondaryAfd;
    AssetInfo mAssetInfo;

    Track mPrimaryTrack;
    Track mSecondaryTrack;

    /** File ranges played in order; with an intro, the last one is the loop range. */
    List<TimeRange> mRanges = new ArrayList<>();
    /**
     * True only when both the intro range and the loop range are non-empty.
     */
    boolean mIntroLoop;
    /**
     * Index into mRanges of the range being read now.
     */
    int mRangeIndex;
    boolean mFinished;

    volatile boolean mEnabled;
    boolean mAudioOnly;
    boolean mNeedAdjustFrame;

    /** Item time of the first frame read after the last seek, and frames read since. */
    long mBaseTimeUs;
    long mReadFrames;

    public AudioItem(Context context, int identifier, Uri uri, AssetInfo assetInfo) {
        this(context, identifier, uri, null, null, null, assetInfo);
    }

    public AudioItem(Context context, int identifier, Uri uri, AssetFileDescriptor afd, AssetInfo assetInfo) {
        this(context, identifier, uri, null, afd, null, assetInfo);
    }

    public AudioItem(Context context, int identifier, Uri primaryUri, Uri secondaryUri,
                     AssetFileDescriptor primaryAfd, AssetFileDescriptor secondaryAfd, AssetInfo assetInfo) {
        mContext = context;
        mIdentifier = identifier;
        mPrimaryUri = primaryUri;
        mSecondaryUri = secondaryUri;
        mPrimaryAfd = primaryAfd;
        mSecondaryAfd = secondaryAfd;
        mAssetInfo = assetInfo;
    }

    /**
     * Opens the sources and moves to the start of the first range. Without an audio track the
     * item stays empty and read() gives nothing.
     */
    public void initAudioItem() {
        mPrimaryTrack = openTrack(mPrimaryUri, mPrimaryAfd);
        if (mSecondaryUri != null || mSecondaryAfd != null) {
            mSecondaryTrack = openTrack(mSecondaryUri, mSecondaryAfd);
        }
        makeRanges();
        if (mPrimaryTrack != null) {
            seekTo(0, false);
        }
    }

    private Track openTrack(Uri uri, AssetFileDescriptor afd) {
        try {
            // With no descriptor given, one is opened from the URI, and the Track owns it.
            boolean owns = afd == null;
            if (owns) {
                afd = openDescriptor(uri);
            }
            Track track = new Track(afd, owns);
            if (track.open()) {
                return track;
            }
            // A file without audio is released at once, closing its descriptor when the Track owns
            // it.
            track.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private AssetFileDescriptor openDescriptor(Uri uri) throws IOException {
        // music that ships in the app (file:///android_asset/...) is read from the assets
        if (uri.getPath() != null && uri.getPath().startsWith("/android_asset/")) {
            return mContext.getAssets().openFd(uri.getPath().substring("/android_asset/".length()));
        }
        // A URI with no scheme is read as a plain file path.
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(descriptor, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }
        return mContext.getContentResolver().openAssetFileDescriptor(uri, "r");
    }

    private void makeRanges() {
        mRanges = new ArrayList<>();
        mIntroLoop = mAssetInfo.introRange.getDurationValue() > 0 && mAssetInfo.loopRange.getDurationValue() > 0;
        if (mIntroLoop) {
            mRanges.add(mAssetInfo.introRange);
            mRanges.add(mAssetInfo.loopRange);
            return;
        }
        if (mAssetInfo.segments.isEmpty()) {
            // Segments are built only when the asset info has none yet.
            mAssetInfo.makeSegments();
        }
        mRanges.addAll(mAssetInfo.segments);
        if (mRanges.isEmpty()) {
            // With no segments, the whole file becomes one range, long enough that the file's own
            // end stops input first.
            mRanges.add(new TimeRange(0, Long.MAX_VALUE / 2));
        }
    }

    private Track trackOf(int rangeIndex) {
        // After the intro, ranges use the secondary file when there is one.
        if (mIntroLoop && rangeIndex > 0 && mSecondaryTrack != null) {
            return mSecondaryTrack;
        }
        return mPrimaryTrack;
    }

    /**
     * Moves to an item time in milliseconds; flush drops the audio the decoder still holds.
     */
    public void seekTo(int timeMs, boolean flush) {
        if (mPrimaryTrack == null) {
            return;
        }
        // Example with a 10 s intro and a 20 s loop, seeking to 45000 ms: 45 s is at least 10 s,
        // so index becomes 1 and 35 s remains. As the last range, the loop wraps that to 15 s past
        // the loop start. Without an intro loop, the last range takes any remainder as it is.
        long remaining = timeMs * 1000L;
        int index = 0;
        while (index < mRanges.size() - 1 && remaining >= mRanges.get(index).getDurationValue()) {
            remaining -= mRanges.get(index).getDurationValue();
            index++;
        }
        if (mIntroLoop && index == mRanges.size() - 1) {
            remaining %= Math.max(1, mRanges.get(index).getDurationValue());
        }
        mRangeIndex = index;
        mFinished = false;
        // The track taking over copies the primary's pause state, so a switch to the secondary
        // file neither pauses nor resumes reading.
        boolean paused = mPrimaryTrack.isPause();
        Track track = trackOf(index);
        track.paused = paused;
        track.seek(mRanges.get(index).getStartValue() + remaining, flush);
        // The base is the requested time, not the wrapped file position.
        mBaseTimeUs = timeMs * 1000L;
        mReadFrames = 0;
    }

    /**
     * The next chunk of PCM. With wait, tries for up to 200 ms before giving null. After the last
     * range one empty chunk marked EOS is given, then null.
     */
    public AudioBuffer read(boolean wait) {
        // Which file is read depends on the current range.
        Track track = mPrimaryTrack != null ? trackOf(mRangeIndex) : null;
        if (!mEnabled || track == null || mFinished || mPrimaryTrack.isPause()) {
            return null;
        }
        // Without wait, the deadline is now, so the loop body runs once.
        long deadline = System.nanoTime() + (wait ? READ_WAIT_NS : 0);
        do {
            TimeRange range = mRanges.get(mRangeIndex);
            track.feed(range.getEndValue());
            AudioBuffer buffer = track.drain();
            // Empty or missing buffers fall through to the end-of-track check.
            if (buffer != null && buffer.data.length > 0) {
                buffer = cutToRange(buffer, range);
                if (buffer != null) {
                    // Frames are bytes / (2 × channels); 4096 bytes of stereo is 1024 frames.
                    mReadFrames += buffer.data.length / (2 * buffer.channelCount);
                    return buffer;
                }
            }
            // At a track's end, the next range is sought and reading goes on with its track in the
            // same call.
            if (track.outputDone) {
                if (!nextRange()) {
                    mFinished = true;
                    // The closing chunk is stamped with the last range's end time.
                    return new AudioBuffer(new byte[0], track.sampleRate, track.channelCount, range.getEndValue(), true);
                }
                track = trackOf(mRangeIndex);
            }
        } while (System.nanoTime() < deadline);
        return null;
    }

    /**
     * Drops decoded audio before the range start (the decoder starts at a sync sample). With
     * adjusting, a chunk that crosses the start keeps the frames from the start on.
     */
    private AudioBuffer cutToRange(AudioBuffer buffer, TimeRange range) {
        long startUs = range.getStartValue();
        if (buffer.presentationTimeUs >= startUs) {
            return buffer;
        }
        if (!mNeedAdjustFrame) {
            return null;
        }
        int frameBytes = 2 * buffer.channelCount;
        // Example: range start 1,000,000 µs, chunk at 980,000 µs, 48000 Hz stereo. Skipping 20,000
        // µs is 960 frames, or 3840 bytes, and the rest is restamped to the start.
        long skipFrames = (startUs - buffer.presentationTimeUs) * buffer.sampleRate / 1000000L;
        long skipBytes = skipFrames * frameBytes;
        // A chunk lying wholly before the start is dropped.
        if (skipBytes >= buffer.data.length) {
            return null;
        }
        buffer.data = Arrays.copyOfRange(buffer.data, (int) skipBytes, buffer.data.length);
        buffer.presentationTimeUs = startUs;
        return buffer;
    }

    private boolean nextRange() {
        int next = mRangeIndex + 1;
        if (next >= mRanges.size()) {
            // Past the last range, only a looping intro-loop item plays the loop range again;
            // anything else ends.
            if (!(mIntroLoop && mAssetInfo.loop)) {
                return false;
            }
            next = mRanges.size() - 1;
        }
        Track track = trackOf(next);
        track.paused = mPrimaryTrack.isPause();
        // Always flushes, so leftover audio from the previous range is not returned for this one.
        track.seek(mRanges.get(next).getStartValue(), true);
        mRangeIndex = next;
        return true;
    }

    /**
     * Item time of the audio read so far, plus the asset info's offset.
     */
    public long getElapsedTime() {
        int sampleRate = getSampleRate();
        // Uses the current track's rate; 44100 frames read at 44100 Hz add 1,000,000 µs to the
        // offset and base.
        long played = sampleRate > 0 ? mReadFrames * 1000000L / sampleRate : 0;
        return mAssetInfo.offsetTime.getValue() + mBaseTimeUs + played;
    }

    public Track getPrimaryTrack() {
        return mPrimaryTrack;
    }

    public Uri getPrimaryUri() {
        return mPrimaryUri;
    }

    public int getSampleRate() {
        Track track = mPrimaryTrack != null ? trackOf(mRangeIndex) : null;
        return track != null ? track.sampleRate : 0;
    }

    public int getChannelCount() {
        Track track = mPrimaryTrack != null ? trackOf(mRangeIndex) : null;
        return track != null ? track.channelCount : 0;
    }

    public AssetInfo getAssetInfo() {
        return mAssetInfo;
    }

    /**
     * Takes new timing; the play order is rebuilt and reading starts over.
     */
    public void setAssetInfo(AssetInfo assetInfo) {
        mAssetInfo = assetInfo;
        makeRanges();
        if (mPrimaryTrack != null) {
            // The seek flushes, so no audio decoded under the old timing is read.
            seekTo(0, true);
        }
    }

    /** Marks a music item, which plays without a video beside it. */
    public void setAudioOnly() {
        mAudioOnly = true;
    }

    /** With adjusting, reading starts at the exact range start rather than at a whole chunk. */
    public void setNeedAdjustFrame(boolean needAdjustFrame) {
        mNeedAdjustFrame = needAdjustFrame;
    }

    public void setEnable() {
        mEnabled = true;
    }

    public void setDisable() {
        mEnabled = false;
    }

    public void destroy() {
        // Disabled first, so read returns null at once.
        mEnabled = false;
        if (mPrimaryTrack != null) {
            mPrimaryTrack.release();
            mPrimaryTrack = null;
        }
        if (mSecondaryTrack != null) {
            mSecondaryTrack.release();
            mSecondaryTrack = null;
        }
    }
}
