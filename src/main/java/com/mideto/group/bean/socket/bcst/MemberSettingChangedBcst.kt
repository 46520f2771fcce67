/*
 * Mutable holder of a user id, nickname and avatar, defaulting to 0 and empty strings.
 */
package com.mideto.group.bean.socket.bcst

class MemberSettingChangedBcst {
    var userId: Long = 0L
    var nickName: String = ""
    var avatar: String = ""
}
