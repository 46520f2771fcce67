package net.fennora.sytaren.common.httpapi;

import net.fennora.sytaren.utils.L;

/**
 * A listener whose failure handling is shared: the error is logged, and an expired device token
 * (code 9012) clears the stored login.
 */
public abstract class BaseJsonHttpResponseListener<T> implements HttpApiBase.JsonHttpResponseListener<T> {
    private static final String TAG = "BaseJsonHttpResponseListener";

    @Override
    public void onFailure(Throwable error, String body) {
        L.e(TAG, "onFailure " + error + " body=" + body);
        if (error instanceof HttpApiBase.JsonHttpResponseException
                && ((HttpApiBase.JsonHttpResponseException) error).getCode() == 9012) {
            ToastHttpCodeMessage.clearUserInfo();
        }
    }
}
