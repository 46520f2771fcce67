/*
 * Module code reports a request result through the internal _onResponse or _onFailure. By default,
 * these call onResponse or onFailure directly.
 */
package com.mideto.group.callback

import com.mideto.group.bean.ErrorResponse

/**
 * 接口返回体的回调接口
 *
 * 用户需要实现该抽象类，实现具体的响应逻辑
 */
abstract class ResponseCallback<T> {

    /**
     * The data is typed T? and can be null on the success path.
     */
    internal open fun _onResponse(data: T?) {
        onResponse(data)
    }

    /**
     * 错误响应回调
     */
    internal open fun _onFailure(error: ErrorResponse) {
        onFailure(error)
    }

    /** 无错误的响应回调 */
    abstract fun onResponse(data: T?)
    /** 错误响应回调 */
    abstract fun onFailure(error: ErrorResponse)

}
