/*
 * Handles the memberJoinedBcst broadcast. It parses the JSON with ParseUtil.parseMemberStatusBcst,
 * the same parser MemberLeftBroadcast uses, and reports the result through onMemberJoined.
 */
package com.mideto.group.core.socket.broadcast

import com.mideto.group.core.socket.BroadcastCallback
import com.mideto.group.core.socket.ParseUtil
import com.mideto.group.core.socket.SocketBroadcast
import org.json.JSONObject

/**
 * 成员加入广播
 */
class MemberJoinedBroadcast(callback: BroadcastCallback) : SocketBroadcast(callback) {

    override fun event(): String = "memberJoinedBcst"

    override fun onBroadcast(json: JSONObject) {
        callback.onMemberJoined(ParseUtil.parseMemberStatusBcst(json))
    }
}
