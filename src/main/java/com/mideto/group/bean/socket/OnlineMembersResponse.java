/*
 * Socket response carrying a list of group users that may be null; the setter stores the given
 * list reference as is, readable directly or through the getter.
 */
package com.mideto.group.bean.socket;

import com.mideto.group.bean.GroupUser;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class OnlineMembersResponse extends SocketResponse {
    @Nullable
    public List<GroupUser> onlineList;

    @Nullable
    public final List<GroupUser> getOnlineList() {
        return this.onlineList;
    }

    public final void setOnlineList(@Nullable List<GroupUser> onlineList) {
        this.onlineList = onlineList;
    }
}
