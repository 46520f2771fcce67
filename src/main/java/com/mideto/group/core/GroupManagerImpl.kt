/*
 * Forwards group and room requests to an HTTP layer and real-time group work to a WebSocket, with
 * a MemoryCache holding the login response shared by both. setOption must run first: it fills the
 * lateinit option, wires the cache, HTTP layer, socket and audio manager, and seeds the HTTP layer
 * with any cached login. HTTP errors pass through an inner global error callback that clears the
 * login on TOKEN_INVALID before reaching the caller's callback. The login response is stored
 * twice, in the memory cache and in the HTTP layer, and every setter here updates both together.
 */
package com.mideto.group.core

import android.annotation.SuppressLint
import android.location.Location
import androidx.core.util.Preconditions
import com.mideto.group.GroupOption
import com.mideto.group.bean.ErrorResponse
import com.mideto.group.bean.GroupDestination
import com.mideto.group.bean.GroupUser
import com.mideto.group.bean.WsConnParams
import com.mideto.group.bean.http.GroupCreateRequest
import com.mideto.group.bean.http.GroupCreateResponse
import com.mideto.group.bean.http.GroupInfoResponse
import com.mideto.group.bean.http.GroupIntoRequest
import com.mideto.group.bean.http.GroupIntoResponse
import com.mideto.group.bean.http.GroupInviteResponse
import com.mideto.group.bean.http.GroupJoinRequest
import com.mideto.group.bean.http.GroupJoinResponse
import com.mideto.group.bean.http.GroupLeaveResponse
import com.mideto.group.bean.http.GroupListResponse
import com.mideto.group.bean.http.GroupSetDestinationResponse
import com.mideto.group.bean.http.GroupSetNameResponse
import com.mideto.group.bean.http.GroupSetPasswordRequest
import com.mideto.group.bean.http.GroupSetPasswordResponse
import com.mideto.group.bean.http.GroupWsInfoResponse
import com.mideto.group.bean.http.LocationSharingRequest
import com.mideto.group.bean.http.LocationSharingResponse
import com.mideto.group.bean.http.LoginRequest
import com.mideto.group.bean.http.LoginResponse
import com.mideto.group.bean.http.LogoutResponse
import com.mideto.group.bean.http.SetUserSettingRequest
import com.mideto.group.bean.http.UserListResponse
import com.mideto.group.bean.http.UserSettingResponse
import com.mideto.group.bean.socket.GroupConnectResponse
import com.mideto.group.bean.socket.OnlineMembersResponse
import com.mideto.group.bean.socket.ReportLocationResponse
import com.mideto.group.callback.Error
import com.mideto.group.callback.GlobalErrorCallback
import com.mideto.group.callback.ListenCallback
import com.mideto.group.callback.ResponseCallback
import com.mideto.group.core.socket.WebSocket
import net.fennora.sytaren.group.intercom.GenerateAudioManager
import org.json.JSONException

@SuppressLint("RestrictedApi")
class GroupManagerImpl : BaseHttp {

    /**
     * Set only by setOption, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var option: GroupOption

    private val mMemoryCache = MemoryCache()

    /**
     * If constructing RetrofitHttp throws an Exception, UrlConnectHttp is used instead for the
     * whole lifetime of this object.
     */
    private val mHttp: BaseHttp = try {
        RetrofitHttp()
    } catch (e: Exception) {
        UrlConnectHttp()
    }

    /**
     * The socket gets the same MemoryCache instance that holds the login response.
     */
    private val mWebSocket: WebSocket = WebSocket(mMemoryCache)

    private var mGlobalErrorCallback: GlobalErrorCallback? = null

    /**
     * Installed on the HTTP layer in place of the caller's callback, so token handling always
     * happens before the caller is told.
     */
    private val mInnerGlobalErrorCallback = object : GlobalErrorCallback() {
        override fun onGlobalError(error: ErrorResponse) {
            // this error code drops the cached login
            if (error.code == Error.Code.TOKEN_INVALID) {
                // Both copies are cleared, matching setLoginResponse(null), so a later setOption
                // cannot reseed the HTTP layer from the cache.
                mMemoryCache.setLoginResponse(null)
                mHttp.setLoginResponse(null)
            }
            // With no caller callback set, the error stops here after the token handling.
            mGlobalErrorCallback?._onGlobalError(error)
        }
    }

