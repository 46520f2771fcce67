/*
 * Socket response carrying one optional group destination, exposed both as a public mutable field
 * and through a getter and setter.
 */
package com.mideto.group.bean.socket;

import com.mideto.group.bean.GroupDestination;

import org.jetbrains.annotations.Nullable;

public final class GroupConnectResponse extends SocketResponse {
    @Nullable
    public GroupDestination dest;

    @Nullable
    public final GroupDestination getDest() {
        return this.dest;
    }

    public final void setDest(@Nullable GroupDestination dest) {
        this.dest = dest;
    }
}
