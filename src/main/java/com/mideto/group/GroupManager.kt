/*
 * Presents one global entry point for the group SDK: user, group and location calls are forwarded
 * to a single lazily created GroupManagerImpl, while intercom calls go to the GenerateAudioManager
 * singleton. The impl is shared by every method through getImpl, so whichever call comes first
 * creates it. release drops that instance, and the next call builds a new one that has not
 * received the option, login response or callbacks given to the old one. coordType and the log
 * settings live outside the impl, so they outlast release. Results come back asynchronously
 * through the ResponseCallback passed to each request.
 */
package com.mideto.group

import android.annotation.SuppressLint
import android.app.Application
import android.location.Location

import com.mideto.group.bean.GroupDestination
import com.mideto.group.bean.GroupUser
import com.mideto.group.bean.WsConnParams
import com.mideto.group.bean.http.GroupCreateRequest
import com.mideto.group.bean.http.GroupCreateResponse
import com.mideto.group.bean.http.GroupInfoResponse
import com.mideto.group.bean.http.GroupInviteResponse
import com.mideto.group.bean.http.GroupJoinRequest
import com.mideto.group.bean.http.GroupJoinResponse
import com.mideto.group.bean.http.GroupSetDestinationResponse
import com.mideto.group.bean.http.GroupSetNameResponse
import com.mideto.group.bean.http.GroupSetPasswordRequest
import com.mideto.group.bean.http.GroupSetPasswordResponse
import com.mideto.group.bean.http.LoginRequest
import com.mideto.group.bean.http.LoginResponse
import com.mideto.group.bean.http.LogoutResponse
import com.mideto.group.bean.http.SetUserSettingRequest
import com.mideto.group.bean.http.UserSettingResponse
import com.mideto.group.bean.socket.GroupConnectResponse
import com.mideto.group.bean.socket.OnlineMembersResponse
import com.mideto.group.bean.socket.ReportLocationResponse
import com.mideto.group.callback.GlobalErrorCallback
import com.mideto.group.callback.ListenCallback
import com.mideto.group.callback.LogCallback
import com.mideto.group.callback.ResponseCallback
import com.mideto.group.core.GroupManagerImpl
import com.mideto.group.core.LogUtil

import net.fennora.sytaren.group.intercom.GenerateAudioManager
import net.fennora.sytaren.group.intercom.GroupTrTcCallbackInterface

import org.json.JSONException

object GroupManager {

    //<editor-fold desc="基础配置">

    @SuppressLint("StaticFieldLeak")
    @Volatile
    private var mImpl: GroupManagerImpl? = null

    /**
     * Double-checked creation: the volatile field is read once into a local for the lock-free fast
     * path, and is read again inside the lock so that two threads racing past the first check
     * still end up sharing a single instance.
     */
    fun getImpl(): GroupManagerImpl {
        val impl = mImpl
        if (impl != null) {
            return impl
        }
        return synchronized(GroupManagerImpl::class.java) {
            mImpl ?: GroupManagerImpl().also { mImpl = it }
        }
    }

    /**
     * 传入配置参数
     *
     * @param option
     */
    fun setOption(option: GroupOption) {
        // The coordinate type is kept on this object as well as forwarded, so it stays readable
        // here without touching the impl, and it is not cleared by release.
        coordType = option.coordType
        getImpl().setOption(option)
    }

    /**
     * 释放资源
     */
    fun release() {
        // Only the current instance is released. Any later call through getImpl silently
        // constructs a fresh GroupManagerImpl, so setOption and the callbacks must be supplied
        // again for it.
        mImpl?.release()
        mImpl = null
    }

    /**
     * 是否打印日志
     *
     * @param print
     */
    fun setLogPrint(print: Boolean) {
        // Logging settings are written to LogUtil directly rather than to the impl, so they apply
        // whether or not an impl exists and survive release.
        LogUtil.print = print
    }

    /**
     * 日志回调
     */
    fun setLogCallback(callback: LogCallback?) {
        LogUtil.setLogCallback(callback)
    }

    /**
     * 设置SDK全局错误回调
     */
    fun setGlobalErrorCallback(callback: GlobalErrorCallback?) {
        // Like most calls here, this creates the impl if none exists yet, so a callback can be
        // registered before setOption.
        getImpl().setGlobalErrorCallback(callback)
    }

    //</editor-fold>

