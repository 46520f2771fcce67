/*
 * Sends the join event with a token and turns the joinResp reply into a GroupConnectResponse for
 * the RespCallback. getRequestJson reads token when it builds the body, so token should be
 * assigned before that call; otherwise the empty default is sent. onResponse fills only dest and
 * calls back even when dest cannot be parsed.
 */
package com.mideto.group.core.socket.request

import android.app.Application
import com.mideto.group.bean.GroupDestination
import com.mideto.group.bean.socket.GroupConnectResponse
import com.mideto.group.core.LogUtil
import com.mideto.group.core.socket.RespCallback
import com.mideto.group.core.socket.SocketRequest
import org.json.JSONObject

/**
 * 加入请求
 */
class JoinRequest(
    application: Application,
    callback: RespCallback<GroupConnectResponse>
) : SocketRequest<GroupConnectResponse>(application, callback) {
    var token: String = ""

    override fun requestEvent(): String = "join"
    override fun responseEvent(): String = "joinResp"

    override fun getRequestJson(): JSONObject {
        val json = JSONObject()
        try {
            json.put("token", token)
        } catch (e: Exception) {
            LogUtil.stack(requestEvent(), e)
        }
        return json
    }

    override fun onResponse(json: JSONObject) {
        val instance = GroupConnectResponse()
        try {
            // optString returns dest as text, and an empty string when the key is absent, so the
            // check skips parsing for a missing dest; any text that is present is parsed again as
            // a JSONObject.
            val destString = json.optString("dest")
            if (destString.isNotEmpty()) {
                instance.dest = GroupDestination.convertInstance(JSONObject(destString))
            }
        } catch (e: Exception) {
            // A malformed dest is only printed here, and the response still goes out with dest
            // unset.
            e.printStackTrace()
        }
        callback.onResponse(instance)
    }
}
