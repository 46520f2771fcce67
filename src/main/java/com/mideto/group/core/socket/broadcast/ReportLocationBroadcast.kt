/*
 * Handles the locationBcst broadcast. It parses each incoming member location with
 * ParseUtil.parseReportLocationBcst and passes it to onMemberReportLocation, while
 * ReportLocationRequest sends locations under the event named location.
 */
package com.mideto.group.core.socket.broadcast

import com.mideto.group.core.socket.BroadcastCallback
import com.mideto.group.core.socket.ParseUtil
import com.mideto.group.core.socket.SocketBroadcast
import org.json.JSONObject

/**
 * 上报成员定位广播
 */
class ReportLocationBroadcast(callback: BroadcastCallback) : SocketBroadcast(callback) {

    override fun event(): String = "locationBcst"

    override fun onBroadcast(json: JSONObject) {
        callback.onMemberReportLocation(ParseUtil.parseReportLocationBcst(json))
    }
}
