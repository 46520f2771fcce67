/*
 * Carries a user's id, nickname and avatar between Android components by writing the three strings
 * to a Parcel and reading them back in the same order through CREATOR.
 */
package com.mideto.group.bean.http

import android.os.Parcel
import android.os.Parcelable

data class LoginUser(
    val id: String,
    val nickName: String? = "",
    val avatar: String? = ""
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<LoginUser> {
        override fun createFromParcel(parcel: Parcel): LoginUser {
            return LoginUser(parcel)
        }

        override fun newArray(size: Int): Array<LoginUser?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads in the exact order writeToParcel writes them; id is forced with !!, so a parcel whose
     * first string is null throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(nickName)
        parcel.writeString(avatar)
    }

    override fun describeContents(): Int {
        return 0
    }
}
