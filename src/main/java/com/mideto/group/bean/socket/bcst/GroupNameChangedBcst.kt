/*
 * Mutable holder of a room id, user id and name, defaulting to 0 and an empty string.
 */
package com.mideto.group.bean.socket.bcst

class GroupNameChangedBcst {
    var roomId: Long = 0L
    var userId: Long = 0L
    var name: String = ""
}
