/*
 * Declares a key-value store over SharedPreferences with typed getters that return a caller-given
 * default, removal and lookup of several keys at once, writes through an editor block, and storage
 * of the login response.
 */
package com.mideto.group.core

import android.app.Application
import android.content.SharedPreferences
import com.mideto.group.bean.http.LoginResponse

/**
 * Common file cache.
 *
 * 文件缓存，使用SharedPreference实现
 */

internal interface FileCache {

    fun setApplication(application: Application)

    /**
     * The value is typed Any, so one put serves every value type, and commit is false when
     * omitted.
     */
    fun put(key: String, value: Any, commit: Boolean = false)

    @Suppress("BooleanMethodIsAlwaysInverted")
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean
    fun getInt(key: String, defaultValue: Int = 0): Int
    fun getLong(key: String, defaultValue: Long = 0L): Long
    fun getFloat(key: String, defaultValue: Float = 0f): Float
    fun getString(key: String, defaultValue: String = ""): String


    fun remove(vararg keys: String)

    fun contains(vararg keys: String): Boolean

    fun clear()

    fun put(block: (SharedPreferences.Editor) -> Unit)

    fun commit(block: (SharedPreferences.Editor) -> Unit)

    fun setLoginResponse(response: LoginResponse?)

    fun getLoginResponse(): LoginResponse?
}
