/*
 * Remembers devices that have connected before and later tries to reach them again over TCP port
 * 10930 as a second path alongside the PXC connection. Device records are stored as JSON in a
 * private SharedPreferences file, one entry per huid. A volatile status flag moves from -1 to idle
 * (0) through init, to connecting (1) in tryConnectCachedDevices, and to connected (2) through
 * onConnected. resetConnectedFlag returns it to 0. Cached devices are tried one after another,
 * newest first, on the calling thread. A device that answers and accepts is passed to the PXC
 * callback.
 */
package net.fennora.sytaren.sdk_communication

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket

import net.fennora.sytaren.common.base.MainApplication
import net.fennora.sytaren.utils.L

/**
 * 10930 API, 并行连接
 */

object ParallelConnect {
    private const val TAG = "ParallelConnect"
    /**
     * Volatile so that loops on other threads see a change to 2 right away. The check-and-set that
     * claims an attempt is still done under the object's lock.
     */
    @Volatile
    private var connectStatus = -1 // 0: idle, 1: connecting, 2: connected

    private val sp: SharedPreferences by lazy {
        MainApplication.getInstance()
            .getSharedPreferences("parallel_connect_devices", Context.MODE_PRIVATE)
    }
    private val gson by lazy {
        Gson()
    }

    /**
     * Moves only -1 to 0, so repeated calls leave an ongoing or finished connection untouched.
     */
    fun init() {
        if (connectStatus == -1) {
            connectStatus = 0
        }
    }

    /**
     * Forces 0 from any state; this is the only shown way back to idle after an attempt, which
     * leaves the flag at 1.
     */
    fun resetConnectedFlag() {
        connectStatus = 0
        L.d(TAG, "Reset 10930 connected flag")
    }

    fun isConnected(): Boolean {
        return connectStatus == 2
    }

    /**
     * Reports the flag as read again right after it is set.
     */
    fun onConnected(): Boolean {
        connectStatus = 2
        return connectStatus == 2
    }

    /**
     * Because the key is the huid, saving the same huid again overwrites its IP and timestamp
     * instead of adding an entry.
     */
    fun saveDevice(huid: String, ipStr: String) {
        val now = System.currentTimeMillis()
        val device = DeviceConnectionInfo(
            huid = huid,
            ipAddress = ipStr,
            lastConnectTime = now
        )
        persistDevice(device)
    }

    fun clearAllDevices() {
        sp.edit().clear().apply()
        L.d(TAG, "All device info cleared")
    }

    fun getCachedDevices(): List<DeviceConnectionInfo> {
        return loadDevicesFromSp()
    }

    fun tryConnectCachedDevices() {
        // Unlocked fast exit; the same test is repeated under the lock below, because another
        // thread may claim the attempt in between.
        if (connectStatus != 0) {
            L.d(TAG, "tryConnectCachedDevices connect started, status:${connectStatus}")
            return
        }
        val pc = PXCService.getInstance(MainApplication.getInstance()).pxcForCar
        if (pc.isConnecting || pc.isC2PConnected) {
            L.d(TAG, "Already connected, skip parallel connect")
            return
        }

        // Loaded outside the lock to keep the critical section short; an empty cache leaves the
        // status at 0.
        val cachedDevices = loadDevicesFromSp()

        synchronized(this) {
            if (cachedDevices.isEmpty() || connectStatus != 0) {
                L.w(TAG, "tryConnectCachedDevices cache empty or already start:${connectStatus}")
                return
            }
            // Claims the attempt so that concurrent callers return at the checks above.
            connectStatus = 1
        }

        connectCachedDevicesInBackground(cachedDevices)
    }

    private fun connectCachedDevicesInBackground(
        cachedDevices: List<DeviceConnectionInfo>
    ) {
        // SharedPreferences gives no defined order, so records are sorted here: lastConnectTime
        // 200 is tried before 100.
        val sortedList = cachedDevices.sortedByDescending { it.lastConnectTime }
        for (hotspot in sortedList) {
            // Stops as soon as another path has set the status to 2, for example through
            // onConnected.
            if (connectStatus > 1) {
                L.d(TAG, "already connected by another channel, stop parallel connect")
                return
            }
            tryConnectDevice(hotspot)
        }
    }

