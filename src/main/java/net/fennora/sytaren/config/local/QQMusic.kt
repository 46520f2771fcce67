/*
 * Gson-mapped QQ Music credentials; each field is null when the JSON omits it.
 */
package net.fennora.sytaren.config.local

import com.google.gson.annotations.SerializedName

data class QQMusic(
    @SerializedName("appId")
    val appId: String?,
    @SerializedName("privateKey")
    val privateKey: String?,
    @SerializedName("publicKey")
    val publicKey: String?
)
