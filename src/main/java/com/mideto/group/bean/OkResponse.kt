package com.mideto.group.bean

class OkResponse<T> {
    var code = 0
        private set
    var message: String? = null
        private set
    var context: T? = null
        private set

    /**
     * Only a code of 0 counts as success.
     */
    fun success() = code == 0

    /**
     * Context stays null with this constructor.
     */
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
