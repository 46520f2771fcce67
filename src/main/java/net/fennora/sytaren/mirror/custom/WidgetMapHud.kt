/*
 * Shows a Gd map view and a map info view from widget_map_hud as one widget, finding both in
 * initView. Each lifecycle call and the connection-state call goes to the map view first and then
 * to the info view, so initView must run before any of them.
 */
package net.fennora.sytaren.mirror.custom

import android.content.Context
import android.util.AttributeSet
import net.fennora.sytaren.ec.R
import net.fennora.custom.home.annotation.WidgetView
import net.fennora.custom.home.base.BaseWidgetView
import net.fennora.custom.home.enums.WidgetSizeType

@WidgetView(key = WidgetMapHud.KEY_MAP_HUD, title = "地图HUD", sizeTypes = [WidgetSizeType.S3_3])
class WidgetMapHud @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseWidgetView(context, attrs, defStyleAttr) {
    override fun getLayoutRes(): Int {
        return R.layout.widget_map_hud
    }

    /**
     * Both are lateinit: touching either before initView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vMapView: SplitGdMapView
    lateinit var vMapInfoView: SplitMapInfoDefaultPort
    override fun initView() {
        super.initView()
        vMapView = findViewById(R.id.widget_map_default)
        vMapInfoView = findViewById(R.id.widget_mapinfo_default)
    }

    override fun onDestroy() {
        vMapView.onDestroy()
        vMapInfoView.onDestroy()
    }

    override fun onDisplay() {
        vMapView.onDisplay()
        vMapInfoView.onDisplay()
    }

    override fun onHidden() {
        vMapView.onHidden()
        vMapInfoView.onHidden()
    }

    /**
     * Not an override, so the host must call it directly to pass connection state to both
     * children.
     */
    fun onPXCConnectStateChange(connected: Boolean) {
        vMapView.onPXCConnectStateChange(connected)
        vMapInfoView.onPXCConnectStateChange(connected)
    }

    override fun onPause() {
        vMapView.onPause()
        vMapInfoView.onPause()
    }

    override fun onResume() {
        vMapView.onResume()
        vMapInfoView.onResume()
    }

    companion object{
        const val KEY_MAP_HUD = "widget_map_hud"
    }
}
