package com.mideto.group.bean

/**
 * 车队（房间）信息
 */
class Group(
    val roomId: Long = 0L,
    val name: String = ""
)
