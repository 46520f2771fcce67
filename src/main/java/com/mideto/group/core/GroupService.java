/*
 * Retrofit declaration of the group server's HTTP API. Every method issues a POST to a fixed path
 * under the v1.0 version segment and returns an unexecuted Call. That Call's body is an OkResponse
 * wrapping the typed result. Request beans are never sent bare; they are nested in the context
 * field of the Context wrapper. Room-scoped endpoints substitute the room id into the {id} path
 * segment.
 */
package com.mideto.group.core;

import com.mideto.group.bean.GroupUser;
import com.mideto.group.bean.OkResponse;
import com.mideto.group.bean.http.GetUserSettingRequest;
import com.mideto.group.bean.http.GroupCreateRequest;
import com.mideto.group.bean.http.GroupCreateResponse;
import com.mideto.group.bean.http.GroupInfoResponse;
import com.mideto.group.bean.http.GroupIntoRequest;
import com.mideto.group.bean.http.GroupIntoResponse;
import com.mideto.group.bean.http.GroupInviteRequest;
import com.mideto.group.bean.http.GroupInviteResponse;
import com.mideto.group.bean.http.GroupJoinRequest;
import com.mideto.group.bean.http.GroupJoinResponse;
import com.mideto.group.bean.http.GroupLeaveResponse;
import com.mideto.group.bean.http.GroupListResponse;
import com.mideto.group.bean.http.GroupSetDestinationRequest;
import com.mideto.group.bean.http.GroupSetDestinationResponse;
import com.mideto.group.bean.http.GroupSetNameRequest;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Each returned Call may be executed or enqueued once; clone it to retry.
 */
public interface GroupService {
    /**
     * Interface fields are implicitly static final; this must stay a compile-time constant because
     * the annotation values are built from it.
     */
    String version = "v1.0";

    /**
     * The leading slash makes Retrofit resolve each path against the host root, discarding any
     * path in the base URL.
     */
    @POST("/"+version+"/user/login.json")
    @NotNull
    Call<OkResponse<LoginResponse>> login(
        @Body
        @NotNull
        Context<LoginRequest> request
    );

    /**
     * No parameters: the call sends no declared body or path value.
     */
    @POST("/"+version+"/user/logOut.json")
    @NotNull
    Call<OkResponse<LogoutResponse>> logout();

    @POST("/"+version+"/room/list.json")
    @NotNull
    Call<OkResponse<GroupListResponse>> roomList();

    @POST("/"+version+"/room/create.json")
    @NotNull
    Call<OkResponse<GroupCreateResponse>> roomCreate(
        @Body
        @NotNull
        Context<GroupCreateRequest> request
    );

    /**
     * {id} is filled from roomId, so roomJoin(42, ...) posts to /v1.0/room/join/42.json.
     */
    @POST("/"+version+"/room/join/{id}.json")
    @NotNull
    Call<OkResponse<GroupJoinResponse>> roomJoin(
        @Path("id") long roomId,
        @Body
        @NotNull
        Context<GroupJoinRequest> request
    );

    @POST("/"+version+"/room/leave/{id}.json")
    @NotNull
    Call<OkResponse<GroupLeaveResponse>> roomLeave(
        @Path("id") long roomId
    );

    @POST("/"+version+"/room/info/{id}.json")
    @NotNull
    Call<OkResponse<GroupInfoResponse>> roomInfo(
        @Path("id") long roomId
    );

    @POST("/"+version+"/room/userList/{id}.json")
    @NotNull
    Call<OkResponse<UserListResponse>> roomUserList(
        @Path("id") long roomId
    );

    /**
     * The name, password and destination setters sit under roomInfo/ rather than room/; each path
     * string must match the server exactly.
     */
    @POST("/"+version+"/roomInfo/setName/{id}.json")
    @NotNull
    Call<OkResponse<GroupSetNameResponse>> roomSetName(
        @Path("id") long roomId,
        @Body
        @NotNull
        Context<GroupSetNameRequest> request
    );

    @POST("/"+version+"/roomInfo/setPassWord/{id}.json")
    @NotNull
    Call<OkResponse<GroupSetPasswordResponse>> roomSetPassword(
        @Path("id") long roomId,
        @Body
        @NotNull
        Context<GroupSetPasswordRequest> request
    );

    @POST("/"+version+"/roomInfo/setDestination/{id}.json")
    @NotNull
    Call<OkResponse<GroupSetDestinationResponse>> roomSetDestination(
        @Path("id") long roomId,
        @Body
        @NotNull
        Context<GroupSetDestinationRequest> request
    );

    @POST("/"+version+"/room/prepareRoom/{id}.json")
    @NotNull
    Call<OkResponse<GroupIntoResponse>> roomPrepare(
        @Path("id") long roomId,
        @Body
        @NotNull
        Context<GroupIntoRequest> request
    );

    /**
     * Unlike roomPrepare, this prepare call for the same room carries no body.
     */
    @POST("/"+version+"/room/prepareRoomWsInfo/{id}.json")
    @NotNull
    Call<OkResponse<GroupWsInfoResponse>> roomWsInfoPrepare(
        @Path("id") long roomId
    );

    /**
     * The user id travels in the body rather than the path, and the result is typed directly as
     * GroupUser.
     */
    @POST("/"+version+"/user/getUserSetting.json")
    @NotNull
    Call<OkResponse<GroupUser>> getUserSetting(
        @Body
        @NotNull
        Context<GetUserSettingRequest> request
    );

    @POST("/"+version+"/user/setUserSetting.json")
    @NotNull
    Call<OkResponse<UserSettingResponse>> setUserSetting(
        @Body
        @NotNull
        Context<SetUserSettingRequest> request
    );

    @POST("/"+version+"/user/changeLocationSharing.json")
    @NotNull
    Call<OkResponse<LocationSharingResponse>> changeLocationSharing(
        @Body
        @NotNull
        Context<LocationSharingRequest> request
    );

    /**
     * Uses the same {id} substitution as the other room paths, with a GroupInviteRequest as the
     * body.
     */
    @POST("/"+version+"/room/invite/{id}.json")
    @NotNull
    Call<OkResponse<GroupInviteResponse>> roomInvite(
        @Path("id") long roomId,
        @Body
        @NotNull
        Context<GroupInviteRequest> request
    );

    /**
     * Holds a second, separate copy of the version string; editing it does not change the endpoint
     * paths, which use the interface constant.
     */
    final class Companion {
        @NotNull
        public static final String version = "v1.0";
        private Companion() {
        }
    }

    /**
     * Wrapper around every request body; its context field may be null and is fixed at
     * construction.
     */
    final class Context<T> {
        @Nullable
        public final T context;

        public Context(@Nullable T context) {
            this.context = context;
        }

        @Nullable
        public final T getContext() {
            return this.context;
        }
    }
}
