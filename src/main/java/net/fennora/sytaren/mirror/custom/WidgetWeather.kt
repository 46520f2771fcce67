/*
 * Hosts a weather block inside a home widget: the block is looked up from the inflated layout in
 * onCreate, and each later lifecycle or theme callback runs the base handling first, then forwards
 * to the block.
 */
package net.fennora.sytaren.mirror.custom

import android.content.Context
import android.util.AttributeSet
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.mirror.MirrorWeatherBlockDefault
import net.fennora.sytaren.theme.Theme
import net.fennora.custom.home.annotation.WidgetView
import net.fennora.custom.home.enums.WidgetSizeType

/**
 * Home widget that hosts a [MirrorWeatherBlockDefault] and forwards lifecycle and theme events to it.
 */
@WidgetView(key = "widget_weather", sizeTypes = [WidgetSizeType.S3_1], title = "天气")
class WidgetWeather @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseWidgetThemeView(context, attrs, defStyleAttr) {

    /**
     * Set only in onCreate; every forwarding method reads it, so none may run before onCreate or
     * the lateinit access throws.
     */
    private lateinit var weatherBlock: MirrorWeatherBlockDefault

    override fun getLayoutRes(): Int = R.layout.widget_weather_layout

    override fun onCreate() {
        weatherBlock = findViewById(R.id.weather_block)
    }

    override fun onDestroy() {
        super.onDestroy()
        weatherBlock.onDestroy()
    }

    override fun onDisplay() {
        super.onDisplay()
        // onResume makes the same call, so either showing or resuming the widget reaches the
        // block's refresh.
        weatherBlock.refreshIfNull()
    }

    override fun onResume() {
        super.onResume()
        weatherBlock.refreshIfNull()
    }

    override fun onThemeChanged(theme: Theme) {
        super.onThemeChanged(theme)
        weatherBlock.onThemeChanged(theme)
    }

}
