/*
 * Builds the outgoing location event from location. Latitude and longitude are encoded as a
 * geohash under l, with bearing under d, speed under s and GroupManager.coordType under c, which
 * are the keys OnlineMembersRequest decodes. If location is null, the body is an empty JSON
 * object.
 */
package com.mideto.group.core.socket.request

import android.app.Application
import android.location.Location
import com.mideto.group.GroupManager
import com.mideto.group.bean.socket.ReportLocationResponse
import com.mideto.group.core.LogUtil
import com.mideto.group.core.socket.RespCallback
import com.mideto.group.core.socket.SocketRequest
import com.mideto.group.geohash.GeoHash
import org.json.JSONObject

/**
 * 上报定位请求
 */
class ReportLocationRequest(
    application: Application,
    callback: RespCallback<ReportLocationResponse>
) : SocketRequest<ReportLocationResponse>(application, callback) {
    var location: Location? = null

    override fun requestEvent(): String = "location"

    override fun responseEvent(): String = ""

    override fun getRequestJson(): JSONObject {
        val json = JSONObject()
        try {
            location?.apply {
                // getGeoHash takes latitude first, the reverse of the longitude-first order
                // LonlatConver.conver uses when decoding.
                json.put("l", GeoHash.getGeoHash(latitude, longitude))
                json.put("d", bearing)
                json.put("s", speed)
                json.put("c", GroupManager.coordType)
            }
        } catch (e: Exception) {
            LogUtil.stack(requestEvent(), e)
        }
        return json
    }

    /**
     * The reply carries no fields, so an empty ReportLocationResponse is passed to the callback.
     */
    override fun onResponse(json: JSONObject) {
        val instance = ReportLocationResponse()
        callback.onResponse(instance)
    }
}
