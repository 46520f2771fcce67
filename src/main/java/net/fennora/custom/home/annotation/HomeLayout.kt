package net.fennora.custom.home.annotation

/**
 * Key under which CustomHomeViewFactory registers a home layout class.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class HomeLayout(val key: String)
