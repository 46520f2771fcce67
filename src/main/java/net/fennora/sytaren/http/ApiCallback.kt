/*
 * Turns a Retrofit callback over an ApiResponse envelope into separate lambdas: success gets the
 * unwrapped context, invalid user or device tokens go to onTokenInvalid, other outcomes go to
 * onFailure, and transport errors go to onError.
 */
@file:Suppress("DEPRECATION_ERROR")

package net.fennora.sytaren.http

import net.fennora.sytaren.utils.L
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApiCallback<T>(
    private val onFailure: ((Int, String) -> Unit)? = null,
    private val onError: ((Throwable) -> Unit)? = null,
    private val onTokenInvalid: (() -> Unit)? = null,
    private val onSuccess: (T) -> Unit
) : Callback<ApiResponse<T>> {

    companion object {
        private const val TAG = "ApiCallback"
    }

    override fun onResponse(call: Call<ApiResponse<T>>, response: Response<ApiResponse<T>>) {
        if (response.body() != null) {
            response.body()?.let { body ->
                when {
                    body.isSuccess() -> onSuccess(body.context as T)
                    // Both token cases share one handler and skip onFailure; with no handler
                    // given, the response is dropped.
                    body.isUserTokenInvalid() -> onTokenInvalid?.invoke()
                    body.isDeviceTokenInvalid() -> onTokenInvalid?.invoke()
                    else -> {
                        L.e(TAG, body.message)
                        onFailure?.invoke(body.code, body.message ?: "")
                    }
                }
            }
        } else {
            // With no parsed body, the raw HTTP status code and reason phrase stand in for the
            // envelope's code and message.
            L.e(TAG, response.raw().message())
            onFailure?.invoke(response.raw().code(), response.raw().message())
        }
    }

    override fun onFailure(call: Call<ApiResponse<T>>, t: Throwable) {
        t.message?.let { L.e(TAG, it) }
        onError?.invoke(t)
    }
}
