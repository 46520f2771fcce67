/*
 * Destination change request whose type follows from dest.
 */
package com.mideto.group.bean.http

import com.mideto.group.bean.DestinationChangeType

//修改目的地
class GroupSetDestinationRequest(
    val dest: String = ""
) {
    /**
     * An empty dest yields DELETE and any other value EDIT; evaluated at construction.
     */
    var type: DestinationChangeType = if (dest.isEmpty()) DestinationChangeType.DELETE else DestinationChangeType.EDIT
}
