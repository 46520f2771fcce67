/*
 * Sends signed HTTP requests to the Ximalaya open API with OkHttp and hands the raw response text
 * to a callback. GET and POST check connectivity, then build and execute the call on a shared pool
 * thread. checkBuildParams picks a parameter builder by the request's file path; each builder puts
 * fixed keys, device data, stored tokens and the request's own fields (via convertParams) into a
 * sorted TreeMap, usually adds a sig computed by calculateSig from that map, and serializes it
 * with buildParams. Tokens are read from shared preferences on every build, and a recognized 400
 * error clears the stored access token and posts a login event while the tokenInValidRequestLogin
 * flag is still false.
 */
package net.fennora.sytaren.music.xmly;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.opensdk.auth.model.XmlyAuthInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.debug.AppUtil;
import net.fennora.sytaren.common.eventbus.EventCenter;
import net.fennora.sytaren.common.httpapi.HttpConstants;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.xmly.request.AuthorizeRequest;
import net.fennora.sytaren.music.xmly.request.XMLYRequest;
import net.fennora.sytaren.utils.Base64Encoder;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.MD5Utils;
import net.fennora.sytaren.utils.NetUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

class XMLYOkHttp3Manager implements IXMLYManager {

    /**
     * Application context, so the manager does not keep the component that created it alive; used
     * for preferences, the device id and string resources.
     */
    public final Context mContext;

    /**
     * Form-encoded content type for POST bodies, matching the key=value&... text that buildParams
     * produces.
     */
    @Nullable
    public final MediaType mMediaType;

    /**
     * Created lazily by getOkHttpClient and reused for every later call on this instance.
     */
    @Nullable
    public OkHttpClient mOkHttpClient;

    public static final String UTF_8 = "UTF-8";

    /**
     * Seconds used for connect, write and read timeouts; it is read only when the client is first
     * built, so later changes do not reach an existing client.
     */
    public static int mConnectTimeOut = 10;


    /**
     * Set when a 400 response carries one of the token error numbers; while true, later 400s skip
     * the token clearing and the login event. Nothing in this class sets it back to false.
     */
    public boolean tokenInValidRequestLogin = false;

    public XMLYOkHttp3Manager(@NonNull Context context) {
        this.mContext = context.getApplicationContext();
        this.mMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");
    }

