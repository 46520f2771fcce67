/*
 * Runs work on the Android main thread. A caller already on it runs the Runnable at once and
 * synchronously, while any other thread queues it on a shared main-Looper Handler.
 */
package com.mideto.group.core

import android.os.Handler
import android.os.Looper

internal class UiHandler {
    companion object {
        @JvmField
        val UI_HANDLER = Handler(Looper.getMainLooper())

        fun runOnUiThread(runnable: Runnable) {
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                runnable.run()
            } else {
                UI_HANDLER.post(runnable)
            }
        }
    }
}
