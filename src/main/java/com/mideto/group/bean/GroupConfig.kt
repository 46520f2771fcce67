package com.mideto.group.bean

/**
 * 登录后服务端下发的配置
 */
data class GroupConfig(
    val roomJoinedMaxSize: Int = 50
)
