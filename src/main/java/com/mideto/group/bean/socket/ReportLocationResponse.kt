package com.mideto.group.bean.socket

/**
 * 位置上报响应
 */
class ReportLocationResponse : SocketResponse()
