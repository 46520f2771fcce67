/*
 * Holds process-wide HTTP settings: a base URL, a token, and an ordered interceptor list kept in
 * step with two optional interceptor slots. initMidetoEnvironment probes a debug config endpoint
 * and records whether it answered with a 2xx status. It then reports that result through a
 * callback.
 */
package net.fennora.sytaren.http

import java.util.ArrayList

import net.fennora.sytaren.http.interceptor.MidetoInterceptor
import net.fennora.sytaren.http.interceptor.GroupInterceptor
import net.fennora.sytaren.utils.L

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object EcHttpSDK {

    /**
     * Stays false until initMidetoEnvironment gets a successful response.
     */
    var isMidetoEnvironment = false
    var baseUrl = ""
    var token = ""

    var interceptors: ArrayList<Interceptor> = arrayListOf()

    /**
     * Assigning an interceptor removes any previous instance from interceptors and appends the new
     * one at the end, so reassigning the same object leaves exactly one entry. Assigning null only
     * removes the held instance.
     */
    var midetoInterceptor: MidetoInterceptor? = null
        set(value) {
            if (value != null) {
                field?.let { interceptors.remove(it) }
                interceptors.add(value)
            } else {
                field?.let { interceptors.remove(it) }
            }
            field = value
        }

    var groupInterceptor: GroupInterceptor? = null
        set(value) {
            if (value != null) {
                field?.let { interceptors.remove(it) }
                interceptors.add(value)
            } else {
                // As with midetoInterceptor, null removes the held instance first.
                field?.let { interceptors.remove(it) }
            }
            field = value
        }

    /**
     * Encodes content as a request body tagged with type, which may be null.
     */
    fun buildRequestBody(type: MediaType?, content: String) =
        content.toRequestBody(type)

    fun initMidetoEnvironment(function: (isMideto: Boolean) -> Unit) =
        ApiService.create("http://debug-config.example", DebugService::class.java)
            .verifyConfig()
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // Any 2xx status counts as the Mideto environment; the body is ignored.
                    isMidetoEnvironment = response.isSuccessful
                    L.d("EcHttpSDK", "isMidetoEnvironment = $isMidetoEnvironment")
                    function(isMidetoEnvironment)
                }

                // On transport failure the flag is left unchanged, so the callback gets false
                // unless an earlier probe succeeded.
                override fun onFailure(call: Call<Any>, throwable: Throwable) {
                    L.e("EcHttpSDK", throwable)
                    function(isMidetoEnvironment)
                }
            })
}
