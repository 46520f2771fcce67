package com.mideto.group.bean.http

//加入房间
class GroupIntoRequest(
    val joinPasswd: String = ""
)
