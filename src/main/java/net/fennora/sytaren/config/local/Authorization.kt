/*
 * Holds a package name, an integer flavor, a config string and a dispatch flag, read from JSON by
 * Gson.
 */
package net.fennora.sytaren.config.local

import com.google.gson.annotations.SerializedName

data class Authorization(
    @SerializedName("package")
    val packageName: String,
    @SerializedName("flavor")
    val flavor: Int,
    @SerializedName("config")
    val config: String,
    @SerializedName("dispatch")
    val dispatch:Boolean = true
)
