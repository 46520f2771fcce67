package com.mideto.group.bean.http

import com.mideto.group.bean.Group
import com.mideto.group.bean.WsConnParams

//房间创建结果
class GroupCreateResponse(
    val wsConnParams: WsConnParams,
    val room: Group
)
