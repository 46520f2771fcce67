package net.fennora.sytaren.http

/**
 * The server's reply: code 0 is success, the payload sits in "context".
 * 1015 is an expired user token and 9012 an expired device token.
 */
data class ApiResponse<T>(
    var code: Int,
    var message: String?,
    var context: T?
) {
    fun isSuccess(): Boolean = code == 0

    fun isUserTokenInvalid(): Boolean = code == 1015

    fun isDeviceTokenInvalid(): Boolean = code == 9012
}
