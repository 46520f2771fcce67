/*
 * Hosts a MirrorPhone view looked up as block in widget_mirror and forwards only theme changes to
 * it; no lifecycle callback is passed on. vBlock is assigned in onCreate, so a theme change before
 * that would throw.
 */
package net.fennora.sytaren.mirror.custom

import android.content.Context
import android.util.AttributeSet
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.mirror.MirrorPhone
import net.fennora.sytaren.theme.Theme
import net.fennora.custom.home.annotation.WidgetView
import net.fennora.custom.home.enums.WidgetSizeType

@WidgetView(key = WidgetMirror.KEY, title = "镜像", sizeTypes = [WidgetSizeType.S3_1])
class WidgetMirror @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseWidgetThemeView(context, attrs, defStyleAttr) {
    override fun getLayoutRes(): Int {
        return R.layout.widget_mirror
    }

    lateinit var vBlock: MirrorPhone
    override fun onCreate() {
        vBlock = findViewById(R.id.block)
    }

    override fun onThemeChanged(theme: Theme) {
        super.onThemeChanged(theme)
        vBlock.onThemeChanged(theme)
    }

    companion object {
        const val KEY = "widget_mirror"
    }
}
