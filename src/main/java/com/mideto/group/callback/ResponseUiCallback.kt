/*
 * Wraps both result paths so that onResponse and onFailure run inside a UiHandler.runOnUiThread
 * block, rather than directly on the thread that delivered the result.
 */
package com.mideto.group.callback

import com.mideto.group.bean.ErrorResponse
import com.mideto.group.core.UiHandler

/**
 * 接口返回体的回调接口
 *
 * 用户需要实现该抽象类，实现具体的响应逻辑
 *
 * 运行在主线程
 */
abstract class ResponseUiCallback<T> : ResponseCallback<T>() {

    override fun _onResponse(data: T?) {
        UiHandler.runOnUiThread {
            onResponse(data)
        }
    }

    override fun _onFailure(error: ErrorResponse) {
        UiHandler.runOnUiThread {
            onFailure(error)
        }
    }

}
