package net.fennora.sytaren.mirror.custom

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.amap.api.maps.AMap
import net.fennora.sytaren.navi.layer.MirrorMapView
import net.fennora.sytaren.theme.Theme
import net.fennora.sytaren.theme.ThemeManager

/**
 * The AMap (Gaode) map of the split screen: the car map view showing where the car is, in the
 * night style while the theme is dark.
 */
open class SplitGdMapView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SplitMapView(context, attrs, defStyleAttr) {

    val mapView: MirrorMapView = MirrorMapView(context)
    private var resumed = false
    private var destroyed = false

    init {
        addView(mapView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mapView.onCreate(null)
        mapView.getAMap()?.let { map ->
            map.uiSettings.isZoomControlsEnabled = false
            map.isMyLocationEnabled = true
        }
        onThemeChanged(ThemeManager.get().getTheme(context))
    }

    override fun onResume() {
        if (!resumed && !destroyed) {
            resumed = true
            mapView.onResume()
        }
    }

    override fun onPause() {
        if (resumed) {
            resumed = false
            mapView.onPause()
        }
    }

    override fun onDestroy() {
        if (!destroyed) {
            onPause()
            destroyed = true
            mapView.onDestroy()
        }
    }

    override fun onThemeChanged(theme: Theme) {
        mapView.getAMap()?.mapType = if (theme.isDark) AMap.MAP_TYPE_NIGHT else AMap.MAP_TYPE_NORMAL
    }
}
