package net.fennora.sytaren.mirror.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import net.fennora.sytaren.theme.Theme

/**
 * A map on the car's split screen or home widget, whatever engine draws it. The widget hosting it
 * hands on its lifecycle, the theme and the car link state.
 */
abstract class SplitMapView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var displayed = true
    private var pxcConnected = true

    abstract fun onResume()

    abstract fun onPause()

    abstract fun onDestroy()

    /** Shown on the car screen again: draw. */
    open fun onDisplay() {
        displayed = true
        if (pxcConnected) onResume()
    }

    /** Out of sight: stop drawing. */
    open fun onHidden() {
        displayed = false
        onPause()
    }

    /** Without a car there is nobody to draw for. */
    open fun onPXCConnectStateChange(connected: Boolean) {
        pxcConnected = connected
        if (connected) {
            if (displayed) onResume()
        } else onPause()
    }

    abstract fun onThemeChanged(theme: Theme)
}
