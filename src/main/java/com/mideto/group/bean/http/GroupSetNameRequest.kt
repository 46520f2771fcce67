package com.mideto.group.bean.http

//修改房间名
class GroupSetNameRequest(
    val roomName: String
)
