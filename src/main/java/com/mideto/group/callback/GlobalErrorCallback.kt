/*
 * Module code reports a global error through the internal _onGlobalError. By default, that method
 * calls the user's onGlobalError directly on the calling thread.
 */
package com.mideto.group.callback

import com.mideto.group.bean.ErrorResponse

/**
 * 接口返回体的全局异常回调接口
 *
 * 用户需要实现该抽象类，实现具体的响应逻辑
 *
 * 若code匹配 [GLOBAL_ERROR_CODE_LIST] 中的值，则会触发 [onGlobalError]
 */
abstract class GlobalErrorCallback {

    companion object {
        /**
         * [onGlobalError] 触发的错误码集合
         */
        val GLOBAL_ERROR_CODE_LIST = listOf(
            Error.Code.TOKEN_INVALID,
        )
    }

    internal open fun _onGlobalError(
        error: ErrorResponse
    ) {
        onGlobalError(error)
    }

    /**
     * 全局错误回调
     */
    abstract fun onGlobalError(error: ErrorResponse)

}