    //<editor-fold desc="用户相关部分">

    /**
     * 通知SDK当前登录的用户信息
     *
     * @param loginRsp
     */
    fun setLoginResponse(loginRsp: LoginResponse?) {
        // Lets the app hand over an existing login result instead of calling login. Passing null
        // is accepted as the parameter is nullable.
        getImpl().setLoginResponse(loginRsp)
    }

    fun getLoginResponse(): LoginResponse? {
        return getImpl().getLoginResponse()
    }

    /**
     * 用户登录
     *
     * @param request     登录信息
     * @param callback    登录响应
     */
    fun login(request: LoginRequest, callback: ResponseCallback<LoginResponse>) {
        getImpl().login(request, callback)
    }

    /**
     * 用户登出
     *
     * @param callback
     */
    fun logout(callback: ResponseCallback<LogoutResponse>) {
        getImpl().logout(callback)
    }

    /**
     * 用户相关配置设置
     *
     * @param request
     * @param callback
     */
    fun setUserSetting(request: SetUserSettingRequest, callback: ResponseCallback<UserSettingResponse>) {
        getImpl().setUserSetting(request, callback)
    }

    /**
     * 用户相关配置获取
     *
     * @param callback
     */
    fun getUserSetting(callback: ResponseCallback<GroupUser>) {
        // The first argument is always passed as 0 from this entry point.
        getImpl().getUserSetting(0, callback)
    }

    /**
     * Written by setOption from GroupOption.coordType and defaulting to 0 until then. Because it
     * is a public var, a caller can also overwrite it directly, and such a write is not forwarded
     * to the impl.
     */
    var coordType = 0

    //</editor-fold>

    //<editor-fold desc="车队相关部分">

    /**
     * 车队创建
     *
     * @param request  车队创建参数
     * @param callback 车队创建结果
     */
    fun groupCreate(request: GroupCreateRequest, callback: ResponseCallback<GroupCreateResponse>) {
        // The public group* methods map one-to-one onto the impl's room* methods; only the names
        // differ.
        getImpl().roomCreate(request, callback)
    }

    /**
     * 车队信息获取
     *
     * @param groupId  车队ID
     * @param callback 查询结果
     */
    fun groupInfo(groupId: Long, callback: ResponseCallback<GroupInfoResponse>) {
        getImpl().roomInfo(groupId, callback)
    }

    /**
     * 车队加入申请
     * @param groupId  车队ID
     * @param password 加入密码（可空）
     * @param callback 加入申请结果
     */
    fun groupJoin(groupId: Long, password: String?, callback: ResponseCallback<GroupJoinResponse>) {
        // The optional password is wrapped in a GroupJoinRequest here, so a null password produces
        // a request with a null field rather than no request.
        getImpl().roomJoin(groupId, GroupJoinRequest(password), callback)
    }

    /**
     * 车队名称修改
     * @param groupId
     * @param name
     * @param callback
     */
    fun groupSetName(groupId: Long, name: String, callback: ResponseCallback<GroupSetNameResponse>) {
        getImpl().roomSetName(groupId, name, callback)
    }

    /**
     * 车队密码修改
     * @param groupId
     * @param request
     * @param callback
     */
    fun groupSetPassword(groupId: Long, request: GroupSetPasswordRequest, callback: ResponseCallback<GroupSetPasswordResponse>) {
        getImpl().roomSetPassword(groupId, request, callback)
    }

    /**
     * 车队目的地设置
     * @param groupId
     * @param destination
     * @param callback
     */
    @Throws(JSONException::class)
    fun groupEditDestination(groupId: Long, destination: GroupDestination?, callback: ResponseCallback<GroupSetDestinationResponse>) {
        // A null destination is allowed and reaches the same impl call that groupDeleteDestination
        // uses.
        getImpl().roomSetDestination(groupId, destination, callback)
    }

    /**
     * 车队目的地删除
     * @param groupId
     * @param callback
     */
    @Throws(JSONException::class)
    fun groupDeleteDestination(groupId: Long, callback: ResponseCallback<GroupSetDestinationResponse>) {
        // Deletion is expressed as setting a null destination, so it shares the response type and
        // the declared JSONException with groupEditDestination.
        getImpl().roomSetDestination(groupId, null, callback)
    }

