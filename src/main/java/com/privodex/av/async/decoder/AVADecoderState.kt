/*
 * Holds the decoder's mutable state in plain holder classes for codec lifecycle, sync flags,
 * playback, seeking and run flags. Each Status enum carries an Int returned by asInt. Each
 * is-property only compares the current status, so callers make every transition by assigning
 * status directly. The classes do no locking of their own.
 */
package com.privodex.av.async.decoder

class AVADecoderState {

    class Codec {

        /**
         * The Int values follow declaration order, from NONE at 0 up to CODEC_RELEASED at 7.
         */
        enum class Status(var value: Int) {
            NONE(0),
            CODEC_CREATE_REQ(1),
            CODEC_CREATING(2),
            CODEC_CREATED(3),
            CODEC_STARTED(4),
            CODEC_RELEASE_REQ(5),
            CODEC_RELEASING(6),
            CODEC_RELEASED(7);

            fun asInt(): Int {
                return value
            }
        }

        var status: Status = Status.NONE
        var extractorInitialized = false
        /**
         * Starts at -1, while the extractor flag starts false.
         */
        var enableSeekPos: Long = -1L
        /**
         * Each of these flags matches exactly one status, so at most one is true at a time, and
         * NONE and CODEC_CREATED match none of them.
         */
        val isDecoderRelease get() = status == Status.CODEC_RELEASE_REQ
        val isDecoderReleasing get() = status == Status.CODEC_RELEASING
        val isDecoderCreating get() = status == Status.CODEC_CREATING
        val isDecoderCreate get() = status == Status.CODEC_CREATE_REQ
        val isShareCodecReleased get() = status == Status.CODEC_RELEASED
        val isStarted get() = status == Status.CODEC_STARTED

        /**
         * Property initializers run before this body, so a new Codec reports CODEC_RELEASED rather
         * than NONE, and isShareCodecReleased is true at once.
         */
        constructor() {
            status = Status.CODEC_RELEASED
        }
    }

    class Sync {
        var wait = false
        var frameReceived = false
    }

    class Play {

        enum class Status(var value: Int) {
            PLAY(0),
            PAUSE(1),
            INTERRUPT(2),
            FINISH(3);

            fun asInt(): Int {
                return value
            }
        }

        /**
         * A new Play starts paused, so isPause is true until status is reassigned; INTERRUPT and
         * FINISH are read through interruptedFlag and threadFinish.
         */
        var status: Status = Status.PAUSE

        var resumeSeekPos: Long = 0
        /**
         * These two start at -1, while the other times and positions start at 0.
         */
        var passRangeProcDelta: Long = -1
        var lastInputSampleTime: Long = -1
        var eosTime: Long = 0L
        var lastVideoTime: Long = 0L
        var lastAudioTime: Long = 0L
        var forceSeekReqFrom: String = ""
        var reqForceSeekPos: Long = 0
        var firstFrameGap: Long = 0
        var videoStartTime: Long = 0
        var passRangeGap: Long = 0
        var eos = false
        var hadFirstFrame = false
        var videoContinue = false
        var needForceSeek = false
        var needVideoWait = false
        var flagForce = false

        val isPause get() = status == Status.PAUSE
        fun interruptedFlag(): Boolean = status == Status.INTERRUPT
        fun threadFinish(): Boolean = status == Status.FINISH
    }

    class Seek {

        enum class Status(var value: Int) {
            NONE(0),
            SEEK_DIRECT(1),
            SEEK_REQ(2),
            SEEK_CONFIRM(3),
            SEEK_NEXT(4),
            SEEK_PREV(5);

            fun asInt(): Int {
                return value
            }
        }

        /**
         * A new Seek starts in SEEK_CONFIRM, so isConfirm is true before any seek is requested;
         * NONE and SEEK_REQ have no matching flag.
         */
        var status: Status = Status.SEEK_CONFIRM
        /**
         * Every position and time here starts at -1 except currentSeekTime, which starts at 0.
         */
        var deltaTimeUS: Long = -1
        var prevSeekReqTime: Long = -1
        var seekNewPos: Long = -1
        var beforeForceSeekPos: Long = -1
        var beforeSeekDirectPos: Long = -1
        var beforeSeekDirectExtractPos: Long = -1
        var beforeSeekConfirmPos: Long = -1
        var currentSeekTime: Long = 0

        val isNext get() = status == Status.SEEK_NEXT
        val isPrev get() = status == Status.SEEK_PREV
        val isConfirm get() = status == Status.SEEK_CONFIRM
        val isDirect get() = status == Status.SEEK_DIRECT
    }

    class Run {
        var enabling = false
        var seekRunning = false
        var disabling = false
        var resumeRunning = false
    }
}
