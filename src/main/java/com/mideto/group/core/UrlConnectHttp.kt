package com.mideto.group.core

import com.mideto.group.GroupOption
import com.mideto.group.bean.GroupDestination
import com.mideto.group.bean.GroupUser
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
import com.mideto.group.callback.GlobalErrorCallback
import com.mideto.group.callback.ResponseCallback

class UrlConnectHttp : BaseHttp {
    override fun setOption(option: GroupOption) {
        TODO("Not yet implemented")
    }

    override fun setGlobalErrorCallback(callback: GlobalErrorCallback?) {
        TODO("Not yet implemented")
    }

    override fun setLoginResponse(response: LoginResponse?) {
        TODO("Not yet implemented")
    }

    override fun login(request: LoginRequest, callback: ResponseCallback<LoginResponse>) {
        TODO("Not yet implemented")
    }

    override fun logout(callback: ResponseCallback<LogoutResponse>) {
        TODO("Not yet implemented")
    }

    override fun roomList(callback: ResponseCallback<GroupListResponse>) {
        TODO("Not yet implemented")
    }

    override fun roomPrepare(roomId: Long, request: GroupIntoRequest, callback: ResponseCallback<GroupIntoResponse>) {
        TODO("Not yet implemented")
    }

    override fun roomWsInfoPrepare(roomId: Long, callback: ResponseCallback<GroupWsInfoResponse>) {
        TODO("Not yet implemented")
    }

    override fun roomCreate(request: GroupCreateRequest, callback: ResponseCallback<GroupCreateResponse>) {
        TODO("Not yet implemented")
    }

    override fun roomJoin(roomId: Long, request: GroupJoinRequest, callback: ResponseCallback<GroupJoinResponse>) {
        TODO("Not yet implemented")
    }

    override fun roomInfo(roomId: Long, callback: ResponseCallback<GroupInfoResponse>) {
        TODO("Not yet implemented")
    }

    override fun roomLeave(roomId: Long, callback: ResponseCallback<GroupLeaveResponse>) {
        TODO("Not yet implemented")
    }

    override fun roomUserList(roomId: Long, callback: ResponseCallback<UserListResponse>) {
        TODO("Not yet implemented")
    }

    override fun roomSetName(roomId: Long, name: String, callback: ResponseCallback<GroupSetNameResponse>) {
        TODO("Not yet implemented")
    }

    override fun roomSetDestination(
        roomId: Long,
        destination: GroupDestination?,
        callback: ResponseCallback<GroupSetDestinationResponse>
    ) {
        TODO("Not yet implemented")
    }

    override fun roomSetPassword(
        roomId: Long,
        request: GroupSetPasswordRequest,
        callback: ResponseCallback<GroupSetPasswordResponse>
    ) {
        TODO("Not yet implemented")
    }

    override fun setUserSetting(request: SetUserSettingRequest, callback: ResponseCallback<UserSettingResponse>) {
        TODO("Not yet implemented")
    }

    override fun getUserSetting(userId: Long, callback: ResponseCallback<GroupUser>) {
        TODO("Not yet implemented")
    }

    override fun changeLocationSharing(
        request: LocationSharingRequest,
        callback: ResponseCallback<LocationSharingResponse>
    ) {
        TODO("Not yet implemented")
    }

    override fun roomInvite(roomId: Long, userId: String, callback: ResponseCallback<GroupInviteResponse>) {
        TODO("Not yet implemented")
    }
}
