/*
 * Chooses the layout for a map info widget whose behaviour comes from AbstractWidgetMapInfo. An
 * Activity context always gets the phone portrait layout. Otherwise mirror screen type 4 gets the
 * square portrait layout, unless the AHJH01 channel check passes, and every other case gets the
 * default landscape layout.
 */
package net.fennora.sytaren.mirror.custom

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.utils.ChannelUtil
import net.fennora.sytaren.utils.OrientationManager
import net.fennora.custom.home.annotation.WidgetView
import net.fennora.custom.home.enums.WidgetSizeType

@WidgetView(key = WidgetMapInfo.KEY, title = "地图信息", sizeTypes = [WidgetSizeType.S3_1])
class WidgetMapInfo @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractWidgetMapInfo(context, attrs, defStyleAttr) {

    override fun getLayoutRes(): Int {
        val mirrorScreenType = OrientationManager.get().getMirrorScreenType(context)
        return if (context is Activity) {
            R.layout.widget_map_info_phone_port
        } else {
            // For example, a non-Activity context with type 4 on that channel falls through to the
            // landscape layout.
            if (mirrorScreenType == 4 && !ChannelUtil.isAHJH01Channel()) {
                R.layout.widget_map_info_square_port
            } else {
                R.layout.widget_map_info_default_land
            }
        }
    }

    companion object {
        const val KEY = "widget_map_info"
    }
}
