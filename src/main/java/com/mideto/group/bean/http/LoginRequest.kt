/*
 * Login request wrapping a LoginUser; appProject is mutable and defaults to empty.
 */
package com.mideto.group.bean.http

data class LoginRequest(val user: LoginUser, var appProject: String = "")
