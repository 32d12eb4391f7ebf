/*
 * Copies the BufferInfo fields into final fields at construction, so each frame keeps its own
 * offset, size, time and flags even if the same BufferInfo object is later reused or refilled.
 */
package com.privodex.av.async.decoder.frame;

import android.media.MediaCodec;

import com.privodex.av.async.decoder.AVADecoderCommand;

/**
 * One codec buffer a frame decoder was handed: its index, the buffer info and the command that was
 * in force when it arrived.
 */
public class AVAFrameInfo {

    public final int index;
    public final int bufferOffset;
    public final int bufferSize;
    public final long bufferPresentationTimeUs;
    public final int bufferFlags;
    public final AVADecoderCommand command;

    public AVAFrameInfo(int index, MediaCodec.BufferInfo info, AVADecoderCommand command) {
        this.index = index;
        this.bufferOffset = info.offset;
        this.bufferSize = info.size;
        this.bufferPresentationTimeUs = info.presentationTimeUs;
        this.bufferFlags = info.flags;
        this.command = command;
    }
}
