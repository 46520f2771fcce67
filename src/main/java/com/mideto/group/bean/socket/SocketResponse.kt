package com.mideto.group.bean.socket

/**
 * Socket 请求响应体的基类
 */
open class SocketResponse
