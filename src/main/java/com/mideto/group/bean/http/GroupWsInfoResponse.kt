/*
 * Pairs an Int room id with websocket connection parameters.
 */
package com.mideto.group.bean.http

import com.mideto.group.bean.WsConnParams

data class GroupWsInfoResponse(
    val roomId: Int,
    val wsConnParams: WsConnParams
)
