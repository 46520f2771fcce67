/*
 * Adapts request results to LiveData without subclassing. Success values go to okData, and errors
 * go to errorData.
 */
package com.mideto.group.callback

import androidx.lifecycle.MutableLiveData
import com.mideto.group.bean.ErrorResponse

/**
 * 遵循 LiveData 逻辑的接口返回体回调
 */
class ResponseLiveDataCallback<T>(
    private val okData: MutableLiveData<T>,
    private val errorData: MutableLiveData<ErrorResponse>? = null
) : ResponseCallback<T>() {

    override fun onResponse(data: T?) {
        // postValue hands the value to the main thread, so a null is posted too. Rapid posts may
        // collapse into only the last value.
        okData.postValue(data)
    }

    /**
     * Without an errorData, the safe call drops failures.
     */
    override fun onFailure(error: ErrorResponse) {
        errorData?.postValue(error)
    }

}
