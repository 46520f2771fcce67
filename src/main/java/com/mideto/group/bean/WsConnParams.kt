/*
 * Holds a mutable websocket server list with a fixed token.
 */
package com.mideto.group.bean

data class WsConnParams(
    var wsServers: List<String>,
    val token: String
)
