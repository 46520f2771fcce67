/*
 * Login result holding a token, the user and an optional config.
 */
package com.mideto.group.bean.http

import com.mideto.group.bean.GroupConfig
import com.mideto.group.bean.GroupUser

class LoginResponse {
    var token = ""
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var user: GroupUser
    var config: GroupConfig? = null
}
