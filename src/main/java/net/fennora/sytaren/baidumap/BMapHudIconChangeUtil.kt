package net.fennora.sytaren.baidumap

import com.amap.api.navi.enums.IconType

/**
 * Turns the Baidu guidance's turn icon file name (e.g. "bsdk_drawable_rg_ic_turn_left.png") into the
 * turn icon code the car's HUD shows, which is the AMap navigation's icon type.
 */
class BMapHudIconChangeUtil {
    companion object {
        private val rules = listOf(
            "gps" to IconType.NONE,
            "dest" to IconType.ARRIVED_DESTINATION,
            "way" to IconType.ARRIVED_WAYPOINT,
            "toll" to IconType.ARRIVED_TOLLGATE,
            "service" to IconType.ARRIVED_SERVICE_AREA,
            "tunnel" to IconType.ARRIVED_TUNNEL,
            "out_ring" to IconType.OUT_ROUNDABOUT,
            "ring" to IconType.ENTER_ROUNDABOUT,
            "turn_back" to IconType.LEFT_TURN_AROUND,
            "left_front" to IconType.LEFT_FRONT,
            "right_front" to IconType.RIGHT_FRONT,
            "left_back" to IconType.LEFT_BACK,
            "right_back" to IconType.RIGHT_BACK,
            "left" to IconType.LEFT,
            "right" to IconType.RIGHT,
            "front" to IconType.STRAIGHT,
            "straight" to IconType.STRAIGHT,
        )

        /** The icon's own name, without the SDK's prefix and the file suffix. */
        fun getAllHudIcon(iconName: String?): String =
            (iconName ?: "").removePrefix("bsdk_drawable_rg_ic_").removeSuffix(".png")

        /** The HUD code of the first rule the icon's name holds; an unknown icon is NONE. */
        fun getBaiduHudIconCode(iconName: String?): Int {
            val name = getAllHudIcon(iconName)
            return rules.firstOrNull { name.contains(it.first) }?.second ?: IconType.NONE
        }
    }
}
