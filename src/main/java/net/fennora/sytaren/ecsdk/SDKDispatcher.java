/*
 * Holds the SDK key and a cache of its project configuration, and coordinates loading that
 * configuration. preInit must run first, because it stores the key and fills configCache from
 * shared preferences under that key. firstInit answers at once from a stored entry when one
 * exists; otherwise it shows loading and either starts init or queues its callback. init queues
 * callbacks in the static callbackList, runs InitConfigRunnable on the thread pool when the
 * network is reachable, or registers a reconnect listener to run it later. The result may refill
 * configCache from preferences before the queue is flushed, and most remaining methods read from
 * configCache.
 */
package net.fennora.sytaren.ecsdk;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.httpapi.response.ProjectConfigResponse;
import net.fennora.sytaren.ecsdk.impl.FirstInitCallBack;
import net.fennora.sytaren.ecsdk.impl.InitConfigRunnable;
import net.fennora.sytaren.ecsdk.inter.EcInitCallback;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.SpUtil;

/**
 * 总分发器
 */

@Deprecated
public class SDKDispatcher {

    /**
     * Volatile for the double-checked locking in getDispatcher().
     */
    public static volatile SDKDispatcher dispatcher;
    /**
     * Static queue of callbacks waiting for a configuration load, guarded by its own monitor; it
     * is emptied on success and by callBackFailAndClear, but not by callBackFail.
     */
    public static final List<EcInitCallback> callbackList = new ArrayList<>();
    public final SDKResponseConfigCache configCache = new SDKResponseConfigCache();
    /**
     * Set by preInit; it is the shared-preferences entry name for the stored configuration and is
     * passed to InitConfigRunnable.
     */
    public String key;
    /**
     * Created on the first offline init and reused by later offline calls until onDestroy clears
     * it.
     */
    public NetworkReceiver.OnConnectStateChangedListener onConnectStateChangedListener;

