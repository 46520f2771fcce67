/*
 * Mutable holder of a room id, user id, optional GroupDestination and change type; dest defaults
 * to null and type to EDIT.
 */
package com.mideto.group.bean.socket.bcst

import com.mideto.group.bean.DestinationChangeType
import com.mideto.group.bean.GroupDestination

class GroupDestinationChangedBcst {
    var roomId: Long = 0L
    var userId: Long = 0L
    var dest: GroupDestination? = null
    var type: DestinationChangeType =
        DestinationChangeType.EDIT
}
