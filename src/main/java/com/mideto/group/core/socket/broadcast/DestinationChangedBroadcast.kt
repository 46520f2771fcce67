/*
 * Handles the roomDestinationChangedBcst broadcast. onBroadcast passes the incoming JSON to
 * ParseUtil.parseDestinationChangedBcst and hands the parsed result to the callback's
 * onGroupDestinationChanged.
 */
package com.mideto.group.core.socket.broadcast

import com.mideto.group.core.socket.BroadcastCallback
import com.mideto.group.core.socket.ParseUtil
import com.mideto.group.core.socket.SocketBroadcast
import org.json.JSONObject

/**
 * 目的地改变广播
 */
class DestinationChangedBroadcast(callback: BroadcastCallback) : SocketBroadcast(callback) {

    override fun event(): String = "roomDestinationChangedBcst"

    override fun onBroadcast(json: JSONObject) {
        callback.onGroupDestinationChanged(ParseUtil.parseDestinationChangedBcst(json))
    }
}
