/*
 * Handles the closeLocationSharingBcst socket broadcast; its onBroadcast reads nothing from the
 * JSON and calls no callback method.
 */
package com.mideto.group.core.socket.broadcast

import com.mideto.group.core.socket.BroadcastCallback
import com.mideto.group.core.socket.SocketBroadcast
import org.json.JSONObject

/**
 * 关闭定位分享广播
 */
class CloseLocationSharingBroadcast(callback: BroadcastCallback) : SocketBroadcast(callback) {

    override fun onBroadcast(json: JSONObject) {
        //none data
    }

    override fun event(): String = "closeLocationSharingBcst"
}
