/*
 * Builds and sends signed POST requests to the device endpoint of the PSN service for four
 * actions: fetching access rights, recording client connect status, and fetching device info. Each
 * action method puts a LoginconnActivityRequest body and a response listener on this instance and
 * then calls post(). The base class then uses getRequest() and getRequestBuilder() to build the
 * Base64 body and the signature and context headers. Failures are parsed as JSON code/message
 * pairs and passed to the shared HttpResponseCallback. Some actions start a token refresh through
 * HttpPsnApiBase when the code marks a token error.
 */
package net.fennora.sytaren.common.httpapi;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.HttpResponseCallback;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.common.httpapi.model.LoginconnActivityModel;
import net.fennora.sytaren.common.httpapi.request.LoginconnActivityRequest;
import net.fennora.sytaren.common.httpapi.request.PsnFennoraActiveRequest;
import net.fennora.sytaren.common.httpapi.response.AcquireRightResponse;
import net.fennora.sytaren.utils.Base64Encoder;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.MD5Utils;
import net.fennora.sytaren.utils.SpUtil;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPsnDeviceApiBase extends HttpApiBase<PsnFennoraActiveRequest, AcquireRightResponse> {

    /**
     * Receives every result; requestAcquireRight calls it without a null check, while the other
     * actions check first.
     */
    private HttpResponseCallback httpResponseCallback;

    /**
     * Holds the latest token-refresh client built in a failure handler.
     */
    private HttpPsnApiBase httpPsnApiBase;

    /**
     * Taken from PSNCache when the instance is built; it goes into both the signature and the
     * X-SDK-KEY header.
     */
    private final String sdkKey = PSNCache.getCache().getPsnKey();

    public HttpPsnDeviceApiBase(HttpResponseCallback httpResponseCallback) {
        this.httpResponseCallback = httpResponseCallback;
    }

    protected static final String TAG = "HttpPsnDeviceApiBase";

    @Override
    public String getBaseUrl() {
        return BuildConfigBridge.getImpl().getEnvironment().getUrl_psn();
    }

    @NonNull
    @Override
    public String getURL() {
        return getBaseUrl() + getUrlParams();
    }

    @Override
    public String getUrlParams() {
        return "/v1.0/" + getApiName() + ".json";
    }

    @Override
    public String getApiName() {
        return "device";
    }

    @NonNull
    @Override
    public String getSign() {
        long ts = System.currentTimeMillis() / 1000;
        // Same MD5 layout as the purchase endpoint: token, IMEI, fixed path literal, SDK key, then
        // seconds, with only the path literal differing.
        String data = getToken() + AppUtil.getImei(MainApplication.getInstance()) + "abc123/api/v1.0/device.json" + sdkKey + ts;
        String sign = MD5Utils.Md5(data);
        // e.g. a time of 7,200 ms gives ts 7 and a header value of "<HASH>,7".
        return sign.toUpperCase() + "," + ts;
    }

    @Nullable
    @Override
    public Class<AcquireRightResponse> getClazz() {
        return AcquireRightResponse.class;
    }

    @NonNull
    @Override
    public String getToken() {
        // Falls back to the text "null" as default, which then also enters the signature.
        return SpUtil.getString(MainApplication.getInstance(), "token_psn", "null");
    }

    /**
     * Posts an "info" action for the stored device_id; the parsed AcquireRightResponse, which may
     * be null, and the raw text go to onRequestAcquireRight.
     */
    public void requestAcquireRight() {
        LoginconnActivityRequest request = new LoginconnActivityRequest();
        request.setAction_name("info");
        LoginconnActivityModel data = new LoginconnActivityModel();
        data.device_id = SpUtil.getString(MainApplication.getInstance(), "device_id", null);
        request.setData(data);
        setBody(request);
        Log.d(TAG, toString());
        setOnJsonHttpResponseListener(new JsonHttpResponseListener<AcquireRightResponse>() {
            @Override
            public void onSuccess(AcquireRightResponse orderListResponse, String s) {
                // Logs the parsed object when there is one, else the raw reply text.
                if (orderListResponse != null) {
                    L.cd(TAG, "requestAcquireRight: " + orderListResponse);
                } else {
                    L.cd(TAG, "requestAcquireRight: s = " + s);
                }
                L.d(TAG, s);
                httpResponseCallback.onRequestAcquireRight(orderListResponse, s);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                L.e(TAG, "requestAcquireRight: " + s);
                JSONObject jsonObject;
                int code;
                String message;
                try {
                    jsonObject = new JSONObject(s);
                    code = jsonObject.optInt("code");
                    message = jsonObject.optString("message");
                    httpResponseCallback.onError(code, message);
                    // token error: request a new token
                    if (code == 1018) {
                        httpPsnApiBase = new HttpPsnApiBase(httpResponseCallback);
                        httpPsnApiBase.requestToken("login", false);
                    }
                } catch (JSONException e) {
                    L.e(TAG, "requestAcquireRight: " + e.getMessage());
                }
            }
        });
        post();
    }

    /**
     * Posts a "record_client_connect_status" action; on success it only logs and makes no
     * callback.
     */
    public void recordConnectStatus() {
        LoginconnActivityRequest request = new LoginconnActivityRequest();
        request.setAction_name("record_client_connect_status");
        LoginconnActivityModel data = new LoginconnActivityModel();
        data.device_id = SpUtil.getString(MainApplication.getInstance(),"device_id",null);
        request.setData(data);
        setBody(request);
        setOnJsonHttpResponseListener(new JsonHttpResponseListener<Object>() {
            @Override
            public void onSuccess(Object o, String s) {
                L.cd(TAG, "recordConnectStatus: " + s);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                L.e(TAG, "recordConnectStatus:  " + s);
                JSONObject jsonObject;
                int code;
                String message;
                try {
                    // A reply that is not JSON fails here and is only logged, with no callback.
                    jsonObject = new JSONObject(s);
                    code = jsonObject.optInt("code");
                    message = jsonObject.optString("message");
                    if (httpResponseCallback != null) {
                        httpResponseCallback.onError(code, message);
                    }
                    // token errors: request a new token
                    if (code == 1018 || code == 1017 || code == 1019) {
                        httpPsnApiBase = new HttpPsnApiBase(httpResponseCallback);
                        httpPsnApiBase.requestToken("login", false);
                    }
                } catch (JSONException e) {
                    L.e(TAG, "recordConnectStatus: " + e.getMessage());
                }
            }
        });
        post();
    }

    /**
     * Unlike the other actions, this one reads its device id from getPSNActivateDeviceId rather
     * than the "device_id" key.
     */
    public void getDeviceInfo() {
        LoginconnActivityRequest request = new LoginconnActivityRequest();
        request.setAction_name("get_device_info");
        LoginconnActivityModel data = new LoginconnActivityModel();
        data.device_id = SpUtil.getPSNActivateDeviceId();
        // When the stored id is exactly ".", it is replaced by "demo." plus the IMEI, e.g. IMEI
        // 123 gives "demo.123".
        if (SpUtil.getPSNActivateDeviceId().equals(".")) {
            data.device_id = "demo." + AppUtil.getImei(MainApplication.getInstance());
        }
        request.setData(data);
        setBody(request);
        setOnJsonHttpResponseListener(new JsonHttpResponseListener<Object>() {
            @Override
            public void onSuccess(Object o, String s) {
                L.cd(TAG, "getDeviceInfo: " + s);
                if (httpResponseCallback != null) {
                    // Success and failure both come back through onGetDeviceInfo: code 0 with the
                    // raw text on success, the server code and message on failure.
                    httpResponseCallback.onGetDeviceInfo(0, s);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                L.e(TAG, "getDeviceInfo: " + s);
                JSONObject jsonObject;
                int code;
                String message;
                try {
                    jsonObject = new JSONObject(s);
                    code = jsonObject.optInt("code");
                    message = jsonObject.optString("message");
                    // This action never starts a token refresh, whatever the code.
                    if (httpResponseCallback != null) {
                        httpResponseCallback.onGetDeviceInfo(code, message);
                    }
                } catch (JSONException e) {
                    L.e(TAG, "getDeviceInfo: " + e.getMessage());
                }
            }
        });
        post();
    }

    @Override
    public Request getRequest() {
        L.d(TAG, "url:" + getURL());
        String body;
        // mContextJSON holds what setBody stored; a fixed empty-context JSON stands in when it is
        // absent.
        if (mContextJSON != null) {
            body = mContextJSON.toString();
            L.d(TAG, "body:" + body);
        } else {
            body = "{\"context\": {}}";
        }
        // Both body variants are Base64-encoded before being wrapped with the chosen media type.
        body = Base64Encoder.encode(body);
        RequestBody requestBody;
        if (isOTACorrelation()) {
            requestBody = buildRequestBody(body, getTextPlainMediaType());
        } else {
            requestBody = buildRequestBody(body, getApplicationTextMediaType());
        }

        // The sign is computed before the builder exists because getRequestBuilder needs it for
        // X-SIGN.
        String sign = getSign();
        Request.Builder builder = getRequestBuilder(sign);
        L.d(TAG, "X-SIGN:" + sign);
        String token = getToken();
        // The token is read a second time here for X-TOKEN, separately from the read inside
        // getSign.
        builder.addHeader("X-TOKEN", token);
        String language = AppUtil.getLanguage(MainApplication.getInstance());
        builder.addHeader("X-LANGUAGE", language);
        L.d(TAG, "X-LANGUAGE:" + language);
        String encodeXDeviceStr = HttpApiUtil.getEncodeXDeviceStr();
        builder.addHeader("X-DEVICE", encodeXDeviceStr);
        L.d(TAG, "X-DEVICE:" + encodeXDeviceStr);
        String encodeXClientStr = HttpApiUtil.getEncodeXClientStr();
        builder.addHeader("X-CLIENT", encodeXClientStr);
        L.d(TAG, "X-CLIENT:" + encodeXClientStr);
        builder.post(requestBody);
        return builder.build();
    }

    @Override
    public Request.Builder getRequestBuilder(@NonNull String sign) {
        Request.Builder builder = new Request.Builder()
                .url(getURL())
                .header("X-BIZ", "android")
                .addHeader("X-USERID", getUserId(MainApplication.getInstance()))
                .addHeader("X-SIGN", sign);
        // Stand builds skip the X-PROJECT and X-SDK-KEY headers; all other builds send both.
        if (!BuildConfigBridge.getImpl().isStand()) {
            String x_project = getXProject();
            builder.addHeader("X-PROJECT", x_project);
            builder.addHeader("X-SDK-KEY", sdkKey);
            L.d(TAG, "X-PROJECT:" + x_project);
        }
        return builder;
    }
}
