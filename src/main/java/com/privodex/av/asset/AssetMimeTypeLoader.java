/*
 * Extracts every frame of one track type from a video into numbered JPEG files. setDataSource
 * takes either a uri or a file descriptor, and each call clears the other. loadAsync queues a job
 * on a single background thread that runs decode and passes its result to the listener: a positive
 * frame count completes, zero fails, -1 cancels and any exception fails. decode feeds extractor
 * samples into an AVCodec whose output is rendered onto an ImageReader surface. It converts each
 * acquired YUV image to an ARGB bitmap, writes it at the loader's JPEG quality and reports
 * progress from the frame timestamps.
 */
package com.privodex.av.asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.privodex.av.AVCodec;
import com.privodex.util.BitmapUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Turns a video of one codec (mime type) into an image sequence: off the main thread, each
 * decoded frame is written as a JPEG named by a format pattern and its index in a folder. The
 * decoder is chosen like AVCodec's (software or not).
 */
public class AssetMimeTypeLoader extends AssetBaseLoader {

    /**
     * Each codec dequeue waits at most 10 ms, so the loop keeps polling the cancel flag and
     * alternating between input and output.
     */
    private static final long CODEC_TIMEOUT_US = 10000L;
    /**
     * Longest wait for a rendered frame to reach the ImageReader before that frame is skipped.
     */
    private static final long IMAGE_TIMEOUT_MS = 1000L;

    private final String mMimeType;
    private final boolean mSoftware;
    private final int mQuality;

    private Context mContext;
    private Uri mUri;
    private AssetFileDescriptor mAfd;
    private final AtomicBoolean mCancelled = new AtomicBoolean(false);
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(defaultThreadGroup());

    public AssetMimeTypeLoader(String mimeType, boolean software) {
        this(mimeType, software, BitmapKeyFrameLoader.DEFAULT_BITMAP_QUALITY);
    }

    public AssetMimeTypeLoader(String mimeType, boolean software, int quality) {
        mMimeType = mimeType;
        mSoftware = software;
        mQuality = quality;
    }

    @Override
    public boolean setDataSource(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
        mAfd = null;
        return uri != null;
    }

    @Override
    public boolean setDataSource(AssetFileDescriptor afd) {
        mAfd = afd;
        mUri = null;
        return afd != null;
    }

    /**
     * Writes directory/String.format(nameFormat, index) + ".jpg" for every frame, then reports
     * the frame count. Fails when the source has no track of the loader's mime type.
     */
    @Override
    public boolean loadAsync(Context context, Asset asset, String name, String nameFormat, String directory,
                             OnCompletedListener l, Runnable onStartedRunnable) {
        // Needs a prior setDataSource; otherwise it returns false without queueing anything.
        if (mUri == null && mAfd == null) {
            return false;
        }
        mCancelled.set(false);
        mExecutor.execute(() -> {
            if (onStartedRunnable != null) {
                onStartedRunnable.run();
            }
            try {
                int count = decode(context, nameFormat, directory, l);
                if (count < 0) {
                    l.onCancelled(this);
                } else if (count == 0) {
                    l.onFailed(this);
                } else {
                    l.onCompleted(this, count);
                }
            } catch (Exception e) {
                logUnique("LOAD FAILED " + name + " " + e);
                l.onFailed(this);
            }
        });
        return true;
    }

