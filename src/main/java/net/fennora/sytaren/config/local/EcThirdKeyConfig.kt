/*
 * Groups optional per-service settings under the JSON keys qqMusic, spotify and mapbox.
 */
package net.fennora.sytaren.config.local

import com.google.gson.annotations.SerializedName

data class EcThirdKeyConfig(
    @SerializedName("qqMusic")
    val qqMusic: QQMusic?,
    @SerializedName("spotify")
    val spotify: Spotify?,
    @SerializedName("mapbox")
    val mapbox: Mapbox?
)
