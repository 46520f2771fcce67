/*
 * Generic request wrapper carrying a mutable, nullable payload under context.
 */
package net.fennora.sytaren.http

data class ApiRequest<T>(
    var context: T?
)
