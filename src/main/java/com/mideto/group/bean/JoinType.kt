package com.mideto.group.bean

/**
 * 加入方式：ALLIN 自由加入，PASSWD 需要密码
 */
enum class JoinType {
    ALLIN, PASSWD
}
