package net.fennora.sytaren.mirror.custom

import android.content.Context
import android.util.AttributeSet

/**
 * The small landscape map block of the car home: the AMap map without gestures, as a glance at
 * where the car is.
 */
class SplitMapSmallLand @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SplitGdMapView(context, attrs, defStyleAttr) {

    init {
        mapView.getAMap()?.uiSettings?.setAllGesturesEnabled(false)
    }
}
