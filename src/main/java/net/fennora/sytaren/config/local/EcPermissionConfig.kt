/*
 * Gson-mapped permission entry holding a numeric type, a name and two description strings.
 */
package net.fennora.sytaren.config.local

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and mutable, and none has a default.
 */
data class EcPermissionConfig (
    @SerializedName("permissionType")
    var permissionType:Int?,
    @SerializedName("permissionDesc")
    var permissionDesc:String?,
    @SerializedName("permissionName")
    var permissionName:String?,
    @SerializedName("permissionDescForSetting")
    var permissionDescForSetting:String?

)
