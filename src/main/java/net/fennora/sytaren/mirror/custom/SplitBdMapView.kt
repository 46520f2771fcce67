package net.fennora.sytaren.mirror.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import net.fennora.sytaren.baidumap.view.BaiduMapView
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.theme.Theme

/**
 * The Baidu map of the split screen: the split-type map view (it keeps its map or navigation page
 * until shown again), started and stopped with the widget.
 */
open class SplitBdMapView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SplitMapView(context, attrs, defStyleAttr) {

    val mapView: BaiduMapView
    private var resumed = false
    private var destroyed = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_split_bd_map, this, true)
        mapView = findViewById(R.id.view_baidu_map)
    }

    override fun onResume() {
        if (!resumed && !destroyed) {
            resumed = true
            mapView.onStart()
            mapView.onResume()
        }
    }

    override fun onPause() {
        if (resumed) {
            resumed = false
            mapView.onPause()
            mapView.onStop()
        }
    }

    override fun onDestroy() {
        if (!destroyed) {
            onPause()
            destroyed = true
            mapView.onDestroy()
        }
    }

    /** Shown again: the map or the navigation, whichever runs now. */
    override fun onDisplay() {
        mapView.onDisplay()
        super.onDisplay()
    }

    override fun onThemeChanged(theme: Theme) {
        mapView.onThemeChanged(theme)
    }
}
