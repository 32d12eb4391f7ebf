/*
 * Prepares decoded PCM for the AudioTrack given at construction. resampleData converts an
 * AudioBuffer to stereo at the track's sample rate through AVResampleWrapper, and
 * changeVolumeByShort scales 16-bit samples. After destroy both references are null and
 * resampleData returns without touching the buffer.
 */
package com.privodex.av.engine.process;

import android.media.AudioTrack;

import com.privodex.av.engine.data.AudioBuffer;
import com.privodex.av.engine.legacy.process.AVResampleWrapper;

import java.util.Arrays;

/**
 * PCM work for an AudioTrack's output: converting buffers to its stereo sample rate and scaling
 * their volume.
 */
public class JBAudioMixer {

    private AudioTrack mAudioTrack;
    private AVResampleWrapper mResampleWrapper = new AVResampleWrapper();

    public JBAudioMixer(AudioTrack audioTrack) {
        mAudioTrack = audioTrack;
    }

    public void destroy() {
        mAudioTrack = null;
        mResampleWrapper = null;
    }

    /**
     * Replaces the buffer's data with the same sound as stereo at the track's sample rate, through
     * the registered resampler. The data is left as it was when nothing was resampled.
     */
    public void resampleData(AudioBuffer buffer) {
        if (mAudioTrack == null || mResampleWrapper == null) {
            return;
        }
        int destSampleRate = mAudioTrack.getSampleRate();
        int frameCount = buffer.data.length / (2 * buffer.channelCount);
        // Output length in proportion to the rates, multiplied in long so frameCount * rate can't
        // overflow int: 1024 frames from 44100 to 48000 gives 1114.
        int outputFrames = (int) ((long) frameCount * destSampleRate / buffer.sampleRate);
        // Room for stereo 16-bit frames: 2 channels of 2 bytes.
        byte[] output = new byte[outputFrames * 2 * 2];

        int written = mResampleWrapper.resampleAudioBuffer(buffer, output, destSampleRate, frameCount);
        if (written > 0) {
            // Four bytes per stereo frame; the array is trimmed only when fewer frames came back
            // than room was made for.
            buffer.data = written * 4 < output.length ? Arrays.copyOf(output, written * 4) : output;
        }
    }

    /**
     * A copy of 16-bit little-endian PCM with each sample scaled by volume * factor, clipped to the
     * 16-bit range.
     */
    public byte[] changeVolumeByShort(byte[] buffer, float volume, float factor) {
        float scale = volume * factor;
        byte[] result = new byte[buffer.length];
        // With an odd length the last byte is not copied and stays zero in the result.
        for (int i = 0; i + 1 < buffer.length; i += 2) {
            // Little-endian: the low byte is masked to unsigned, the high byte keeps its sign, and
            // the short cast keeps the 16-bit value signed.
            int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            // Clamping stops wrap-around: 20000 at scale 2 gives 32767, not a negative sample.
            int scaled = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample * scale)));
            result[i] = (byte) scaled;
            result[i + 1] = (byte) (scaled >> 8);
        }
        return result;
    }
}