    public static SDKDispatcher getDispatcher() {
        if (dispatcher == null) {
            synchronized (SDKDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new SDKDispatcher();
                }
            }
        }
        return dispatcher;
    }

    /**
     * A missing preference yields "" as the string passed to convert2Object.
     */
    public void preInit(String sdkKey) {
        Application mContext = MainApplication.getInstance();
        key = sdkKey;
        configCache.setmCacheConfig(ProjectConfigResponse.convert2Object(SpUtil.getString(mContext, key, "")));
        L.d("SDKDispatcher", "mCacheConfig = " + configCache);
    }

    public void firstInit(FirstInitCallBack firstInitListener) {
        Application mContext = MainApplication.getInstance();
        // A non-empty stored string under key means an earlier load saved configuration.
        String sdkKey = SpUtil.getString(mContext, key, "");
        //查看本地是否有缓存
        if (!TextUtils.isEmpty(sdkKey)) {
            //检查key是否过期
            if (isKeyValid()) {
                // With stored configuration the listener is answered synchronously, by success or
                // failure depending on the cache's validity.
                L.d("SDKDispatcher", "firstInit sdkKey valid");
                if (firstInitListener != null) {
                    firstInitListener.onInitSuccess();
                }
            } else {
                L.d("SDKDispatcher", "firstInit sdkKey invalid");
                if (firstInitListener != null) {
                    firstInitListener.onInitFail();
                }
            }
        } else {
            // The flag is read before onFirstShowLoading runs.
            boolean isIsFirstInitHttpConfig = InitConfigRunnable.isIsFirstInitHttpConfig();
            //显示loading
            if (firstInitListener != null) {
                firstInitListener.onFirstShowLoading();
            }
            // The stored string is read again after the loading callback, so the queueing decision
            // below uses the current value.
            sdkKey = SpUtil.getString(mContext, key, "");
            L.d("SDKDispatcher", "firstInit sdkKey empty" +
                    " isIsFirstInitHttpConfig = " + isIsFirstInitHttpConfig + ", sdkKey = " + sdkKey);
            // When the flag is false, the listener is only queued, and only if nothing is stored
            // yet; it is answered when some later init result flushes callbackList.
            if (isIsFirstInitHttpConfig) {
                init(firstInitListener);
            } else {
                if (TextUtils.isEmpty(sdkKey)) {
                    synchronized (callbackList) {
                        callbackList.add(firstInitListener);
                    }
                }
            }
        }
    }

    /**
     * A null callback is allowed; the load still starts, and only already queued callbacks are
     * notified.
     */
    public void init(@Nullable EcInitCallback firstInitListener) {
        if (firstInitListener != null) {
            synchronized (callbackList) {
                callbackList.add(firstInitListener);
            }
        }
        Context mContext = MainApplication.getInstance();
        // The third argument passes the cache's expiry state to the runnable.
        InitConfigRunnable configRunnable = new InitConfigRunnable(key, new EcInitCallback() {
            @Override
            public void onSuccess() {
                L.d("SDKDispatcher", "onSuccess mCacheConfig = " + configCache.getmCacheConfig());
                // Refills from preferences when nothing is cached or the cached config has at most
                // two entries; for example, a config of size 2 is replaced by what is stored under
                // key.
                if (configCache.getmCacheConfig() == null || configCache.getmCacheConfig().size() <= 2) {
                    configCache.setmCacheConfig(ProjectConfigResponse.convert2Object(SpUtil.getString(mContext, key, "")));
                }
                callBackSuccess();
            }

            @Override
            public void onError(int code, String message) {
                L.d("SDKDispatcher", "onError message" + message);
                // Refills only when nothing is cached and the code is not -100, the code init
                // itself reports for no network; all queued callbacks are then failed and cleared.
                if (configCache.getmCacheConfig() == null && code != -100) {
                    configCache.setmCacheConfig(ProjectConfigResponse.convert2Object(SpUtil.getString(MainApplication.getInstance(), key, "")));
                }
                callBackFailAndClear(code, message);
            }
        }, configCache.isKeyExpired());
        if (NetUtils.isOpenNetWorkByTry(mContext)) {
            CBThreadPoolExecutor.getThreadPoolExecutor().execute(configRunnable);
        } else {
            // Offline, the queue is failed only when the cached key is invalid and is not cleared,
            // so the same callbacks can still be notified if the runnable later completes.
            if (!configCache.isKeyValid()) {
                callBackFail(-100, "no network");
            }
            L.d("SDKDispatcher", "register");
            // The listener keeps the runnable from the first offline call, so later offline calls
            // reuse that runnable rather than configRunnable.
            if (onConnectStateChangedListener == null) {
                onConnectStateChangedListener = new NetWorkReconnectListener(configRunnable);
            }
            // Registration removes duplicates, so repeated offline calls leave one entry.
            NetworkReceiver.get().registerConnectStateListener(onConnectStateChangedListener);
        }
    }

    /**
     * Null entries, which firstInit can queue, are skipped; the queue is cleared after every
     * callback has been called.
     */
    public final void callBackSuccess() {
        synchronized (callbackList) {
            for (EcInitCallback callBack : callbackList) {
                L.d("SDKDispatcher", "callBackSuccess callBack = " + callBack);
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
            callbackList.clear();
        }
    }

    /**
     * Leaves the queue intact so the same callbacks can receive a later result.
     */
    public final void callBackFail(int code, String message) {
        synchronized (callbackList) {
            for (EcInitCallback callBack : callbackList) {
                L.d("SDKDispatcher", "callBackFail callBack = " + callBack);
                if (callBack != null) {
                    callBack.onError(code, message);
                }
            }
        }
    }

    /**
     * Same as callBackFail, but empties the queue afterwards.
     */
    public final void callBackFailAndClear(int code, String message) {
        synchronized (callbackList) {
            for (EcInitCallback callBack : callbackList) {
                L.d("SDKDispatcher", "callBackFailAndClear callBack = " + callBack);
                if (callBack != null) {
                    callBack.onError(code, message);
                }
            }
            callbackList.clear();
        }
    }

    public void remove(FirstInitCallBack callBack) {
        synchronized (callbackList) {
            callbackList.remove(callBack);
        }
    }


    /**
     * Drops the listener so the next offline init builds a new one with a fresh runnable.
     */
    public void onDestroy() {
        if (onConnectStateChangedListener != null) {
            NetworkReceiver.get().unRegisterConnectStateListener(onConnectStateChangedListener);
            onConnectStateChangedListener = null;
        }
    }

    public boolean hasKey(String key) {
        return configCache.hasKey(key);
    }

    public boolean isKeyValid() {
        return configCache.isKeyValid();
    }

    public boolean isKeyExpired() {
        return configCache.isKeyExpired();
    }

    public String getUserKey() {
        return key;
    }

    public boolean isChannelValid(String channel) {
        return configCache.isChannelValid(channel);
    }

    public boolean isFlavorValid(Integer flavor) {
        return configCache.isFlavorValid(flavor);
    }

    public boolean supportHUD() {
        return configCache.supportBleHud();
    }

    public boolean supportPhoneSpeech() {
        return configCache.supportPhoneSpeech();
    }

    public boolean supportSpeechFunction() {
        return configCache.supportSpeechFunction();
    }

    public boolean supportVerifyFlavor() {
        return configCache.supportVerifyFlavor();
    }

    /**
     * Returns defaultValue until a configuration has been cached; after that the cache's connect
     * type is returned.
     */
    public int supportConnect(int defaultValue) {
        if (configCache.getmCacheConfig() == null) {
            return defaultValue;
        }
        return configCache.getResponseConnectType();
    }

    public int getNavMode() {
        return configCache.getNavMode();
    }

    public boolean isFullConnect() {
        return configCache.isFullConnect();
    }

    public int getResponseFunction() {
        return configCache.getResponseFunction();
    }

    public int getSingleConnectType() {
        return configCache.getSingleConnectType();
    }

    public boolean getBooleanValue(String key, boolean defVal) {
        return configCache.getBooleanValue(key, defVal);
    }

    public boolean isSupportYoutube() {
        return configCache.isSupportYoutube();
    }

    public boolean isSupportVoice() {
        return configCache.isSupportVoice();
    }

    public boolean isSupportSpotify() {
        return configCache.isSupportSpotify();
    }

    public boolean isSupportMapBox() {
        return configCache.isSupportMapBox();
    }

    public boolean isSupportTrackGroup() {
        return configCache.isSupportTrackGroup();
    }

    public boolean isSupportCheckMapboxPSN() {
        return configCache.isSupportCheckMapboxPSN();
    }

    public @Nullable
    String getTalkieProject() {
        return configCache.getTalkieProject();
    }

    /**
     * Support depends only on whether the configuration contains the "antiDisconnection" key.
     */
    public boolean supportAntiDisconnection() {
        return hasKey("antiDisconnection");
    }

    public @Nullable
    String getAntiDisconnection() {
        return configCache.getAntiDisconnection();
    }

    /**
     * Reruns the configuration load once connectivity returns.
     */
    public static class NetWorkReconnectListener implements NetworkReceiver.OnConnectStateChangedListener {

        public final @NonNull
        InitConfigRunnable runnable;

        public NetWorkReconnectListener(@NonNull InitConfigRunnable configRunnable) {
            runnable = configRunnable;
        }

        @Override
        public boolean onConnect() {
            L.e("SDKDispatcher", "onConnect isIsFirstInitHttpConfig  = " + InitConfigRunnable.isIsFirstInitHttpConfig());
            // The runnable is scheduled with a 1000 ms delay only when the flag is set; returning
            // true removes this listener from NetworkReceiver after its first connect either way.
            if (InitConfigRunnable.isIsFirstInitHttpConfig()) {
                CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(runnable, 1000);
            }
            return true;
        }
    }


}
