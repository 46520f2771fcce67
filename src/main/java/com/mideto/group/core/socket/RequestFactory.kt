/*
 * Creates the socket requests used by WebSocket. The join request takes its response callback
 * straight from the WebSocket. The report-location and online-members requests each get a fixed
 * RespCallback that forwards the result to a caller-assigned ResponseCallback field and then
 * clears that field. The caller must assign the field before the response arrives. Only one
 * pending callback per request type is held, so a later assignment replaces an earlier one that
 * has not yet fired.
 */
package com.mideto.group.core.socket

import android.app.Application

import com.mideto.group.bean.ErrorResponse
import com.mideto.group.bean.socket.OnlineMembersResponse
import com.mideto.group.bean.socket.ReportLocationResponse
import com.mideto.group.callback.ResponseCallback
import com.mideto.group.core.socket.request.JoinRequest
import com.mideto.group.core.socket.request.OnlineMembersRequest
import com.mideto.group.core.socket.request.ReportLocationRequest

/**
 *     desc   : 请求工厂类
 */
internal class RequestFactory(application: Application, webSocket: WebSocket) {

    /**
     * 加入车队请求
     */
    var join = JoinRequest(application, webSocket.mJoinRespCallback)

    /**
     * 位置上报请求
     */
    val reportLocation = ReportLocationRequest(application, object: RespCallback<ReportLocationResponse> {
        override fun onResponse(t: ReportLocationResponse) {
            // Forwards then clears, so an assigned callback fires at most once. A response that
            // arrives while the field is null is dropped.
            mReportLocationCallback?._onResponse(t)
            mReportLocationCallback = null
        }

        override fun onFailure(e: ErrorResponse) {
            mReportLocationCallback?._onFailure(e)
            mReportLocationCallback = null
        }
    })

    /**
     * This is declared after the request that reads it. That works because the anonymous callback
     * only reads the field when a response comes in, which is after construction has finished.
     */
    var mReportLocationCallback: ResponseCallback<ReportLocationResponse>? = null

    /**
     * 获取在线成员列表请求
     */
    val onlineMembers = OnlineMembersRequest(application, object : RespCallback<OnlineMembersResponse> {
        override fun onResponse(t: OnlineMembersResponse) {
            mOnlineMembersCallback?._onResponse(t)
            mOnlineMembersCallback = null
        }

        override fun onFailure(e: ErrorResponse) {
            mOnlineMembersCallback?._onFailure(e)
            mOnlineMembersCallback = null
        }
    })

    /**
     * Holds the single pending caller for online-members results and is cleared after each
     * response or failure.
     */
    var mOnlineMembersCallback: ResponseCallback<OnlineMembersResponse>? = null
}
