/*
 * Callback-style contract for the group HTTP client. Each operation takes its inputs plus a
 * ResponseCallback typed to the bean it reports, and returns nothing, so results arrive only
 * through that callback. setOption, setGlobalErrorCallback and setLoginResponse supply
 * configuration and state. The other operations cover login and logout, room listing, creation,
 * membership, info and settings, user settings, and location sharing.
 */
package com.mideto.group.core;

import com.mideto.group.GroupOption;
import com.mideto.group.bean.GroupDestination;
import com.mideto.group.bean.GroupUser;
import com.mideto.group.bean.http.GroupCreateRequest;
import com.mideto.group.bean.http.GroupCreateResponse;
import com.mideto.group.bean.http.GroupInfoResponse;
import com.mideto.group.bean.http.GroupIntoRequest;
import com.mideto.group.bean.http.GroupIntoResponse;
import com.mideto.group.bean.http.GroupInviteResponse;
import com.mideto.group.bean.http.GroupJoinRequest;
import com.mideto.group.bean.http.GroupJoinResponse;
import com.mideto.group.bean.http.GroupLeaveResponse;
import com.mideto.group.bean.http.GroupListResponse;
import com.mideto.group.bean.http.GroupSetDestinationResponse;
import com.mideto.group.bean.http.GroupSetNameResponse;
import com.mideto.group.bean.http.GroupSetPasswordRequest;
import com.mideto.group.bean.http.GroupSetPasswordResponse;
import com.mideto.group.bean.http.GroupWsInfoResponse;
import com.mideto.group.bean.http.LocationSharingRequest;
import com.mideto.group.bean.http.LocationSharingResponse;
import com.mideto.group.bean.http.LoginRequest;
import com.mideto.group.bean.http.LoginResponse;
import com.mideto.group.bean.http.LogoutResponse;
import com.mideto.group.bean.http.SetUserSettingRequest;
import com.mideto.group.bean.http.UserListResponse;
import com.mideto.group.bean.http.UserSettingResponse;
import com.mideto.group.callback.GlobalErrorCallback;
import com.mideto.group.callback.ResponseCallback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

public interface BaseHttp {

    void setOption(
        @NotNull
        GroupOption option);

    /**
     * Null is accepted, so implementations must cope with no global error callback being set.
     */
    void setGlobalErrorCallback(
        @Nullable
        GlobalErrorCallback globalErrorCallback);

    /**
     * Login takes a request bean; logout needs only its callback and takes no user or token
     * argument.
     */
    void login(
        @NotNull
        LoginRequest loginRequest,
        @NotNull
        ResponseCallback<LoginResponse> callback);

    void logout(
        @NotNull
        ResponseCallback<LogoutResponse> callback);

    void roomList(
        @NotNull
        ResponseCallback<GroupListResponse> callback);

    void roomCreate(
        @NotNull
        GroupCreateRequest request,
        @NotNull
        ResponseCallback<GroupCreateResponse> callback);

    /**
     * Room-scoped operations take the room id as a separate long rather than inside the request
     * bean.
     */
    void roomJoin(long roomId,
        @NotNull
        GroupJoinRequest request,
        @NotNull
        ResponseCallback<GroupJoinResponse> callback);

    void roomLeave(long roomId,
        @NotNull
        ResponseCallback<GroupLeaveResponse> callback);

    void roomInfo(long roomId,
        @NotNull
        ResponseCallback<GroupInfoResponse> callback);

    void roomUserList(long roomId,
        @NotNull
        ResponseCallback<UserListResponse> callback);

    /**
     * The new name is a bare String, unlike the password setter, which takes a request bean, and
     * the destination setter, which takes a nullable destination.
     */
    void roomSetName(long roomId,
        @NotNull
        String name,
        @NotNull
        ResponseCallback<GroupSetNameResponse> callback);

    void roomSetPassword(long roomId,
        @NotNull
        GroupSetPasswordRequest request,
        @NotNull
        ResponseCallback<GroupSetPasswordResponse> callback);

    /**
     * This is the only operation that declares the checked JSONException, so callers must catch or
     * propagate it; the destination may be null.
     */
    void roomSetDestination(long roomId,
        @Nullable
        GroupDestination destination,
        @NotNull
        ResponseCallback<GroupSetDestinationResponse> callback) throws JSONException;

    /**
     * roomPrepare takes a GroupIntoRequest, while roomWsInfoPrepare for the same room takes no
     * request and reports a GroupWsInfoResponse.
     */
    void roomPrepare(long roomId,
        @NotNull
        GroupIntoRequest groupIntoRequest,
        @NotNull
        ResponseCallback<GroupIntoResponse> callback);

    void roomWsInfoPrepare(long roomId,
        @NotNull
        ResponseCallback<GroupWsInfoResponse> callback);

    /**
     * Takes the user id as a long and reports a GroupUser directly rather than a dedicated
     * response bean.
     */
    void getUserSetting(
        long userId,
        @NotNull
        ResponseCallback<GroupUser> callback);

    void setUserSetting(
        @NotNull
        SetUserSettingRequest request,
        @NotNull
        ResponseCallback<UserSettingResponse> callback);

    void changeLocationSharing(
        @NotNull
        LocationSharingRequest request,
        @NotNull
        ResponseCallback<LocationSharingResponse> callback);

    /**
     * Accepts null, so implementations must handle an absent login result.
     */
    void setLoginResponse(
        @Nullable
        LoginResponse loginResponse);

    /** Brings another user into a room the caller is in. */
    void roomInvite(long roomId,
        @NotNull
        String userId,
        @NotNull
        ResponseCallback<GroupInviteResponse> callback);
}
