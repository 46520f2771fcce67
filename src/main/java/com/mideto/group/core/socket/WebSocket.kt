/*
 * Manages the socket.io connection for one group room. groupConnect stores the token and a queue
 * of server addresses, and wsConnect opens a socket to the first address. On connect the join
 * request is sent with the token; a join reply starts broadcast and notification listening, while
 * each connect error moves on to the next queued address until none remain. Failures go through
 * callbackError to the pending connect callback if there is one, otherwise to the listen callback.
 * setOption must run before the other calls, because it sets the lateinit application and
 * factories.
 */
package com.mideto.group.core.socket

import android.app.Application
import android.location.Location
import com.mideto.group.GroupOption
import com.mideto.group.bean.ErrorResponse
import com.mideto.group.bean.WsConnParams
import com.mideto.group.bean.socket.GroupConnectResponse
import com.mideto.group.bean.socket.OnlineMembersResponse
import com.mideto.group.bean.socket.ReportLocationResponse
import com.mideto.group.bean.socket.bcst.GroupDestinationChangedBcst
import com.mideto.group.bean.socket.bcst.GroupNameChangedBcst
import com.mideto.group.bean.socket.bcst.GroupPasswordChangedBcst
import com.mideto.group.bean.socket.bcst.MemberReportLocationBcst
import com.mideto.group.bean.socket.bcst.MemberSettingChangedBcst
import com.mideto.group.bean.socket.bcst.MemberStatusBcst
import com.mideto.group.bean.socket.ntf.DisconnectNtf
import com.mideto.group.callback.Error
import com.mideto.group.callback.ListenCallback
import com.mideto.group.callback.ResponseCallback
import com.mideto.group.core.LogUtil
import com.mideto.group.core.MemoryCache
import com.mideto.group.core.NetworkUtil
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.util.LinkedList

internal class WebSocket(val memoryCache: MemoryCache) {
    private lateinit var application: Application
    private var roomId: Long = 0
    /**
     * Servers not yet tried; getConnectAddress takes them from the front, one per connect attempt.
     */
    private var wsServers: LinkedList<String> = LinkedList()
    private var token: String? = null
    private var socket: Socket? = null

    private lateinit var networkType: NetworkType
    private var networkReceiver: NetworkReceiver? = null
    private lateinit var mRequestFactory: RequestFactory
    private lateinit var mBroadcastFactory: BroadcastFactory
    private lateinit var mNotificationFactory: NotificationFactory
    /**
     * Set for a connect in progress and cleared once it succeeds or fails, so the caller hears the
     * outcome once.
     */
    private var mGroupConnectResponseCallback: ResponseCallback<GroupConnectResponse>? = null
    private var mListenCallback: ListenCallback? = null
    /**
     * Only records the latest type; wsConnect queries the network type again itself.
     */
    private val networkChangedListener: NetworkReceiver.INetworkChangedListener = object : NetworkReceiver.INetworkChangedListener {
        override fun onNetworkChanged(type: NetworkType) {
            networkType = type
        }
    }
    /**
     * Removes every connect listener first, so a later connect event on the same socket does not
     * send join again.
     */
    private val EVENT_CONNECT = Emitter.Listener {
        LogUtil.d(TAG, "Socket Connect Success ------>>>>>>>>>>>>>>>>>>>>>>>>")
        socket?.apply {
            off(Socket.EVENT_CONNECT)
            if (!token.isNullOrEmpty()) {
                with(mRequestFactory.join) {
                    this.token = this@WebSocket.token!!
                    emit(this@WebSocket.socket)
                }
            } else {
                // Without a token there is nothing to join with, so the socket is closed and the
                // error reported.
                disconnect("token($token) null or empty")
                callbackError(-1, "token($token) null or empty")
            }
        }
    }
    /**
     * Tears the socket down fully. The reported text comes from Error.getMessage, and the fallback
     * is used only when that returns null.
     */
    private val EVENT_DISCONNECT = Emitter.Listener { obj ->
        socket?.off()
        socket?.disconnect()
        socket = null
        if (obj.isEmpty()) {
            LogUtil.d(TAG, "Socket Disconnect ------>>>>>>>>>>>>>>>>>>>>>>>> args: $obj")
            callbackError(
                Error.Code.ERROR_SOCKET_DISCONNECT,
                application.let { Error.getMessage(it, Error.Code.ERROR_SOCKET_DISCONNECT) } ?: "On Disconnect"
            )
        } else {
            LogUtil.d(TAG, "Socket Disconnect ------>>>>>>>>>>>>>>>>>>>>>>>> obj: " + obj[0])
            callbackError(
                Error.Code.ERROR_SOCKET_DISCONNECT,
                application.let { Error.getMessage(it, Error.Code.ERROR_SOCKET_DISCONNECT) } ?: obj[0].toString()
            )
        }
    }
    /**
     * Fails over to the next server. For example, with servers [a, b], groupConnect uses a; an
     * error on a connects to b; an error on b finds the queue empty, and only that last error is
     * reported.
     */
    private val EVENT_CONNECT_ERROR = Emitter.Listener { args ->
        socket?.off()
        socket?.disconnect()
        socket = null
        val connectAddress = getConnectAddress("connect error")
        if (!connectAddress.isNullOrEmpty()) {
            wsConnect(connectAddress)
        } else {
            if (args.isEmpty()) {
                LogUtil.e(TAG, "Socket Connect Error ------>>>>>>>>>>>>>>>>>>>>>>>> args:$args")
                callbackError(
                    -1,
                    "error empty"
                )
            } else if (args[0] is java.lang.Exception) {
                val obj = args[0]
                LogUtil.e(
                    TAG,
                    "Socket Connect Error ------>>>>>>>>>>>>>>>>>>>>>>>> exception obj:$obj"
                )
                // The cast accepts null; a null exception message is passed on as is.
                callbackError(
                    -1,
                    (obj as java.lang.Exception?)?.message
                )
            } else {
                LogUtil.e(
                    TAG,
                    "Socket Connect Error ------>>>>>>>>>>>>>>>>>>>>>>>> obj:" + args[0]
                )
                callbackError(
                    -1,
                    args[0].toString()
                )
            }
        }
    }
    /**
     * Reply handler for the join request.
     */
    internal val mJoinRespCallback: RespCallback<GroupConnectResponse> =
        object : RespCallback<GroupConnectResponse> {
            override fun onResponse(response: GroupConnectResponse) {
                mGroupConnectResponseCallback?._onResponse(response)
                mGroupConnectResponseCallback = null
                // Broadcast and notification listeners are attached only after a successful join,
                // on the socket current at that moment.
                mBroadcastFactory.on(socket)
                mNotificationFactory.on(socket)
            }

