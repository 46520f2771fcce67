/*
 * Gson-mapped Spotify client ID and redirect URI; either is null when missing.
 */
package net.fennora.sytaren.config.local

import com.google.gson.annotations.SerializedName

data class Spotify(
    @SerializedName("spotifyClientId")
    val spotifyClientId: String?,
    @SerializedName("spotifyRedirectUri")
    val spotifyRedirectUri: String?
)
