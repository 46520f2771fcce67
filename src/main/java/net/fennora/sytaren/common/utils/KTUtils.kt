package net.fennora.sytaren.common.utils

import android.view.View
import net.fennora.sytaren.common.view.OnSingleClickListener

/**
 * Kotlin helpers for views.
 */
object KTUtils {
    /** Sets a click action that ignores repeated taps. */
    @JvmStatic
    fun ktClick(view: View, action: (View) -> Unit) {
        view.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                action(v)
            }
        })
    }

    /** The same, as the extension the Kotlin views call inside with(KTUtils). */
    @JvmName("ktClickNullable")
    fun View?.ktClick(action: (View) -> Unit) {
        this?.let { ktClick(it, action) }
    }
}
