package com.mideto.group.bean.http

import com.mideto.group.bean.Group

//房间列表
class GroupListResponse(
    val roomList: List<Group>
)
