package com.privodex.av.engine.legacy.process

import com.privodex.av.engine.data.AudioBuffer

/**
 * 오디오 리샘플링 래퍼
 *
 * - 등록된 리샘플링 인터페이스 객체에 처리를 위임함 (미등록 시 0 반환)
 */
class AVResampleWrapper {

    // 리샘플링 처리 오브젝트
    companion object {

        // 리샘플링 오브젝트 지정
        var interfaceObject: AVResampleInterface? = null

        // 리샘플링 처리 객체 등록함 - init 호출
        fun registerResampleObject(resampleObject: AVResampleInterface) {
            // Replaces any object registered before for every wrapper instance and runs init on
            // the new one only; the old object gets no further call.
            this.interfaceObject = resampleObject
            this.interfaceObject?.resampleInit()
        }

    }

    // 샘플레이트 변환 적용됨
    fun resampleAudioBuffer(buffer: AudioBuffer,
                            outputBuffer: ByteArray,
                            destSampleRate: Int,
                            sampleSize: Int): Int {

        // Returns 0 when no object is registered; otherwise passes on whatever count the
        // registered object returns.
        return interfaceObject?.resampleAudioBufferPerform(
            buffer,
            outputBuffer,
            destSampleRate,
            sampleSize
        ) ?: 0

    }

    // 샘플레이트 변환 적용됨
    fun resampleAudioBytes(inputBuffer: ByteArray,
                           outputBuffer: ByteArray,
                           srcChannelCount: Int,
                           srcSampleRate: Int,
                           destChannelCount: Int,
                           destSampleRate: Int,
                           sampleSize: Int
    ): Int {

        // Same fallback: 0 with no registered object.
        return interfaceObject?.resampleAudioBytesPerform(
            inputBuffer,
            outputBuffer,
            srcChannelCount,
            srcSampleRate,
            destChannelCount,
            destSampleRate,
            sampleSize
        ) ?: 0

    }

}
