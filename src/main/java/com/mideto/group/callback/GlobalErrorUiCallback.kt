/*
 * Overrides the internal dispatch so that the user's onGlobalError runs inside a
 * UiHandler.runOnUiThread block, instead of directly on the thread that reported the error.
 */
package com.mideto.group.callback

import com.mideto.group.bean.ErrorResponse
import com.mideto.group.core.UiHandler

/**
 * 接口返回体的全局异常回调接口
 *
 * 用户需要实现该抽象类，实现具体的响应逻辑
 *
 * 若code匹配 [GlobalErrorCallback.GLOBAL_ERROR_CODE_LIST] 中的值，则会触发 [onGlobalError]
 *
 * 运行在主线程
 */
abstract class GlobalErrorUiCallback : GlobalErrorCallback() {

    override fun _onGlobalError(
        error: ErrorResponse
    ) {
        UiHandler.runOnUiThread {
            onGlobalError(error)
        }
    }

}
