/*
 * Declares a FileCache implementation that pairs the cache contract with a store name and a
 * login-response key. The contract it fills has setup from the Application, a login-response
 * getter and setter, writes passed as SharedPreferences.Editor lambdas through commit or put, a
 * single keyed put with a flag, vararg contains and remove, clear, and typed getters that each
 * take a fallback default. FILE_NAME and KEY_LOGIN_RESPONSE in the companion are the names this
 * class is given to work with.
 */
package com.mideto.group.core

import android.app.Application
import android.content.SharedPreferences
import com.mideto.group.bean.http.LoginResponse

internal class MMKVCache : FileCache {
    override fun setApplication(application: Application) {
        TODO("Not yet implemented")
    }

    override fun getLoginResponse(): LoginResponse? {
        TODO("Not yet implemented")
    }

    override fun setLoginResponse(response: LoginResponse?) {
        TODO("Not yet implemented")
    }

    override fun commit(block: (SharedPreferences.Editor) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun put(block: (SharedPreferences.Editor) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun put(key: String, any: Any, flag: Boolean) {
        TODO("Not yet implemented")
    }

    override fun contains(vararg keys: String): Boolean {
        TODO("Not yet implemented")
    }

    override fun remove(vararg keys: String) {
        TODO("Not yet implemented")
    }

    override fun clear() {
        TODO("Not yet implemented")
    }

    override fun getString(key: String, default: String): String {
        TODO("Not yet implemented")
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        TODO("Not yet implemented")
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        TODO("Not yet implemented")
    }

    override fun getFloat(key: String, defaultValue: Float): Float {
        TODO("Not yet implemented")
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        TODO("Not yet implemented")
    }

    /**
     * FILE_NAME is a compile-time constant while KEY_LOGIN_RESPONSE is a plain val; both can be
     * read without an instance.
     */
    companion object {
        const val FILE_NAME = "Group"
        val KEY_LOGIN_RESPONSE = "KEY_LOGIN_RESPONSE"
    }
}
