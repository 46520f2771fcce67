/*
 * Separates the socket event entry points from the user's handlers. Each of the nine internal open
 * _on methods takes one BCST or NTF body, or a reason, and passes it unchanged to the matching
 * abstract handler. Because the _on methods are internal, only code in this module can fire
 * events, and subclasses outside it see only the abstract handlers. By default, dispatch is
 * synchronous on the caller's thread. ListenerUiCallback overrides every _on method to wrap the
 * call instead. Implementers must override all nine handlers, even for events they ignore.
 */
package com.mideto.group.callback

import com.mideto.group.bean.socket.bcst.GroupDestinationChangedBcst
import com.mideto.group.bean.socket.bcst.GroupNameChangedBcst
import com.mideto.group.bean.socket.bcst.GroupPasswordChangedBcst
import com.mideto.group.bean.socket.bcst.MemberReportLocationBcst
import com.mideto.group.bean.socket.bcst.MemberSettingChangedBcst
import com.mideto.group.bean.socket.bcst.MemberStatusBcst
import com.mideto.group.bean.socket.ntf.DisconnectNtf

/**
 * BCST 或 NTF 返回体的回调接口
 *
 * 用户需要实现该抽象类，实现具体的响应逻辑
 */
abstract class ListenCallback {

    /**
     * The reason may be null and is forwarded as is. This path is separate from _onDisconnectNtf,
     * which carries a whole DisconnectNtf, so a subclass may need to handle both.
     */
    internal open fun _onGroupDisconnect(
        reason: String?
    ) {
        onGroupDisconnect(reason)
    }

    /**
     * Joins and leaves share the MemberStatusBcst type, so only the entry point called tells them
     * apart.
     */
    internal open fun _onMemberJoinedBcst(
        memberJoined: MemberStatusBcst
    ) {
        onMemberJoinedBcst(memberJoined)
    }

    internal open fun _onMemberLeftBcst(
        memberLeft: MemberStatusBcst
    ) {
        onMemberLeftBcst(memberLeft)
    }

    internal open fun _onMemberReportLocationBcst(
        memberReportLocation: MemberReportLocationBcst
    ) {
        onMemberReportLocationBcst(memberReportLocation)
    }

    internal open fun _onMemberSettingChangedBcst(
        memberSettingChanged: MemberSettingChangedBcst
    ) {
        onMemberSettingChangedBcst(memberSettingChanged)
    }

    internal open fun _onGroupNameChangedBcst(
        groupNameChanged: GroupNameChangedBcst
    ) {
        onGroupNameChangedBcst(groupNameChanged)
    }

    internal open fun _onGroupDestinationChangedBcst(
        groupDestinationChanged: GroupDestinationChangedBcst
    ) {
        onGroupDestinationChangedBcst(groupDestinationChanged)
    }

    internal open fun _onGroupPasswordChangedBcst(
        groupPasswordChangedBcst: GroupPasswordChangedBcst
    ) {
        onGroupPasswordChangedBcst(groupPasswordChangedBcst)
    }

    /**
     * Forwards the whole DisconnectNtf object rather than a reason string.
     */
    internal open fun _onDisconnectNtf(disconnectNtf: DisconnectNtf) {
        onDisconnectNtf(disconnectNtf)
    }

    /**
     * NTF 触发的异常回调 (下线ntf)
     */
    abstract fun onDisconnectNtf(disconnectNtf: DisconnectNtf)

    /**
     * 成员加入 Group Bcst 事件回调
     */
    abstract fun onMemberJoinedBcst(
        memberJoined: MemberStatusBcst
    )

    /**
     * 成员离开 Group Bcst 事件回调
     */
    abstract fun onMemberLeftBcst(
        memberLeft: MemberStatusBcst
    )

    /**
     * 成员上报位置信息 Bcst 事件回调
     */
    abstract fun onMemberReportLocationBcst(
        memberReportLocation: MemberReportLocationBcst
    )

    /**
     * 成员上报配置的变更 Bcst 事件回调
     */
    abstract fun onMemberSettingChangedBcst(
        memberSettingChanged: MemberSettingChangedBcst
    )

    /**
     * 群组名称变更 Bcst 事件回调
     */
    abstract fun onGroupNameChangedBcst(
        groupNameChanged: GroupNameChangedBcst
    )

    /**
     * 群组目的地变更 Bcst 事件回调
     */
    abstract fun onGroupDestinationChangedBcst(
        groupDestinationChanged: GroupDestinationChangedBcst
    )

    /**
     * 群组密码变更 Bcst 事件回调
     */
    abstract fun onGroupPasswordChangedBcst(
        groupPasswordChangedBcst: GroupPasswordChangedBcst
    )

    /**
     * 群组断开 NTF_DISCONNECT 事件回调
     */
    abstract fun onGroupDisconnect(
        reason: String?
    )

}
