/*
 * Resamples PCM audio in native code, choosing between two native routines by source and
 * destination channel count. resampleInit loads the shared libraries and must run before either
 * perform method, because the external functions cannot be called until the native code is loaded.
 * Both perform methods return the native routine's Int unchanged.
 */
package com.privodex.videolab.av.engine.legacy.process

import com.privodex.av.engine.data.AudioBuffer
import com.privodex.av.engine.legacy.process.AVResampleInterface

class AVResample : AVResampleInterface {

    private val RESAMPLE_LIB = "JBResample"

    /**
     * Loads four libraries in a fixed order; calling a perform method before this throws
     * UnsatisfiedLinkError.
     */
    override fun resampleInit() {
        System.loadLibrary("avutil")
        System.loadLibrary("swresample")
        System.loadLibrary("samplerate")
        System.loadLibrary(RESAMPLE_LIB)
    }

    /**
     * Native 리샘플링 호출 — 채널 수에 따라 분기
     */
    override fun resampleAudioBufferPerform(
        buffer: AudioBuffer,
        outputBuffer: ByteArray,
        destSampleRate: Int,
        sampleSize: Int
    ): Int {
        // Only a channelCount of 1 takes the mono-to-stereo route; 2, or any other count, goes to
        // pass-through.
        return if (buffer.channelCount == 1) {
            nativeResampleMonoToStereo(
                buffer.data, outputBuffer, sampleSize, buffer.sampleRate, destSampleRate
            )
        } else {
            nativeResamplePassThrough(
                buffer.data, outputBuffer, sampleSize, buffer.sampleRate, destSampleRate
            )
        }
    }

    /**
     * ByteArray 기반 리샘플링 호출 — 채널 수에 따라 분기
     */
    override fun resampleAudioBytesPerform(
        inputBuffer: ByteArray,
        outputBuffer: ByteArray,
        srcChannelCount: Int,
        srcSampleRate: Int,
        destChannelCount: Int,
        destSampleRate: Int,
        sampleSize: Int
    ): Int {
        // Pairs other than 1→2 and 2→2, such as 2→1, return -1 without calling native code.
        return if (srcChannelCount == 1 && destChannelCount == 2) {
            nativeResampleMonoToStereo(
                inputBuffer, outputBuffer, sampleSize, srcSampleRate, destSampleRate
            )
        } else if (srcChannelCount == 2 && destChannelCount == 2) {
            nativeResamplePassThrough(
                inputBuffer, outputBuffer, sampleSize, srcSampleRate, destSampleRate
            )
        } else {
            -1
        }
    }

    external fun nativeResampleMonoToStereo(
        inputBuffer: ByteArray, outputBuffer: ByteArray,
        sampleSize: Int, srcRate: Int, dstRate: Int
    ): Int

    external fun nativeResamplePassThrough(
        inputBuffer: ByteArray, outputBuffer: ByteArray,
        sampleSize: Int, srcRate: Int, dstRate: Int
    ): Int
}
