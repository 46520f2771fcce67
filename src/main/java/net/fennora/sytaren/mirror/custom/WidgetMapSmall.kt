/*
 * Wraps a SplitMapSmallLand found as v_block in widget_map_small_layout. It forwards destroy,
 * display, hidden, resume, pause and theme callbacks to it, each time after the superclass.
 * onCreate must run first because vBlock is assigned only there.
 */
package net.fennora.sytaren.mirror.custom

import android.content.Context
import android.util.AttributeSet
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.theme.Theme
import net.fennora.custom.home.annotation.WidgetView
import net.fennora.custom.home.enums.WidgetSizeType

@WidgetView(key = WidgetMapSmall.KEY, title = "小地图", sizeTypes = [WidgetSizeType.S3_1])
class WidgetMapSmall @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseWidgetThemeView(context, attrs, defStyleAttr) {

    override fun getLayoutRes(): Int {
        return R.layout.widget_map_small_layout
    }

    lateinit var vBlock: SplitMapSmallLand
    override fun onCreate() {
        vBlock = findViewById(R.id.v_block)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Superclass teardown runs before the block is destroyed, the same order as the other
        // forwarded callbacks.
        vBlock.onDestroy()
    }

    override fun onDisplay() {
        super.onDisplay()
        vBlock.onDisplay()
    }

    override fun onHidden() {
        super.onHidden()
        vBlock.onHidden()
    }

    override fun onResume() {
        super.onResume()
        vBlock.onResume()
    }

    override fun onPause() {
        super.onPause()
        vBlock.onPause()
    }

    override fun onThemeChanged(theme: Theme) {
        super.onThemeChanged(theme)
        vBlock.onThemeChanged(theme)
    }

    companion object {
        const val KEY = "widget_map"
    }
}
