package com.mideto.group.bean.http

import com.mideto.group.bean.JoinType

//创建房间
data class GroupCreateRequest(
    val name: String = "",
    val joinType: JoinType = JoinType.ALLIN, //长生的房间默认是自由加入的，即：全部人都允许加入
    val joinPasswd: String = ""
)
