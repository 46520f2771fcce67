/*
 * Gets a PSN session token from the login endpoint and then starts follow-up device calls.
 * requestToken stores a body holding the action name and the stored device id, installs a
 * listener, and posts. getRequest turns that body into a Base64 POST with signed headers. On
 * success the token is saved under "token_psn", which HttpPsnActivateFunctionApi.getToken reads,
 * and in the static returntoken. The device id is saved under "device_id". An HttpPsnDeviceApiBase
 * sharing the same callback then continues the flow. Failures are only reported to the callback.
 */
package net.fennora.sytaren.common.httpapi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.HttpResponseCallback;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.common.httpapi.model.LoginconnActivityModel;
import net.fennora.sytaren.common.httpapi.request.LoginconnActivityRequest;
import net.fennora.sytaren.common.httpapi.request.PsnFennoraActiveRequest;
import net.fennora.sytaren.common.httpapi.response.LoginconnectResponse;
import net.fennora.sytaren.utils.Base64Encoder;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.MD5Utils;
import net.fennora.sytaren.utils.SpUtil;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPsnApiBase extends HttpApiBase<PsnFennoraActiveRequest, LoginconnectResponse> {
    protected static final String TAG = "HttpPsnApiBase";

    @Override
    public String getBaseUrl() {
        return BuildConfigBridge.getImpl().getEnvironment().getUrl_psn();
    }

    @Override
    @NonNull
    public String getURL() {
        String url = getBaseUrl() + getUrlParams();
        return url;
    }

    @Override
    public String getUrlParams() {
        return "/v1.0/" + getApiName() + ".json";
    }

    @Nullable
    @Override
    public Class<LoginconnectResponse> getClazz() {
        return LoginconnectResponse.class;
    }

    @Override
    @NonNull
    public String getSign() {
        long time = System.currentTimeMillis() / 1000;
        // Unlike HttpPsnActivateFunctionApi, the PSN key is read from PSNCache on every call. The
        // fixed path text names login.
        String toMd5 = getToken() + AppUtil.getImei(MainApplication.getInstance()) + "abc123/api/v1.0/login.json" + PSNCache.getCache().getPsnKey() + time;
        L.v(TAG, "Sign time:" + time);
        String ret = MD5Utils.Md5(toMd5).toUpperCase();
        // For example, time 1234 gives the uppercase MD5 hex followed by ",1234".
        return ret + "," + time;
    }

    @Override
    public Request.Builder getRequestBuilder(@NonNull String sign) {
        Request.Builder builder = new Request.Builder().url(getURL())
                .header("X-BIZ", "android")
                .addHeader("X-USERID", getUserId(MainApplication.getInstance()))
                .addHeader("X-SIGN", sign);
        // Non-stand builds add the project and SDK-key headers. The key is read fresh here too, so
        // it matches the one in the sign unless the cache changes between the two reads.
        if (!BuildConfigBridge.getImpl().isStand()) {
            String xproject = getXProject();
            builder.addHeader("X-PROJECT", xproject);
            builder.addHeader("X-SDK-KEY", PSNCache.getCache().getPsnKey());
            L.d(TAG, "X-PROJECT:" + xproject);
            L.d(TAG, "X-SDK-KEY:***");

        }
        return builder;
    }

    @NonNull
    @Override
    public String getApiName() {
        return "login";
    }

    /**
     * Null is allowed, and each use is null-checked.
     */
    private HttpResponseCallback httpResponseCallback;

    public HttpPsnApiBase(HttpResponseCallback callback) {
        this.httpResponseCallback = callback;
    }

    /**
     * The action is sent as the action name; the callers shown pass "login". isFromConnectMo only
     * decides whether the connect status is recorded after a successful login.
     */
    public void requestToken(String action, boolean isFromConnectMo) {
        LoginconnActivityRequest mLoginconnActivityRequest = new LoginconnActivityRequest();
        mLoginconnActivityRequest.setAction_name(action);
        LoginconnActivityModel mLoginconnActivityModel = new LoginconnActivityModel();
        mLoginconnActivityModel.device_id = SpUtil.getPSNActivateDeviceId();
        mLoginconnActivityRequest.setData(mLoginconnActivityModel);
        setBody(mLoginconnActivityRequest);
        setOnJsonHttpResponseListener(new JsonHttpResponseListener<LoginconnectResponse>() {
            @Override
            public void onSuccess(LoginconnectResponse connectResponse, String s) {
                L.cd(TAG, "requestToken: " + s);
                // The token is stored statically and in preferences, so every instance sees the
                // token from the latest success.
                returntoken = connectResponse.getToken();
                SpUtil.put(MainApplication.getInstance(), "token_psn", connectResponse.getToken());
                SpUtil.put(MainApplication.getInstance(), "device_id", connectResponse.getDevice_id());
                if (httpResponseCallback != null) {
                    // The callback hears onSuccess before the follow-up device requests are
                    // started.
                    httpResponseCallback.onSuccess(0, "ok");
                }

                HttpPsnDeviceApiBase mHttpPsnDeviceApiBase = new HttpPsnDeviceApiBase(httpResponseCallback);
                // recordConnectStatus runs only for connect-originated logins, while
                // requestAcquireRight runs after every successful login.
                if (isFromConnectMo) {
                    mHttpPsnDeviceApiBase.recordConnectStatus();
                }
                mHttpPsnDeviceApiBase.requestAcquireRight();
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                L.e(TAG, "requestToken: " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    int code = json.optInt("code");
                    String message = json.optString("message");
                    // Failures are only reported; there is no retry. A body that is not JSON is
                    // printed and never reaches the callback.
                    if (httpResponseCallback != null) {
                        httpResponseCallback.onError(code, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        post();
    }

    @Override
    public Request getRequest() {
        L.d(TAG, "url:" + getURL());
        // When no context JSON is set, this default body is Base64-encoded and posted instead.
        String json = "{\"context\": {}}";
        if (mContextJSON != null) {
            json = mContextJSON.toString();
            L.d(TAG, "body:" + json);
        }
        String sign_json = Base64Encoder.encode(json);
        RequestBody body;
        if (isOTACorrelation()) {
            body = buildRequestBody(sign_json, getTextPlainMediaType());
        } else {
            body = buildRequestBody(sign_json, getApplicationTextMediaType());
        }

        // The sign must be computed before the builder is created, because getRequestBuilder adds
        // it as X-SIGN.
        String sign = getSign();
        Request.Builder builder = getRequestBuilder(sign);
        L.d(TAG, "X-SIGN:" + sign);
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

    /**
     * Null until the first successful requestToken, then overwritten by each later success.
     */
    public static String returntoken;
}
