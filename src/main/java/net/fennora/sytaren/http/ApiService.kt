package net.fennora.sytaren.http

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds a Retrofit service on baseUrl whose client runs every interceptor held by EcHttpSDK.
 */
object ApiService {

    @JvmStatic
    fun <T> create(baseUrl: String, service: Class<T>): T {
        val builder = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
        EcHttpSDK.interceptors.forEach { builder.addInterceptor(it) }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
    }
}
