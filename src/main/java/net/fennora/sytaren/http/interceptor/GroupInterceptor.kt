package net.fennora.sytaren.http.interceptor

import android.util.Base64
import net.fennora.sytaren.http.EncodeType
import net.fennora.sytaren.utils.L
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Signs the group server's requests: token, user id and project headers, and with EncodeType.AES
 * a body sent as Base64 of AES/ECB/PKCS5 under the group's key; an encoded answer is decoded back.
 * Requests to other hosts pass untouched, since EcHttpSDK shares its interceptors.
 */
class GroupInterceptor : Interceptor {
    private var encodeType = EncodeType.NONE
    private var aesKey = ""
    private var baseUrl = ""
    private var project = ""
    private var token = ""
    private var userId = ""

    fun setEncodeType(type: EncodeType) { encodeType = type }
    fun setAesKey(key: String?) { aesKey = key ?: "" }
    fun setBaseUrl(url: String?) { baseUrl = url ?: "" }
    fun setProject(project: String?) { this.project = project ?: "" }
    fun setToken(token: String?) { this.token = token ?: "" }
    fun setUserId(userId: String?) { this.userId = userId ?: "" }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (baseUrl.isEmpty() || !request.url.toString().startsWith(baseUrl.trimEnd('/'))) {
            return chain.proceed(request)
        }
        val builder = request.newBuilder()
            .header("X-TOKEN", token)
            .header("X-USERID", userId)
            .header("X-PROJECT", project)
        val aes = encodeType == EncodeType.AES && aesKey.isNotEmpty()
        val body = request.body
        if (aes && body != null) {
            val buffer = Buffer()
            body.writeTo(buffer)
            val encoded = Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(buffer.readByteArray()), Base64.NO_WRAP)
            builder.method(request.method, encoded.toRequestBody("text/plain;charset=utf-8".toMediaTypeOrNull()))
        }
        val response = chain.proceed(builder.build())
        val responseBody = response.body ?: return response
        if (!aes) {
            return response
        }
        val text = responseBody.string()
        val plain = if (text.trimStart().startsWith("{") || text.isEmpty()) text else try {
            String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), Charsets.UTF_8)
        } catch (e: Exception) {
            L.e("GroupInterceptor", e)
            text
        }
        return response.newBuilder()
            .body(plain.toResponseBody("application/json;charset=utf-8".toMediaTypeOrNull()))
            .build()
    }

    private fun cipher(mode: Int): Cipher {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(mode, SecretKeySpec(aesKey.toByteArray(Charsets.UTF_8), "AES"))
        return cipher
    }
}
