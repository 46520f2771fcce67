/*
 * Sends signed POST calls to the PSN device-function endpoint for three actions: activating
 * function codes, reading function info for a device, and listing unused functions. Each public
 * action method stores a request body with setBody, installs its own JSON response listener, and
 * then calls post. getRequest turns the stored body into a Base64 POST body with signed headers.
 * Results and errors go to the optional HttpResponseCallback. For some failure codes, a new token
 * is requested through HttpPsnApiBase with the same callback.
 */
package net.fennora.sytaren.common.httpapi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.HttpResponseCallback;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.common.httpapi.model.ActivateEquityModel;
import net.fennora.sytaren.common.httpapi.model.LoginconnActivityModel;
import net.fennora.sytaren.common.httpapi.request.ActivateEquityRequest;
import net.fennora.sytaren.common.httpapi.request.LoginconnActivityRequest;
import net.fennora.sytaren.common.httpapi.request.PsnFennoraActiveRequest;
import net.fennora.sytaren.common.httpapi.response.AcquireRightResponse;
import net.fennora.sytaren.common.httpapi.response.GetDeviceFunctionResponse;
import net.fennora.sytaren.utils.Base64Encoder;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.MD5Utils;
import net.fennora.sytaren.utils.SpUtil;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed on AcquireRightResponse, but getDeviceFunctions installs a listener for
 * GetDeviceFunctionResponse.
 */
public class HttpPsnActivateFunctionApi extends HttpApiBase<PsnFennoraActiveRequest, AcquireRightResponse> {

    private String TAG = "HttpPsnActivateFunctionApi";

    /**
     * May be null when the no-arg constructor is used, so every use below is null-checked.
     */
    private HttpResponseCallback callback;

    /**
     * With no callback, responses are only logged and the function-code flags in preferences are
     * still updated.
     */
    public HttpPsnActivateFunctionApi() {
    }