    /**
     * Only the socket is released; the HTTP layer and caches are left as they are.
     */
    fun release() {
        mWebSocket.release()
    }

    /**
     * The cached login is read only after the cache has received the application, and the HTTP
     * layer gets the inner error callback, not the caller's.
     */
    override fun setOption(option: GroupOption) {
        Preconditions.checkNotNull(option)
        this.option = option
        mMemoryCache.setApplication(option.application)
        mHttp.setOption(option)
        mWebSocket.setOption(option)
        mHttp.setGlobalErrorCallback(mInnerGlobalErrorCallback)
        mHttp.setLoginResponse(mMemoryCache.getLoginResponse())
        GenerateAudioManager.getInstance().setProject(option.project)
    }

    /**
     * Stored only; it is reached solely through mInnerGlobalErrorCallback.
     */
    override fun setGlobalErrorCallback(callback: GlobalErrorCallback?) {
        mGlobalErrorCallback = callback
    }

    /**
     * Writes the cache and the HTTP layer together so the two copies never differ after this call.
     */
    override fun setLoginResponse(response: LoginResponse?) {
        mMemoryCache.setLoginResponse(response)
        mHttp.setLoginResponse(response)
    }

    /**
     * Read from the memory cache, not from the HTTP layer.
     */
    internal fun getLoginResponse(): LoginResponse? = mMemoryCache.getLoginResponse()

    override fun login(request: LoginRequest, callback: ResponseCallback<LoginResponse>) {
        // Touching the lateinit option throws if setOption has not run, so this check demands
        // setup before any request.
        Preconditions.checkNotNull(option)
        Preconditions.checkNotNull(request)
        mHttp.login(request, callback)
    }

    /**
     * The caller's callback is wrapped so the stored login is cleared only when logout succeeds.
     */
    override fun logout(callback: ResponseCallback<LogoutResponse>) {
        Preconditions.checkNotNull(option)
        mHttp.logout(object : ResponseCallback<LogoutResponse>() {
            override fun onResponse(response: LogoutResponse?) {
                // Clears both copies before the caller sees the response, so the callback already
                // observes the logged-out state.
                setLoginResponse(null)
                callback._onResponse(response)
            }

            // On failure the stored login is kept and the error is passed through unchanged.
            override fun onFailure(error: ErrorResponse) {
                callback._onFailure(error)
            }
        })
    }

    /**
     * This and the room methods below check their inputs and then delegate unchanged to mHttp,
     * which sends the result to the callback.
     */
    override fun roomList(callback: ResponseCallback<GroupListResponse>) {
        Preconditions.checkNotNull(option)
        mHttp.roomList(callback)
    }

    override fun roomPrepare(
        roomId: Long,
        request: GroupIntoRequest,
        callback: ResponseCallback<GroupIntoResponse>
    ) {
        Preconditions.checkNotNull(option)
        Preconditions.checkNotNull(request)
        mHttp.roomPrepare(roomId, request, callback)
    }

    override fun roomWsInfoPrepare(
        roomId: Long,
        callback: ResponseCallback<GroupWsInfoResponse>
    ) {
        Preconditions.checkNotNull(option)
        mHttp.roomWsInfoPrepare(roomId, callback)
    }

    override fun roomCreate(
        request: GroupCreateRequest,
        callback: ResponseCallback<GroupCreateResponse>
    ) {
        Preconditions.checkNotNull(option)
        Preconditions.checkNotNull(request)
        mHttp.roomCreate(request, callback)
    }

    override fun roomJoin(
        roomId: Long,
        request: GroupJoinRequest,
        callback: ResponseCallback<GroupJoinResponse>
    ) {
        Preconditions.checkNotNull(option)
        Preconditions.checkNotNull(request)
        mHttp.roomJoin(roomId, request, callback)
    }

