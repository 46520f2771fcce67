package net.fennora.sytaren.config.http

import com.google.gson.annotations.SerializedName

/**
 * The DPI a channel's head units use.
 */
data class ChannelDpi(
    @SerializedName("channel") val channel: String?,
    @SerializedName("dpi") val dpi: Int?
)
