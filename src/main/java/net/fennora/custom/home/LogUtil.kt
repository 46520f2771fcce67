package net.fennora.custom.home

import android.util.Log

/**
 * The custom-home module's logger, on android.util.Log.
 */
object LogUtil {

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun e(tag: String, tr: Throwable) {
        Log.e(tag, tr.toString(), tr)
    }
}
