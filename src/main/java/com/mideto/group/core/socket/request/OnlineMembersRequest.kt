/*
 * Asks for the online members of a room and decodes the getOnlineMembersResp reply into GroupUser
 * objects for the RespCallback. Each member's location arrives as a JSON string that uses the keys
 * written by ReportLocationRequest: l is a geohash, d is bearing, s is speed and c is the sender's
 * coordinate type. The geohash is decoded with GeoHash and converted into GroupManager.coordType
 * before the result is stored in an android Location. onResponse always ends in
 * callback.onResponse unless parsing throws.
 */
package com.mideto.group.core.socket.request

import android.app.Application
import android.location.Location
import com.mideto.group.GroupManager
import com.mideto.group.bean.GroupUser
import com.mideto.group.bean.socket.OnlineMembersResponse
import com.mideto.group.core.LogUtil
import com.mideto.group.core.socket.RespCallback
import com.mideto.group.core.socket.SocketRequest
import com.mideto.group.geohash.GeoHash
import com.mideto.group.geohash.util.LonlatConver
import net.fennora.sytaren.utils.L
import org.json.JSONArray
import org.json.JSONObject

/**
 * 在线成员请求
 */
class OnlineMembersRequest(
    application: Application,
    callback: RespCallback<OnlineMembersResponse>
) : SocketRequest<OnlineMembersResponse>(application, callback) {
    /**
     * Used only when positive, so the default 0 sends an empty request object.
     */
    var roomId: Long = 0

    override fun requestEvent(): String = "getOnlineMembers"

    override fun responseEvent(): String = "getOnlineMembersResp"

    override fun getRequestJson(): JSONObject {
        val json = JSONObject()
        try {
            if (roomId > 0) {
                json.put("roomId", roomId)
            }
        } catch (e: Exception) {
            LogUtil.stack(requestEvent(), e)
        }
        return json
    }

    override fun onResponse(json: JSONObject) {
        val instance: OnlineMembersResponse = OnlineMembersResponse()
        // If onlineList is missing or is not an array, instance.onlineList is never assigned, but
        // the callback still fires.
        val jsonArray: JSONArray? = json.optJSONArray("onlineList")
        if (jsonArray != null) {
            val onlineList: MutableList<GroupUser> = mutableListOf()
            val len = jsonArray.length()
            if (len > 0) {
                var i = 0
                // This loop works like a loop over indices 0 until len, and the len > 0 guard
                // keeps it from reading index 0 of an empty array.
                while (true) {
                    // Entries that are not objects return null and are skipped, so for [obj, "x",
                    // obj] the list gets 2 users.
                    val jsonObject: JSONObject? = jsonArray.optJSONObject(i)
                    if (jsonObject != null) {
                        val groupUser = GroupUser()
                        groupUser.userId = jsonObject.optLong("userId")
                        groupUser.nickName = jsonObject.optString("nickName")
                        groupUser.avatar = jsonObject.optString("avatar")
                        // A member without a location string keeps GroupUser's location untouched.
                        val strLocation = jsonObject.optString("location")
                        if (strLocation.isNotEmpty()) {

                            // This constructor throws JSONException on invalid text, and no try
                            // block surrounds it, so a malformed location escapes onResponse
                            // before the callback is called.
                            val locationJson = JSONObject(strLocation)
                            // An explicit JSON null for l also leaves the location unset.
                            if (!locationJson.isNull("l")) {
                                val geohash = locationJson.optString("l")
                                // optDouble gives NaN for a missing d or s, and optInt gives 0 for
                                // a missing c.
                                val bear = locationJson.optDouble("d")
                                val speed = locationJson.optDouble("s")
                                val inputType = locationJson.optInt("c")
                                // The Location is created first, so if the geohash decodes to null
                                // it keeps the default 0.0 latitude and longitude but still gets
                                // bearing and speed below.
                                groupUser.location = Location("gps")
                                L.d("OnlineMembersRequest","GeoHash.getCoordinate(l):${GeoHash.getCoordinate(geohash)}    json:$json")
                                GeoHash.getCoordinate(geohash)
                                    ?.let {
                                        val lon = it.longitude
                                        val lat = it.latitude
                                        //convert lat and lon
                                        val result = LonlatConver.conver(lon, lat, inputType, GroupManager.coordType)
                                        groupUser.location!!.longitude = result[0]
                                        groupUser.location!!.latitude = result[1]
                                        L.d("OnlineMembersRequest","inputType:$inputType   outputType:${GroupManager.coordType} " +
                                                " longitude:${groupUser.location?.longitude ?: result[0]}   latitude:${groupUser.location?.latitude ?: result[1]}")

                                    }
                                groupUser.location!!.bearing = bear.toFloat()
                                groupUser.location!!.speed = speed.toFloat()
                            }
                        }
                        L.d("OnlineMembersRequest","jsonObject:$jsonObject")
                        onlineList.add(groupUser)
                    }
                    i++
                    if (i >= len) {
                        break
                    }
                }
            }
            // The list is assigned even when it is empty, which separates an empty onlineList from
            // a missing one.
            instance.onlineList = onlineList
        }
        callback.onResponse(instance)
    }
}
