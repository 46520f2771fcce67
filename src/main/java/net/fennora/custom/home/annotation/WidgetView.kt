package net.fennora.custom.home.annotation

import net.fennora.custom.home.enums.WidgetSizeType

/**
 * Key, title and the slot sizes of a home widget class, read by CustomHomeViewFactory.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class WidgetView(
    val key: String,
    val title: String = "",
    val sizeTypes: Array<WidgetSizeType> = []
)
