/*
 * Pairs a room id with a GroupUser, which is lateinit and must be assigned before it is read.
 */
package com.mideto.group.bean.socket.bcst

import com.mideto.group.bean.GroupUser

class MemberStatusBcst {
    var roomId: Long = 0L
    lateinit var groupUser: GroupUser
}
