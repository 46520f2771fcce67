/*
 * Handles the userSettingChangedBcst broadcast. The event name says user, while the parser and
 * callback say member. onBroadcast parses the JSON via ParseUtil.parseMemberSettingChangedBcst and
 * forwards the result to onMemberSettingChanged.
 */
package com.mideto.group.core.socket.broadcast

import com.mideto.group.core.socket.BroadcastCallback
import com.mideto.group.core.socket.ParseUtil
import com.mideto.group.core.socket.SocketBroadcast
import org.json.JSONObject

/**
 * 用户设置改变广播
 */
class MemberSettingChangedBroadcast(callback: BroadcastCallback) : SocketBroadcast(callback) {

    override fun event(): String = "userSettingChangedBcst"

    override fun onBroadcast(json: JSONObject) {
        callback.onMemberSettingChanged(ParseUtil.parseMemberSettingChangedBcst(json))
    }
}
