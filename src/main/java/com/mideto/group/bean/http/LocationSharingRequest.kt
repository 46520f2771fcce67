/*
 * Request pairing an Int locationSharing value with a Long room id.
 */
package com.mideto.group.bean.http

data class LocationSharingRequest(
    val locationSharing: Int,
    val roomId: Long
)
