/*
 * Single-method callback for socket notifications, taking a non-null DisconnectNtf.
 */
package com.mideto.group.core.socket;

import com.mideto.group.bean.socket.ntf.DisconnectNtf;

import org.jetbrains.annotations.NotNull;

public interface NotificationCallback {
    void onDisconnect(@NotNull DisconnectNtf ntf);
}
