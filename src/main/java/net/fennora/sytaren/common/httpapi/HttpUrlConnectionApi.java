package net.fennora.sytaren.common.httpapi;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one signed request with a body that is already in the server's shape, to a base URL the
 * caller names, and reports the answer on the main thread: the whole answer on code 0, else its
 * code and message.
 */
public class HttpUrlConnectionApi {

    public static abstract class HttpUrlCallback {
        public abstract void onSuccess(@NonNull JSONObject response);

        public abstract void onFailure(int code, String msg, @Nullable Throwable t);
    }

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    @Nullable
    private volatile HttpUrlCallback urlCallback;

    public void setUrlCallback(@Nullable HttpUrlCallback callback) {
        this.urlCallback = callback;
    }

    public void request(String baseUrl, String apiName, JSONObject body) {
        HttpApiBase<Object, Object> http = new HttpApiBase<Object, Object>() {
            @Override
            public String getApiName() {
                return apiName;
            }

            @Override
            public String getBaseUrl() {
                return baseUrl;
            }

            @Override
            public Class<Object> getClazz() {
                return null;
            }
        };
        http.setCustomBody(body);
        http.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<Object>() {
            @Override
            public void onSuccess(Object o, String context) {
                JSONObject response;
                try {
                    response = new JSONObject(context);
                } catch (JSONException e) {
                    response = new JSONObject();
                }
                JSONObject result = response;
                uiHandler.post(() -> {
                    HttpUrlCallback callback = urlCallback;
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error, String body) {
                int code = error instanceof HttpApiBase.JsonHttpResponseException
                        ? ((HttpApiBase.JsonHttpResponseException) error).getCode() : -1;
                uiHandler.post(() -> {
                    HttpUrlCallback callback = urlCallback;
                    if (callback != null) {
                        callback.onFailure(code, error.getMessage(), error);
                    }
                });
            }
        });
        http.post();
    }
}
