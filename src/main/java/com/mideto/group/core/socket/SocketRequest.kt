/*
 * Base for one socket.io request/response exchange: emit registers this object as the listener for
 * responseEvent and then sends getRequestJson on requestEvent, and call handles the first reply.
 * call detaches the listener, reads the reply's "code", and sends non-OK codes to
 * callback.onFailure while OK replies go to the subclass's onResponse.
 */
package com.mideto.group.core.socket

import android.app.Application
import com.mideto.group.bean.ErrorResponse
import com.mideto.group.callback.Error
import com.mideto.group.core.LogUtil
import io.socket.client.Socket
import io.socket.emitter.Emitter
import net.fennora.sytaren.utils.L
import org.json.JSONException
import org.json.JSONObject

abstract class SocketRequest<T>(val application: Application, val callback: RespCallback<T>) : Emitter.Listener {
    var socket: Socket? = null
    open fun getRequestJson(): JSONObject = JSONObject()

    abstract fun requestEvent(): String
    abstract fun responseEvent(): String

    @Throws(JSONException::class)
    abstract fun onResponse(json: JSONObject)
    /**
     * Does nothing when the socket is null or not connected, so the caller gets no callback at all
     * in that case.
     */
    fun emit(socket: Socket?) {
        if (socket != null && socket.connected()) {
            this.socket = socket
            if (responseEvent().isNotEmpty())  {
                // Removing before adding keeps a single registration when emit runs again before
                // the previous reply arrives.
                socket.off(responseEvent(), this)
                socket.on(responseEvent(), this)
            }
            getRequestJson().also {
                L.d("SocketRequest", "requestJson:$it")
                LogUtil.d(requestEvent(), it.toString(2))
                socket.emit(requestEvent(), it)
            }
        }
    }

    override fun call(vararg args: Any) {
        socket?.apply {
            // Detaches after the first reply, so each emit yields at most one handled response.
            off(responseEvent(), this@SocketRequest)
            this@SocketRequest.socket = null
        }
        // Replies with no arguments or a non-JSON first argument are dropped without any callback.
        if (args.isNotEmpty() && args[0] is JSONObject) {
            val json = args[0] as JSONObject
            LogUtil.d(responseEvent(), json.toString(2))
            // A reply without "code" is read as -1.
            val code = json.optInt("code", -1)
            // A localized message for the code takes priority; the server's "message" is used only
            // when Error.getMessage returns null.
            val errorMsg = Error.getMessage(application, code) ?:json.optString("message")
            if (code != Error.Code.OK) {
                callback.onFailure(ErrorResponse(code, errorMsg))
            } else {
                onResponse(json)
            }
        }
    }
}
