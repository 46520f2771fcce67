/*
 * Sends log messages by level either to android.util.Log or to a registered LogCallback, and only
 * while the shared print flag is on. All state lives in the companion object, so it is
 * process-wide; a set callback takes over every level method and the throwable variant of stack,
 * while stack with a message always writes to Log.
 */
package com.mideto.group.core

import android.util.Log
import com.mideto.group.callback.LogCallback

internal class LogUtil {
    companion object {
        /**
         * False by default, so nothing is logged until a caller turns it on.
         */
        var print = false
        private var sLogCallback: LogCallback? = null

        fun setLogCallback(callback: LogCallback?) {
            sLogCallback = callback
        }

        fun v(tag: String, msg: String) {
            if (print) {
                if (sLogCallback == null) {
                    Log.v(tag, msg)
                } else {
                    sLogCallback!!.log(Log.VERBOSE, tag, msg)
                }
            }
        }

        fun d(tag: String, msg: String) {
            if (print) {
                if (sLogCallback == null) {
                    Log.d(tag, msg)
                } else {
                    sLogCallback!!.log(Log.DEBUG, tag, msg)
                }
            }
        }

        fun w(tag: String, msg: String) {
            if (print) {
                if (sLogCallback == null) {
                    Log.w(tag, msg)
                } else {
                    sLogCallback!!.log(Log.WARN, tag, msg)
                }
            }
        }

        fun e(tag: String, msg: String) {
            if (print) {
                if (sLogCallback == null) {
                    Log.e(tag, msg)
                } else {
                    sLogCallback!!.log(Log.ERROR, tag, msg)
                }
            }
        }

        fun stack(tag: String, msg: String) {
            if (print) {
                Log.w(tag, msg)

                // A new Error is built only to capture the current call stack, whose first frame
                // is this method; each frame becomes its own line.
                val element = Error().stackTrace
                val builder = StringBuilder()
                for (i in element.indices) {
                    builder.append(element[i].toString()).append("\n")
                }
                Log.w(tag, builder.toString())
            }
        }

        /**
         * Without a callback only the stack frames are written, not the throwable's message; with
         * one, the whole throwable is handed over.
         */
        fun stack(tag: String, e: Throwable) {
            if (print) {
                if (sLogCallback == null) {
                    val element = e.stackTrace
                    val builder = StringBuilder()
                    for (i in element.indices) {
                        builder.append(element[i].toString()).append("\n")
                    }
                    Log.w(tag, builder.toString())
                } else {
                    sLogCallback!!.log(tag, e)
                }
            }
        }

    }
}
