/*
 * Base Emitter listener for server notifications. Subclasses supply the event name and the
 * handling. call() accepts only a JSONObject as the first argument, logs it pretty-printed under
 * the event name, and then passes it to onNotify.
 */
package com.mideto.group.core.socket

import com.mideto.group.core.LogUtil

import io.socket.emitter.Emitter

import org.json.JSONObject

/**
 *     desc   : 基础通知功能类
 */
abstract class SocketNotification(val callback: NotificationCallback) : Emitter.Listener {

    /**
     * call 方法
     */
    override fun call(vararg args: Any?) {
        if(args.isEmpty()){
            return
        }
        // A first argument that is not a JSONObject is silently dropped, and any further arguments
        // are ignored.
        val jsonObj = args[0] as? JSONObject ?: return
        LogUtil.d(event(), jsonObj.toString(2))
        onNotify(jsonObj)
    }

    /**
     * 通知事件
     */
    abstract fun event(): String

    /**
     * 通知处理
     */
    abstract fun onNotify(json: JSONObject)

}
