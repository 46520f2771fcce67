package com.mideto.group.bean

/**
 * 目的地变更类型
 */
enum class DestinationChangeType {
    EDIT, DELETE
}
