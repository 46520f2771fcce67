/*
 * Builds and sends signed HTTP POST calls to one backend, with an optional in-memory response
 * cache, for subclasses that name an endpoint through getApiName and a result class through
 * getClazz. A caller sets a body and a listener, then calls post, cmsPost, postByForm, asyncPost
 * or syncPost. Each of these first checks HttpCache when a cache expiry is set, then builds an
 * OkHttp Request with the URL and X-* headers and runs it on one shared static client.
 * JsonCallback reads the JSON reply's code, message and context fields and either caches the
 * result and reports success or reports failure.
 */
package net.fennora.sytaren.common.httpapi;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.fennora.sytaren.CrashReport;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.common.httpapi.request.BaseRequest;
import net.fennora.sytaren.utils.Base64Encoder;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.MD5Utils;
import net.fennora.sytaren.utils.SpUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * R is the request object type that setBody(R) turns into JSON through Gson, and T is the type
 * that the reply's "context" field is parsed into with the class from getClazz.
 */
public abstract class HttpApiBase<R, T> extends HttpApiUtil {
    protected static final String TAG = "HttpApiBase";
    private static final String SP_KEY_USER_ID = "user_id";
    private static final int TIMEOUT_CONNECT = 10;
    private static final int TIMEOUT_WRITE = 10;
    private static final int TIMEOUT_READ = 10;
    private static MediaType MEDIA_TYPE_APPLICATION_TEXT;
    private static MediaType MEDIA_TYPE_APPLICATION_JSON;
    private static MediaType MEDIA_TYPE_TEXT_PLAIN;
    /**
     * One client is shared by every instance and every subclass, so connection pooling and
     * timeouts are common to all endpoints.
     */
    private static OkHttpClient sClient;

    public HttpApiBase() {
    }

    @NonNull
    public OkHttpClient getOkHttpClient() {
        // Delegates with a 10 second connect timeout; once the shared client exists, the argument
        // no longer changes it.
        return getOkHttpClient(10);
    }

    @NonNull
    public static OkHttpClient getOkHttpClient(int connectTimeout) {
        // The timeout passed here takes effect only on the call that creates the client; every
        // later call returns the same instance whatever value it passes.
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_WRITE, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }


    /**
     * Media types are parsed once on first use and kept in static fields; getRequest chooses
     * between the application/text and text/plain ones.
     */
    public static MediaType getApplicationTextMediaType() {
        if (MEDIA_TYPE_APPLICATION_TEXT == null)
            MEDIA_TYPE_APPLICATION_TEXT = MediaType.parse("application/text; charset=utf-8");
        return MEDIA_TYPE_APPLICATION_TEXT;
    }

    public static MediaType getTextPlainMediaType() {
        if (MEDIA_TYPE_TEXT_PLAIN == null)
            MEDIA_TYPE_TEXT_PLAIN = MediaType.parse("text/plain; charset=utf-8");
        return MEDIA_TYPE_TEXT_PLAIN;
    }

    public static MediaType getApplicationJsonMediaType() {
        if (MEDIA_TYPE_APPLICATION_JSON == null)
            MEDIA_TYPE_APPLICATION_JSON = MediaType.parse("application/json;charset=utf-8");
        return MEDIA_TYPE_APPLICATION_JSON;
    }