    /**
     * Computes an HMAC-SHA1 where the UTF-8 bytes of encryptText are the key and signKey is the
     * message, so calculateSig passes the app secret first and the Base64 parameter text second.
     * Returns null after printing the error when the algorithm, key or encoding is rejected.
     */
    @Nullable
    public static byte[] HMAC_SHA1(@NonNull String encryptText, byte[] signKey) {
        byte[] result = null;
        try {
            SecretKeySpec signingKey = new SecretKeySpec(encryptText.getBytes(UTF_8), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            result = mac.doFinal(signKey);
        } catch (NoSuchAlgorithmException e) {
            System.err.println(e.getMessage());
        } catch (InvalidKeyException e) {
            System.err.println(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Flattens the object's own declared non-static fields into a map sorted by key. Fields of a
     * superclass are not read. Null values are skipped. Primitive, Number, Boolean and String fields
     * are put under their own names. Fields of other class types are flattened recursively and
     * merged, so a nested field with the same name overwrites an earlier one.
     * Returns null if a field cannot be read.
     */
    @Nullable
    public static TreeMap<String, Object> convertParams(@NonNull Object object) {
        try {
            TreeMap<String, Object> params = new TreeMap<>();

            Field[] fields = object.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    // Needed so private fields of the concrete request class can be read.
                    field.setAccessible(true);
                    String key = field.getName();
                    Object value = field.get(object);
                    Type type = field.getGenericType();
                    if (type instanceof ParameterizedType) {
                        // parameterized fields are not converted
                        ((ParameterizedType) type).getRawType();
                    } else if (type instanceof Class) {
                        Class<?> clz = (Class<?>) type;
                        if (clz.isPrimitive() || clz == String.class || Number.class.isAssignableFrom(clz)
                                || clz == Boolean.class) {
                            if (value != null) {
                                params.put(key, value);
                            }
                        } else {
                            if (value != null) {
                                // Nested objects are flattened into the same level: a field page
                                // holding an object with size=20 contributes size=20, not
                                // page.size.
                                TreeMap<String, Object> subParam = convertParams(value);
                                if (subParam != null) {
                                    params.putAll(subParam);
                                }
                            }
                        }
                    }
                }
            }
            return params;
        } catch (IllegalAccessException e) {
            L.e("XMLYManager", e);
        }
        return null;
    }

    /**
     * Converts a String value to the type named by the field's ParseNumber annotation; without the
     * annotation, or for non-String values, the value is returned unchanged. The result starts as
     * Integer 0, so a bad string or an unlisted annotation class yields 0: "12" with Long gives
     * 12L, while "abc" with Long gives Integer 0 rather than a Long.
     */
    public static Object parseNumber(@NonNull Field field, Object value) {
        Object result = null;
        ParseNumber number = field.getAnnotation(ParseNumber.class);
        if (number != null && value instanceof String) {
            result = 0;
            try {
                Class clz = number.value();
                if (clz.equals(Long.class) || clz.equals(long.class)) {
                    result = Long.parseLong((String) value);
                } else if (clz.equals(Integer.class) || clz.equals(int.class)) {
                    result = Integer.parseInt((String) value);
                } else if (clz.equals(Float.class) || clz.equals(float.class)) {
                    result = Float.parseFloat((String) value);
                } else if (clz.equals(Double.class) || clz.equals(double.class)) {
                    result = Double.parseDouble((String) value);
                } else if (clz.equals(Boolean.class) || clz.equals(boolean.class)) {
                    // only "true" is returned as true, anything else as false
                    result = Boolean.parseBoolean((String) value);
                }
            } catch (NumberFormatException e) {
                L.e("XMLYManager", e);
            }
        } else {
            result = value;
        }
        return result;
    }

    /**
     * When offline, the failure callback runs at once on the caller's thread; otherwise building,
     * sending and the callback all happen on a pool thread, so callers that touch views need to
     * switch to the main thread.
     */
    @Override
    public void GET(@NonNull final XMLYRequest request, @NonNull final Callback callback) {
        if (NetUtils.isOpenNetWork(mContext)) {
            CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> {
                Request okRequest = buildGetRequest(request);
                execute(okRequest, callback);
            });
        } else {
            callback.failure(-1001, mContext.getString(R.string.stander_network_avoid));
        }
    }

    /**
     * Same threading and offline handling as GET; only the request shape differs.
     */
    @Override
    public void POST(@NonNull final XMLYRequest request, @NonNull final Callback callback) {
        if (NetUtils.isOpenNetWork(mContext)) {
            CBThreadPoolExecutor.getThreadPoolExecutor().execute(() -> {
                Request okRequest = buildPostRequest(request);
                execute(okRequest, callback);
            });
        } else {
            callback.failure(-1001, mContext.getString(R.string.stander_network_avoid));
        }
    }

    @NonNull
    public final Request buildGetRequest(@NonNull final XMLYRequest request) {
        // Parameters come back already URL-encoded, so they are appended after "?" as they are:
        // url .../tracks with params a=1&b=x gives .../tracks?a=1&b=x.
        String params = checkBuildParams(request);
        String urlStr = String.format("%s?%s", request.url(), params);
        // the query holds tokens and secrets, so only the base url is logged
        L.v("XMLYManager", String.format("%s GET      %s", Thread.currentThread(), request.url()));
        return new Request.Builder().url(urlStr).build();
    }

    @NonNull
    public final Request buildPostRequest(@NonNull final XMLYRequest request) {
        // The same encoded parameter string is sent as the form body instead of the query.
        String params = checkBuildParams(request);
        String url = request.url();
        // the body holds tokens and secrets, so it is not logged
        L.v("XMLYManager", String.format("%s POST     %s", Thread.currentThread(), url));
        return new Request.Builder()
                .url(url)
                .post(RequestBody.create(params, mMediaType))
                .build();
    }

    public final void execute(@NonNull final Request request, @NonNull final Callback callback) {
        try {
            // Blocking call, which is why GET and POST run it on the pool thread. The body text is
            // read once and kept, because an OkHttp body can be consumed only once.
            Response response = getOkHttpClient().newCall(request).execute();
            int code = response.code();
            String responseBodyStr = null;
            ResponseBody body = response.body();
            if (body != null) {
                responseBodyStr = body.string();
                String logBodyStr;
                if (TextUtils.isEmpty(responseBodyStr)) {
                    logBodyStr = "";
                } else {
                    // Only the first 200 characters go to the log; the callback still receives the
                    // full body.
                    if (responseBodyStr.length() > 200) {
                        logBodyStr = responseBodyStr.substring(0, 200);
                    } else {
                        logBodyStr = responseBodyStr;
                    }
                }
                L.v("XMLYManager", String.format("%s RESPONSE %s code:%s\n%s", Thread.currentThread(), request.url(), code, logBodyStr));
            }
            // A 2xx status with no body is reported as failure -1008 rather than success.
            if (response.isSuccessful()) {
                if (responseBodyStr == null) {
                    callback.failure(-1008, "responseBody is null");
                } else {
                    callback.success(responseBodyStr);
                }
            } else {
                // Only a 400 response that has a body is inspected, and only until the flag has
                // been set.
                if (400 == code && !tokenInValidRequestLogin && responseBodyStr != null) {
                    // token失效，清除本地 token,重新登录
                    try {
                        // The body must be a JSON object with an integer error_no; anything else
                        // throws into the catch below, which only logs, and the -1004 failure is
                        // still reported.
                        if (responseBodyStr.length() > 0) {
                            JSONObject data = new JSONObject(responseBodyStr);
                            int errorNo = data.getInt("error_no");
                            // For these error numbers the stored access token is emptied, so later
                            // builders leave access_token out, and an event with code 1400 and
                            // "xmly_login_none" is posted on the default bus.
                            if (errorNo == 100 || errorNo == 206 || errorNo == 212) {
                                SpMusicUtil.put(mContext, "xmly_access_token", "");
                                EventCenter<String> eventCenter = new EventCenter<>(1400, "xmly_login_none");
                                EventBus.getDefault().post(eventCenter);
                                tokenInValidRequestLogin = !tokenInValidRequestLogin;
                            }
                        }
                    } catch (Exception e) {
                        L.e("XMLYManager", e);
                    }
                }
                // Every non-2xx response ends here with -1004 and the status code, whether or not
                // the token branch ran.
                callback.failure(-1004, "服务器错误:" + code);
            }
        } catch (IOException e) {
            L.e("XMLYManager", e);
            Throwable cause = e;
            // Timeouts map to -1002 with a fixed message; every other IOException maps to -1001
            // with the offline string, the same code GET and POST use when no network is detected.
            if (e instanceof SocketTimeoutException) {
                cause = new SocketTimeoutException("请求超时，请重试");
            } else {
                callback.failure(-1001, mContext.getString(R.string.stander_network_avoid));
                return;
            }
            callback.failure(-1002, cause.getMessage());
        } catch (Exception e) {
            // All remaining exceptions are reported as -1003 with their message, which may be
            // null.
            L.e("XMLYManager", e);
            callback.failure(-1003, e.getMessage());
        }
    }

    /**
     * Branch order matters: the three OAuth paths are exact string matches, then substrings are
     * tested in turn, so a file containing both "records" and "radios" uses the track-records
     * builder. Anything unmatched gets the default signed builder.
     */
    public final String checkBuildParams(@NonNull XMLYRequest request) {
        String params;
        if ("oauth2/secure_access_token".equals(request.file())) {
            params = buildSecureAccessTokenParams(request);
        } else if ("oauth2/get_token_info".equals(request.file())) {
            params = buildGetTokenInfoParams(request);
        } else if ("/oauth2/refresh_token".equals(request.file())) {
            params = buildRefreshTokenParams(request);
        } else if (request.file().contains("records")) {
            params = buildTrackRecordsRequestParams(request);
        } else if (request.file().contains("play-info")) {
            params = buildPlayInfoRequestParams(request);
        } else if (request.file().contains("one_key_listen")
                || request.file().contains("area-radios")
                || request.file().contains("local-radios")
                || request.file().contains("network-radios")
                || request.file().contains("provinces")) {
            params = buildDailyListenRequestParams(request);
        } else {
            params = buildRequestParams(request);
        }
        return params;
    }

    @NonNull
    public final String buildSecureAccessTokenParams(@NonNull XMLYRequest request) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("client_id", KeyConfig.get().getXmlyKey());
        params.put("device_id", AppUtil.getImei(mContext));
        params.put("grant_type", "client_credentials");
        params.put("nonce", UUID.randomUUID().toString());
        params.put("timestamp", System.currentTimeMillis());
        // sig is put after all other keys so it is not part of the text it signs; when serialized,
        // the TreeMap still places it among the other keys in alphabetical order.
        params.put("sig", calculateSig(params));
        return buildParams(params);
    }

