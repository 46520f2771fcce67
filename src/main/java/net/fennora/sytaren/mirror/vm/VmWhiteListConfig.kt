package net.fennora.sytaren.mirror.vm

/**
 * Built-in VM app lists for a channel, used while the app server has given none
 * (VmWhiteAppListHelper): the apps installed first and the white-listed apps, as JSON arrays.
 */
abstract class VmWhiteListConfig {

    abstract fun getTag(): String

    abstract fun getDefaultPreInstallAppJson(): String

    abstract fun getDefaultWhiteAppJson(): String
}
