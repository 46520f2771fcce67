/*
 * Builds one listener per server broadcast type, all sharing the single BroadcastCallback passed
 * in, and attaches them to a Socket.IO socket under the event name each listener reports through
 * event(). The listeners are created once with the factory, so each call to on() attaches the same
 * instances. A null socket is ignored.
 */
package com.mideto.group.core.socket

import com.mideto.group.core.socket.broadcast.DestinationChangedBroadcast
import com.mideto.group.core.socket.broadcast.MemberJoinedBroadcast
import com.mideto.group.core.socket.broadcast.MemberLeftBroadcast
import com.mideto.group.core.socket.broadcast.MemberSettingChangedBroadcast
import com.mideto.group.core.socket.broadcast.NameChangedBroadcast
import com.mideto.group.core.socket.broadcast.PasswordChangedBroadcast
import com.mideto.group.core.socket.broadcast.ReportLocationBroadcast

import io.socket.client.Socket

/**
 *     desc   : 广播工厂
 */
class BroadcastFactory(callback: BroadcastCallback) {

    /**
     * Each field serves both as the Emitter listener and as the source of its own event name, so
     * the name and the handler cannot drift apart.
     */
    val reportLocation = ReportLocationBroadcast(callback)

    val nameChangedBroadcast = NameChangedBroadcast(callback)

    val destinationChangedBroadcast = DestinationChangedBroadcast(callback)

    val passwordChangedBroadcast = PasswordChangedBroadcast(callback)

    val memberSettingChanged = MemberSettingChangedBroadcast(callback)

    val memberJoined = MemberJoinedBroadcast(callback)

    val memberLeft = MemberLeftBroadcast(callback)

    /**
     * Only adds listeners. Nothing in this class removes them, so every call attaches the full set
     * again to the socket it is given.
     */
    fun on(socket: Socket?) {
        socket?.apply {
            // 位置上报广播
            on(reportLocation.event(), reportLocation)
            // 车队名变更广播
            on(nameChangedBroadcast.event(), nameChangedBroadcast)
            // 目的地变更广播
            on(destinationChangedBroadcast.event(), destinationChangedBroadcast)
            // 密码变更广播
            on(passwordChangedBroadcast.event(), passwordChangedBroadcast)
            // 成员基本设置变更广播
            on(memberSettingChanged.event(), memberSettingChanged)
            // 成员加入广播
            on(memberJoined.event(), memberJoined)
            // 成员离开广播
            on(memberLeft.event(), memberLeft)
        }
    }

}