    /**
     * 支持 json, base64
     *
     * @param body body json
     */
    public void setBody(JSONObject body) {
        if (mContextJSON == null) {
            mContextJSON = new JSONObject();
        }
        // setBody turns encoding on, so getRequest sends the JSON Base64-encoded. For example,
        // {"a":1} becomes {"context":{"a":1}} before encoding. If setCustomBody ran first, the
        // "context" key is added to that custom object and encoding is switched back on.
        needEncode = true;
        try {
            mContextJSON.put("context", body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole body object instead of wrapping it under "context", and turns encoding
     * off, so getRequest sends the JSON as plain text. A later setBody call adds a "context" key
     * to this object and turns encoding back on.
     */
    public void setCustomBody(JSONObject body) {
        if (mContextJSON == null) {
            mContextJSON = new JSONObject();
        }
        needEncode = false;
        mContextJSON = body;
    }

    public void setCacheExpire(long cacheExpire) {
        // A value above zero enables both the cache lookup in tryCachedResponse and the cache
        // write after a reply with code 0; zero, the default, disables both.
        mCacheExpire = cacheExpire;
    }

    public void setBody(String body) {
        // On a parse error the failure is only logged, and any body set earlier stays in place.
        try {
            setBody(new JSONObject(body));
        } catch (Throwable e) {
            L.e(TAG, e);
        }
    }

    public void setBody(R body) {
        // Serializes the typed request with Gson and then goes through the String overload, so a
        // value that does not serialize to a JSON object is logged and dropped.
        setBody(GsonUtils.toJson(body));
    }

    public void setBody(BaseRequest body) {
        try {
            setBody(GsonUtils.toJson(body));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnJsonHttpResponseListener(@Nullable JsonHttpResponseListener<? super T> listener) {
        // Passing null is allowed; replies are then still parsed, but nothing is told the outcome.
        mListener = listener;
    }

    @NonNull
    public String getURL() {
        // With api name "login" and a non-MotorGy build this is the environment URL followed by
        // "/v3.3.3/login.json".
        return getBaseUrl() + getUrlParams();
    }

    public String getBaseUrl() {
        // MotorGy builds use a separate host from the environment and also a different version
        // segment in getVersion.
        if (BuildConfigBridge.getImpl().isMotorGy()) {
            return BuildConfigBridge.getImpl().getEnvironment().getUrlKymco();
        }
        return BuildConfigBridge.getImpl().getEnvironment().getUrl();
    }

    public String getVersion() {
        if (BuildConfigBridge.getImpl().isMotorGy()) {
            return "v1.0";
        }
        return "v3.3.3";
    }

    public String getUrlParams() {
        // The version goes into both the URL path and the signature string, so getSign and getURL
        // stay consistent.
        return "/" + getVersion() + "/" + getApiName() + ".json";
    }

    public String getFormatUrlParams() {
        // Non-MotorGy builds use the fixed "/v2.0/" path here, and this path is what
        // getRequestFormData puts in both its URL and its signature.
        return BuildConfigBridge.getImpl().isMotorGy() ?
                getUrlParams() : "/v2.0/" + getApiName() + ".json";
    }

    public RequestBody buildRequestBody(String content, MediaType mediaType) {
        RequestBody body;
        // When a hook is installed through setIOkHttpCallback, it builds every body made here for
        // every instance; otherwise the content is sent as-is with the given media type.
        if (mIOkHttpCallback != null) {
            body = mIOkHttpCallback.buildRequestBody(content, mediaType);
        } else {
            body = RequestBody.create(mediaType, content);
        }
        L.d(TAG, "buildRequestBody: mIOkHttpCallback=" + mIOkHttpCallback + " ,body=" + body);
        return body;
    }

    public static void setIOkHttpCallback(IOkHttpCallback mIOkHttpCallback) {
        // The hook is static, so setting it changes body creation for all instances, including
        // requests that are already being built.
        HttpApiBase.mIOkHttpCallback = mIOkHttpCallback;
        L.d(TAG, "setIOkHttpCallback: " + mIOkHttpCallback);
    }

    @NonNull
    public String getSign() {
        // The signature is the upper-case MD5 of token, device IMEI, the fixed literal, URL path
        // and current Unix seconds, followed by a comma and the same seconds. For example, 1234567
        // ms gives sec 1234, so the result ends in ",1234".
        String url = getUrlParams();
        long sec = System.currentTimeMillis() / 1000;
        return MD5Utils.Md5(getToken()
                + AppUtil.getImei(MainApplication.getInstance())
                + "abc123" + url + sec).toUpperCase() + "," + sec;
    }

    @NonNull
    public String getFormatSignNew() {
        // Signs the same path string that getURL appends, so it matches the URL that
        // getRequestFormDataNew posts to.
        String url = getUrlParams();
        long sec = System.currentTimeMillis() / 1000;
        String get = getToken() + AppUtil.getImei(MainApplication.getInstance()) + "abc123" + url + sec;
        L.d(TAG, "getFormatSign:" + url + sec);
        return MD5Utils.Md5(get).toUpperCase() + "," + sec;
    }

    @NonNull
    public String getFormatSign() {
        // Signs the format path so the signature matches getRequestFormData's URL, which is built
        // from the same getFormatUrlParams value.
        String url = getFormatUrlParams();
        long sec = System.currentTimeMillis() / 1000;
        String get = getToken() + AppUtil.getImei(MainApplication.getInstance()) + "abc123" + url + sec;
        L.d(TAG, "getFormatSign:" + url + sec);
        return MD5Utils.Md5(get).toUpperCase() + "," + sec;
    }

    public void cmsPost() {
        // A cache hit answers the listener synchronously on the calling thread with the stored raw
        // body, and no network call is made.
        HttpCache.CacheEntry cacheEntry = tryCachedResponse();
        if (cacheEntry != null) {
            if (mListener != null) {
                mListener.onSuccess((T) cacheEntry.JSonObject, cacheEntry.RawString);
            }
            return;
        }
        // Uses getMessageRequest, which always Base64-encodes and sends text/plain without going
        // through the body hook, unlike post.
        Call call = getOkHttpClient().newCall(getMessageRequest());
        call.enqueue(new JsonCallback());
    }

    public void post() {
        // A cached reply is delivered on the caller's thread; otherwise the request is enqueued
        // and JsonCallback runs later on an OkHttp worker thread.
        HttpCache.CacheEntry cacheEntry = tryCachedResponse();
        if (cacheEntry != null) {
            if (mListener != null) {
                mListener.onSuccess((T) cacheEntry.JSonObject, cacheEntry.RawString);
            }
            return;
        }
        Call call = getOkHttpClient().newCall(getRequest());
        call.enqueue(new JsonCallback());
    }

    /**
     * 废弃
     */
    @Deprecated
    public void postFormData(String image, List<File> file) {
        // Cache hits skip the upload just as they do in post, so an upload endpoint with a cache
        // expiry set may never send its files.
        HttpCache.CacheEntry cacheEntry = tryCachedResponse();
        if (cacheEntry != null) {
            if (mListener != null) {
                mListener.onSuccess((T) cacheEntry.JSonObject, cacheEntry.RawString);
            }
            return;
        }
        Request request = getRequestFormData(image, file);
        Call call = getOkHttpClient().newCall(request);
        call.enqueue(new JsonCallback());
    }

    /**
     * 上传文件
     *
     * @param mediaType 媒体格式 普通1个文件:image/* 多个：image/png
     * @param file      文件
     */
    public void postByForm(String mediaType, List<File> file) {
        // The mediaType string is applied to every file part, and the body JSON is always
        // Base64-encoded regardless of setCustomBody.
        HttpCache.CacheEntry cacheEntry = tryCachedResponse();
        if (cacheEntry != null) {
            if (mListener != null) {
                mListener.onSuccess((T) cacheEntry.JSonObject, cacheEntry.RawString);
            }
            return;
        }
        Request request = getRequestFormDataNew(file, mediaType);
        Call call = getOkHttpClient().newCall(request);
        call.enqueue(new JsonCallback());
    }

    /**
     * Runs the call on the current thread with execute despite its name, and does not consult the
     * cache. The method is synchronized, so calls on one instance run one at a time.
     */
    public synchronized void asyncPost() {
        Request request = getRequest();
        Call call = getOkHttpClient().newCall(request);
        JsonCallback callback = new JsonCallback();
        try (Response response = call.execute()) {
            // A non-2xx status reports the HTTP code and raw body to the listener. The crash
            // report is also sent only when a listener is set.
            if (response == null || !response.isSuccessful()) {
                if (mListener != null) {
                    if (response != null) {
                        ResponseBody responseBody = response.body();
                        JsonHttpResponseException exception = new JsonHttpResponseException(response.code(), response.message());
                        String body = "";
                        if (responseBody != null) {
                            body = responseBody.string();
                        }
                        mListener.onFailure(exception, body);
                        L.e(getApiName(), exception, body);
                        CrashReport.postCatchedException(new HttpApiBase.JsonHttpResponseException(response.code(), response.message()));
                    } else {
                        mListener.onFailure(new JsonHttpResponseException(-1, "Response is null"), "");
                        L.e(getApiName(), "Response is null");
                        CrashReport.postCatchedException(new Exception("Response is null"));
                    }
                }
                return;
            }
            // A successful HTTP reply goes through the same JSON handling as enqueued calls, with
            // a null Call because JsonCallback.onResponse does not use it.
            callback.onResponse(null, response);
        } catch (IOException e) {
            // Network errors go through the same failure path as enqueued calls, including the
            // synthetic error body.
            callback.onFailure(call, e);
        }
    }

    @Nullable
    public synchronized String syncPost() {
        Call call = null;
        // Blocks the caller and returns the raw reply body or null. A cached body is returned
        // directly without a network call.
        HttpCache.CacheEntry cacheEntry = tryCachedResponse();
        if (cacheEntry != null) {
            return cacheEntry.RawString;
        }
        Request request = getRequest();
        call = getOkHttpClient().newCall(request);
        try (Response response = call.execute()) {
            String responseBody = "";
            if (response == null || !response.isSuccessful()) {
                return null;
            }
            ResponseBody body = response.body();
            if (body != null) {
                responseBody = body.string();
            }
            L.d(TAG, String.format("%s response body:%s", getApiName(), responseBody));
            JSONObject m = new JSONObject(responseBody);
            // A reply with a "message" other than "OK" counts as an error and yields null even
            // when "code" is 0.
            if (m.has("message") && !"OK".equals(m.optString("message"))) {
                L.e(getApiName(), responseBody);
                CrashReport.postCatchedException(new Exception(responseBody));
            } else if (m.has("code") && m.getInt("code") == 0) {
                if (mCacheExpire > 0) {
                    // The parsed "context" object is stored with the body, as in JsonCallback.
                    T result = null;
                    Class<T> clazz = getClazz();
                    if (m.has("context") && clazz != null) {
                        result = GsonUtils.fromJson(m.optString("context"), clazz);
                    }
                    HttpCache.getInstance().put(this, mCacheExpire, result, responseBody);
                }
                // Returns the whole body, not just its "context" part, unlike the onSuccess string
                // in JsonCallback.
                return responseBody;
            }
        } catch (SocketTimeoutException | UnknownHostException e) {
            // ignore
        } catch (Exception e) {
            // Timeouts and unknown hosts return null silently, while any other exception,
            // including malformed JSON, is logged and reported before returning null.
            L.e(TAG, e);
            CrashReport.postCatchedException(e);
        }
        return null;
    }

    @NonNull
    public String getHttpHeader() {
        // Packs the same headers that getRequest sends into one string, with "=>" between name and
        // value and "&" between pairs, plus the user ID.
        return "X-BIZ=>android&"
                + "X-USERID=>" + getUserId(MainApplication.getInstance()) + "&"
                + "X-SIGN=>" + getSign() + "&"
                + "X-TOKEN=>" + getToken() + "&"
                + "X-DEVICE=>" + HttpApiUtil.getEncodeXDeviceStr() + "&"
                + "X-CLIENT=>" + HttpApiUtil.getEncodeXClientStr();
    }

    /**
     * 支持 json, base64
     *
     * @return request
     */
    public Request getRequest() {
        // Without any setBody or setCustomBody call, an empty context object is sent.
        String context = "{\"context\": {}}";
        if (mContextJSON != null) {
            context = mContextJSON.toString();
        }
        if (needEncode) {
            context = Base64Encoder.encode(context);
        }
        // OTA-related subclasses override isOTACorrelation to get text/plain; all others send
        // application/text. Both go through buildRequestBody, so an installed hook can replace the
        // body.
        RequestBody body = isOTACorrelation() ? buildRequestBody(context, getTextPlainMediaType()) : buildRequestBody(context, getApplicationTextMediaType());
        // The signature takes the current second, so it is computed once here and the same value
        // is both logged and sent.
        String sign = getSign();
        Request.Builder builder = getRequestBuilder(sign);
        L.d(TAG, "body:" + (mContextJSON != null ? mContextJSON.toString() : context));
        L.d(TAG, "X-SIGN:" + sign);

        String token = getToken();
        builder.addHeader("X-TOKEN", token);
        // The token is masked in logs; only whether it is empty can be seen.
        L.d(TAG, "X-TOKEN:" + (TextUtils.isEmpty(token) ? "" : "***"));

        String language = AppUtil.getLanguage(MainApplication.getInstance());
        builder.addHeader("X-LANGUAGE", language);
        L.d(TAG, "X-LANGUAGE:" + language);

        String xDeviceStr = HttpApiUtil.getEncodeXDeviceStr();
        builder.addHeader("X-DEVICE", xDeviceStr);
        L.d(TAG, "X-DEVICE:" + xDeviceStr);

        String xClientStr = HttpApiUtil.getEncodeXClientStr();
        builder.addHeader("X-CLIENT", xClientStr);
        L.d(TAG, "X-CLIENT:" + xClientStr);

        builder.post(body);
        return builder.build();
    }

    /**
     * 废弃
     */
    @Deprecated
    public Request getRequestFormData(String image, List<File> file) {
        // The host comes from the caller, not from getBaseUrl, and the path is the format path
        // that getFormatSign also signs.
        String request_url = image + getFormatUrlParams();
        String token = getToken();
        L.d(TAG, "url:" + request_url);
        String context = "{\"context\": {}}";
        if (mContextJSON != null) {
            context = mContextJSON.toString();
            L.d(TAG, "body:" + context);
        }
        // Always encoded, ignoring the flag set by setCustomBody.
        context = Base64Encoder.encode(context);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("body", context);
        // A null or empty file list sends only the "body" part.
        if (!(file == null || file.size() <= 0)) {
            for (File temp : file) {
                builder.addFormDataPart("file", temp.getName(), RequestBody.create(MediaType.parse("image/*"), temp));
            }
        }
        String sign = getFormatSign();
        Request.Builder builder1 = new Request.Builder()
                .url(request_url)
                .header("X-BIZ", "android")
                .addHeader("X-USERID", getUserId(MainApplication.getInstance()))
                .addHeader("X-SIGN", sign);

        // X-PROJECT is added only for builds that are not "stand"; the same rule holds in
        // getRequestBuilder and getRequestFormDataNew.
        if (!BuildConfigBridge.getImpl().isStand()) {
            String xProject = getXProject();
            builder1.addHeader("X-PROJECT", xProject);
            L.d(TAG, "X-PROJECT:" + xProject);
        }
        L.d(TAG, "X-SIGN:" + sign);

        builder1.addHeader("X-TOKEN", token);
        L.d(TAG, "X-TOKEN:" + (TextUtils.isEmpty(token) ? "" : "***"));

        String language = AppUtil.getLanguage(MainApplication.getInstance());
        builder1.addHeader("X-LANGUAGE", language);

        String xDeviceStr = HttpApiUtil.getEncodeXDeviceStr();
        builder1.addHeader("X-DEVICE", xDeviceStr);
        L.d(TAG, "X-DEVICE:" + xDeviceStr);

        String xClientStr = HttpApiUtil.getEncodeXClientStr();
        builder1.addHeader("X-CLIENT", xClientStr);
        L.d(TAG, "X-CLIENT:" + xClientStr);

        builder1.post(builder.build());
        return builder1.build();
    }

    //新的上报接口
    private Request getRequestFormDataNew(List<File> file, String mediaType) {
        String request_url = getURL();
        String token = getToken();
        L.d(TAG, "url:" + request_url);
        String context = "{\"context\": {}}";
        if (mContextJSON != null) {
            context = mContextJSON.toString();
            L.d(TAG, "body:" + context);
        }
        // Always encoded, ignoring the flag set by setCustomBody.
        context = Base64Encoder.encode(context);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("body", context);
        if (!(file == null || file.size() <= 0)) {
            for (File temp : file) {
                // Files go under the repeated part name "file[]", each with the caller's media
                // type.
                builder.addFormDataPart("file[]", temp.getName(),
                        RequestBody.create(MediaType.parse(mediaType), temp));
            }
        }
        String sign = getFormatSignNew();
        Request.Builder builder1 = new Request.Builder()
                .url(request_url)
                .header("X-BIZ", "android")
                .addHeader("X-USERID", getUserId(MainApplication.getInstance()))
                .addHeader("X-SIGN", sign);
        if (!BuildConfigBridge.getImpl().isStand()) {
            String xProject = getXProject();
            builder1.addHeader("X-PROJECT", xProject);
            L.d(TAG, "X-PROJECT:" + xProject);
        }
        builder1.addHeader("X-TOKEN", token);
        builder1.addHeader("X-LANGUAGE", AppUtil.getLanguage(MainApplication.getInstance()));
        String xDeviceStr = HttpApiUtil.getEncodeXDeviceStr();
        builder1.addHeader("X-DEVICE", xDeviceStr);
        String xClientStr = HttpApiUtil.getEncodeXClientStr();
        builder1.addHeader("X-CLIENT", xClientStr);

        L.d(TAG, "X-BIZ:" + "android");
        L.d(TAG, "X-USERID:" + getUserId(MainApplication.getInstance()));
        L.d(TAG, "X-SIGN:" + sign);
        L.d(TAG, "X-TOKEN:" + (TextUtils.isEmpty(token) ? "" : "***"));
        L.d(TAG, "X-DEVICE:" + xDeviceStr);
        L.d(TAG, "X-CLIENT:" + xClientStr);

        builder1.post(builder.build());
        return builder1.build();
    }

    public Request.Builder getRequestBuilder(@NonNull String sign) {
        L.d(TAG, "url:" + getURL());
        // header sets X-BIZ with replace semantics, while the rest use addHeader, so callers that
        // add X-TOKEN and the others afterwards get exactly one of each.
        Request.Builder builder = new Request.Builder()
                .url(getURL())
                .header("X-BIZ", "android")
                .addHeader("X-USERID", getUserId(MainApplication.getInstance()))
                .addHeader("X-SIGN", sign);

        if (!BuildConfigBridge.getImpl().isStand()) {
            String xProject = getXProject();
            builder.addHeader("X-PROJECT", xProject);
            L.d(TAG, "X-PROJECT:" + xProject);
        }
        return builder;
    }

    public abstract String getApiName();

    @Override
    public String getXProject() {
        // MotorGy builds take the project value from the build bridge; all others use the parent's
        // value.
        if (BuildConfigBridge.getImpl().isMotorGy()) {
            return BuildConfigBridge.getImpl().getXProject();
        }
        return super.getXProject();
    }

    @NonNull
    public static String getUserId(@Nullable Context context) {
        // A null context yields null even though the method is marked NonNull.
        if (context == null) {
            return null;
        }
        try {
            String userId = SpUtil.getString(context, SP_KEY_USER_ID, "");
            // A missing or empty stored ID and any read error all give an empty string, so the
            // X-USERID header is always set.
            if (TextUtils.isEmpty(userId)) {
                return "";
            } else {
                return userId;
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return "";
    }

    private Request getMessageRequest() {
        // Logs through L.p instead of L.d, and builds the body directly instead of through
        // buildRequestBody, so an installed hook does not apply to cmsPost.
        L.p(TAG, "url:" + getURL());
        String context = "{\"context\": {}}";
        if (this.mContextJSON != null) {
            context = this.mContextJSON.toString();
            L.p(TAG, "body:" + context);
        }

        context = Base64Encoder.encode(context);
        final RequestBody body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), context);

        String sign = getSign();
        Request.Builder builder = getRequestBuilder(sign);

        L.p(TAG, "X-SIGN:" + sign);

        String token = getToken();
        builder.addHeader("X-TOKEN", token);
        L.p(TAG, "X-TOKEN:" + (TextUtils.isEmpty(token) ? "" : "***"));

        String language = AppUtil.getLanguage(MainApplication.getInstance());
        builder.addHeader("X-LANGUAGE", language);

        String xDeviceStr = HttpApiUtil.getEncodeXDeviceStr();
        builder.addHeader("X-DEVICE", xDeviceStr);
        L.d(TAG, "X-DEVICE:" + xDeviceStr);

        String xClientStr = HttpApiUtil.getEncodeXClientStr();
        builder.addHeader("X-CLIENT", xClientStr);
        L.d(TAG, "X-CLIENT:" + xClientStr);

        builder.post(body);
        return builder.build();
    }

    @NonNull
    public String getToken() {
        // Read from shared preferences on each call, so a token saved after login is used by the
        // next request without rebuilding anything.
        return SpUtil.getString(MainApplication.getInstance(),
                "X-TOKEN", "");
    }

    public boolean hasValidCache() {
        // Always false while the cache expiry is zero, since tryCachedResponse then skips the
        // cache entirely.
        return tryCachedResponse() != null;
    }

    @NonNull
    public String getHttpCacheKey() {
        // Same endpoint plus same body JSON gives the same key. For example, "login" with
        // {"context":{"a":1}} gives "login", a newline, then that JSON text.
        return getApiName() + "\n" + (mContextJSON == null ? "" : mContextJSON);
    }

    public MessageConvert getMessageConvert() {
        return null;
    }

    public HttpCache.CacheEntry tryCachedResponse() {
        // HttpCache is only consulted when an expiry was set, so instances without one never read
        // it.
        if (mCacheExpire > 0) {
            return HttpCache.getInstance().get(this);
        }
        return null;
    }

    public boolean isOTACorrelation() {
        return false;
    }

    @Nullable
    public HttpErrorListener getHttpErrorListener() {
        return null;
    }

    @Nullable
    public abstract Class<T> getClazz();

    public boolean isUploadFile() {
        return false;
    }

    public static IOkHttpCallback mIOkHttpCallback;

    /**
     * Holds the request body that every request builder reads, either a {"context": ...} wrapper
     * from setBody or the object from setCustomBody.
     */
    protected JSONObject mContextJSON;
    @Nullable
    protected JsonHttpResponseListener<? super T> mListener;
    /**
     * Cache expiry handed to HttpCache; zero disables caching for this instance.
     */
    private long mCacheExpire = 0;
    /**
     * Only getRequest reads this flag; the form, upload and message builders always encode.
     */
    private boolean needEncode = true;

    /**
     * Inner class so it can read the outer instance's listener, cache expiry and api name; one is
     * created per call.
     */
    public class JsonCallback implements Callback {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            L.e(TAG, e, getApiName() + " onFailure e: " + e.getMessage() + " mListener: " + mListener);
            if (mListener != null) {
                String message = e.getMessage();
                String body = "";
                try {
                    JSONObject obj = new JSONObject();
                    // The listener gets a JSON body shaped like a server reply, so callers can
                    // parse failures and server errors the same way.
                    obj.put("code", -20002);
                    // Falls back to the exception class name when the message is null or empty, so
                    // the message field is never blank.
                    obj.put("message", (message != null && message.length() > 0) ? message : e.getClass().getName());
                    body = obj.toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                mListener.onFailure(e, body);
            }
            // Timeouts and unknown hosts are passed to the listener but not sent to the crash
            // reporter.
            if (!(e instanceof SocketTimeoutException) && !(e instanceof UnknownHostException)) {
                CrashReport.postCatchedException(e);
            }
        }

        @Override
        public void onResponse(@Nullable Call call, @NonNull Response response) {
            int code = -1;
            String message = null;
            String body = null;
            T result = null;
            // try-with-resources closes the body after it has been read once as a string.
            try (ResponseBody responseBody = response.body()) {
                if (responseBody == null) {
                    body = "";
                } else {
                    body = responseBody.string();
                }
                L.d_tolong(TAG, getApiName() + " onResponse " + body);
                JSONObject m = new JSONObject(body);
                code = m.has("code") ? m.getInt("code") : -1;
                // "errcode", when present, overrides "code". A reply with {"code":0,"errcode":5}
                // is treated as code 5, and a reply with neither gives -1.
                code = m.has("errcode") ? m.getInt("errcode") : code;
                message = m.has("message") ? m.optString("message") : null;
                String context = null;
                // The context is parsed only when getClazz returns a class; otherwise result stays
                // null while the raw context string is still passed on.
                if (m.has("context")) {
                    context = m.optString("context");
                    Class<T> clazz = getClazz();
                    if (clazz != null) {
                        result = GsonUtils.fromJson(context, clazz);
                    }
                }
                L.d(TAG, getApiName() + " onResponse mListener: " + mListener);
                if (code == 0) {
                    if (mListener != null) {
                        // The cache is written only when a listener is set and an expiry is set;
                        // it stores the whole body, which is what cache hits later replay.
                        if (mCacheExpire > 0) {
                            HttpCache.getInstance().put(HttpApiBase.this, mCacheExpire, result, body);
                        }
                        // The success string is the raw "context" value, or the whole body when
                        // the reply has none.
                        mListener.onSuccess(result, context == null ? body : context);
                    }
                } else {
                    if (mListener != null) {
                        // A MessageConvert from a subclass may replace the server message; an
                        // empty converted text keeps the original.
                        if (getMessageConvert() != null && !TextUtils.isEmpty(getMessageConvert().convertMessage(code, message))) {
                            mListener.onFailure(new JsonHttpResponseException(code, getMessageConvert().convertMessage(code, message)), body);
                        } else {
                            mListener.onFailure(new JsonHttpResponseException(code, message), body);
                        }
                    }
                    // The error listener is notified even when no response listener is set.
                    HttpErrorListener listener = getHttpErrorListener();
                    if (listener != null) {
                        listener.onResponseError(getURL(), code, message);
                    }
                    // Every nonzero code except 9012 is sent to the crash reporter.
                    if (code != 9012) {
                        CrashReport.postCatchedException(new JsonHttpResponseException(code, message));
                    }
                }
            } catch (Throwable e) {
                L.e(TAG, e);
                if (mListener != null) {
                    // Nothing parsed (code -1 and no message), for example a body that is not
                    // JSON, gives the fixed message. Otherwise the exception's message is used
                    // with code -1. An exception thrown by the listener's onSuccess also lands
                    // here, so that listener then receives onFailure too.
                    if (code == -1 && TextUtils.isEmpty(message)) {
                        mListener.onFailure(new JsonHttpResponseException(code, "服务异常"), body);
                    } else {
                        mListener.onFailure(new JsonHttpResponseException(-1, e.getMessage()), body);
                    }
                }
                CrashReport.postCatchedException(e);
            }
        }
    }

    /**
     * Carries the server or HTTP code alongside the message so listeners can tell failures apart
     * with getCode.
     */
    public static class JsonHttpResponseException extends Exception {

        int mCode;

        public JsonHttpResponseException(int code, String message) {
            super(message);
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }

    /**
     * onSuccess gets the parsed result, which may be null, and a raw string. onFailure gets the
     * error and whatever body text was available, which may be empty.
     */
    public interface JsonHttpResponseListener<T> {
        void onSuccess(T t, String body);

        void onFailure(Throwable error, String body);
    }

    /**
     * Installed statically through setIOkHttpCallback to take over body creation for
     * buildRequestBody.
     */
    public interface IOkHttpCallback {
        RequestBody buildRequestBody(String s, MediaType mediaType);
    }
}
