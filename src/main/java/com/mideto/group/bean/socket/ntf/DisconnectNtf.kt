/*
 * Holds a user id and a type string; the type can be compared against TYPE_CROWD_OUT.
 */
package com.mideto.group.bean.socket.ntf

class DisconnectNtf {
    var userId: Long = 0L
    var type: String = ""

    companion object {
        const val TYPE_CROWD_OUT = "CROWD_OUT"
    }
}
