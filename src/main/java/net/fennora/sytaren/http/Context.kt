/*
 * Pairs an action name, serialized as action_name, with a nullable generic payload.
 */
package net.fennora.sytaren.http

import com.google.gson.annotations.SerializedName

data class Context<T>(
    @SerializedName("action_name") var actionName: String?,
    var data: T?
)
