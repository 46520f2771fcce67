package com.mideto.group.bean

import org.json.JSONObject

/**
 * 车队目的地：名称、所在区域与经纬度
 */
class GroupDestination(
    var name: String = "",
    var district: String = "",
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
) {

    /**
     * 设置目的地时发给服务端的JSON
     */
    fun toRequestJsonString(): String = JSONObject().apply {
        put("name", name)
        put("district", district)
        put("location", JSONObject().put("lat", latitude).put("lng", longitude))
    }.toString()

    companion object {
        @JvmStatic
        fun convertInstance(json: JSONObject): GroupDestination {
            val location = json.optJSONObject("location")
            return GroupDestination(
                json.optString("name"),
                json.optString("district"),
                location?.optDouble("lat") ?: 0.0,
                location?.optDouble("lng") ?: 0.0
            )
        }
    }
}
