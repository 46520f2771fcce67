/*
 * Handles the memberOfflineBcst broadcast. Like the location-sharing broadcasts, its onBroadcast
 * leaves the JSON unread and calls no callback.
 */
package com.mideto.group.core.socket.broadcast

import com.mideto.group.core.socket.BroadcastCallback
import com.mideto.group.core.socket.SocketBroadcast
import org.json.JSONObject

/**
 * 成员离线广播
 */
class MemberOfflineBroadcast(callback: BroadcastCallback) : SocketBroadcast(callback) {

    override fun onBroadcast(json: JSONObject) {
        //none data
    }

    override fun event(): String = "memberOfflineBcst"
}
