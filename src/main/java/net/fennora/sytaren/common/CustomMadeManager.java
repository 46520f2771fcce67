/*
 * Keeps one process-wide copy of a per-channel configuration response, seeds it from local storage
 * on first use, and refreshes it from the server when onReceiveChannel delivers a channel.
 * requestCustomMade sends the request with a 3-second timeout on a main-looper handler. Success or
 * failure then runs on the main thread: the settings are written to shared preferences, registered
 * OnCustomMadeListener instances are notified, and on success the server wallpaper is applied.
 * While a request is in flight, getCustomMade queues callers in pendingListeners, and
 * callbackResponse answers each of them once and then empties the list. Readers always get a
 * non-null response, which is an empty default when nothing is cached.
 */
package net.fennora.sytaren.common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.common.base.DpiConfigPresenter;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.eventbus.EventCenter;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.api.CustomMadeHttp;
import net.fennora.sytaren.common.httpapi.model.BackgroundImage;
import net.fennora.sytaren.common.httpapi.model.HomeWidget;
import net.fennora.sytaren.common.httpapi.request.CustomMadeRequest;
import net.fennora.sytaren.common.httpapi.response.CustomMadeResponse;
import net.fennora.sytaren.common.utils.EasySimpleTarget;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.theme.WallpaperManager;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.CustomChannelHelper;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class CustomMadeManager {
    private static final String TAG = "CustomMadeManager";
    /**
     * Result listeners. notifyCustomMadeResult and unregister also lock on the list itself, which
     * a synchronized list needs for traversal to be consistent.
     */
    private final List<OnCustomMadeListener> listeners = Collections.synchronizedList(new ArrayList<OnCustomMadeListener>());
    /**
     * Main-looper handler used only for the request timeout, so removeCallbacksAndMessages(null)
     * cancels just that pending timeout.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set from the start of requestCustomMade until handleSuccess or handleFailure runs. While it
     * is set, getCustomMade queues callers and further requests are refused.
     */
    private final AtomicBoolean requestingCustomMade = new AtomicBoolean(false);

    /**
     * The channel that cacheResponse belongs to. hasCacheResponse compares against it.
     */
    @Nullable
    private String cacheChannel;
    @Nullable
    private CustomMadeResponse cacheResponse;

    private final CustomMadeCache cache = new CustomMadeCache();

    /**
     * Callers waiting on the in-flight request. getCustomMade fills it and callbackResponse drains
     * it.
     */
    private final @NonNull
    List<OnGetCustomMadeListener> pendingListeners = new ArrayList<>();

    /**
     * Declared volatile so the double-checked lock in get() hands other threads a fully
     * constructed instance.
     */
    private static volatile CustomMadeManager instance;

    /**
     * Reads the stored response for the current link channel, so readers get the last known config
     * before any network round trip. A missing, empty or unparsable entry leaves cacheResponse
     * null.
     */
    private CustomMadeManager() {
        final long start = System.currentTimeMillis();
        cacheChannel = ChannelUtil.getLinkChannel(MainApplication.getInstance());
        String cacheResp = cache.get(cacheChannel);
        if (cacheResp != null && cacheResp.length() > 0) {
            try {
                cacheResponse = (CustomMadeResponse) GsonUtils.fromJson(cacheResp, new com.google.gson.reflect.TypeToken<CustomMadeResponse>() {
                }.getType());
            } catch (Exception exception) {
                L.e(TAG, exception);
            }
        }
        L.d(TAG, String.format("newInstance mCacheChannel:%s, local cache:%s cost:%s ", cacheChannel, cacheResp, System.currentTimeMillis() - start));
    }


    /**
     * Shortcut for callers that only need the current values. It never returns null.
     */
    public static @NonNull
    CustomMadeResponse config() {
        return get().getNonNullResponse();
    }

    /**
     * Lazy singleton. The first call runs the constructor's storage read and JSON parse on the
     * calling thread.
     */
    public static CustomMadeManager get() {
        if (null == instance) {
            synchronized (CustomMadeManager.class) {
                if (null == instance) {
                    instance = new CustomMadeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called from both saveCustomData and saveErrorCustomData, so listeners hear about every
     * finished request, successful or not. Null entries are skipped.
     */
    private void notifyCustomMadeResult() {
        synchronized (listeners) {
            for (OnCustomMadeListener listener : listeners) {
                if (listener != null) {
                    listener.onCustomMadeResult();
                }
            }
        }
    }

    /**
     * Answers at once with the cached or default response, unless a request is in flight, in which
     * case the listener is held until callbackResponse runs. The connection state is computed only
     * for the log line.
     */
    public void getCustomMade(OnGetCustomMadeListener listener) {
        if (listener == null) {
            L.ps(TAG, "getCustomMade() listener = null");
            return;
        }
        boolean isRequestingCustomMade = requestingCustomMade.get();
        boolean isConnected = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting()
                || MediaProjectService.getInstance().isProjectionConnected();
        L.d(TAG, String.format("getCustomMade() listener:%s, isRequestingCustomMade:%s, isConnecting:%s", listener, isRequestingCustomMade, isConnected));
        if (isRequestingCustomMade) {
            pendingListeners.add(listener);
            return;
        }
        listener.onResponse(getNonNullResponse());
    }

    /**
     * Like getCustomMade but never waits: a caller during an in-flight request gets the previous
     * cached value or an empty default.
     */
    public void getCustomMadeFromCache(OnGetCustomMadeListener listener) {
        if (listener == null) {
            L.ps(TAG, "getCustomMadeFromCache() listener = null");
            return;
        }
        boolean isRequestingCustomMade = requestingCustomMade.get();
        boolean isConnected = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().isConnecting()
                || MediaProjectService.getInstance().isProjectionConnected();
        L.d(TAG, String.format("getCustomMadeFromCache() listener:%s, isRequestingCustomMade:%s, isConnecting:%s", listener, isRequestingCustomMade, isConnected));
        listener.onResponse(getNonNullResponse());
    }


    /**
     * Splits the wake-word value on '#'. "a" or "a#" stores a as the car keyword and removes the
     * default one, "a#b#c" stores a and b and ignores c, and an empty value removes both keys. A
     * value of only "#" splits into an empty array and leaves both keys unchanged.
     */
    private void saveMwvKeywords(Context context, @NonNull String keywords) {
        if (keywords.length() > 0) {
            String[] split = keywords.split("#");
            if (split.length == 1) {
                SpUtil.put(context, "key_car_mwv_keywords", split[0]);
                SpUtil.remove(context, "key_default_mwv_keywords");
            } else if (split.length >= 2) {
                SpUtil.put(context, "key_car_mwv_keywords", split[0]);
                SpUtil.put(context, "key_default_mwv_keywords", split[1]);
            }
        } else {
            SpUtil.remove(context, "key_car_mwv_keywords");
            SpUtil.remove(context, "key_default_mwv_keywords");
        }
    }

    /**
     * True only when a response is held and it was loaded or fetched for exactly this channel. A
     * null channel gives false.
     */
    public boolean hasCacheResponse(String channel) {
        return channel != null && channel.equals(cacheChannel) && cacheResponse != null;
    }

    /**
     * Success and failure both cancel the pending timeout before switching to the main thread. The
     * timeout itself detaches the HTTP listener and reports a failure with null data.
     */
    private void requestCustomMade(@NonNull final String channel) {
        if (requestingCustomMade.get()) {
            L.e(TAG, "requestCustomMade() isRequestingCustomMade true");
            return;
        }
        L.d(TAG, String.format("requestCustomMade() channel:%s, mCacheChannel:%s, mCacheResponse:%s", channel, cacheChannel, cacheResponse));
        requestingCustomMade.set(true);
        final HttpApiBase.JsonHttpResponseListener<CustomMadeResponse> listener = new HttpApiBase.JsonHttpResponseListener<CustomMadeResponse>() {
            // Order matters. cacheResponse must be set before applyServerWallpaper, which reads
            // it, and the flag must be cleared before callbackResponse, so a pending listener
            // that calls getCustomMade again is answered at once instead of being queued into a
            // list that is about to be cleared.
            private void handleSuccess(String channel, String body, CustomMadeResponse response) {
                cacheChannel = channel;
                L.d(TAG, "requestCustomMade() success: " + body);
                // A null or empty body is not written, so the previously stored copy stays. For
                // example, channel "x1" is stored under "customMade_x1".
                if (body != null) {
                    try {
                        if (body.length() > 0) {
                            SpUtil.put(MainApplication.getInstance(), String.format("customMade_%s", channel), body);
                        }
                    } catch (Exception exception) {
                        L.e("CustomMadeCache", exception);
                    }
                }
                saveCustomData(response, channel);
                cacheResponse = response;
                applyServerWallpaper();
                requestingCustomMade.set(false);
                callbackResponse(getNonNullResponse());
            }

            private void handleFailure(String data) {
                // On failure cacheChannel and cacheResponse keep their old values, so waiting
                // callers get the older config or an empty default.
                saveErrorCustomData(data);
                requestingCustomMade.set(false);
                callbackResponse(getNonNullResponse());
            }

            @Override
            public void onSuccess(CustomMadeResponse data, String body) {
                handler.removeCallbacksAndMessages(null);
                L.d(TAG, " onSuccess requestCustomMade() success: " + body);
                // State changes are made only on the main thread, where getCustomMade's queue and
                // the cached fields are read back.
                CBThreadPoolExecutor.runOnMainThread(() -> handleSuccess(channel, body, data));
            }

            @Override
            public void onFailure(Throwable e, String data) {
                L.d(TAG, " onFailure requestCustomMade() success: " + data);
                handler.removeCallbacksAndMessages(null);
                CBThreadPoolExecutor.runOnMainThread(() -> handleFailure(data));
            }
        };
        final CustomMadeHttp customMadeHttp = new CustomMadeHttp();

        customMadeHttp.setBody(new CustomMadeRequest());
        customMadeHttp.setOnJsonHttpResponseListener(listener);

        // Timeout in milliseconds: with no reply after 3000 ms, the request is treated as failed.
        final int request_timeout = 3000;
        // Clears any timeout left over from an earlier request before arming a new one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            L.d(TAG, " timeout: ");
            // With null data, saveErrorCustomData skips both the JSON check and the keyword
            // clearing, and only runs checkDeviceLevel and notifies listeners.
            customMadeHttp.setOnJsonHttpResponseListener(null);
            listener.onFailure(new SocketTimeoutException("custom wait timeout"), null);
        }, request_timeout);
        L.d(TAG, "wait request timeout: " + request_timeout);
        // Posted after the timeout is armed, so even a fast reply finds a timeout to cancel.
        customMadeHttp.post();
    }

    /**
     * Same as the three-argument form without the pay-function request.
     */
    public void onReceiveChannel(String channel, String huid) {
        onReceiveChannel(channel, huid, false);
    }

    /**
     * 收到channel后,获取配置;
     */
    public synchronized void onReceiveChannel(final String channel, final String huid, final boolean needRequestTrueMirrorPay) {
        // Synchronized, so channel arrivals reach requestCustomMade one at a time. An empty
        // channel or an SDK build returns before any request. The pay request is still sent when
        // asked, even if requestCustomMade returned early because a request was already running.
        L.ps(TAG, "onReceiveChannel() channel: " + channel + ", checkTrueMirrorPay:" + needRequestTrueMirrorPay);
        if (channel == null || channel.length() == 0) {
            return;
        }

        if (Config.isSdk()) {
            L.d(TAG, "onReceiveChannel() requestCustomMade with sdk return");
            return;

        }
        requestCustomMade(channel);
        if (needRequestTrueMirrorPay) {
            TrueMirrorPayManager.get().requestUserPayFunction(channel, huid);
        }
    }

    /**
     * 登录信息变化
     */
    public void onUserUserLoginChanged() {
        // Refreshes only the pay-function state, not the configuration. It does so only in stand
        // mode and only with both a link channel and a stored huid.
        final Context context = MainApplication.getInstance();
        final String huid = SpUtil.getCarHuid(context);
        final String channel = ChannelUtil.getLinkChannel(context);
        if (!Config.isStand() || TextUtils.isEmpty(channel) || TextUtils.isEmpty(huid)) {
            return;
        }
        L.d(TAG, "onUserUserLoginChanged() requestUserPayFunction with channel:" + channel + ", huid:" + huid);
        TrueMirrorPayManager.get().requestUserPayFunction(channel, huid);
    }

    private void saveErrorCustomData(String data) {
        L.d(TAG, "saveErrorCustomData = " + data);
        Context context = MainApplication.getInstance();
        try {
            if (data != null) {
                // Error code 9012 in a JSON body clears the stored forceLandscape flag. A body
                // that is not JSON is logged and skipped.
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("code") && jsonObject.getInt("code") == 9012) {
                    SpUtil.remove(MainApplication.getInstance(), "forceLandscape");
                }
            }
        } catch (Exception e) {
            L.e(TAG, "error = " + e.getMessage());
        }

        // A plain substring test, so any body containing both words, JSON or not, clears the wake
        // keywords. A null body from the timeout leaves them.
        if (data != null && (data.contains("code") && data.contains("message"))) {
            saveMwvKeywords(context, "");
        }

        VMBridge.getImpl().checkDeviceLevel("saveErrorCustomData");
        notifyCustomMadeResult();
    }

    private void saveCustomData(@Nullable CustomMadeResponse response, String mChannel) {
        Context context = MainApplication.getInstance();
        if (response != null) {
            // The dpi is stored per channel, so each channel keeps its own value.
            int dpi = response.getDpi();
            L.d(TAG, "response config dpi is: " + dpi);
            DpiConfigPresenter.getInstance().setDpi(mChannel, dpi);

            SpUtil.put(context, "sp_accessibility_control", response.isWifiControllerSwitchOpen());
            SpUtil.put(context, "sp_quit_mirror", response.isQuitMirrorOpen());
            // Stored inverted: an open speech feature writes key_disable_vr as false.
            SpUtil.put(context, "key_disable_vr", !response.isSpeechFeatureOpen());
            SpUtil.put(context, "is_open_auto_launch", response.isAutoStartOpen());
            SpUtil.put(context, "sp_show_twin_space", response.isTwinSpaceOpen());

            VMBridge.getImpl().checkDeviceLevel("saveCustomData");

            // When the server turns auto start off, the user setting is forced off as well. When
            // it is on, the user's setting is left alone.
            if (!response.isAutoStartOpen()) {
                SpUtil.put(context, "is_open_auto_launch_setting", false);
            }
            EventBus.getDefault().post(new EventCenter<>(1501));
            // The key is prefixed by channel; for example, "x1" gives "x1.sp_is_show_jovi_card".
            // An empty channel falls back to the cached link channel.
            SpUtil.put(context, (TextUtils.isEmpty(mChannel) ? ChannelUtil.getCachedLinkChannel() : mChannel) + ".sp_is_show_jovi_card", response.isJoviCardOpen());
            SpUtil.setSupportGame(context, response.supportFishingGame());
            SpUtil.put(context, "onlineMusic", response.supportQQMusic());

            // WeChat is forced off in stand mode or when the system virtual display is usable. The
            // voice switch is written only in the other branch, so it otherwise keeps its previous
            // value.
            if (Config.isStand() || MediaProjectService.getInstance().canUseSystemVirtualDisplay()) {
                setWechatEnable(false);
            } else {
                setWechatEnable(response.isWeChatSwitchOpen());
                setWechatVoiceFuncEnable(response.isWeChatVoiceOpen());
            }

            String switchValue = response.getSwitchValue("wakeUpWord", "");
            saveMwvKeywords(context, switchValue);
            // Stores only the component codes as a JSON array; for example, widgets with codes a
            // and b give ["a","b"]. A null or empty list removes the key.
            List<HomeWidget> widgets = response.getComponents();
            if (widgets != null && widgets.size() > 0) {
                JSONArray ja = new JSONArray();
                for (HomeWidget widget : widgets) {
                    ja.put(widget.getComponent_code());
                }
                SpUtil.put(context, "home_widget_sp_key", ja.toString());
            } else {
                SpUtil.remove(context, "home_widget_sp_key");
            }
        } else {
            saveMwvKeywords(context, "");
        }
        // Runs in both branches. A null response stores false.
        SpUtil.put(MainApplication.getInstance(), "forceLandscape", response != null && response.isForceLandscapeSwitchOpen());
        notifyCustomMadeResult();
    }

    private void applyServerWallpaper() {
        // Stand mode never takes wallpaper from the server.
        if (Config.isStand()) {
            return;
        }
        if (null == cacheResponse) {
            return;
        }
        List<BackgroundImage> bgList = cacheResponse.getBackground_pic();
        // With no server images, a wallpaper in mode 2, the mode this method passes when it sets
        // one, is reset. Other modes are left alone.
        if (bgList == null || bgList.isEmpty()) {
            if (WallpaperManager.get().getWallpaperMode() == 2) {
                L.d(TAG, "reset wallpaper");
                WallpaperManager.get().resetWallpaper();
            }
            return;
        }

        // Preloads every thumbnail and full picture, not just the one applied, so later switches
        // load from cache.
        for (BackgroundImage background : bgList) {//提前预缓存项目内的网络图片
            Glide.with(MainApplication.getInstance()).load(background.getThumbUrl()).preload();
            Glide.with(MainApplication.getInstance()).load(background.getPicUrl()).preload();
        }

        // The first configured image is the one applied when a change is needed.
        BackgroundImage background = bgList.get(0);
        String curServerWallpaperUrl = background.getPicUrl();
        if (TextUtils.isEmpty(curServerWallpaperUrl)) {
            L.e(TAG, "server wallpaper config invalid");
            return;
        }

        boolean needSetWallpaper = false;
        String setWallpaperLog = null;
        // The server wallpaper is applied when no wallpaper has been set yet.
        if (!WallpaperManager.get().isWallpaperHasSet()) {
            //第一次设定自定义服务器端配置的壁纸
            needSetWallpaper = true;
            setWallpaperLog = "auto set wallpaper from server config: ";
        } else {
            int wallpaperMode = WallpaperManager.get().getWallpaperMode();
            String curUserWallpaper = WallpaperManager.get().getWallpaperPath();
            // In mode 2 the current wallpaper is kept if it matches any server image. For example,
            // with list [A,B] a user on B stays on B, and a user on an older URL is moved to A. In
            // any other mode the user's choice is kept.
            if (wallpaperMode == 2) {
                //当前壁纸不在服务器端配置的壁纸中, 则更新壁纸
                needSetWallpaper = true;
                for (BackgroundImage bg : bgList) {
                    if (TextUtils.equals(bg.getPicUrl(), curUserWallpaper)) {
                        needSetWallpaper = false;
                        break;
                    }
                }
                setWallpaperLog = "auto update wallpaper from server config: ";
            }
        }

        if (needSetWallpaper) {
            L.d(TAG, setWallpaperLog + curServerWallpaperUrl);
            WallpaperManager.get().setCurrentWallpaper(2, curServerWallpaperUrl, true);
        }

        // For this channel type the first image's thumbnail and picture are also downloaded into
        // Glide's disk cache with DiskCacheStrategy.ALL.
        if (CustomChannelHelper.isFt()) {
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(MainApplication.getInstance())
                    .downloadOnly()
                    .load(background.getThumbUrl())
                    .apply(options)
                    .into(new EasySimpleTarget());

            Glide.with(MainApplication.getInstance())
                    .downloadOnly()
                    .load(curServerWallpaperUrl)
                    .apply(options)
                    .into(new EasySimpleTarget());
        }
    }

    public void setWechatEnable(boolean enable) {
        SpUtil.put(MainApplication.getInstance(), "wechat_enable_status", enable);
    }

    public void setWechatVoiceFuncEnable(boolean enable) {
        SpUtil.put(MainApplication.getInstance(), "wechat_voice_func_enable_status", enable);
    }

    /**
     * onPortSuccess defaults to doing nothing and is not called by this class.
     */
    public interface OnCustomMadeListener {
        void onCustomMadeResult();

        default void onPortSuccess() {
        }
    }

    /**
     * Null and already-registered listeners are ignored.
     */
    public void registerCustomMadeListener(OnCustomMadeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    public void unRegisterCustomMadeListener(OnCustomMadeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Iterates over a copy so a callback that touches pendingListeners does not disturb the loop.
     * Each waiting listener is answered once, then the list is emptied.
     */
    private void callbackResponse(CustomMadeResponse response) {
        if (pendingListeners.size() <= 0) {
            return;
        }
        for (OnGetCustomMadeListener listener : new ArrayList<>(pendingListeners)) {
            L.d(TAG, "callbackResponse() listener: " + listener);
            listener.onResponse(response);
        }
        pendingListeners.clear();
    }

    public interface OnGetCustomMadeListener {
        void onResponse(@NonNull CustomMadeResponse response);
    }

    /**
     * Returns null when nothing is cached, unlike getNonNullResponse.
     */
    public @Nullable
    List<BackgroundImage> getBackgroundImages() {
        return cacheResponse != null ? cacheResponse.getBackground_pic() : null;
    }

    /**
     * Returns a fresh default on each call while nothing is cached, so callers should not rely on
     * getting the same object back.
     */
    public @NonNull
    CustomMadeResponse getNonNullResponse() {
        if (cacheResponse != null) {
            return cacheResponse;
        }
        return new CustomMadeResponse();
    }

}
