/*
 * Turns a music addon's song into a mirrored bar waveform. setMusicAddon reads the song on a
 * worker thread: readPeaks picks the first audio track, decodes it with MediaCodec and keeps the
 * loudest sample of each of BAR_COUNT time slices. The result goes back to the main thread through
 * post, and only there is it stored in mPeaks. onDraw draws nothing until mPeaks is set, then
 * splits the current width evenly among the bars, so a later width change from
 * setDefaultWaveTotalWidth only stretches the same peaks.
 */
package com.privodex.ui.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.ui.timeline.model.TimelineRuler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Draws a music addon's waveform: the song's audio is decoded off the main thread into peak
 * levels, one per bar, and the bars are drawn mirrored around the middle.
 */
public class MusicWaveformLayout extends View {

    public enum Type {
        /** The whole song spread over the view's width. */
        TOTAL
    }

    /**
     * Number of bars and of time slices; the peak array always has this length, whatever the
     * song's duration.
     */
    private static final int BAR_COUNT = 120;
    /**
     * How long each dequeue call waits for a buffer before returning a negative index, which makes
     * the decode loop try again.
     */
    private static final long TIMEOUT_US = 10_000;
    /**
     * Paths with this prefix point into the app's assets, and the rest of the path is the asset
     * name.
     */
    private static final String ANDROID_ASSET = "file:///android_asset/";

    private Type mType = Type.TOTAL;
    /**
     * Null until the first read finishes, and onDraw skips drawing while it is null. It is only
     * written on the main thread, inside the posted runnable.
     */
    private float[] mPeaks;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MusicWaveformLayout(Context context) {
        super(context);
        // Translucent white, so the bars blend with whatever is behind the view.
        mPaint.setColor(Color.argb(153, 255, 255, 255));
    }

    public void setType(Type type) {
        mType = type;
        invalidate();
    }

    /**
     * Starts reading the addon's song; the waveform appears once it is read.
     */
    public void setMusicAddon(Addon addon) {
        // The addon must be a MusicAddon, or the cast throws on the caller's thread before any
        // work starts.
        String path = ((MusicAddon) addon).getPresetItem().getPrimaryFilePath();
        new Thread(() -> {
            float[] peaks = readPeaks(getContext(), path);
            // Hands the peaks to the main thread, so the view field is never written from the
            // worker thread.
            post(() -> {
                mPeaks = peaks;
                invalidate();
            });
        }, "MusicWaveformLayout").start();
    }

    /**
     * The loudest sample of each of BAR_COUNT equal time slices, from 0 to 1; all zero when the
     * file cannot be decoded. Paths under ANDROID_ASSET are read from the app's assets.
     */
    private static float[] readPeaks(Context context, String path) {
        float[] peaks = new float[BAR_COUNT];
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            if (path.startsWith(ANDROID_ASSET)) {
                // The asset's name is the path without the prefix. Its descriptor, offset and
                // length point into the app package, and try-with-resources closes the descriptor
                // once the extractor has been given its source.
                try (AssetFileDescriptor descriptor = context.getAssets().openFd(path.substring(ANDROID_ASSET.length()))) {
                    extractor.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                }
            } else {
                extractor.setDataSource(path);
            }
            MediaFormat format = null;
            // Takes the first track whose MIME type starts with "audio/". With no such track,
            // every bar stays at zero.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    format = extractor.getTrackFormat(i);
                    extractor.selectTrack(i);
                    break;
                }
            }
            if (format == null) {
                return peaks;
            }
            // Floored at 1 so the bar index below never divides by zero. A format without a
            // duration throws here, and the catch leaves the bars at zero.
            long durationUs = Math.max(1, format.getLong(MediaFormat.KEY_DURATION));

            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            // Each pass feeds at most one compressed sample and drains at most one decoded buffer.
            // The loop ends only when an output buffer carries the end-of-stream flag.
            while (true) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(inIndex), 0);
                        if (size < 0) {
                            // An empty input buffer flagged end-of-stream tells the decoder to
                            // flush; inputDone stops further feeding while the remaining output is
                            // drained.
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }

                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    ByteBuffer output = codec.getOutputBuffer(outIndex);
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    // Reads the decoded bytes as little-endian 16-bit PCM between info.offset and
                    // offset plus size. Channels are not split, so every sample of every channel
                    // counts toward the peak.
                    ShortBuffer samples = output.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    // The whole buffer goes to the bar of its start time. For example, with a 60 s
                    // song (60,000,000 µs), a buffer at 30,000,000 µs gives 30,000,000 × 120 /
                    // 60,000,000 = bar 60. Timestamps at or past the duration are clamped to bar
                    // 119.
                    int bar = (int) Math.min(BAR_COUNT - 1, info.presentationTimeUs * BAR_COUNT / durationUs);
                    while (samples.hasRemaining()) {
                        // Math.abs works on the int-promoted sample, so -32768 gives 32768 without
                        // overflow and maps to exactly 1.0. Every other sample maps into 0 to just
                        // under 1.
                        peaks[bar] = Math.max(peaks[bar], Math.abs(samples.get()) / 32768f);
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // On any failure, the bars filled so far are kept and the rest stay at zero.
            e.printStackTrace();
        } finally {
            // Both native objects are released on every path, including the early return when
            // there is no audio track.
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
        return peaks;
    }

    /**
     * Makes the view as wide as totalSeconds at the ruler's scale, so the song lines up with the
     * timeline.
     */
    public void setDefaultWaveTotalWidth(TimelineRuler ruler, double totalSeconds) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            // Only takes effect when the view already has layout params; before it is attached to
            // a parent, the call does nothing.
            params.width = (int) Math.round(ruler.getPointFromSecond(totalSeconds));
            setLayoutParams(params);
        }
    }

    /** Draws the bars again. */
    public void invalidateDrawPath() {
        invalidate();
    }

    /** Draws the bars again for the current size, after the timeline was zoomed. */
    public void checkDrawPathIndexList() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPeaks == null) {
            return;
        }

        // For example, at 600 px wide each of 120 bars gets 5 px, and the rect spans 20% to 80% of
        // that slot, so from 1 px to 4 px, which leaves gaps between bars.
        float barWidth = (float) getWidth() / mPeaks.length;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < mPeaks.length; i++) {
            // At least 1 px each side of the middle, so a silent slice still shows a 2 px line. A
            // peak of 1.0 fills the full height.
            float halfHeight = Math.max(1f, mPeaks[i] * centerY);
            float left = i * barWidth;
            canvas.drawRect(left + barWidth * 0.2f, centerY - halfHeight, left + barWidth * 0.8f, centerY + halfHeight, mPaint);
        }
    }

}
