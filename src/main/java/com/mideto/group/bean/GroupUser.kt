/*
 * Parcelable group member; every field has a default, so an empty instance can be built.
 */
package com.mideto.group.bean

import android.location.Location
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class GroupUser(
    var userId: Long = 0L,
    var nickName: String = "",
    var avatar: String = "",

    //实时更新的定位信息
    var location: Location? = null
) : Parcelable
