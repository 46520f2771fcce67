/*
 * Handles the roomNameChangedBcst broadcast. It turns the JSON into a parsed value with
 * ParseUtil.parseNameChangedBcst and delivers it to the callback's onGroupNameChanged, where room
 * in the event name matches group in the callback.
 */
package com.mideto.group.core.socket.broadcast

import com.mideto.group.core.socket.BroadcastCallback
import com.mideto.group.core.socket.ParseUtil
import com.mideto.group.core.socket.SocketBroadcast
import org.json.JSONObject

/**
 * 名称改变广播
 */
class NameChangedBroadcast(callback: BroadcastCallback) : SocketBroadcast(callback) {

    override fun event(): String = "roomNameChangedBcst"

    override fun onBroadcast(json: JSONObject) {
        callback.onGroupNameChanged(ParseUtil.parseNameChangedBcst(json))
    }
}
