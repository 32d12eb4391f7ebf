/*
 * Takes decoded 16-bit audio output buffers, resamples them to a fixed result format and hands the
 * resampled bytes to the event and render callbacks. onCodecCallbackOutputFormatChanged records
 * the source sample rate and channel count. onCommandPlayOutput then takes the first queued output
 * frame once its timestamp is before the sync's delay time, resamples it and releases the codec
 * buffer. That order is required: the channel count starts at 0 and is used as an Int divisor, so
 * a due frame arriving before any format change throws ArithmeticException.
 */
package com.privodex.av.async.decoder.frame

import android.content.Context
import android.media.MediaCodec
import android.media.MediaFormat

import com.privodex.av.AVCodec
import com.privodex.av.AVSource
import com.privodex.av.async.decoder.AVADecoderCommand
import com.privodex.av.async.decoder.thread.AVADecoderSync
import com.privodex.av.engine.process.AVAudioResampler
import com.privodex.lang.OptionMap
import com.privodex.lang.time.Time

import java.nio.ByteBuffer

/*

AVAAudioFrameDecoder

*/

class AVAAudioFrameDecoder : AVAFrameDecoder {

    // MARK: - Instance handler

    var frameIndexInt: Int = 0
    /**
     * Running fractional count of result-rate frames so far; frameIndexInt holds the whole part
     * already emitted, and their difference sizes the next chunk.
     */
    var frameIndexDouble: Double = 0.0
    var resampler: AVAudioResampler? = null
    /**
     * Read only when the resampler is first built, so changing these later does not affect an
     * existing resampler.
     */
    var resultSampleRate: Int = 48000
    var resultChannelCount: Int = 2
    /**
     * Both stay 0 until the output format callback sets them.
     */
    var sourceSampleRate: Int = 0
    var sourceChannelCount: Int = 0

    // MARK: - Constructor

    constructor(context: Context, source: AVSource, sync: AVADecoderSync): super(context, source, sync)
    constructor(context: Context, source: AVSource, sync: AVADecoderSync, encodeEnabled: Boolean): super(context, source, sync, encodeEnabled)

    /**
     * Delegates to setup(OptionMap) with OptionMap.getMap(); that override has an empty body.
     */
    fun setup() {
        setup(OptionMap.getMap())
    }

    // MARK: - Override handler

    override fun setup(optionMap: OptionMap) {}

    override fun defaultMimeType(): String {
        return "audio/"
    }

    override fun destroyBack() {}

    override fun destroyFront() {

    }

    override fun onCodecCallbackError(codec: AVCodec, mediaCodec: MediaCodec, e: MediaCodec.CodecException) {
    }

    override fun onCodecCallbackInputFrame(codec: AVCodec, mediaCodec: MediaCodec, inputFrame: AVAFrameInfo) {
    }

    override fun onCodecCallbackOutputFrame(codec: AVCodec, mediaCodec: MediaCodec, outputFrame: AVAFrameInfo) {
        // A PLAY command reports an interruption and calls the renderer with OptionMap.getMap(); a
        // SEEK command does nothing.
        if (outputFrame.command.state == AVADecoderCommand.State.PLAY) {
            this.getRefEventCallback().get()?.onDecoderEventInterrupted()
            this.getRefRenderCallback().get()?.onDecoderRender(OptionMap.getMap())
        }
        else if (outputFrame.command.state == AVADecoderCommand.State.SEEK) {

        }
    }

    override fun onCodecCallbackOutputFormatChanged(codec: AVCodec, mediaCodec: MediaCodec, format: MediaFormat) {
        sourceSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        sourceChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
    }

    /**
     * Returns true only when a frame was consumed; it returns false when the queue is empty or the
     * first frame is not yet due, and that frame stays queued for a later call.
     */
    override fun onCommandPlayOutput(index: Long): Boolean {
        if (operateFrameHasOutput()) {
            val outFrame = operateFrameGetOutputFirst()

            val atIndex: Int = outFrame.index
            val presentationTimeUs = outFrame.bufferPresentationTimeUs

            // Only the head of the queue is checked, so frames are handled strictly in queue
            // order.
            if (presentationTimeUs < this.getRefSync().get().delayTime(0.010).value) {

                Time.now()

                val byteBuffer = this.getRefCodec().get().getOutputBuffer(atIndex)
                // Halving bufferSize gives the 16-bit sample count: a 4096-byte stereo buffer
                // gives 2048 samples and 1024 frames, and sourceByteSize is 2*2*1024 = 4096 bytes,
                // always rounded down to whole frames.
                val resamplePerent = 2
                val resampleByteBufferSizes = outFrame.bufferSize / resamplePerent
                val sourceByteSize = 2 * sourceChannelCount * (resampleByteBufferSizes / sourceChannelCount)

                // Advance the output frame position by the source frames converted to the result sample rate
                frameIndexDouble += ((resampleByteBufferSizes / sourceChannelCount).toDouble() / sourceSampleRate.toDouble()) * resultSampleRate.toDouble()
                // For example, 1024 frames going from 44100 Hz to 48000 Hz add about 1114.56, so
                // this chunk is 1114 frames, or 4456 stereo bytes, and the .56 remainder carries
                // into the next call.
                val sourceResampleByteIndex = frameIndexDouble.toInt() - frameIndexInt
                val resultResampleByteSize = 2 * resultChannelCount * sourceResampleByteIndex

                // Built once, on the first due frame, from the source format recorded by then;
                // later format changes do not rebuild it.
                if (resampler == null) {
                    resampler = AVAudioResampler(
                        sourceChannelCount, 9216, sourceSampleRate,
                        resultChannelCount, resultSampleRate)
                }

                if (outFrame.bufferSize > 0) {
                    resampler?.let {
                        // The !! throws if the codec returns no buffer for this index.
                        it.appendByteBuffer(byteBuffer!!, sourceByteSize)

                        val sampleBuffer = ByteBuffer.allocateDirect(resultResampleByteSize)
                        val resampleBufferSizes = it.resampleByteBuffer(sampleBuffer, resultResampleByteSize)
                        // The return value is treated as a frame count and turned back into bytes
                        // for 16-bit result channels.
                        val byteLength = 2 * resultChannelCount * resampleBufferSizes

                        // Both callbacks get this same map, holding the direct buffer, its valid
                        // byte length and the source frame.
                        var renderData = OptionMap.getMap(
                            "byte_buffer", sampleBuffer,
                            "byte_length", byteLength,
                            "buffer_frame", outFrame
                        )

                        this.getRefEventCallback().get()?.onDecoderEventUpdated(renderData)
                        this.getRefRenderCallback().get()?.onDecoderRender(renderData)

                        // Records the whole frames emitted, so the next call sends only the new
                        // difference.
                        frameIndexInt = frameIndexDouble.toInt()
                    }
                }

                // The frame is dequeued and its buffer released even when bufferSize is 0, so
                // empty frames still advance the current time.
                operateFrameRemoveOutputFirst()

                this.getRefCurrentTimeUs().set(presentationTimeUs)
                this.getRefCodec().get().releaseOutputBuffer(atIndex, false)

                return true
            }
        }

        return false
    }

    /**
     * Seek output never consumes a frame.
     */
    override fun onCommandSeekOutput(index: Long): Boolean {
        return false
    }

}
