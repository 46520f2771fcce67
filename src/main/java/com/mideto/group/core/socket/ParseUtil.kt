/*
 * Turns JSON payloads from socket events into broadcast and notification beans, with one static
 * method per message type. Each method creates a fresh bean and copies fields using opt getters,
 * so a missing key gives 0, "" or NaN instead of throwing. The destination and password parsers
 * are different because they convert strings with enum valueOf, which can throw. The position
 * report also decodes a geohash and converts its coordinates into GroupManager.coordType.
 */
package com.mideto.group.core.socket

import android.location.Location

import com.mideto.group.GroupManager
import com.mideto.group.bean.DestinationChangeType
import com.mideto.group.bean.GroupDestination
import com.mideto.group.bean.GroupUser
import com.mideto.group.bean.JoinType
import com.mideto.group.bean.socket.bcst.GroupDestinationChangedBcst
import com.mideto.group.bean.socket.bcst.GroupNameChangedBcst
import com.mideto.group.bean.socket.bcst.GroupPasswordChangedBcst
import com.mideto.group.bean.socket.bcst.MemberLocationSharingBcst
import com.mideto.group.bean.socket.bcst.MemberReportLocationBcst
import com.mideto.group.bean.socket.bcst.MemberSettingChangedBcst
import com.mideto.group.bean.socket.bcst.MemberStatusBcst
import com.mideto.group.bean.socket.ntf.DisconnectNtf
import com.mideto.group.geohash.GeoHash
import com.mideto.group.geohash.util.LonlatConver

import net.fennora.sytaren.utils.L

import org.json.JSONObject

class ParseUtil {

    companion object {

        /**
         * 解析出状态广播
         */
        @JvmStatic
        fun parseMemberStatusBcst(json: JSONObject) : MemberStatusBcst {
            // Both "user" and "roomInfo" are optional nested objects. If either is absent, the
            // matching bean fields keep their defaults.
            val bcst = MemberStatusBcst()

            // user
            json.optJSONObject("user")?.apply {
                val user = GroupUser()
                user.userId = optLong("userId")
                user.nickName = optString("nickName")
                user.avatar = optString("avatar")

                bcst.groupUser = user
            }

            // roomInfo
            json.optJSONObject("roomInfo")?.apply {
                bcst.roomId = optLong("roomId")
            }

            return bcst
        }

        /**
         * 解析出位置上报广播
         */
        @JvmStatic
        fun parseReportLocationBcst(json: JSONObject) : MemberReportLocationBcst {
            val bcst = MemberReportLocationBcst()

            val userId = json.optLong("u")
            val geohash = json.optString("l")

            // Heading and speed become NaN when "d" or "s" is absent, because optDouble returns
            // NaN for missing keys.
            val d = json.optDouble("d")
            val s = json.optDouble("s")
            // inputType names the coordinate system the geohash was encoded in. It stays 0 when
            // "c" is absent and is passed to LonlatConver as the source type.
            var inputType = 0
            if (json.has("c")) {
                inputType = json.optInt("c")
            }

            // If getCoordinate returns null, no coordinates are set, so latitude and longitude
            // stay at Location's default of 0.0.
            val location = Location("gps")

            L.d("ParseUtil", "GeoHash.getCoordinate(l):" + GeoHash.getCoordinate(geohash) + "    json:" + json)
            GeoHash.getCoordinate(geohash)?.apply {
                // 将解码出的坐标转换为当前使用的坐标系
                val coordinates = LonlatConver.conver(longitude, latitude, inputType, GroupManager.coordType)
                // conver returns longitude at index 0 and latitude at index 1.
                location.longitude = coordinates[0]
                location.latitude = coordinates[1];
                L.d("ParseUtil",  "inputType:" + inputType + "   outputType:" + GroupManager.coordType + "  longitude:" + location.longitude + "   latitude:" + location.latitude);
            }

            location.bearing = d.toFloat()
            location.speed = s.toFloat()

            bcst.userId = userId
            bcst.location = location

            return bcst
        }

        /**
         * 解析出位置共享开关广播
         */
        @JvmStatic
        fun parseLocationSharingBcst(json: JSONObject, locationSharing: Long) : MemberLocationSharingBcst {
            val bcst = MemberLocationSharingBcst()

            json.optJSONObject("user")?.apply {
                val user = GroupUser()
                user.userId = optLong("userId")
                user.nickName = optString("nickName")
                user.avatar = optString("avatar")

                bcst.groupUser = user
            }

            bcst.locationSharing = locationSharing

            return bcst
        }

        /**
         * 解析出车队名修改广播
         */
        @JvmStatic
        fun parseNameChangedBcst(json: JSONObject) : GroupNameChangedBcst {
            val bcst = GroupNameChangedBcst()

            bcst.roomId = json.optLong("roomId")
            bcst.userId = json.optLong("userId")
            bcst.name = json.optString("name")

            return bcst
        }

        /**
         * 解析出目的地变更广播
         */
        @JvmStatic
        fun parseDestinationChangedBcst(json: JSONObject) : GroupDestinationChangedBcst {
            val bcst = GroupDestinationChangedBcst()

            bcst.roomId = json.optLong("roomId")
            bcst.userId = json.optLong("userId")
            // optString returns "" for a missing key, and valueOf then throws
            // IllegalArgumentException. This happens for any string that is not a constant name,
            // and the exception is not caught here.
            bcst.type = DestinationChangeType.valueOf(json.optString("type"))
            try {
                // optString stringifies a nested object, so "dest" can arrive either as a JSON
                // object or as a JSON-encoded string. Either way it is re-parsed into a
                // JSONObject.
                val destJson = json.optString("dest")
                // An empty dest leaves bcst.dest unset. Malformed JSON is printed and also leaves
                // dest unset, while roomId, userId and type are already filled.
                if (destJson.isNotEmpty()) {
                    bcst.dest = GroupDestination.convertInstance(JSONObject(destJson))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return bcst
        }

        /**
         * 解析出密码变更广播
         */
        @JvmStatic
        fun parsePasswordChangedBcst(json: JSONObject) : GroupPasswordChangedBcst {
            val bcst = GroupPasswordChangedBcst()

            bcst.roomId = json.optLong("roomId")
            // As with the destination type, a missing or unknown joinType makes valueOf throw out
            // of this method.
            bcst.joinType = JoinType.valueOf(json.optString("joinType"))
            bcst.joinPasswd = json.optString("joinPasswd")

            return bcst
        }

        /**
         * 解析出基本设置变更广播
         */
        @JvmStatic
        fun parseMemberSettingChangedBcst(json: JSONObject) : MemberSettingChangedBcst {
            val bcst = MemberSettingChangedBcst()

            bcst.userId = json.optLong("userId")
            bcst.nickName = json.optString("nickName")
            bcst.avatar = json.optString("avatar")

            return bcst
        }

        /**
         * 解析出强制下线通知
         */
        @JvmStatic
        fun parseDisconnectNtf(json: JSONObject) : DisconnectNtf {
            val ntf = DisconnectNtf()
            ntf.userId = json.optLong("userId")
            // The disconnect type is kept as the raw string and not mapped to an enum.
            ntf.type = json.optString("type")

            return ntf
        }
    }
}