            override fun onFailure(error: ErrorResponse) {
                // Closes the socket before reporting, so the caller sees a disconnected state when
                // notified.
                disconnect("join onFailure()")
                mGroupConnectResponseCallback?._onFailure(error)
                mGroupConnectResponseCallback = null
            }
        }

    /**
     * Factories are built only on the first call; later calls just replace application, and the
     * existing factories keep the Application they were built with.
     */
    fun setOption(option: GroupOption) {
        application = option.application
        if (!this@WebSocket::mRequestFactory.isInitialized) {
            mRequestFactory = RequestFactory(application, this)
        }
        if (!this@WebSocket::mBroadcastFactory.isInitialized) {
            mBroadcastFactory = BroadcastFactory(mBroadcastCallback)
        }
        if (!this@WebSocket::mNotificationFactory.isInitialized) {
            mNotificationFactory = NotificationFactory(mNotificationCallback)
        }
    }

    fun release() {
        unRegisterNetworkReceiver()
        disconnect("release")
        mListenCallback = null
        mGroupConnectResponseCallback = null
    }

    /**
     * Pops the head of the queue, or returns null when it is empty; synchronized because
     * connect-error handling also consumes the queue.
     */
    @Synchronized
    fun getConnectAddress(from: String): String? {
        LogUtil.d(TAG, "getConnectAddress() from:$from wsServers:$wsServers")
        return if (wsServers.isEmpty()) {
            null
        } else wsServers.removeFirst()

    }

    /**
     * Rejects an empty token or server list before touching any state; otherwise replaces the
     * previous server list and connection data.
     */
    fun groupConnect(roomId: Long, wsConnParams: WsConnParams, callback: ResponseCallback<GroupConnectResponse>) {
        if (wsConnParams.token.isEmpty()) {
            callback.onFailure(ErrorResponse(-1, "token empty"))
            return
        }
        if (wsConnParams.wsServers.isEmpty()) {
            callback.onFailure(ErrorResponse(-1, "not Available socket address"))
            return
        }
        this.roomId = roomId
        this.token = wsConnParams.token
        wsServers.clear()
        wsServers.addAll(wsConnParams.wsServers)
        mGroupConnectResponseCallback = callback
        wsConnect(getConnectAddress("groupConnect"))
    }

    /**
     * Clears the pending callback before closing. Because disconnect removes all listeners first,
     * no error callback fires for this intentional close.
     */
    fun groupDisconnect() {
        roomId = 0
        wsServers.clear()
        token = null
        mGroupConnectResponseCallback = null
        disconnect("groupDisconnect")
    }

    fun setListenCallback(listenCallback: ListenCallback?) {
        mListenCallback = listenCallback
    }

    /**
     * Any existing socket is closed first, so only one socket is live at a time.
     */
    fun wsConnect(address: String?) {
        disconnect("wsConnect")
        networkType = NetworkUtil.getNetworkType(application)
        if (networkType === NetworkType.NULL) {
            callbackError(
                -1,
                "not Available network"
            )
            return
        }
        if (address.isNullOrEmpty()) {
            callbackError(
                -1,
                "no Has connect address"
            )
            return
        }
        // Registering twice is avoided by registerNetworkReceiver's null check.
        registerNetworkReceiver()
        try {
            val options =
                IO.Options()
            // Connect timeout in milliseconds.
            options.timeout = 4000
            val newSocket: Socket =
                IO.socket(NetworkUtil.appendWebSocketAddress(address), options)
            // Listeners are attached and socket is assigned before connect(), so the handlers can
            // see and clear this socket.
            newSocket.on(Socket.EVENT_CONNECT, EVENT_CONNECT)
            newSocket.on(Socket.EVENT_DISCONNECT, EVENT_DISCONNECT)
            newSocket.on(Socket.EVENT_CONNECT_ERROR, EVENT_CONNECT_ERROR)
            socket = newSocket
            newSocket.connect()
            LogUtil.d(TAG, "connect WebSocket address:$address")
        } catch (e: Exception) {
            LogUtil.stack(TAG, e)
            callbackError(-1, e.message)
        }
    }

