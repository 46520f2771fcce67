package com.mideto.group.bean.http

import com.mideto.group.bean.JoinType

//修改密码
class GroupSetPasswordRequest(
    val joinType: JoinType,
    val joinPasswd: String
)
