/*
 * Holds a room id with a nickname and avatar; roomId defaults to 0 when omitted.
 */
package com.mideto.group.bean.http

class SetUserSettingRequest (
    var roomId: Long = 0L,
    var nickName: String,
    var avatar: String) {
}
