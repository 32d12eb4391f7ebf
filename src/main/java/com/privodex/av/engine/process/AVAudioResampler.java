/*
 * Converts interleaved 16-bit little-endian PCM between channel counts and sample rates as a
 * stream. appendByteBuffer adds source frames to a growing short array, and resampleByteBuffer
 * reads them by linear interpolation, stepping by source rate over destination rate. The two
 * methods share mInput, mInputFrames and mPosition. After each resample call the frames already
 * passed over are shifted out and mPosition is rebased, so it stays a fractional offset into the
 * frames still pending. Resampling gives nothing until enough input has been appended.
 */
package com.privodex.av.engine.process;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Streaming converter of interleaved 16-bit PCM from one channel count and sample rate to
 * another. Input is appended as it is decoded; output is taken in the amounts the caller needs,
 * by linear interpolation, and the fraction of a source frame carries over between calls. A mono
 * source fills every output channel; otherwise output channel c reads source channel c (the last
 * one when there are fewer).
 */
public class AVAudioResampler {

    private final int mSrcChannelCount;
    private final int mSrcSampleRate;
    private final int mDstChannelCount;
    private final int mDstSampleRate;

    /**
     * Pending source samples, interleaved; only the first mInputFrames * mSrcChannelCount entries
     * are live, and the array grows but never shrinks.
     */
    private short[] mInput;
    private int mInputFrames;
    /** Source frame position of the next output frame. */
    private double mPosition;

    public AVAudioResampler(int srcChannelCount, int capacityFrames, int srcSampleRate,
                            int dstChannelCount, int dstSampleRate) {
        mSrcChannelCount = srcChannelCount;
        mSrcSampleRate = srcSampleRate;
        mDstChannelCount = dstChannelCount;
        mDstSampleRate = dstSampleRate;
        // Starting room for capacityFrames frames; an append past it grows the array.
        mInput = new short[capacityFrames * srcChannelCount];
    }

    /**
     * Appends byteSize bytes of source PCM read from the buffer's position; the buffer itself is
     * not moved.
     */
    public void appendByteBuffer(ByteBuffer buffer, int byteSize) {
        // The duplicate shares the bytes but has its own position and byte order, so reading from
        // it leaves the caller's buffer where it was.
        ByteBuffer source = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        // A trailing partial frame is dropped: with stereo, 10 bytes give 2 frames and the last 2
        // bytes are ignored.
        int frames = byteSize / (2 * mSrcChannelCount);
        int needed = (mInputFrames + frames) * mSrcChannelCount;
        if (needed > mInput.length) {
            // Doubling keeps repeated small appends from copying each time; the max covers an
            // append larger than the whole current array.
            mInput = Arrays.copyOf(mInput, Math.max(needed, mInput.length * 2));
        }
        for (int i = 0; i < frames * mSrcChannelCount; i++) {
            mInput[mInputFrames * mSrcChannelCount + i] = source.getShort();
        }
        mInputFrames += frames;
    }

    /**
     * Writes up to byteSize bytes of output PCM into output and returns the number of frames
     * written (fewer when the appended input runs out).
     */
    public int resampleByteBuffer(ByteBuffer output, int byteSize) {
        output.order(ByteOrder.LITTLE_ENDIAN);
        int wanted = byteSize / (2 * mDstChannelCount);
        // Source frames advanced per output frame: 44100 to 48000 gives 0.91875, so each output
        // frame moves a little less than one source frame.
        double step = (double) mSrcSampleRate / mDstSampleRate;
        int written = 0;

        while (written < wanted) {
            int index = (int) mPosition;
            // Interpolation also reads the frame after index, so the loop stops while that frame
            // is missing; the last frame waits for more input.
            if (index + 1 >= mInputFrames) {
                break;
            }
            double fraction = mPosition - index;
            for (int c = 0; c < mDstChannelCount; c++) {
                // Source channel c, clamped to the last one, so a stereo source writing 6 channels
                // repeats its second channel into channels 2 to 5.
                int channel = mSrcChannelCount == 1 ? 0 : Math.min(c, mSrcChannelCount - 1);
                // Weighted mix of the two neighbouring frames: position 3.25 gives 0.75 of frame 3
                // plus 0.25 of frame 4.
                double value = mInput[index * mSrcChannelCount + channel] * (1.0 - fraction)
                        + mInput[(index + 1) * mSrcChannelCount + channel] * fraction;
                output.putShort((short) Math.round(value));
            }
            written++;
            mPosition += step;
        }

        // Whole frames before the position are no longer needed: position 5.4 with 8 pending
        // frames shifts out 5, leaving 3 frames and position 0.4.
        int consumed = Math.min((int) mPosition, mInputFrames);
        System.arraycopy(mInput, consumed * mSrcChannelCount, mInput, 0, (mInputFrames - consumed) * mSrcChannelCount);
        mInputFrames -= consumed;
        mPosition -= consumed;
        return written;
    }
}
