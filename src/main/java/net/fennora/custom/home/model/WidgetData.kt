/*
 * Widget key and title with an optional snapshot URL or resource.
 */
package net.fennora.custom.home.model

data class WidgetData(
    val key: String,
    val title: String,
    val snapshotUrl: String? = null,
    val snapshotRes: Int? = null
) {
}
