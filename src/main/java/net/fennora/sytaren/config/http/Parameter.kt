package net.fennora.sytaren.config.http

import com.google.gson.annotations.SerializedName

/**
 * One keyed entry of the dispatcher answer: a switch value and/or a list of child codes.
 */
data class Parameter(
    @SerializedName("key") val key: String?,
    @SerializedName("value") val value: Boolean?,
    @SerializedName("children") val children: List<String>?
)