    /**
     * 车队链接建立
     *
     * @param groupId      车队ID
     * @param wsConnParams 连接参数
     * @param callback     连接结果
     */
    fun groupConnect(
        groupId: Long,
        wsConnParams: WsConnParams,
        callback: ResponseCallback<GroupConnectResponse>
    ) {
        getImpl().groupConnect(groupId, wsConnParams, callback)
    }

    /**
     * 车队链接断开。
     */
    fun groupDisconnect() {
        // Only the group connection is closed. The impl instance is kept, unlike release.
        getImpl().groupDisconnect()
    }

    /**
     * 设置车队数据回调
     * @param listenCallback
     */
    fun setListenCallback(listenCallback: ListenCallback?) {
        getImpl().setListenCallback(listenCallback)
    }

    /**
     * 获取链接状态
     * @return 链接状态
     */
    val isGroupConnected: Boolean
        get() = getImpl().isGroupConnected()

    /**
     * 位置上报
     *
     * @param location 位置信息
     */
    fun reportLocation(location: Location) {
        // Fire-and-forget variant: passes a null callback, so the caller gets no result for this
        // report.
        getImpl().reportLocation(location, null)
    }

    /**
     * 位置上报
     *
     * @param location 位置信息
     */
    fun reportLocation(location: Location, callback: ResponseCallback<ReportLocationResponse>?) {
        getImpl().reportLocation(location, callback)
    }

    /**
     * 在线用户列表查询
     * @param groupId
     * @param callback
     */
    fun getOnlineMembers(groupId: Long, callback: ResponseCallback<OnlineMembersResponse>) {
        getImpl().getOnlineMembers(groupId, callback)
    }

    //</editor-fold>

    //<editor-fold desc="对讲服务部分">

    //初始化车队语音
    fun initIntercom(context: Application, appId: Int, secretKey: String) {
        // The intercom section does not use mImpl at all, so release and setOption have no effect
        // on the audio state. Every call goes through GenerateAudioManager.getInstance().
        GenerateAudioManager.getInstance().init(context, appId, secretKey)
    }

    //进入语音频道
    public fun enterRoom(roomId: String, userId: String) {
        GenerateAudioManager.getInstance().enterRoom(roomId, userId)
    }

    //退出语音频道
    public fun exitRoom() {
        GenerateAudioManager.getInstance().exitRoom()
    }

    //静音
    public fun muteAudio(isMute: Boolean) {
        GenerateAudioManager.getInstance().muteAudio(isMute)
    }

    //关闭麦克风
    public fun closeMute(isMute: Boolean) {
        // The flag is forwarded unchanged; what true or false means is decided by
        // GenerateAudioManager.closeMute.
        GenerateAudioManager.getInstance().closeMute(isMute)
    }

    //是否播放指定音频
    public fun setUserRemoteAudioVolume(userId: String, isPlay: Boolean) {
        GenerateAudioManager.getInstance().setUserRemoteAudioVolume(userId, isPlay)
    }

    //是否全部静音
    public fun muteAllUserAudio(isMute: Boolean) {
        GenerateAudioManager.getInstance().muteAllUserAudio(isMute)
    }

    //添加腾讯云事件回调通知
    fun addGroupTrTcCallbackInterface(gttci: GroupTrTcCallbackInterface?) {
        // A null listener is accepted by this signature and forwarded as is.
        GenerateAudioManager.getInstance().addGroupTrTcCallbackInterface(gttci)
    }

    //删除腾讯云事件回调通知
    fun removeGroupTrTcCallbackInterface(gttci: GroupTrTcCallbackInterface?) {
        GenerateAudioManager.getInstance().removeGroupTrTcCallbackInterface(gttci)
    }

    //删除所有腾讯云事件回调通知
    fun clearGroupTrTcCallbackInterface() {
        // Removes every registered listener at once, including ones added by other callers.
        GenerateAudioManager.getInstance().clearGroupTrTcCallbackInterface()
    }

    //</editor-fold>

    /**
     * 邀请用户进车队
     * @param groupId 车队ID
     * @param userId  被邀请的用户
     * @param callback 邀请结果
     */
    fun groupInvite(groupId: Long, userId: String, callback: ResponseCallback<GroupInviteResponse>) {
        // Forwards to roomInvite with the target user's ID as a string, while the group ID stays a
        // Long like the other group calls.
        getImpl().roomInvite(groupId, userId, callback)
    }
}
