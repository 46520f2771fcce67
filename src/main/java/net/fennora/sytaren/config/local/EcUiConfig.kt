package net.fennora.sytaren.config.local

import android.graphics.Typeface

/**
 * The SDK's UI block. The typeface is set by the app, never read from JSON.
 */
class EcUiConfig {
    @Transient
    var typeface: Typeface? = null
}
