package com.mideto.group.bean.http

//邀请用户进房间
class GroupInviteRequest(
    val userId: String
)
