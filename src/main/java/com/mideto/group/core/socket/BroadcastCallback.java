/*
 * Callback contract for group socket broadcasts, with one method per broadcast kind: group name,
 * password and destination changes, plus member joins, leaves, location reports and setting
 * changes; every payload is annotated non-null.
 */
package com.mideto.group.core.socket;

import com.mideto.group.bean.socket.bcst.GroupDestinationChangedBcst;
import com.mideto.group.bean.socket.bcst.GroupNameChangedBcst;
import com.mideto.group.bean.socket.bcst.GroupPasswordChangedBcst;
import com.mideto.group.bean.socket.bcst.MemberReportLocationBcst;
import com.mideto.group.bean.socket.bcst.MemberSettingChangedBcst;
import com.mideto.group.bean.socket.bcst.MemberStatusBcst;

import org.jetbrains.annotations.NotNull;

public interface BroadcastCallback {
    void onGroupNameChanged(@NotNull GroupNameChangedBcst bcst);
    void onGroupPasswordChanged(@NotNull GroupPasswordChangedBcst bcst);
    void onGroupDestinationChanged(@NotNull GroupDestinationChangedBcst bcst);
    /**
     * Joins and leaves share the MemberStatusBcst type, so only the method invoked tells them
     * apart.
     */
    void onMemberJoined(@NotNull MemberStatusBcst bcst);
    void onMemberLeft(@NotNull MemberStatusBcst bcst);
    void onMemberReportLocation(@NotNull MemberReportLocationBcst bcst);
    void onMemberSettingChanged(@NotNull MemberSettingChangedBcst bcst);
}