    public HttpPsnActivateFunctionApi(HttpResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public String getBaseUrl() {
        return BuildConfigBridge.getImpl().getEnvironment().getUrl_psn();
    }

    @Override
    public String getUrlParams() {
        return "/v1.0/" + getApiName() + ".json";
    }

    @Override
    @NonNull
    public String getURL() {
        String url = getBaseUrl() + getUrlParams();
        return url;
    }


    /**
     * Read once, when the instance is created, because field initializers run before the
     * constructor body. Both the sign and the X-SDK-KEY header use this copy, so a later change in
     * PSNCache is not seen by this instance.
     */
    private String sdkKey = PSNCache.getCache().getPsnKey();

    @Override
    @NonNull
    public String getSign() {
        // Whole seconds; the same value is hashed into the sign and appended after the comma.
        long time = System.currentTimeMillis() / 1000;
        // The order of the concatenation must stay as it is, because any reordering gives a
        // different digest. The path text is fixed here and is not built from getUrlParams.
        String toMd5 = getToken() + AppUtil.getImei(MainApplication.getInstance()) + "abc123/api/v1.0/device-function.json" + sdkKey + time;
        L.v(TAG, "Sign time:" + time);
        String ret = MD5Utils.Md5(toMd5).toUpperCase();
        // For example, 1234567 ms gives time 1234, so the result is the uppercase MD5 hex followed
        // by ",1234".
        return ret + "," + time;
    }

    @Nullable
    @Override
    public Class<AcquireRightResponse> getClazz() {
        return AcquireRightResponse.class;
    }

    @Override
    public Request.Builder getRequestBuilder(@NonNull String sign) {
        // header() sets X-BIZ, replacing any earlier value, while addHeader appends further
        // values.
        Request.Builder builder = new Request.Builder().url(getURL())
                .header("X-BIZ", "android")
                .addHeader("X-USERID", getUserId(MainApplication.getInstance()))
                .addHeader("X-SIGN", sign);
        // Only non-stand builds send the project and SDK-key headers. The key itself is masked in
        // the log.
        if (!BuildConfigBridge.getImpl().isStand()) {
            String xproject = getXProject();
            builder.addHeader("X-PROJECT", xproject);
            builder.addHeader("X-SDK-KEY", sdkKey);
            L.d(TAG, "X-PROJECT:" + xproject);
            L.d(TAG, "X-SDK-KEY:***");
        }
        return builder;
    }

    @Override
    public Request getRequest() {
        L.d(TAG, "url:" + getURL());
        // Used when no context JSON has been set, so a body is always sent.
        String json = "{\"context\": {}}";
        if (mContextJSON != null) {
            json = mContextJSON.toString();
            L.d(TAG, "body:" + json);
        }
        // The JSON is Base64-encoded before sending, and only the media type changes between the
        // two branches.
        String sign_json = Base64Encoder.encode(json);
        RequestBody body;
        if (isOTACorrelation()) {
            body = buildRequestBody(sign_json, getTextPlainMediaType());
        } else {
            body = buildRequestBody(sign_json, getApplicationTextMediaType());
        }
        // The sign is computed first because getRequestBuilder needs it. It is logged in full,
        // while the token and key are masked.
        String sign = getSign();
        Request.Builder builder = getRequestBuilder(sign);
        L.d(TAG, "X-SIGN:" + sign);
        // Read from preferences again here, so it matches the token hashed into the sign unless
        // preferences change between the two reads.
        String token = getToken();
        builder.addHeader("X-TOKEN", token);
        L.d(TAG, "X-TOKEN:***");
        String language = AppUtil.getLanguage(MainApplication.getInstance());
        builder.addHeader("X-LANGUAGE", language);
        L.d(TAG, "X-LANGUAGE:" + language);
        String deviceInfo = HttpApiUtil.getEncodeXDeviceStr();
        builder.addHeader("X-DEVICE", deviceInfo);
        L.d(TAG, "X-DEVICE:" + deviceInfo);
        String strAppInfo = HttpApiUtil.getEncodeXClientStr();
        builder.addHeader("X-CLIENT", strAppInfo);
        L.d(TAG, "X-CLIENT:" + strAppInfo);
        builder.post(body);
        return builder.build();
    }

    @Override
    public String getApiName() {
        return "device-function";
    }

    private HttpPsnApiBase httpPsnApiBase;

    /**
     * The device id comes from the "device_id" preference that HttpPsnApiBase writes after a
     * successful login. It is null if no login has succeeded yet.
     */
    public void activateFunction(String[] function_codes) {
        ActivateEquityRequest mActivateEquityRequest = new ActivateEquityRequest();
        mActivateEquityRequest.setAction("activate_function");
        ActivateEquityModel mActivateEquityMode = new ActivateEquityModel();
        mActivateEquityMode.device_id = SpUtil.getString(MainApplication.getInstance(), "device_id", null);
        mActivateEquityMode.function_codes = function_codes;
        mActivateEquityRequest.setActivateEquityMode(mActivateEquityMode);
        setBody(mActivateEquityRequest);
        // The listener is replaced on each call, so the callbacks that run are the ones installed
        // by the most recent action method.
        setOnJsonHttpResponseListener(new JsonHttpResponseListener<AcquireRightResponse>() {
            @Override
            public void onSuccess(AcquireRightResponse acquireRightResponse, String s) {
                L.d(TAG, s);
                if (callback != null) {
                    callback.onAcquireRightResponse(acquireRightResponse, s);
                }
                // On success, every requested function code is stored as false under its own code
                // as the preference key.
                for (String function_code : function_codes) {
                    SpUtil.put(MainApplication.getInstance(), function_code, false);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                L.e(TAG, s);
                try {
                    JSONObject json = new JSONObject(s);
                    int code = json.optInt("code");
                    String message = json.optString("message");
                    // Codes 1017, 1018 and 1019 start a new login token request instead of
                    // reporting onError. This call is not resent here.
                    if (1018 == code || 1017 == code || 1019 == code) {
                        httpPsnApiBase = new HttpPsnApiBase(callback);
                        httpPsnApiBase.requestToken("login", false);
                    } else {
                        if (callback != null) {
                            callback.onError(code, message);
                        }
                    }
                    // Any failure whose body parses as JSON sets every code to true, including the
                    // re-login case.
                    for (String function_code : function_codes) {
                        SpUtil.put(MainApplication.getInstance(), function_code, true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        post();
    }

    /**
     * Uses the caller's device id rather than the stored one, and leaves the function-code
     * preferences untouched.
     */
    public void getDeviceFunctionInfo(String device_id, String[] function_codes) {
        ActivateEquityRequest mActivateEquityRequest = new ActivateEquityRequest();
        mActivateEquityRequest.setAction("device_function_info");
        ActivateEquityModel mActivateEquityMode = new ActivateEquityModel();
        mActivateEquityMode.device_id = device_id;
        mActivateEquityMode.function_codes = function_codes;
        mActivateEquityRequest.setActivateEquityMode(mActivateEquityMode);
        setBody(mActivateEquityRequest);
        setOnJsonHttpResponseListener(new JsonHttpResponseListener<AcquireRightResponse>() {
            @Override
            public void onSuccess(AcquireRightResponse acquireRightResponse, String s) {
                L.d(TAG, s);
                L.d(TAG, acquireRightResponse.toString());
                if (callback != null) {
                    callback.onAcquireRightResponse(acquireRightResponse, s);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                L.e(TAG, s);
                try {
                    JSONObject json = new JSONObject(s);
                    int code = json.optInt("code");
                    String message = json.optString("message");
                    // Unlike activateFunction, onError is always reported first, and only code
                    // 1018 also requests a new token.
                    if (callback != null) {
                        callback.onError(code, message);
                    }
                    if (1018 == code) {
                        httpPsnApiBase = new HttpPsnApiBase(callback);
                        httpPsnApiBase.requestToken("login", false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        post();
    }

    /**
     * The device id comes from SpUtil.getPSNActivateDeviceId rather than the "device_id"
     * preference used by activateFunction. Results go to onGetDeviceFunctions.
     */
    public void getDeviceFunctions() {
        LoginconnActivityRequest mLoginconnActivityRequest = new LoginconnActivityRequest();
        mLoginconnActivityRequest.setAction_name("unuse_function_list");
        LoginconnActivityModel
                mLoginconnActivityModel = new LoginconnActivityModel();
        mLoginconnActivityModel.device_id = SpUtil.getPSNActivateDeviceId();
        mLoginconnActivityRequest.setData(mLoginconnActivityModel);
        setBody(mLoginconnActivityRequest);
        setOnJsonHttpResponseListener(new JsonHttpResponseListener<GetDeviceFunctionResponse>() {
            @Override
            public void onSuccess(GetDeviceFunctionResponse getDeviceFunctionResponse, String s) {
                L.d(TAG, s);
                L.d(TAG, getDeviceFunctionResponse.toString());
                if (callback != null) {
                    callback.onGetDeviceFunctions(getDeviceFunctionResponse, s);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                L.e(TAG, s);
                try {
                    JSONObject json = new JSONObject(s);
                    int code = json.optInt("code");
                    String message = json.optString("message");
                    if (callback != null) {
                        callback.onError(code, message);
                    }
                    // The error has already been sent to the callback, so a 1018 code also starts
                    // a login. The list is not requested again.
                    if (1018 == code) {
                        httpPsnApiBase = new HttpPsnApiBase(callback);
                        httpPsnApiBase.requestToken("login", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        post();
    }


    @Override
    @NonNull
    public String getToken() {
        // When no token is stored, the literal text "null" is returned. That text is then both
        // hashed into the sign and sent as X-TOKEN.
        return SpUtil.getString(MainApplication.getInstance(), "token_psn", "null");
    }
}
