/*
 * Decides whether interconnection may start for a project, channel and flavor (modeLocation),
 * returning ALLOW, REFUSE or WAIT. A few fixed project packages get hard-coded flavor lists. Any
 * other project uses a per-channel status cached through SpUtil, which a background HTTP request
 * refreshes; only the next call sees that result. A request starts only when isOnRequesting is
 * clear, and a main-looper timer fails it after three seconds without an answer. A cached DEFAULT,
 * or no cache while offline, falls back to isDefaultSupport.
 */
package net.fennora.sytaren.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.BuildConfigBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.httpapi.HttpUrlConnectionApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its only instance state is the in-flight flag and the shared timeout handler.
 */
public class ProjectConfigUtil {

    public static volatile ProjectConfigUtil sInstance;

    public static ProjectConfigUtil getInstance() {
        if (sInstance == null) {
            synchronized (ProjectConfigUtil.class) {
                if (sInstance == null) {
                    sInstance = new ProjectConfigUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Cache and project lookups use the application context, so the static helpers need no
     * caller-supplied Context.
     */
    public static Context context() {
        return MainApplication.getInstance();
    }

    /**
     * 是否允许启动互联
     */
    public ConfigStatus requestConfig(String channelCode, int modeLocation) {
        // An empty project name is refused before any list, cache or network check.
        String project = PhoneBrandUtil.getProject(context());
        if (TextUtils.isEmpty(project)) {
            L.e(TAG, "error project package:" + context().getPackageName());
            return ConfigStatus.REFUSE;
        }

        // Projects matched from here on are answered only from their own flavor list and never
        // reach the cache or network.
        if ("com.cfmoto.cfmotointernational".equals(project)) {
            L.d(TAG, "request config with " + project);
            if (modeLocation == 65540 ||
                    modeLocation == 65536 ||
                    modeLocation == 65585) {
                return ConfigStatus.ALLOW;
            }
            return ConfigStatus.REFUSE;
        }

        if ("cfmoto.ridesync".equals(project)) {
            L.d(TAG, "request config with " + project);
            if (modeLocation == 65540 ||
                    modeLocation == 65536 ||
                    modeLocation == 65585) {
                return ConfigStatus.ALLOW;
            }
            return ConfigStatus.REFUSE;
        }

        if ("com.lxt.cfmoto".equalsIgnoreCase(project) || "com.lxt.cfmoto.dev".equalsIgnoreCase(project)) {
            L.d(TAG, "request config with " + project + " flavor:" + modeLocation);
            if (modeLocation == 65536) {
                return ConfigStatus.ALLOW;
            }
            return ConfigStatus.REFUSE;
        }
        // Example: flavor 65537 gives ALLOW here, while 65536, allowed by the group above, gives
        // REFUSE.
        if ("com.cfmoto".equalsIgnoreCase(project) || "com.cfmoto.dev".equalsIgnoreCase(project)) {
            L.d(TAG, "request config with " + project + " flavor:" + modeLocation);
            if (modeLocation == 65537) {
                return ConfigStatus.ALLOW;
            }
            return ConfigStatus.REFUSE;
        }
        // The release name is compared case-sensitively and the .dev name ignoring case.
        if ("com.cfmoto.zeeho".equals(project) || "com.cfmoto.zeeho.dev".equalsIgnoreCase(project)) {
            L.d(TAG, "request config with " + project + " flavor:" + modeLocation);
            if (modeLocation == 65541 || modeLocation == 65537) {
                return ConfigStatus.ALLOW;
            }
            return ConfigStatus.REFUSE;
        }
        // The cache is read before the request starts, so this call answers from an earlier
        // request's result; the new request only updates the cache.
        ConfigStatus cacheStatus = getCacheStatus(channelCode);
        if (NetUtils.isOpenNetWork(context())) {
            requestHttpConfig(project, channelCode, modeLocation);
            if (cacheStatus == null) {
                // No cached value while online: WAIT asks the caller to try again after the
                // request completes.
                return ConfigStatus.WAIT;
            }
            if (cacheStatus == ConfigStatus.DEFAULT) {
                return getDefaultStatus(modeLocation);
            }
            return cacheStatus;
        } else {
            // Offline example: flavor 3 with no cache gives getDefaultStatus(3) = ALLOW; flavor 1
            // gives REFUSE.
            if (cacheStatus == null || cacheStatus == ConfigStatus.DEFAULT) {
                return getDefaultStatus(modeLocation);
            }
            return cacheStatus;
        }
    }

    /**
     * The int values are what the cache stores. convert maps them back and returns null for
     * anything else, including the -1 that means nothing is cached.
     */
    public enum ConfigStatus {
        DEFAULT(1), ALLOW(2), REFUSE(3), WAIT(4);

        final private int value;

        @Nullable
        public static ConfigStatus convert(int curValue) {
            if (curValue == DEFAULT.value) {
                return DEFAULT;
            }
            if (curValue == ALLOW.value) {
                return ALLOW;
            }
            if (curValue == REFUSE.value) {
                return REFUSE;
            }
            if (curValue == WAIT.value) {
                return WAIT;
            }
            return null;
        }

        ConfigStatus(int value) {
            this.value = value;
        }
    }

    /**
     * Set when a request starts and cleared by onSuccess or onFailure, including the timer's
     * synthetic failure.
     */
    public final AtomicBoolean isOnRequesting = new AtomicBoolean(false);

    private final static String TAG = "ProjectConfigUtil";

    /**
     * Bound to the main looper, so the timeout fires there while the request starts on a pool
     * thread. One handler is shared by all requests.
     */
    public final Handler mTimeoutHandler = new Handler(Looper.getMainLooper());

    public final ConfigStatus getDefaultStatus(int modeLocation) {
        if (isDefaultSupport(modeLocation)) {
            return ConfigStatus.ALLOW;
        } else {
            return ConfigStatus.REFUSE;
        }
    }

    /**
     * Any success caches ALLOW without reading the response. Failure code 3042 caches DEFAULT and
     * 3043 caches REFUSE; any other code leaves the cache unchanged.
     */
    public final void requestHttpConfig(String project, String channelCode, int modeLocation) {
        CBThreadPoolExecutor.runOnSubThread(() -> {
            if (!isOnRequesting.compareAndSet(false, true)) {
                L.w(TAG, "requestHttpConfig() -> return because isOnRequesting");
                return;
            }
            HttpUrlConnectionApi.HttpUrlCallback httpUrlCallback = new HttpUrlConnectionApi.HttpUrlCallback() {
                @Override
                public void onSuccess(@NonNull JSONObject response) {
                    L.d(TAG, "onSuccess() response: " + response);
                    mTimeoutHandler.removeCallbacksAndMessages(null);
                    putCacheStatus(channelCode, ConfigStatus.ALLOW);
                    isOnRequesting.set(false);
                }

                @Override
                public void onFailure(int code, String msg, @Nullable Throwable t) {
                    L.d(TAG, "onFailure() code: " + code + ", message: " + msg + ", throwable: " + t);
                    mTimeoutHandler.removeCallbacksAndMessages(null);
                    if (code == 3042) {
                        putCacheStatus(channelCode, ConfigStatus.DEFAULT);
                    } else if (code == 3043) {
                        putCacheStatus(channelCode, ConfigStatus.REFUSE);
                    } else if (t != null) {
                        L.e(TAG, t);
                    }
                    isOnRequesting.set(false);
                }
            };
            HttpUrlConnectionApi httpUrlConnectionApi = new HttpUrlConnectionApi();
            httpUrlConnectionApi.setUrlCallback(httpUrlCallback);
            httpUrlConnectionApi.request(BuildConfigBridge.getImpl().getEnvironment().getUrl(), "project-connect-config", buildBody(project, channelCode, modeLocation));
            int waitTimeout = 3 * 1000;
            // Clears a timer left from an earlier request before arming this one.
            mTimeoutHandler.removeCallbacksAndMessages(null);
            // After 3 * 1000 = 3000 ms, the callback is detached from the connection and called
            // with -200001. That matches neither cached code, so only the in-flight flag is reset.
            mTimeoutHandler.postDelayed(() -> {
                Throwable t = new SocketTimeoutException("wait Timeout");
                httpUrlConnectionApi.setUrlCallback(null);
                httpUrlCallback.onFailure(-200001, t.getMessage(), t);
            }, waitTimeout);
            L.d(TAG, "wait request timeout: " + waitTimeout);
        });
    }

    private final static String KEY_CONFIG_STATUS = "KEY_CONFIG_STATUS_";

    /**
     * The key is the prefix plus channelCode, so each channel caches its own status; a missing
     * entry reads as -1 and yields null.
     */
    @Nullable
    public static ConfigStatus getCacheStatus(String channelCode) {
        int value = SpUtil.getInt(context(), KEY_CONFIG_STATUS + channelCode, -1);
        return ConfigStatus.convert(value);

    }

    public static void putCacheStatus(String channelCode, ConfigStatus configStatus) {
        SpUtil.put(context(), KEY_CONFIG_STATUS + channelCode, configStatus.value);
    }

    /**
     * Produces {"context":{"project_name":..,"channel_code":..,"flavor":..}}. A JSONException is
     * only printed, so the body may come back empty or partial.
     */
    @NonNull
    public static JSONObject buildBody(String project, String channelCode, int modeLocation) {
        JSONObject body = new JSONObject();
        try {
            JSONObject context = new JSONObject();
            context.put("project_name", project);
            context.put("channel_code", channelCode);
            context.put("flavor", modeLocation);
            body.put("context", context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Flavors 0, 3 and 4 are allowed by default; every other flavor is refused.
     */
    public static boolean isDefaultSupport(int flavor) {
        return flavor == 0 ||
                flavor == 3 ||
                flavor == 4;
    }


}
