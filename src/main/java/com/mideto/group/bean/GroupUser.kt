package com.mideto.group.bean

import android.location.Location
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Only the userId, nickName and avatar defaults below are declared here; location starts null.
 */
@Parcelize
class GroupUser : Parcelable {
    var userId = 0L
    var nickName = ""
    var avatar = ""

    //实时更新的定位信息
    var location: Location? = null
}
