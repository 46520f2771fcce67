package net.fennora.sytaren.http

/**
 * How an interceptor encodes request bodies: as they are, or AES with the configured key.
 */
enum class EncodeType {
    NONE,
    AES
}
