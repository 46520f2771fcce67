/*
 * Holds a room's join type and join password, defaulting to ALLIN and an empty string.
 */
package com.mideto.group.bean.socket.bcst

import com.mideto.group.bean.JoinType

class GroupPasswordChangedBcst {
    var roomId: Long = 0L
    var joinType: JoinType = JoinType.ALLIN
    var joinPasswd: String = ""
}