    @NonNull
    public final String buildGetTokenInfoParams(@NonNull XMLYRequest request) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("client_id", KeyConfig.get().getXmlyKey());
        params.put("client_secret", KeyConfig.get().getXmlySecret());
        params.put("device_id", AppUtil.getImei(mContext));
        params.put("access_token", getAccessToken());
        return buildParams(params);
    }

    @NonNull
    public final String buildAccessTokenParams(@NonNull XMLYRequest request) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("client_id", KeyConfig.get().getXmlyKey());
        params.put("client_secret", KeyConfig.get().getXmlySecret());
        params.put("device_id", AppUtil.getImei(mContext));
        params.put("grant_type", "authorization_code");
        try {
            String redirectUrlEncode = URLEncoder.encode(HttpConstants.getXmlyRedirectUrl(), UTF_8);
            params.put("redirect_uri", redirectUrlEncode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Request fields are merged after the fixed keys, so a request field with the same name
        // replaces a fixed one; a null result from convertParams is ignored.
        TreeMap<String, Object> paramsTree = convertParams(request);
        if (paramsTree != null && paramsTree.size() > 0) {
            params.putAll(paramsTree);
        }
        return buildParams(params);
    }

    @NonNull
    public final String buildRefreshTokenParams(@NonNull XMLYRequest request) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("client_id", KeyConfig.get().getXmlyKey());
        params.put("client_secret", KeyConfig.get().getXmlySecret());
        params.put("device_id", AppUtil.getImei(mContext));
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", getRefreshToken());
        try {
            String redirectUrlEncode = URLEncoder.encode(HttpConstants.getXmlyRedirectUrl(), UTF_8);
            params.put("redirect_uri", redirectUrlEncode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return buildParams(params);
    }

    @NonNull
    public final String buildRequestParams(@NonNull XMLYRequest request) {
        TreeMap<String, Object> params = createParamsTree(request);
        params.put("app_key", KeyConfig.get().getXmlyKey());
        params.put("client_os_type", 2);
        params.put("pack_id", mContext.getPackageName());
        String accessToken = getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("access_token", accessToken);
        }
        params.put("sig", calculateSig(params));
        return buildParams(params);
    }

    @NonNull
    public final String buildDailyListenRequestParams(@NonNull XMLYRequest request) {
        TreeMap<String, Object> params = createParamsTree(request);
        params.put("app_key", KeyConfig.get().getXmlyKey());
        String secureToken = getSecureToken();
        if (!TextUtils.isEmpty(secureToken)) {
            params.put("access_token", secureToken);
        }
        params.put("sig", calculateSig(params));
        return buildParams(params);
    }

    @NonNull
    public final String buildTrackRecordsRequestParams(@NonNull XMLYRequest request) {
        TreeMap<String, Object> params = createParamsTree(request);
        params.put("app_key", KeyConfig.get().getXmlyKey());
        String accessToken = getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("access_token", accessToken);
        }
        params.put("sig", calculateSig(params));
        return buildParams(params);
    }

    @NonNull
    public final String buildPlayInfoRequestParams(@NonNull XMLYRequest request) {
        TreeMap<String, Object> params = createParamsTree(request);
        params.put("app_key", KeyConfig.get().getXmlyKey());
        params.put("mac", "02:00:00:00:00:00");
        params.put("device_type", "android");
        String accessToken = getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("access_token", accessToken);
        }
        params.put("sig", calculateSig(params));
        return buildParams(params);
    }

    @NonNull
    public final String buildParams(@NonNull TreeMap<String, Object> params) {
        try {
            StringBuilder paramBuilder = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                paramBuilder.append("&").append(entry.getKey()).append("=");
                Object value = entry.getValue();
                if (value instanceof String) {
                    paramBuilder.append(URLEncoder.encode((String) entry.getValue(), UTF_8));
                } else {
                    paramBuilder.append(value);
                }
            }
            // remove first "&"
            paramBuilder.deleteCharAt(0);
            return paramBuilder.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Nullable
    public final String getAccessToken() {
        return SpMusicUtil.getString(mContext, "xmly_access_token", "");
    }

    @Nullable
    public final String getSecureToken() {
        return SpMusicUtil.getString(mContext, "xmly_secure_token", "");
    }

    @Nullable
    public final String getRefreshToken() {
        return SpMusicUtil.getString(mContext, "xmly_refresh_token", "");
    }

    @NonNull
    public final String calculateSig(@NonNull TreeMap<String, Object> params) {
        try {
            StringBuilder paramBuilder = new StringBuilder();
            if (params.size() > 0) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    paramBuilder.append("&").append(entry.getKey()).append("=").append(entry.getValue());
                }
                paramBuilder.deleteCharAt(0);
                byte[] encodeParams = Base64.encode(paramBuilder.toString().getBytes(UTF_8), Base64.NO_WRAP);
                String secret = KeyConfig.get().getXmlySecret();
                byte[] sha1Params = HMAC_SHA1(secret, encodeParams);
                if (sha1Params != null && sha1Params.length > 0) {
                    return MD5Utils.Md5(sha1Params);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    @NonNull
    public final TreeMap<String, Object> createParamsTree(@NonNull XMLYRequest request) {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("device_id", AppUtil.getImei(mContext));
        params.put("nonce", UUID.randomUUID().toString());
        params.put("timestamp", System.currentTimeMillis());
        TreeMap<String, Object> paramsTree = convertParams(request);
        if (paramsTree != null && paramsTree.size() > 0) {
            params.putAll(paramsTree);
        }
        return params;
    }

    @NonNull
    public final OkHttpClient getOkHttpClient() {
        if (this.mOkHttpClient == null) {
            this.mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(mConnectTimeOut, TimeUnit.SECONDS)
                    .writeTimeout(mConnectTimeOut, TimeUnit.SECONDS)
                    .readTimeout(mConnectTimeOut, TimeUnit.SECONDS)
                    .build();
        }
        return this.mOkHttpClient;
    }

    @NonNull
    @Override
    public XmlyAuthInfo getAuthInfo() {
        return new XmlyAuthInfo(mContext, KeyConfig.get().getXmlyKey(), mContext.getPackageName(), HttpConstants.getXmlyRedirectUrl(), Base64Encoder.encode(mContext.getPackageName()));
    }

    @Nullable
    @Override
    public String getLoginUrl() {
        try {
            AuthorizeRequest authorizeRequest = new AuthorizeRequest();
            String clientId = KeyConfig.get().getXmlyKey();
            String deviceId = AppUtil.getImei(mContext);
            String targetUrl = authorizeRequest.url() + "?client_id=" + clientId + "&response_type=code&device_id=" + deviceId + "&client_os_type=3&state=abc&redirect_uri=" + HttpConstants.getXmlyRedirectUrl();
            String fromUri = URLEncoder.encode(targetUrl, "UTF-8");
            return "https://m.ximalaya.com/login?fromUri=" + fromUri;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

}
