/*
 * Keeps the login response in a field in front of a file cache, which is an SpCache set up from
 * the Application. Writes go to both the field and the file cache, and reads go to the file cache
 * only while the field is null. setApplication must run first, because the other two methods use
 * the lateinit mFileCache.
 */
package com.mideto.group.core

import android.app.Application
import com.mideto.group.bean.http.LoginResponse

/**
 * 提高效率。
 * 内存也存放一份。
 */
internal class MemoryCache {
    /**
     * Set only by setApplication; reaching it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mFileCache: FileCache
    /**
     * Null means either nothing cached yet or a response that was cleared.
     */
    private var mLoginResponse: LoginResponse? = null

    fun setApplication(application: Application) {
        mFileCache = SpCache().apply { setApplication(application) }
    }

    /**
     * Updates memory and then the file cache, so the next getLoginResponse returns this value
     * without reading the file.
     */
    fun setLoginResponse(it: LoginResponse?) {
        mLoginResponse = it
        mFileCache.setLoginResponse(it)
    }

    fun getLoginResponse(): LoginResponse? {
        // A null field sends every call to the file cache, so when the file cache also returns
        // null each read goes back to it again.
        if (mLoginResponse == null) {
            mLoginResponse = mFileCache.getLoginResponse()
        }
        return mLoginResponse
    }
}
