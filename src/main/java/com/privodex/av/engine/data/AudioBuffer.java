package com.privodex.av.engine.data;

/**
 * One chunk of interleaved 16-bit little-endian PCM read from an audio item.
 */
public class AudioBuffer {

    public byte[] data;
    public int sampleRate;
    public int channelCount;
    public long presentationTimeUs;

    /**
     * Set on the last chunk of the item's stream.
     */
    public boolean isEOS;

    public AudioBuffer(byte[] data, int sampleRate, int channelCount, long presentationTimeUs, boolean isEOS) {
        this.data = data;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.presentationTimeUs = presentationTimeUs;
        this.isEOS = isEOS;
    }
}
