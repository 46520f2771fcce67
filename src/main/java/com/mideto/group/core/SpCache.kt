/*
 * Persists SDK state in one private SharedPreferences file behind the FileCache contract.
 * setApplication must run first, since every accessor reads the lateinit application.
 * setLoginResponse flattens the login response to a JSON string under KEY_LOGIN_RESPONSE, and
 * getLoginResponse rebuilds it. Writes pass through the edit extension, which picks synchronous
 * commit or asynchronous apply.
 */
package com.mideto.group.core

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.mideto.group.bean.GroupConfig
import com.mideto.group.bean.GroupUser
import com.mideto.group.bean.http.LoginResponse
import org.json.JSONObject

class SpCache : FileCache {
    companion object {
        const val TAG = "SpCache"

        /**
         * All reads and writes share this file, so clear() also drops the stored login response.
         */
        const val FILE_NAME = "Group"

        const val KEY_LOGIN_RESPONSE = "KEY_LOGIN_RESPONSE"
    }

    private lateinit var application: Application

    override fun setApplication(application: Application) {
        this.application = application
    }

    /**
     * Returns null when the stored string is empty, as setLoginResponse(null) leaves it, or when
     * parsing throws. Absent "user" or "config" objects leave those fields untouched. Absent
     * members inside them take the org.json opt defaults, 0 or an empty string.
     */
    override fun getLoginResponse(): LoginResponse? {
        val json = getString(KEY_LOGIN_RESPONSE)
        if (json.isNotEmpty()) {
            try {
                val jsonObj = JSONObject(json)
                return LoginResponse().apply {
                    token = jsonObj.optString("token")
                    // The receiver here is the nested JSONObject, so the opt calls read from it
                    // while user binds to the enclosing LoginResponse.
                    jsonObj.optJSONObject("user")?.apply {
                        user = GroupUser().apply {
                            userId = optLong("userId")
                            nickName = optString("nickName")
                            avatar = optString("avatar")
                        }
                    }
                    jsonObj.optJSONObject("config")?.apply {
                        config = GroupConfig(
                            roomJoinedMaxSize = optInt("roomJoinedMaxSize")
                        )
                    }
                }
            } catch (e: Exception) {
                LogUtil.stack(TAG, e)
            }
        }
        return null
    }

    override fun setLoginResponse(response: LoginResponse?) {
        // Stays empty for a null response or a failed build, so the key is overwritten with a
        // value that getLoginResponse reads back as no login.
        var data = ""
        if (response != null) {
            try {
                data = JSONObject().apply {
                    put("token", response.token)
                    put("user", JSONObject().apply {
                        put("userId", response.user.userId)
                        put("nickName", response.user.nickName)
                        put("avatar", response.user.avatar)
                    })
                    put("config", JSONObject().apply {
                        // A null config is stored as 50, so reloading yields roomJoinedMaxSize 50
                        // instead of a null config.
                        put("roomJoinedMaxSize", response.config?.roomJoinedMaxSize ?: 50)
                    })
                }.toString()
            } catch (e: Exception) {
            }
        }
        put(KEY_LOGIN_RESPONSE, data)
    }

    fun getSharedPreferences(context: Context?): SharedPreferences? {
        return context?.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    @SuppressLint("ApplySharedPref")
    inline fun SharedPreferences.edit(commit: Boolean = false, action: SharedPreferences.Editor.() -> Unit) {
        val editor = edit()
        action(editor)
        if (commit) editor.commit() else editor.apply()
    }

    override fun commit(block: SharedPreferences.Editor.() -> Unit) {
        getSharedPreferences(application)?.edit(true) { this.block() }
    }

    override fun put(block: SharedPreferences.Editor.() -> Unit) {
        getSharedPreferences(application)?.edit {
            block(this)
        }
    }

    /**
     * Values other than String, Long, Int, Float and Boolean are only logged; the editor still
     * finishes with nothing changed.
     */
    override fun put(key: String, any: Any, isCommit: Boolean) {
        getSharedPreferences(application)?.edit(isCommit) {
            when (any) {
                is String -> putString(key, any)
                is Long -> putLong(key, any)
                is Int -> putInt(key, any)
                is Float -> putFloat(key, any)
                is Boolean -> putBoolean(key, any)
                else -> LogUtil.d(TAG, "fileName: $FILE_NAME else -> $any")
            }
        }
    }

    /**
     * True only when every key is present; no keys gives false. With keys a and b and only a
     * stored, the result is false.
     */
    override fun contains(vararg keys: String): Boolean {
        if (keys.isNotEmpty()) {
            return getSharedPreferences(application)?.let { sharedPreferences ->
                var isContains = true
                // and evaluates every key even after a miss; the return below exits contains
                // directly because let is inline.
                keys.forEach { isContains = isContains and sharedPreferences.contains(it) }
                return isContains
            } ?: false
        }
        return false
    }

    override fun remove(vararg keys: String) {
        if (keys.isNotEmpty()) {
            getSharedPreferences(application)?.edit {
                keys.forEach { remove(it) }
            }
        }
    }

    override fun clear() {
        getSharedPreferences(application)?.edit { clear() }
    }

    /**
     * Absent keys yield the passed default; a value of another type under the key makes
     * SharedPreferences throw ClassCastException.
     */
    override fun getString(key: String, default: String): String {
        val sharedPreferences = getSharedPreferences(application) ?: return default
        return sharedPreferences.getString(key, default)!!
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        val sharedPreferences = getSharedPreferences(application) ?: return defaultValue
        return sharedPreferences.getLong(key, defaultValue)
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        val sharedPreferences = getSharedPreferences(application) ?: return defaultValue
        return sharedPreferences.getInt(key, defaultValue)
    }

    override fun getFloat(key: String, defaultValue: Float): Float {
        val sharedPreferences = getSharedPreferences(application) ?: return defaultValue
        return sharedPreferences.getFloat(key, defaultValue)
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        val sharedPreferences = getSharedPreferences(application) ?: return defaultValue
        return sharedPreferences.getBoolean(key, defaultValue)
    }
}
