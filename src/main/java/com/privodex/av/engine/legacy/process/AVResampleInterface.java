/*
 * Declares the resampler behind AVResampleWrapper, either from an AudioBuffer to a target rate or
 * from raw bytes between channel counts and rates.
 */
package com.privodex.av.engine.legacy.process;

import com.privodex.av.engine.data.AudioBuffer;

/**
 * A resampler implementation that AVResampleWrapper hands its work to. Buffers hold interleaved
 * 16-bit PCM; sampleSize is the number of input frames; the result is the number of output frames
 * written.
 */
public interface AVResampleInterface {

    void resampleInit();

    int resampleAudioBufferPerform(AudioBuffer buffer, byte[] outputBuffer, int destSampleRate, int sampleSize);

    /**
     * Unlike the AudioBuffer form, this one takes the source format as arguments and can also
     * change the channel count.
     */
    int resampleAudioBytesPerform(byte[] inputBuffer, byte[] outputBuffer,
                                  int srcChannelCount, int srcSampleRate,
                                  int destChannelCount, int destSampleRate, int sampleSize);
}
