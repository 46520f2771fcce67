/*
 * Sends the group and room API calls through Retrofit and hands each result to a ResponseCallback.
 * setOption stores the options and installs a new AES GroupInterceptor on the shared EcHttpSDK,
 * and setLoginResponse then puts the token and user id on that interceptor. Each request method
 * builds a service for option.baseUrl, wraps any body in GroupService.Context and enqueues the
 * call asynchronously. CallbackInner unwraps the OkResponse envelope into either the payload or an
 * ErrorResponse, and passes listed codes on to the global error callback as well.
 */
package com.mideto.group.core

import android.annotation.SuppressLint
import com.mideto.group.GroupOption
import com.mideto.group.bean.ErrorResponse
import com.mideto.group.bean.GroupDestination
import com.mideto.group.bean.GroupUser
import com.mideto.group.bean.OkResponse
import com.mideto.group.bean.http.GetUserSettingRequest
import com.mideto.group.bean.http.GroupCreateRequest
import com.mideto.group.bean.http.GroupCreateResponse
import com.mideto.group.bean.http.GroupInfoResponse
import com.mideto.group.bean.http.GroupIntoRequest
import com.mideto.group.bean.http.GroupIntoResponse
import com.mideto.group.bean.http.GroupInviteRequest
import com.mideto.group.bean.http.GroupInviteResponse
import com.mideto.group.bean.http.GroupJoinRequest
import com.mideto.group.bean.http.GroupJoinResponse
import com.mideto.group.bean.http.GroupLeaveResponse
import com.mideto.group.bean.http.GroupListResponse
import com.mideto.group.bean.http.GroupSetDestinationRequest
import com.mideto.group.bean.http.GroupSetDestinationResponse
import com.mideto.group.bean.http.GroupSetNameRequest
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
import com.mideto.group.callback.Error
import com.mideto.group.callback.GlobalErrorCallback
import com.mideto.group.callback.ResponseCallback
import net.fennora.sytaren.http.ApiService
import net.fennora.sytaren.http.EcHttpSDK
import net.fennora.sytaren.http.EncodeType
import net.fennora.sytaren.http.interceptor.GroupInterceptor
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class RetrofitHttp : BaseHttp {
    /**
     * Optional; it is notified only for codes in GLOBAL_ERROR_CODE_LIST, and always after the
     * per-call callback.
     */
    private var mGlobalErrorCallback: GlobalErrorCallback? = null
    /**
     * lateinit, so setOption must come before any request, since createService, login and the
     * error mapping all read it.
     */
    private lateinit var option: GroupOption

    @SuppressLint("RestrictedApi")
    private fun createService(): GroupService {
        // A new service is created for every request, so each call uses the base URL of the
        // options set at that moment.
        return ApiService.create(option.baseUrl, GroupService::class.java)
    }

    override fun setOption(option: GroupOption) {
        this.option = option
        // This replaces the shared interceptor with a new instance, so a token set through
        // setLoginResponse before this call is not on the new instance; set the login after the
        // options.
        EcHttpSDK.groupInterceptor = GroupInterceptor()
        EcHttpSDK.groupInterceptor?.setEncodeType(EncodeType.AES)
        EcHttpSDK.groupInterceptor?.setAesKey(option.aesKey)
        EcHttpSDK.groupInterceptor?.setBaseUrl(option.baseUrl)
        EcHttpSDK.groupInterceptor?.setProject(option.project)
    }

    override fun setGlobalErrorCallback(callback: GlobalErrorCallback?) {
        mGlobalErrorCallback = callback
    }

    override fun setLoginResponse(response: LoginResponse?) {
        // Clearing writes empty strings rather than null; a user id of 42 is sent as "42".
        if (response == null) {
            EcHttpSDK.groupInterceptor?.setToken("")
            EcHttpSDK.groupInterceptor?.setUserId("")
        } else {
            EcHttpSDK.groupInterceptor?.setToken(response.token)
            EcHttpSDK.groupInterceptor?.setUserId(response.user.userId.toString())
        }
    }

    override fun login(request: LoginRequest, callback: ResponseCallback<LoginResponse>) {
        // This changes the caller's request object by writing the project from the options into
        // it.
        request.appProject = option.project
        createService().login(GroupService.Context(request)).enqueue(CallbackInner(callback))
    }

    override fun logout(callback: ResponseCallback<LogoutResponse>) {
        createService().logout().enqueue(CallbackInner(callback))
    }

    override fun roomList(callback: ResponseCallback<GroupListResponse>) {
        createService().roomList().enqueue(CallbackInner(callback))
    }

    override fun roomPrepare(roomId: Long, request: GroupIntoRequest, callback: ResponseCallback<GroupIntoResponse>) {
        createService().roomPrepare(roomId, GroupService.Context(request)).enqueue(CallbackInner(callback))
    }

    override fun roomWsInfoPrepare(roomId: Long, callback: ResponseCallback<GroupWsInfoResponse>) {
        createService().roomWsInfoPrepare(roomId).enqueue(CallbackInner(callback))
    }

    override fun roomCreate(request: GroupCreateRequest, callback: ResponseCallback<GroupCreateResponse>) {
        createService().roomCreate(GroupService.Context(request)).enqueue(CallbackInner(callback))
    }

    override fun roomJoin(roomId: Long, request: GroupJoinRequest, callback: ResponseCallback<GroupJoinResponse>) {
        createService().roomJoin(roomId, GroupService.Context(request)).enqueue(CallbackInner(callback))
    }

    override fun roomInfo(roomId: Long, callback: ResponseCallback<GroupInfoResponse>) {
        createService().roomInfo(roomId).enqueue(CallbackInner(callback))
    }

    override fun roomLeave(roomId: Long, callback: ResponseCallback<GroupLeaveResponse>) {
        createService().roomLeave(roomId).enqueue(CallbackInner(callback))
    }

    override fun roomUserList(roomId: Long, callback: ResponseCallback<UserListResponse>) {
        createService().roomUserList(roomId).enqueue(CallbackInner(callback))
    }

    override fun roomSetName(roomId: Long, name: String, callback: ResponseCallback<GroupSetNameResponse>) {
        createService().roomSetName(roomId, GroupService.Context(GroupSetNameRequest(name))).enqueue(CallbackInner(callback))
    }

    /**
     * toRequestJsonString runs before anything is enqueued, so a JSONException reaches the caller
     * directly and no request is sent; a null destination is sent as an empty string.
     */
    @Throws(JSONException::class)
    override fun roomSetDestination(roomId: Long, destination: GroupDestination?, callback: ResponseCallback<GroupSetDestinationResponse>) {
        createService()
            .roomSetDestination(roomId, GroupService.Context(GroupSetDestinationRequest(destination?.toRequestJsonString() ?: "")))
            .enqueue(CallbackInner(callback))
    }

    override fun roomSetPassword(roomId: Long, request: GroupSetPasswordRequest, callback: ResponseCallback<GroupSetPasswordResponse>) {
        createService().roomSetPassword(roomId, GroupService.Context(request)).enqueue(CallbackInner(callback))
    }

    override fun setUserSetting(request: SetUserSettingRequest, callback: ResponseCallback<UserSettingResponse>) {
        createService().setUserSetting(GroupService.Context(request)).enqueue(CallbackInner(callback))
    }

    override fun getUserSetting(userId: Long, callback: ResponseCallback<GroupUser>) {
        // toInt keeps only the low 32 bits, so 4294967297L is sent as 1.
        createService().getUserSetting(GroupService.Context(GetUserSettingRequest(userId.toInt()))).enqueue(CallbackInner(callback))
    }

    override fun changeLocationSharing(request: LocationSharingRequest, callback: ResponseCallback<LocationSharingResponse>) {
        createService().changeLocationSharing(GroupService.Context(request)).enqueue(CallbackInner(callback))
    }

    /**
     * Inner class so it can read option.application and mGlobalErrorCallback while turning
     * Retrofit's Callback into ResponseCallback calls.
     */
    private inner class CallbackInner<T>(private val callback: ResponseCallback<T>) : Callback<OkResponse<T>> {
        override fun onResponse(call: Call<OkResponse<T>>, response: Response<OkResponse<T>>) {
            val bean = response.body()
            // Retrofit gives a null body for non-2xx responses, and those fall to the HTTP-status
            // branch below.
            if (bean != null) {
                if (bean.success()) {
                    callback._onResponse(bean.context)
                } else {
                    val code = bean.code
                    // A message looked up for the code through the application is used first, and
                    // the server's own message is used only when the lookup returns null.
                    val errorMessage = Error.getMessage(option.application, code)?: bean.message
                    val errorResponse = ErrorResponse(code, errorMessage)
                    callback._onFailure(errorResponse)
                    // The caller's failure callback has already run by this point; the global one
                    // runs in addition, not instead.
                    if (GlobalErrorCallback.GLOBAL_ERROR_CODE_LIST.contains(code) && mGlobalErrorCallback != null) {
                        mGlobalErrorCallback!!._onGlobalError(errorResponse)
                    }
                }
            } else {
                // For example an HTTP 500 reaches the callback as code 500 with the status line
                // text.
                val raw: okhttp3.Response = response.raw()
                callback._onFailure(ErrorResponse(raw.code, raw.message))
            }
        }

        override fun onFailure(call: Call<OkResponse<T>>, t: Throwable) {
            // Network and conversion failures arrive here and reach the caller as ERROR_EXCEPTION
            // with a null message, and the global callback is never told.
            LogUtil.stack(TAG, t)
            callback._onFailure(ErrorResponse(Error.Code.ERROR_EXCEPTION, null))
        }
    }

    companion object {
        private const val TAG = "RetrofitHttp"
    }

    override fun roomInvite(roomId: Long, userId: String, callback: ResponseCallback<GroupInviteResponse>) {
        // The invitee's id is sent as a string wrapped in GroupInviteRequest.
        createService().roomInvite(roomId, GroupService.Context(GroupInviteRequest(userId))).enqueue(CallbackInner(callback))
    }
}
