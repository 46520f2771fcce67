/*
 * Join result pairing the room with websocket connection parameters.
 */
package com.mideto.group.bean.http

import com.mideto.group.bean.Group
import com.mideto.group.bean.WsConnParams

class GroupJoinResponse(
    val wsConnParams: WsConnParams,
    val room: Group
)
