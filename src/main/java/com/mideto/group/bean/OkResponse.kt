/*
 * Result wrapper pairing a status code and message with an optional typed payload; success()
 * compares code to Error.Code.OK.
 */
package com.mideto.group.bean

import com.mideto.group.callback.Error

class OkResponse<T> {
    var code = 0
        private set
    var message: String? = null
        private set
    /**
     * Stays null when the two-argument constructor is used.
     */
    var context: T? = null
        private set

    fun success() = code == Error.Code.OK

    constructor(code: Int, message: String){
        this.code = code
        this.message = message
    }

    constructor(code: Int, message: String, context: T){
        this.code = code
        this.message = message
        this.context = context
    }
}
