package net.fennora.sytaren.http.interceptor

import net.fennora.sytaren.http.EcHttpSDK
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Puts EcHttpSDK's token on requests to EcHttpSDK's base URL; other hosts pass untouched.
 */
class MidetoInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (EcHttpSDK.baseUrl.isEmpty() || !request.url.toString().startsWith(EcHttpSDK.baseUrl)) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header("X-TOKEN", EcHttpSDK.token).build())
    }
}
