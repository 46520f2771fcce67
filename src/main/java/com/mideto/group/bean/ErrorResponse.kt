package com.mideto.group.bean

/**
 * 错误响应：服务端或SDK给出的错误码与提示语
 */
data class ErrorResponse(
    val code: Int,
    val message: String?
)
