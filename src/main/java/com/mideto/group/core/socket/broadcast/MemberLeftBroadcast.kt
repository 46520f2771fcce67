/*
 * Handles the memberLeftBcst broadcast. The JSON goes through ParseUtil.parseMemberStatusBcst,
 * which the join broadcast also uses, and the parsed status reaches the callback via onMemberLeft.
 */
package com.mideto.group.core.socket.broadcast

import com.mideto.group.core.socket.BroadcastCallback
import com.mideto.group.core.socket.ParseUtil
import com.mideto.group.core.socket.SocketBroadcast
import org.json.JSONObject

/**
 * 成员离开广播
 */
class MemberLeftBroadcast(callback: BroadcastCallback) : SocketBroadcast(callback) {

    override fun event(): String = "memberLeftBcst"

    override fun onBroadcast(json: JSONObject) {
        callback.onMemberLeft(ParseUtil.parseMemberStatusBcst(json))
    }
}
