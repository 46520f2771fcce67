package com.mideto.group.bean.http

import com.mideto.group.bean.GroupUser

/**
 * 对讲在线成员列表
 */
class GroupGetOnlineResponse(
    val onlineList: List<GroupUser>
)
