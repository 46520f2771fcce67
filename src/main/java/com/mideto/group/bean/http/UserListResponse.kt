/*
 * Wraps a list of GroupUser entries in the userSettingList field.
 */
package com.mideto.group.bean.http

import com.mideto.group.bean.GroupUser

class UserListResponse(
    val userSettingList: List<GroupUser>,
)
