/*
 * Pairs a Long locationSharing value with a GroupUser; groupUser is lateinit, so reading it before
 * assignment throws UninitializedPropertyAccessException.
 */
package com.mideto.group.bean.socket.bcst

import com.mideto.group.bean.GroupUser

class MemberLocationSharingBcst {
    var locationSharing: Long = 0L
    lateinit var groupUser: GroupUser
}