    override fun roomInfo(roomId: Long, callback: ResponseCallback<GroupInfoResponse>) {
        Preconditions.checkNotNull(option)
        mHttp.roomInfo(roomId, callback)
    }

    override fun roomLeave(roomId: Long, callback: ResponseCallback<GroupLeaveResponse>) {
        mHttp.roomLeave(roomId, callback)
    }

    override fun roomUserList(roomId: Long, callback: ResponseCallback<UserListResponse>) {
        Preconditions.checkNotNull(option)
        mHttp.roomUserList(roomId, callback)
    }

    override fun roomSetName(
        roomId: Long,
        name: String,
        callback: ResponseCallback<GroupSetNameResponse>
    ) {
        mHttp.roomSetName(roomId, name, callback)
    }

    /**
     * JSONException is declared for Java callers; this method itself only forwards to mHttp.
     */
    @Throws(JSONException::class)
    override fun roomSetDestination(
        roomId: Long,
        destination: GroupDestination?,
        callback: ResponseCallback<GroupSetDestinationResponse>
    ) {
        mHttp.roomSetDestination(roomId, destination, callback)
    }

    override fun roomSetPassword(
        roomId: Long,
        request: GroupSetPasswordRequest,
        callback: ResponseCallback<GroupSetPasswordResponse>
    ) {
        Preconditions.checkNotNull(request)
        mHttp.roomSetPassword(roomId, request, callback)
    }

    override fun setUserSetting(
        request: SetUserSettingRequest,
        callback: ResponseCallback<UserSettingResponse>
    ) {
        Preconditions.checkNotNull(option)
        Preconditions.checkNotNull(request)
        // A roomId of 0 counts as unset and is filled from the connected socket, mutating the
        // caller's request: with roomId 0 and the socket in room 42 the request goes out with 42,
        // and when not connected it goes out with 0.
        if (request.roomId == 0L && mWebSocket.isConnected()) {
            request.roomId = mWebSocket.roomId()
        }
        mHttp.setUserSetting(request, callback)
    }

    override fun getUserSetting(roomId: Long, callback: ResponseCallback<GroupUser>) {
        Preconditions.checkNotNull(option)
        mHttp.getUserSetting(roomId, callback)
    }

    override fun changeLocationSharing(
        request: LocationSharingRequest,
        callback: ResponseCallback<LocationSharingResponse>
    ) {
        Preconditions.checkNotNull(option)
        Preconditions.checkNotNull(request)
        mHttp.changeLocationSharing(request, callback)
    }

    /**
     * Unlike the HTTP calls, no option check is made here; the socket does all the work.
     */
    fun groupConnect(
        roomId: Long,
        wsConnParams: WsConnParams,
        callback: ResponseCallback<GroupConnectResponse>
    ) {
        Preconditions.checkNotNull(wsConnParams)
        Preconditions.checkNotNull(callback)
        mWebSocket.groupConnect(roomId, wsConnParams, callback)
    }

    fun groupDisconnect() {
        mWebSocket.groupDisconnect()
    }

    fun setListenCallback(callback: ListenCallback?) {
        mWebSocket.setListenCallback(callback)
    }

    /**
     * Reports the socket state; the HTTP layer keeps no connection.
     */
    fun isGroupConnected(): Boolean = mWebSocket.isConnected()

    /**
     * The callback may be null, in which case the caller gets no reply for this report.
     */
    fun reportLocation(
        location: Location,
        callback: ResponseCallback<ReportLocationResponse>?
    ) {
        mWebSocket.reportLocation(location, callback)
    }

    fun getOnlineMembers(roomId: Long, callback: ResponseCallback<OnlineMembersResponse>) {
        mWebSocket.getOnlineMembers(roomId, callback)
    }

    override fun roomInvite(roomId: Long, userId: String, callback: ResponseCallback<GroupInviteResponse>) {
        mHttp.roomInvite(roomId, userId, callback)
    }
}
