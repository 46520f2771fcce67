/*
 * Sends JSON POST requests on a shared thread pool and delivers the results to an HttpUrlCallback
 * on the main thread. request builds the URL from base, version and endpoint name, then adds the
 * X-* headers from HttpConstant and a signature from getSign. It writes the Base64-encoded JSON
 * body and parses the reply as JSON. HTTP 200 with code 0 goes to onSuccess; any other status, a
 * non-zero code, an exception or a pool rejection goes to onFailure. The callback is read when a
 * request finishes, so setUrlCallback also affects requests already in flight.
 */
package net.fennora.sytaren.hud.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.fennora.sytaren.hud.protocol.utils.Base64Encoder;
import net.fennora.sytaren.hud.protocol.utils.HudProtocolLogger;
import net.fennora.sytaren.hud.protocol.utils.MD5Utils;

import org.json.JSONObject;

/**
 * Http 常用请求api类
 */
class HttpUrlConnectionApi {
    // ======================================
    // 线程池
    // ======================================
    public static final AtomicInteger threadNumber = new AtomicInteger(1);
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final int corePoolSize = CPU_COUNT * 2;
    public static final int maximumPoolSize = CPU_COUNT * 4;
    public static final long keepAliveTime = 0L;

    /**
     * A SynchronousQueue holds no tasks, so each request needs an idle thread or a new one, up to
     * maximumPoolSize. Past that, execute throws RejectedExecutionException, which request turns
     * into a failure callback. On 8 cores this gives 16 core and 32 maximum threads.
     */
    @SuppressWarnings("all")
    public static final Executor sThreadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), r -> new Thread(r, "Http-" + threadNumber.getAndIncrement()));
    // ======================================
    // 主线程Handler
    // ======================================
    public static final Handler uiHandler = new Handler(Looper.getMainLooper());
    // ======================================
    // 上下文
    // ======================================
    public final @NonNull Context mContext;

    public HttpUrlConnectionApi(@NonNull Context context) {
        // Keeps only the application context, because pool tasks use it after the caller may be
        // gone.
        this.mContext = context.getApplicationContext();
    }

    // 自定义回调
    public @Nullable HttpUrlCallback mUrlCallback;

    public void setUrlCallback(@Nullable HttpUrlCallback urlCallback) {
        mUrlCallback = urlCallback;
    }

    /**
     * Copies the field to a local so a concurrent setUrlCallback(null) between the check and the
     * call cannot cause a NullPointerException.
     */
    public final void callbackSuccess(JSONObject jsonObject) {
        HttpUrlCallback httpUrlCallback = this.mUrlCallback;
        if (httpUrlCallback != null) httpUrlCallback._onSuccess(jsonObject);
    }

    public final void callbackFailure(int errCode, String msg, @Nullable Throwable throwable) {
        HttpUrlCallback httpUrlCallback = this.mUrlCallback;
        if (httpUrlCallback != null) httpUrlCallback._onFailure(errCode, msg, throwable);
    }

    /**
     * _onSuccess and _onFailure post to the main looper, so subclasses implement onSuccess and
     * onFailure without handling threads themselves.
     */
    public abstract static class HttpUrlCallback {

        public final void _onSuccess(@NonNull JSONObject jsonObject) {
            uiHandler.post(() -> onSuccess(jsonObject));
        }

        public final void _onFailure(int errCode, String msg, @Nullable Throwable throwable) {
            uiHandler.post(() -> onFailure(errCode, msg, throwable));
        }

        public abstract void onSuccess(@NonNull JSONObject jsonObject);

        public abstract void onFailure(int errCode, String msg, @Nullable Throwable throwable);
    }

    // Post请求的封装方法

    public void request(final String relativeUrl, final JSONObject postContent) {
        // Uses the default 3000 ms timeout and HttpConstant's base URL.
        request(relativeUrl, postContent, 3000);
    }

    public void request(final String relativeUrl, final JSONObject postContent, long timeout_in) {
        request(HttpConstant.getBaseUrl(), relativeUrl, postContent, timeout_in);
    }

    public void request(final String api, final String relativeUrl, final JSONObject postContent, long timeout_in) {
        final int timeout;
        // Timeouts below 0 or above 10000 ms fall back to 3000. The value is used as both the
        // connect and the read timeout.
        if (timeout_in < 0 || timeout_in > 10000L) timeout = 3000;
        else timeout = (int) timeout_in;
        try {
        sThreadPool.execute(() -> {
            HttpURLConnection conn = null;
            try {
                // 1. 拼接url
                String urlString = String.format("%s/%s/%s%s", api, HttpConstant.VERSION_21, relativeUrl, HttpConstant.FORMAT);
                HudProtocolLogger.v("url:" + urlString);
                // 2. 打印
                HudProtocolLogger.v("body:" + postContent);
                // 3. 创建url对象
                URL url = new URL(urlString);
                //创建连接
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");//设置请求方式
                conn.setConnectTimeout(timeout);//设置连接超时时间
                conn.setReadTimeout(timeout);
                conn.setDoInput(true);//设置输入流，获取服务器端返回的数据
                conn.setDoOutput(true); // 设置输出流, 以便能够提交参数
                conn.setUseCaches(false);//POST请求不使用缓存
                conn.setRequestProperty("Content-Type", "application/text");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty(HttpConstant.XBIZ, HttpConstant.BIZ);
                // Header values are Base64 of JSON text. The signature is computed per request, so
                // its timestamp matches the send time.
                conn.setRequestProperty(HttpConstant.XCLIENT, Base64Encoder.encode(HttpConstant.getXClientJson(mContext).toString()));
                conn.setRequestProperty(HttpConstant.XDEVICE, Base64Encoder.encode(HttpConstant.getXDeviceJson(mContext).toString()));
                conn.setRequestProperty(HttpConstant.XPROJECT, HttpConstant.getXProject(mContext));
                conn.setRequestProperty(HttpConstant.XSIGN, getSign(relativeUrl));

                Map<String, List<String>> map = conn.getRequestProperties();
                for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                    HudProtocolLogger.v(entry.getKey() + ":" + entry.getValue());
                }

                conn.connect();
                // 获取输出流
                OutputStreamWriter oas = new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8);
                // 请求体为Base64编码后的JSON
                oas.write(Base64Encoder.encode(postContent.toString()));
                // 提交并关闭流
                oas.close();
                //判断请求是否成功;
                int responseCode = conn.getResponseCode();
                HudProtocolLogger.d("responseCode: " + responseCode);

                // Only a 200 body is read; any other status is reported with the HTTP code as
                // errCode.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    String result = baos.toString(String.valueOf(StandardCharsets.UTF_8)); // 获取流中数据 response
                    HudProtocolLogger.d("response: " + result);
                    is.close();
                    baos.close();
                    // A body that is not JSON throws JSONException, which the catch below reports
                    // as -200001.
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when "code" is absent, so a JSON reply without a code
                    // counts as success.
                    int code = jsonObject.optInt("code");
                    if (code == 0) { // 业务成功
                        callbackSuccess(jsonObject);
                    } else { // 业务错误
                        callbackFailure(code, jsonObject.optString("message"), null);
                    }
                } else {
                    callbackFailure(responseCode, "response code error", null);
                }
            } catch (Exception e) {
                HudProtocolLogger.e("request error:" + e);
                callbackFailure(-200001, e.getMessage(), e);
            } finally {
                // Runs on success, failure and exception alike, releasing the connection.
                if (conn != null) conn.disconnect();
            }
        });
        } catch (RejectedExecutionException e) {
            // Raised when every pool thread is busy; reported with the same -200001 code as
            // request errors.
            HudProtocolLogger.e("request error:" + e);
            callbackFailure(-200001, e.getMessage(), e);
        }
    }

    @NonNull
    public final String getSign(String relativeUrl) {
        String url = "/" + HttpConstant.VERSION_21 + "/" + relativeUrl + HttpConstant.FORMAT;
        long now = System.currentTimeMillis() / 1000;
        String sign = String.format("%s%s%s%s",
                HttpConstant.getImei(mContext),
                HttpConstant.appKey,
                url,
                now);
        // 不打印包含appKey的签名原文
        HudProtocolLogger.v("Sign:" + url + "," + now);
        return MD5Utils.Md5(sign).toUpperCase() + "," + now;
    }
}
