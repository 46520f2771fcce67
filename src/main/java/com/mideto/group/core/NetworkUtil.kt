package com.mideto.group.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.mideto.group.core.socket.NetworkType

internal object NetworkUtil {

    @JvmStatic
    fun getNetworkType(context: Context): NetworkType {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return convertNetworkType(cm?.activeNetworkInfo)
    }

    @JvmStatic
    fun convertNetworkType(info: NetworkInfo?): NetworkType {
        if (info == null || !info.isConnected) {
            return NetworkType.NULL
        }
        return if (info.type == ConnectivityManager.TYPE_WIFI) NetworkType.WIFI else NetworkType.MOBILE
    }

    /**
     * The servers come as host:port; socket.io needs a scheme in front.
     */
    @JvmStatic
    fun appendWebSocketAddress(address: String): String {
        return if (address.contains("://")) address else "http://$address"
    }
}
