package net.fennora.sytaren.config.local

/**
 * Block of the SDK config that the app reads no field of yet; Gson fills nothing.
 */
class EcVmConfig
