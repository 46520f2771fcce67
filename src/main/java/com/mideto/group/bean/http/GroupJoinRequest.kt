package com.mideto.group.bean.http

//加入房间
class GroupJoinRequest(
    var joinPasswd: String? = ""
)