    /**
     * off() runs before disconnect(), so EVENT_DISCONNECT does not fire and intentional closes
     * produce no callback.
     */
    fun disconnect(reason: String) {
        if (socket != null) {
            LogUtil.d(TAG, "disconnect() socket:$socket, reason:$reason")
            socket!!.off()
            socket!!.disconnect()
            socket = null
        }
    }

    fun isConnected(): Boolean {
        return if (socket == null) {
            false
        } else socket!!.connected()
    }

    fun roomId(): Long {
        return roomId
    }

    /**
     * The pending connect callback has priority and is notified once; otherwise an established
     * session is reported as a group disconnect. With neither set, the error is dropped.
     */
    fun callbackError(code: Int, msg: String?) {
        if (mGroupConnectResponseCallback != null) {
            mGroupConnectResponseCallback!!._onFailure(ErrorResponse(code, msg))
            mGroupConnectResponseCallback = null
        } else if (mListenCallback != null) {
            mListenCallback!!._onGroupDisconnect(msg)
        }
    }

    /**
     * A receiver is created only if none exists.
     */
    fun registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver =
                NetworkReceiver(application, networkChangedListener)
            networkReceiver!!.register()
        }
    }

    fun unRegisterNetworkReceiver() {
        if (networkReceiver != null) {
            networkReceiver!!.unRegister()
            networkReceiver = null
        }
    }

    /**
     * Stores the callback on the shared factory, replacing any earlier one; if not connected,
     * fails at once.
     */
    fun reportLocation(location: Location, callback: ResponseCallback<ReportLocationResponse>?) {
        if (isConnected()) {
            mRequestFactory.mReportLocationCallback = callback
            mRequestFactory.reportLocation.location = location
            mRequestFactory.reportLocation.emit(socket)
        } else {
            callback?._onFailure(
                ErrorResponse(
                    -1,
                    "request failure because Socket Disconnect"
                )
            )
        }
    }

    /**
     * Same pattern as reportLocation, with one stored callback slot for online-member requests.
     */
    fun getOnlineMembers(roomId: Long, callback: ResponseCallback<OnlineMembersResponse>) {
        if (isConnected()) {
            mRequestFactory.mOnlineMembersCallback = callback
            mRequestFactory.onlineMembers.roomId = roomId
            mRequestFactory.onlineMembers.emit(socket)
        } else {
            callback._onFailure(
                ErrorResponse(
                    -1,
                    "request failure because Socket Disconnect"
                )
            )
        }
    }

    /**
     * Forwards every broadcast to the listen callback and drops it when none is set.
     */
    private val mBroadcastCallback: BroadcastCallback = object : BroadcastCallback {
        override fun onMemberJoined(bcst: MemberStatusBcst) {
            if (mListenCallback != null) {
                mListenCallback!!._onMemberJoinedBcst(bcst)
            }
        }

        override fun onMemberLeft(bcst: MemberStatusBcst) {
            if (mListenCallback != null) {
                mListenCallback!!._onMemberLeftBcst(bcst)
            }
        }

        override fun onMemberReportLocation(bcst: MemberReportLocationBcst) {
            if (mListenCallback != null) {
                mListenCallback!!._onMemberReportLocationBcst(bcst)
            }
        }

        override fun onMemberSettingChanged(bcst: MemberSettingChangedBcst) {
            if (mListenCallback != null) {
                mListenCallback!!._onMemberSettingChangedBcst(bcst)
            }
        }

        override fun onGroupNameChanged(bcst: GroupNameChangedBcst) {
            if (mListenCallback != null) {
                mListenCallback!!._onGroupNameChangedBcst(bcst)
            }
        }

        override fun onGroupDestinationChanged(bcst: GroupDestinationChangedBcst) {
            if (mListenCallback != null) {
                mListenCallback!!._onGroupDestinationChangedBcst(bcst)
            }
        }

        override fun onGroupPasswordChanged(bcst: GroupPasswordChangedBcst) {
            if (mListenCallback != null) {
                mListenCallback!!._onGroupPasswordChangedBcst(bcst)
            }
        }

    }
    /**
     * Passes server disconnect notifications to the listen callback; they do not go through
     * callbackError.
     */
    private val mNotificationCallback: NotificationCallback =
        object : NotificationCallback {
            override fun onDisconnect(ntf: DisconnectNtf) {
                if (mListenCallback != null) {
                    mListenCallback!!._onDisconnectNtf(ntf)
                }
            }
        }

    companion object {
        const val TAG = "WebSocket"
    }
}
