/*
 * Handles the disconnectNtf notification, which is a SocketNotification rather than a broadcast.
 * onNotify parses the JSON with ParseUtil.parseDisconnectNtf and reports the result through the
 * NotificationCallback's onDisconnect.
 */
package com.mideto.group.core.socket.notify

import com.mideto.group.core.socket.NotificationCallback
import com.mideto.group.core.socket.ParseUtil
import com.mideto.group.core.socket.SocketNotification
import org.json.JSONObject

/**
 * 断开连接通知
 */
class DisconnectNotification(callback: NotificationCallback) : SocketNotification(callback) {

    override fun onNotify(json: JSONObject) {
        callback.onDisconnect(ParseUtil.parseDisconnectNtf(json))
    }

    override fun event(): String = "disconnectNtf"
}
