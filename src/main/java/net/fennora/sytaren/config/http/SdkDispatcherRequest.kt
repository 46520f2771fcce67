package net.fennora.sytaren.config.http

import com.google.gson.annotations.SerializedName

/**
 * Asks the dispatcher for the configuration of one SDK key, for this app package.
 */
data class SdkDispatcherRequest(
    @SerializedName("key") val key: String,
    @SerializedName("packageName") val packageName: String
)
