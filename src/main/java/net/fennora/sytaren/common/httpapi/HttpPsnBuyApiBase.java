/*
 * Builds and sends signed POST requests to the purchase-record endpoint of the PSN service, either
 * to upload purchase records or to fetch the order list for this device. Each public request
 * method puts an action body and a response listener on this instance, then calls post(). The base
 * class then calls getRequest(), which Base64-encodes the body and adds the signature, token,
 * language, device and client headers. When a failure reply carries one of three token error
 * codes, a separate HttpPsnApiBase is created to request a new token.
 */
package net.fennora.sytaren.common.httpapi;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.HttpResponseCallback;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.common.httpapi.model.CreateRecordModel;
import net.fennora.sytaren.common.httpapi.model.LoginconnActivityModel;
import net.fennora.sytaren.common.httpapi.model.RecordOrderModel;
import net.fennora.sytaren.common.httpapi.request.LoginconnActivityRequest;
import net.fennora.sytaren.common.httpapi.request.PsnFennoraActiveRequest;
import net.fennora.sytaren.common.httpapi.request.RecordOrderRequest;
import net.fennora.sytaren.common.httpapi.response.OrderListResponse;
import net.fennora.sytaren.utils.Base64Encoder;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.MD5Utils;
import net.fennora.sytaren.utils.SpUtil;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPsnBuyApiBase extends HttpApiBase<PsnFennoraActiveRequest, OrderListResponse> {

    /**
     * Receives results for the caller; requestOrderRecord checks it for null before each use.
     */
    private HttpResponseCallback httpResponseCallback;

    /**
     * Holds the token-refresh client created in a failure handler.
     */
    private HttpPsnApiBase httpPsnApiBase;

    /**
     * Read once from PSNCache when the instance is built, then reused by both the signature and
     * the X-SDK-KEY header, so later key changes are not seen by this instance.
     */
    private final String sdkKey = PSNCache.getCache().getPsnKey();

    protected static final String TAG = "HttpPsnBuyApiBase";

    public HttpPsnBuyApiBase(HttpResponseCallback httpResponseCallback) {
        this.httpResponseCallback = httpResponseCallback;
    }

    @Override
    public String getBaseUrl() {
        return  BuildConfigBridge.getImpl().getEnvironment().getUrl_psn();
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

    @NonNull
    @Override
    public String getApiName() {
        return "purchase-record";
    }

    @Nullable
    @Override
    public Class<OrderListResponse> getClazz() {
        return OrderListResponse.class;
    }

    @NonNull
    @Override
    public String getSign() {
        long ts = System.currentTimeMillis() / 1000;
        // The MD5 input joins, with no separators, the stored token, the device IMEI, a fixed path
        // literal, the SDK key and the timestamp in whole seconds.
        String data = getToken() + AppUtil.getImei(MainApplication.getInstance()) + "abc123/api/v1.0/purchase-record.json" + sdkKey + ts;
        String sign = MD5Utils.Md5(data);
        // The header value is the uppercase hash, a comma, then the same seconds value, e.g.
        // currentTimeMillis 5,900 gives ts 5 and a value of "<HASH>,5".
        return sign.toUpperCase() + "," + ts;
    }

    @NonNull
    @Override
    public String getToken() {
        // The default passed is the four-character text "null", not a Java null.
        return SpUtil.getString(MainApplication.getInstance(), "token_psn", "null");
    }

    @Override
    public Request.Builder getRequestBuilder(@NonNull String sign) {
        Request.Builder builder = new Request.Builder()
                .url(getURL())
                .header("X-BIZ", "android")
                .addHeader("X-USERID", getUserId(MainApplication.getInstance()))
                .addHeader("X-SIGN", sign);
        // Only non-stand builds send the project and SDK key headers.
        if (!BuildConfigBridge.getImpl().isStand()) {
            String x_project = getXProject();
            builder.addHeader("X-PROJECT", x_project);
            builder.addHeader("X-SDK-KEY", sdkKey);
            L.d(TAG, "X-PROJECT:" + x_project);
        }
        return builder;
    }

    @Override
    public Request getRequest() {
        L.d(TAG, "url:" + getURL());
        String body;
        // mContextJSON is the body stored by setBody; without it a fixed empty-context JSON is
        // sent instead.
        if (mContextJSON != null) {
            body = mContextJSON.toString();
            L.d(TAG, "body:" + body);
        } else {
            body = "{\"context\": {}}";
        }
        // The body is sent Base64-encoded, so the server sees no plain JSON.
        body = Base64Encoder.encode(body);
        RequestBody requestBody;
        // isOTACorrelation picks between the plain-text and the application-text media type for
        // the same encoded body.
        if (isOTACorrelation()) {
            requestBody = buildRequestBody(body, getTextPlainMediaType());
        } else {
            requestBody = buildRequestBody(body, getApplicationTextMediaType());
        }

        // The sign is built here for each request, so its timestamp is current when the request is
        // built; getRequestBuilder puts it in X-SIGN.
        String sign = getSign();
        Request.Builder builder = getRequestBuilder(sign);
        L.d(TAG, "X-SIGN:" + sign);
        String token = getToken();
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




    /**
     * Wraps the given orders and the stored device_id in a "record" action, then posts it. Success
     * is always reported as code 0 with "ok".
     */
    public void requestOrderRecord(List<RecordOrderModel> orders){
        RecordOrderRequest recordOrderRequest = new RecordOrderRequest();
        recordOrderRequest.setAction_name("record");
        CreateRecordModel createRecordModel = new CreateRecordModel();
        createRecordModel.purchase_list = orders;
        // device_id is null when nothing was stored under that key.
        createRecordModel.device_id = SpUtil.getString(MainApplication.getInstance(),"device_id",null);
        recordOrderRequest.setCreateRecordModel(createRecordModel);
        setBody(recordOrderRequest);
        Log.d("HttpPsnBuyApiBase",toString());
        setOnJsonHttpResponseListener(new JsonHttpResponseListener<Object>() {
            @Override
            public void onSuccess(Object usingProductListResponse, String s) {
                L.d(TAG,s);
                if (httpResponseCallback != null) {
                    httpResponseCallback.onSuccess(0, "ok");
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                L.e(TAG,s);
                JSONObject jsonObject;
                int code;
                String message;
                try {
                    // optInt gives 0 when "code" is absent; a reply that is not JSON throws, and
                    // then no callback is made at all.
                    jsonObject = new JSONObject(s);
                    code = jsonObject.optInt("code");
                    message = jsonObject.optString("message");
                    if (httpResponseCallback != null) {
                        httpResponseCallback.onError(code, message);
                    }
                    // token errors: request a new token
                    if (code == 1018 || code == 1017 || code == 1019) {
                        // A fresh token client is built on each such failure and asks for a new
                        // login token.
                        httpPsnApiBase = new HttpPsnApiBase(httpResponseCallback);
                        httpPsnApiBase.requestToken("login", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // post() comes last so the body and listener it relies on are already set.
        post();
    }

    /**
     * Posts a "list" action for the stored device_id and passes the parsed OrderListResponse and
     * raw text to onGetrequestOrderList.
     */
    public void requestOrderList() {
        LoginconnActivityRequest request = new LoginconnActivityRequest();
        request.setAction_name("list");
        LoginconnActivityModel data = new LoginconnActivityModel();
        data.device_id = SpUtil.getString(MainApplication.getInstance(),"device_id",null);
        request.setData(data);
        setBody(request);
        Log.d("HttpPsnBuyApiBase",toString());
        setOnJsonHttpResponseListener(new JsonHttpResponseListener<OrderListResponse>() {
            @Override
            public void onSuccess(OrderListResponse orderListResponse, String s) {
                L.d(TAG,orderListResponse.toString());
                L.d(TAG,s);
                httpResponseCallback.onGetrequestOrderList(orderListResponse,s);
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                L.e(TAG,s);
                JSONObject jsonObject;
                int code;
                String message;
                try {
                    jsonObject = new JSONObject(s);
                    code = jsonObject.optInt("code");
                    message = jsonObject.optString("message");
                    // The error goes to the caller before any token refresh starts.
                    httpResponseCallback.onError(code, message);
                    // token errors: request a new token
                    if (code == 1018 || code == 1017 || code == 1019) {
                        httpPsnApiBase = new HttpPsnApiBase(httpResponseCallback);
                        httpPsnApiBase.requestToken("login",false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        post();
    }

}
