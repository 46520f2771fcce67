/*
 * Watches the system connectivity-change broadcast and tells a listener which network type is now
 * active. register() and unRegister() must be called as a pair on the same held context. For each
 * matching intent, onReceive logs the intent and then queries ConnectivityManager for the current
 * network instead of reading the intent extras. It converts that network with NetworkUtil before
 * notifying.
 */
package com.mideto.group.core.socket

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

import com.mideto.group.core.LogUtil
import com.mideto.group.core.NetworkUtil

internal class NetworkReceiver(val context: Context, val listener: INetworkChangedListener) : BroadcastReceiver() {

    companion object {
        const val TAG = "NetworkReceiver"
    }

    interface INetworkChangedListener {
        fun onNetworkChanged(networkType: NetworkType)
    }

    /**
     * 注册
     */
    fun register(){
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // Registration uses the held context, so unRegister must run against this same instance
        // and context.
        context.registerReceiver(this, filter)
    }

    /**
     * 取消注册
     */
    fun unRegister(){
        // Android throws IllegalArgumentException if this receiver is not currently registered, so
        // call this only after register().
        context.unregisterReceiver(this)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if(intent == null){
            return
        }
        printExtra(intent)
        when(intent.action){
            ConnectivityManager.CONNECTIVITY_ACTION -> {
                // Uses the held context because the callback parameter is nullable.
                // activeNetworkInfo can be null when there is no connection, and that null is
                // passed straight to convertNetworkType.
                val cm = this.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                listener.onNetworkChanged(NetworkUtil.convertNetworkType(cm.activeNetworkInfo))
            }
        }
    }

    fun printExtra(intent: Intent){
        LogUtil.w(TAG, "action:" + intent.action)
        if(intent.extras == null){
            LogUtil.w(TAG, "extras null")
            return
        }
        // A bundle with no keys logs the same "extras null" message as a missing bundle.
        val list = intent.extras?.keySet()
        if(list.isNullOrEmpty()){
            LogUtil.w(TAG, "extras null")
            return
        }
        list.forEach {
            LogUtil.v(TAG, "key:$it, value:${intent.extras?.get(it)}")
        }
    }

}
