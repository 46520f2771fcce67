/*
 * Fetches the project configuration for a key over HTTP, stores the converted JSON under that same
 * key through SpUtil, and reports the outcome once through an EcInitCallback. A static flag shared
 * by all instances stops a new request while one is outstanding: it is cleared when a request
 * starts and set again on failure. When the key is already marked expired, run reports success
 * immediately and the request only refreshes the stored value. Offline runs and unparseable
 * failure bodies report code -100, which FirstInitCallBack routes to onTimeOut.
 */
package net.fennora.sytaren.ecsdk.impl;

import android.content.Context;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.api.ProjectConfigHttp;
import net.fennora.sytaren.common.httpapi.request.ProjectConfigRequest;
import net.fennora.sytaren.common.httpapi.response.ProjectConfigResponse;
import net.fennora.sytaren.ecsdk.inter.EcInitCallback;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class InitConfigRunnable implements Runnable {
    /**
     * Shared by every instance, and false while a request started by some run is outstanding. It
     * is volatile because the HTTP listener and the runs may touch it from different threads.
     */
    public static volatile boolean isFirstInitHttpConfig = true;
    /**
     * Set to null after the first report, so callbackState notifies at most once per instance.
     */
    public EcInitCallback callback;
    public final boolean isKeyExpired;
    public final String key;

    public static boolean isIsFirstInitHttpConfig() {
        return isFirstInitHttpConfig;
    }

    public InitConfigRunnable(String key, EcInitCallback callback, boolean isKeyExpired) {
        this.callback = callback;
        this.isKeyExpired = isKeyExpired;
        this.key = key;
    }

    @Override
    public void run() {
        final Context context = MainApplication.getInstance();
        // The expired path answers before any network check and drops the callback, so the later
        // response only updates storage. A non-expired run with a callback forces the flag to
        // true, so it sends a new request even while another is outstanding.
        if (callback != null) {
            if (isKeyExpired) {
                callback.onSuccess();
                callback = null;
            } else {
                isFirstInitHttpConfig = true;
            }
        }
        if (NetUtils.isOpenNetWorkByTry(context)) {
            // With the flag false and nothing forcing it, run ends here without calling back.
            if (isFirstInitHttpConfig) {
                // Cleared before posting, and only onFailure sets it again. After a success, later
                // runs send nothing unless a non-expired run with a callback forces the flag.
                isFirstInitHttpConfig = false;
                ProjectConfigHttp http = new ProjectConfigHttp();
                ProjectConfigRequest params = new ProjectConfigRequest();
                params.setKey(key);
                http.setBody(params);
                http.setOnJsonHttpResponseListener(new HttpApiBase.JsonHttpResponseListener<ProjectConfigResponse>() {

                    @Override
                    public void onSuccess(ProjectConfigResponse response, String rawJsonData) {
                        boolean isExpired = false;
                        int expiredLongValue = 0;
                        if (response != null) {
                            expiredLongValue = response.getIsExpired();
                        }
                        L.d("InitConfigRunnable", "onSuccess isExpired = " + expiredLongValue);


                        // Any nonzero isExpired counts as expired. A null response leaves the
                        // value at 0, so it is stored as not expired.
                        if (expiredLongValue != 0) {
                            isExpired = true;
                        }
                        SpUtil.put(context, key, ProjectConfigResponse.convert2Json(response, isExpired, true));
                        callbackState(true, 0, "");
                    }

                    @Override
                    public void onFailure(Throwable e, String rawJsonData) {
                        // Reset first so a later run may retry whatever happens below.
                        isFirstInitHttpConfig = true;
                        try {
                            JSONObject obj = new JSONObject(rawJsonData);
                            int code = obj.optInt("code");
                            String message = obj.optString("message");
                            Object objContext = obj.opt("context");
                            if (objContext instanceof JSONObject) {
                                // Only codes -1 and -2 that come with a JSON object context
                                // persist a result, built from a null response and marked as
                                // failed. Other codes are only reported.
                                if (code == -1 || code == -2) {
                                    boolean isExpired = false;
                                    int expiredLongValue = 0;
                                    JSONObject tmp = (JSONObject) objContext;
                                    if (tmp.has("isExpired")) {
                                        expiredLongValue = tmp.optInt("isExpired");
                                    }
                                    if (expiredLongValue != 0) {
                                        isExpired = true;
                                    }
                                    SpUtil.put(context, key, ProjectConfigResponse.convert2Json(null, isExpired, false));
                                }
                            }
                            L.d("InitConfigRunnable", "onFailure code = " + code + ", message = " + message);
                            callbackState(false, code, message);
                        } catch (JSONException e1) {
                            L.d("InitConfigRunnable", "onFailure error " + e1);
                            callbackState(false, -100, e.getMessage());
                        }
                    }
                });
                http.post();
            }
        } else {
            callbackState(false, -100, "no network");
        }
    }

    /**
     * After the first report the callback is null, so any further report only logs an error.
     */
    public final void callbackState(boolean isSuccess, int code, String message) {
        L.d("InitConfigRunnable", "success = " + isSuccess + ", code = " + code + ",message = " + message);
        if (isSuccess) {
            if (callback != null) {
                callback.onSuccess();
                callback = null;
            } else {
                L.e("InitConfigRunnable", "callback == null");
            }
        } else {
            if (callback != null) {
                callback.onError(code, message);
                callback = null;
            } else {
                L.e("InitConfigRunnable", "callback == null");
            }
        }
    }

}
