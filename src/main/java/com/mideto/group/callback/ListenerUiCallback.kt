/*
 * Moves every listener event behind UiHandler. All nine internal _on methods from ListenCallback
 * are overridden so that each calls the same user handler inside a UiHandler.runOnUiThread block
 * rather than directly. The lambda captures the event object or reason, so the handler receives
 * the reference that arrived with the event. Subclasses still implement only ListenCallback's
 * abstract handlers and never touch the dispatch.
 */
package com.mideto.group.callback

import com.mideto.group.bean.socket.bcst.GroupDestinationChangedBcst
import com.mideto.group.bean.socket.bcst.GroupNameChangedBcst
import com.mideto.group.bean.socket.bcst.GroupPasswordChangedBcst
import com.mideto.group.bean.socket.bcst.MemberReportLocationBcst
import com.mideto.group.bean.socket.bcst.MemberSettingChangedBcst
import com.mideto.group.bean.socket.bcst.MemberStatusBcst
import com.mideto.group.bean.socket.ntf.DisconnectNtf
import com.mideto.group.core.UiHandler

/**
 * BCST 或 NTF 返回体的回调接口
 *
 * 用户需要实现该抽象类，实现具体的响应逻辑
 *
 * @see ListenCallback
 *
 * 运行在主线程
 */
abstract class ListenerUiCallback : ListenCallback() {

    /**
     * The nullable reason is captured unchanged, so a null reason still reaches onGroupDisconnect.
     */
    override fun _onGroupDisconnect(reason: String?) {
        UiHandler.runOnUiThread {
            onGroupDisconnect(reason)
        }
    }

    /**
     * Any ListenCallback event without an override here falls back to the base dispatch, which
     * calls its handler directly on the reporting thread.
     */
    override fun _onMemberJoinedBcst(memberJoined: MemberStatusBcst) {
        UiHandler.runOnUiThread {
            onMemberJoinedBcst(memberJoined)
        }
    }

    override fun _onMemberLeftBcst(
        memberLeft: MemberStatusBcst
    ) {
        UiHandler.runOnUiThread {
            onMemberLeftBcst(memberLeft)
        }
    }

    override fun _onMemberReportLocationBcst(
        memberReportLocation: MemberReportLocationBcst
    ) {
        UiHandler.runOnUiThread {
            onMemberReportLocationBcst(memberReportLocation)
        }
    }

    override fun _onMemberSettingChangedBcst(
        memberSettingChanged: MemberSettingChangedBcst
    ) {
        UiHandler.runOnUiThread {
            onMemberSettingChangedBcst(memberSettingChanged)
        }
    }

    override fun _onGroupNameChangedBcst(
        groupNameChanged: GroupNameChangedBcst
    ) {
        UiHandler.runOnUiThread {
            onGroupNameChangedBcst(groupNameChanged)
        }
    }

    override fun _onGroupDestinationChangedBcst(
        groupDestinationChanged: GroupDestinationChangedBcst
    ) {
        UiHandler.runOnUiThread {
            onGroupDestinationChangedBcst(groupDestinationChanged)
        }
    }

    override fun _onGroupPasswordChangedBcst(
        groupPasswordChangedBcst: GroupPasswordChangedBcst
    ) {
        UiHandler.runOnUiThread {
            onGroupPasswordChangedBcst(groupPasswordChangedBcst)
        }
    }

    /**
     * The NTF disconnect path is wrapped the same way as the BCST paths.
     */
    override fun _onDisconnectNtf(disconnectNtf: DisconnectNtf) {
        UiHandler.runOnUiThread {
            onDisconnectNtf(disconnectNtf)
        }
    }

}
