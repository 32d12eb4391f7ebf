/*
 * Holds one queued player request: a type, a string code, a private copy of its options and an
 * optional completion action. The companion factories build it with or without a completion. A
 * receiver implementing Callback gets the command through onCommanded and can call runCompletion
 * once it has acted on it.
 */
package com.privodex.av.async

import com.privodex.lang.OptionMap

class AVAPlayerCommand(
    val type: Type,
    val code: String,
    data: OptionMap?,
    private val completion: Runnable?
) {
    /**
     * The kind of request; the listed constants cover play/pause, seek, change, refresh and
     * cached-bitmap requests.
     */
    enum class Type {
        CONTROL_PLAY_PAUSE,
        CONTROL_SEEK,
        CHANGE_SET,
        CHANGE_UPDATE,
        REFRESH_FRAME,
        REFRESH_PASSRANGE,
        GET_CACHING_BITMAP
    }

    /**
     * The init block always gives this a non-null map, empty when the caller passed null, but the
     * property is a nullable var and can later be set to null.
     */
    var data: OptionMap?

    fun runCompletion() {
        // Without a completion this does nothing, so callers need not check for one.
        if (completion != null) {
            completion.run()
        }
    }

    interface Callback {
        fun onCommanded(command: AVAPlayerCommand?)
    }

    companion object {
        fun getCommand(type: Type, code: String, data: OptionMap?): AVAPlayerCommand {
            return AVAPlayerCommand(type, code, data, null)
        }

        /**
         * Passing a null completion here gives the same result as the three-argument overload.
         */
        fun getCommand(type: Type, code: String, data: OptionMap?, completion: Runnable?): AVAPlayerCommand {
            return AVAPlayerCommand(type, code, data, completion)
        }
    }

    init {
        // Copies the given options so later changes by the caller don't leak in
        if (data == null) {
            this.data = OptionMap()
        } else {
            this.data = OptionMap(data)
        }
    }
}
