/*
 * Attaches a single disconnect-notification listener, built once from the given callback, to a
 * socket. A null socket is ignored.
 */
package com.mideto.group.core.socket

import com.mideto.group.core.socket.notify.DisconnectNotification

import io.socket.client.Socket

/**
 *     desc   : 通知工厂类
 */
internal class NotificationFactory(callback: NotificationCallback) {

    val disconnectNtf = DisconnectNotification(callback)

    fun on(socket: Socket?){
        socket?.on(disconnectNtf.event(), disconnectNtf)
    }

}
