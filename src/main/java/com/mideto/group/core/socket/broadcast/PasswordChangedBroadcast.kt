/*
 * Handles the roomPasswordChangedBcst broadcast. onBroadcast parses the JSON with
 * ParseUtil.parsePasswordChangedBcst and passes the result to onGroupPasswordChanged on the
 * callback held by SocketBroadcast.
 */
package com.mideto.group.core.socket.broadcast

import com.mideto.group.core.socket.BroadcastCallback
import com.mideto.group.core.socket.ParseUtil
import com.mideto.group.core.socket.SocketBroadcast
import org.json.JSONObject

/**
 * 密码改变广播
 */
class PasswordChangedBroadcast(callback: BroadcastCallback) : SocketBroadcast(callback) {

    override fun event(): String = "roomPasswordChangedBcst"

    override fun onBroadcast(json: JSONObject) {
        callback.onGroupPasswordChanged(ParseUtil.parsePasswordChangedBcst(json))
    }
}