    /**
     * The number of frames written, 0 when the track is missing, -1 when cancelled.
     */
    private int decode(Context context, String nameFormat, String directory, OnCompletedListener l) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        AVCodec codec = null;
        ImageReader reader = null;
        try {
            // A descriptor takes precedence over a uri; the context passed to loadAsync is
            // preferred over the one given with the uri.
            if (mAfd != null) {
                extractor.setDataSource(mAfd);
            } else {
                extractor.setDataSource(context != null ? context : mContext, mUri, null);
            }
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                if (mMimeType.equals(extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME))) {
                    format = extractor.getTrackFormat(i);
                    // readSampleData only returns samples of the selected track, so frames of
                    // other tracks never reach the codec.
                    extractor.selectTrack(i);
                    break;
                }
            }
            if (format == null) {
                // A missing track ends with 0, which loadAsync reports as a failure, the same as a
                // track that yields no frames.
                return 0;
            }
            // Without a duration key progress is never reported, since progress is a fraction of
            // this value.
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            int width = format.getInteger(MediaFormat.KEY_WIDTH);
            int height = format.getInteger(MediaFormat.KEY_HEIGHT);
            // Room for two images; each is closed right after conversion so the decoder always has
            // a free buffer to render into.
            reader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);

            codec = new AVCodec(mMimeType, mSoftware);
            codec.configure(format, reader.getSurface(), null, 0);
            codec.start();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            int count = 0;
            while (true) {
                if (mCancelled.get()) {
                    return -1;
                }
                if (!inputDone) {
                    int index = codec.dequeueInputBufferUnException(CODEC_TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(index);
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            // An empty buffer with the end flag tells the decoder that no more
                            // input follows, so it can drain and flag its last output.
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int index = codec.dequeueOutputBufferUnException(info, CODEC_TIMEOUT_US);
                // Negative indices carry no frame, so the loop goes back to feeding input.
                if (index < 0) {
                    continue;
                }
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                boolean frame = info.size > 0;
                // Passing true renders the buffer onto the reader's surface; empty buffers, such
                // as a bare end-of-stream one, are dropped.
                codec.releaseOutputBuffer(index, frame);
                if (frame) {
                    Image image = acquireImage(reader);
                    // When no image arrives in time, the frame is skipped without advancing count,
                    // so file indices stay contiguous.
                    if (image != null) {
                        Bitmap bitmap = toBitmap(image);
                        image.close();
                        try {
                            BitmapUtil.writeJpeg(bitmap, mQuality, directory + "/" + String.format(nameFormat, count) + ".jpg");
                        } catch (Exception e) {
                            // Wrapped so that a write failure leaves through decode's IOException
                            // and reaches the catch in loadAsync, which reports failure.
                            throw new IOException(e);
                        }
                        bitmap.recycle();
                        count++;
                        if (durationUs > 0) {
                            // Example: a frame at 2,500,000 us of a 10,000,000 us track reports
                            // 0.25; later timestamps are capped at 1.0.
                            l.onProgress(this, Math.min(1.0, (double) info.presentationTimeUs / durationUs));
                        }
                    }
                }
                if (end) {
                    // The end flag can arrive on a buffer that also holds the last frame, so this
                    // check comes after the frame handling.
                    return count;
                }
            }
        } finally {
            // Runs on success, cancel and exception alike, freeing the codec, reader and
            // extractor.
            if (codec != null) {
                codec.releaseCodec();
            }
            if (reader != null) {
                reader.close();
            }
            extractor.release();
        }
    }

    private static Image acquireImage(ImageReader reader) {
        long deadline = System.currentTimeMillis() + IMAGE_TIMEOUT_MS;
        Image image = reader.acquireNextImage();
        // Polls every 5 ms until an image is ready or the deadline passes; an interrupt gives up
        // at once and returns null.
        while (image == null && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return null;
            }
            image = reader.acquireNextImage();
        }
        return image;
    }

    /**
     * YUV 4:2:0 (BT.601) to an ARGB bitmap.
     */
    private static Bitmap toBitmap(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yBuffer = planes[0].getBuffer();
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        int yRowStride = planes[0].getRowStride();
        int uvRowStride = planes[1].getRowStride();
        int uvPixelStride = planes[1].getPixelStride();

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Luma is offset by 16 and chroma by 128, the video-range BT.601 bases.
                int luma = (yBuffer.get(y * yRowStride + x) & 0xff) - 16;
                // One chroma sample covers a 2x2 pixel block, so x and y are halved; the pixel
                // stride handles both planar (1) and interleaved (2) chroma layouts. Example:
                // pixel (5, 3) reads chroma at row 1, column 2.
                int uvIndex = (y / 2) * uvRowStride + (x / 2) * uvPixelStride;
                int u = (uBuffer.get(uvIndex) & 0xff) - 128;
                int v = (vBuffer.get(uvIndex) & 0xff) - 128;
                // Example: Y 235 with U and V at 128 gives 1.164 * 219 = 254.9, truncated to 254
                // for r, g and b.
                int r = clamp((int) (1.164f * luma + 1.596f * v));
                int g = clamp((int) (1.164f * luma - 0.392f * u - 0.813f * v));
                int b = clamp((int) (1.164f * luma + 2.017f * u));
                pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        // Keeps a channel within 0..255, so 300 becomes 255 and -20 becomes 0.
        return Math.max(0, Math.min(255, value));
    }

    @Override
    public boolean cancel() {
        mCancelled.set(true);
        return true;
    }
}
