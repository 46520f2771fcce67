package net.fennora.custom.home.annotation

/**
 * Image address that previews a widget in the widget picker.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class SnapshotUrl(val url: String)
