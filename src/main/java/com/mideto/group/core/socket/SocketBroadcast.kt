/*
 * Base Emitter listener for server broadcasts. Subclasses supply the event name and the handling.
 * call() accepts only a JSONObject as the first argument, logs it pretty-printed under the event
 * name, and then hands it to onBroadcast.
 */
package com.mideto.group.core.socket

import com.mideto.group.core.LogUtil

import io.socket.emitter.Emitter

import org.json.JSONObject

/**
 *     desc   : 基础广播功能类
 */
abstract class SocketBroadcast(val callback: BroadcastCallback) : Emitter.Listener {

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
        onBroadcast(jsonObj)
    }

    /**
     * 广播事件
     */
    abstract fun event(): String

    /**
     * 广播处理
     */
    abstract fun onBroadcast(json: JSONObject)

}
