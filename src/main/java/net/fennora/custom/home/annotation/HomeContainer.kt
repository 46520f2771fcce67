package net.fennora.custom.home.annotation

import net.fennora.custom.home.enums.WidgetSizeType

/**
 * Marks a slot of a home layout: the widget size it takes, whether the user may change it, and the
 * widget key it shows first.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.CLASS)
annotation class HomeContainer(
    val sizeType: WidgetSizeType,
    val canEdit: Boolean = true,
    val defaultWidget: String = ""
)