    /**
     * 单个设备连接逻辑
     */
    @Synchronized
    fun tryConnectDevice(
        deviceInfo: DeviceConnectionInfo
    ) {
        if (connectStatus > 1) {
            L.d(TAG, "tryConnectDevice already connected, return")
            return
        }
        try {
            L.d(TAG, "Trying to connect to ${deviceInfo.ipAddress}")
            // use closes the socket on every early return and on exceptions, so a failed device
            // never leaves a socket open.
            Socket().use { socket ->
                val addr = InetAddress.getByName(deviceInfo.ipAddress)
                socket.connect(InetSocketAddress(addr, 10930), 3000)
                // Read timeout for waitResponse; a silent peer raises an exception that is caught
                // below.
                socket.soTimeout = 3000

                val mdnsClient = MDNSClient.ECP_PXC_MDNS_RESPOND(MainApplication.getInstance())
                mdnsClient.sendCmd(socket.getOutputStream())

                val status = mdnsClient.waitResponse(socket.getInputStream())
                L.d(TAG, "Connect to ${deviceInfo.ipAddress} response: $status")
                if (status != Status.OK) return

                val cmdType = mdnsClient.getResponseCmdType()
                // The host address is recorded before the command-type check, so even a mismatched
                // reply updates it.
                mdnsClient.setHostAddress(deviceInfo.ipAddress)
                if (cmdType != mdnsClient.getResponseCMD()) return

                mdnsClient.onResponse()
                if (!mdnsClient.isAccept) return

                // Checked again after the exchange, because another channel may have connected
                // during the network wait.
                if (connectStatus > 1) {
                    L.w(TAG, "tryConnectDevice preConnected status:$connectStatus, address:${deviceInfo.ipAddress}")
                    return
                }

                val pc = PXCService.getInstance(MainApplication.getInstance()).pxcForCar
                pc.mPxcCallback.onMdnsFindEntry()
            }
        } catch (e: Throwable) {
            L.e(TAG, "Error connecting to ${deviceInfo.ipAddress}, ${e.message}")
        }
    }

    /**
     * 持久化单个设备的连接信息
     */
    private fun persistDevice(device: DeviceConnectionInfo) {
        try {
            val deviceJson = gson.toJson(device)
            // apply writes asynchronously; each record is stored as a JSON string under its huid.
            sp.edit().putString(device.key, deviceJson).apply()
            L.d(TAG, "Device persisted: ${device.key}")
        } catch (e: Exception) {
            L.e(TAG, e, "Failed to persist device: ${device.key}")
        }
    }

    /**
     * 从 SharedPreferences 中加载所有设备的连接信息
     */
    fun loadDevicesFromSp(): List<DeviceConnectionInfo> {
        // Entries that are not strings or fail to parse are logged and skipped individually; an
        // error in the whole load yields an empty list.
        return runCatching {
            val devices = mutableListOf<DeviceConnectionInfo>()
            sp.all.values.forEach { jsonString ->
                runCatching {
                    gson.fromJson(jsonString as String, DeviceConnectionInfo::class.java)
                }.onFailure { e ->
                    L.e(TAG, e, "Failed to parse device from json: $jsonString")
                }.getOrNull()?.let { devices.add(it) }
            }
            devices
        }.onFailure { e ->
            L.e(TAG, e, "Failed to load cached devices")
        }.getOrDefault(emptyList())
    }

    /**
     * 设备连接信息数据类
     */
    data class DeviceConnectionInfo(
        val huid: String,
        val ipAddress: String,
        val lastConnectTime: Long
    ) {
        /**
         * 获取设备唯一标识键
         */
        val key: String
            get() = huid

        /**
         * Hash and equality use only the huid, so records with the same huid but a different IP or
         * time count as equal.
         */
        override fun hashCode(): Int {
            return key.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DeviceConnectionInfo) return false
            return key == other.key
        }
    }
}
