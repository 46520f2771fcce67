package net.fennora.custom.home.annotation

/**
 * Drawable that previews a widget in the widget picker.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class SnapshotRes(val resId: Int)
