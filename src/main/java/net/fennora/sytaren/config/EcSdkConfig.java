package net.fennora.sytaren.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.ProjectionType;
import net.fennora.sytaren.config.fake.FakeConfigService;
import net.fennora.sytaren.config.http.DispatchService;
import net.fennora.sytaren.config.http.SdkDispatcher;
import net.fennora.sytaren.config.http.SdkDispatcherRequest;
import net.fennora.sytaren.config.http.SdkDispatcherResponse;
import net.fennora.sytaren.config.local.EcConfigData;
import net.fennora.sytaren.config.local.EcUiConfig;
import net.fennora.sytaren.http.ApiCallback;
import net.fennora.sytaren.http.ApiRequest;
import net.fennora.sytaren.http.ApiService;
import net.fennora.sytaren.utils.L;

import kotlin.Unit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The SDK configuration: the named config file (EcConfigData) and the dispatcher's answer for the
 * SDK key (SdkDispatcher), both fetched from the API host given (the environment's url_japi). The dispatcher's expiry,
 * flavor and channel gates refuse while no answer has come.
 */
public class EcSdkConfig {
    private static final String TAG = "EcSdkConfig";

    public interface OnResultListener {
        void onResult(boolean success);
    }

    @Nullable
    private volatile EcConfigData data;
    @Nullable
    private volatile SdkDispatcher dispatcher;

    @Nullable
    public EcConfigData getData() {
        return data;
    }

    @Nullable
    public SdkDispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * Fetches /sdk-config/{configName}.json; a parsed answer replaces the data.
     */
    public void requestConfig(@NonNull String baseUrl, @NonNull String configName, @Nullable OnResultListener callback) {
        ApiService.create(baseUrl, FakeConfigService.class).getFakeConfig(configName)
                .enqueue(new Callback<EcConfigData>() {
                    @Override
                    public void onResponse(@NonNull Call<EcConfigData> call, @NonNull Response<EcConfigData> response) {
                        EcConfigData body = response.body();
                        if (body != null) {
                            data = body;
                        }
                        L.d(TAG, "requestConfig " + configName + " code=" + response.code());
                        if (callback != null) {
                            callback.onResult(body != null);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<EcConfigData> call, @NonNull Throwable t) {
                        L.e(TAG, t);
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });
    }

    /**
     * Asks the dispatcher about the SDK key; a successful answer becomes the dispatcher whose gates
     * decide from then on.
     */
    public void requestDispatcher(@NonNull String baseUrl, @NonNull String key, @Nullable OnResultListener callback) {
        String packageName = MainApplication.getInstance().getPackageName();
        ApiService.create(baseUrl, DispatchService.class)
                .sdkDispatch(new ApiRequest<>(new SdkDispatcherRequest(key, packageName)))
                .enqueue(new ApiCallback<SdkDispatcherResponse>(
                        (code, message) -> {
                            L.e(TAG, "requestDispatcher code=" + code + " " + message);
                            if (callback != null) {
                                callback.onResult(false);
                            }
                            return Unit.INSTANCE;
                        },
                        throwable -> {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                            return Unit.INSTANCE;
                        },
                        () -> {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                            return Unit.INSTANCE;
                        },
                        response -> {
                            dispatcher = new SdkDispatcher(key, response);
                            if (callback != null) {
                                callback.onResult(true);
                            }
                            return Unit.INSTANCE;
                        }));
    }

    public boolean isKeyValid() {
        SdkDispatcher d = dispatcher;
        return d != null && !d.isKeyExpired();
    }

    public boolean verifyFlavorByDispatcher() {
        SdkDispatcher d = dispatcher;
        return d == null || d.isCheckFlavor();
    }

    public boolean verifyFlavor(@Nullable Integer flavor, @Nullable String channel) {
        SdkDispatcher d = dispatcher;
        if (d == null || d.isKeyExpired() || flavor == null || channel == null) {
            return false;
        }
        return d.isFlavorValid(String.valueOf(flavor)) && d.isChannelValid(channel);
    }

    /**
     * Which map SDKs the car's channel may use: NAVI_MAP_TYPE_AMAP and/or NAVI_MAP_TYPE_BAIDU bits,
     * 0 for none.
     */
    public int verifyChannelForMap(@Nullable String channel) {
        SdkDispatcher d = dispatcher;
        if (d == null || channel == null) {
            return 0;
        }
        int type = 0;
        if (d.isSupportAmapChannel(channel)) {
            type |= SdkDispatcher.NAVI_MAP_TYPE_AMAP;
        }
        if (d.isSupportBaiduMapChannel(channel)) {
            type |= SdkDispatcher.NAVI_MAP_TYPE_BAIDU;
        }
        return type;
    }

    private static boolean flag(@Nullable Boolean value, boolean defValue) {
        return value == null ? defValue : value;
    }

    @Nullable
    public String getAntiDisconnection() {
        SdkDispatcher d = dispatcher;
        if (d != null && !TextUtils.isEmpty(d.getAntiDisconnection())) {
            return d.getAntiDisconnection();
        }
        EcConfigData c = data;
        return c == null ? null : c.getAntiDisconnection();
    }

    public boolean supportAntiDisconnection() {
        return !TextUtils.isEmpty(getAntiDisconnection());
    }

    @Nullable
    public String getTalkieProject() {
        SdkDispatcher d = dispatcher;
        return d == null ? null : d.getTalkieProject();
    }

    public boolean supportTrtc() {
        SdkDispatcher d = dispatcher;
        return d != null && d.supportTrtc();
    }

    public boolean isFullConnect() {
        SdkDispatcher d = dispatcher;
        return d != null && d.isFullConnect();
    }

    public boolean isSupportCheckMapPSN() {
        SdkDispatcher d = dispatcher;
        return d != null && d.isSupportCheckMapPSN();
    }

    public int supportBaiDuNaviMode() {
        SdkDispatcher d = dispatcher;
        if (d != null && d.getBaiduNavMode() != SdkDispatcher.NAVI_MODE_TYPE_NONE) {
            return d.getBaiduNavMode();
        }
        EcConfigData c = data;
        return c == null || c.getSupportBaiduNaviMode() == null ? 0 : c.getSupportBaiduNaviMode();
    }

    public int getProjectType() {
        EcConfigData c = data;
        return c == null || c.getProjectType() == null ? ProjectionType.SPLIT_SCREEN.value() : c.getProjectType();
    }

    public int getSpeechEngine() {
        EcConfigData c = data;
        return c == null || c.getSupportSpeechEngine() == null ? -1 : c.getSupportSpeechEngine();
    }

    public int supportNiMessageNotice() {
        EcConfigData c = data;
        return c == null || c.getSupportNiMessageNotice() == null ? 0 : c.getSupportNiMessageNotice();
    }

    public int getMapNaviLayoutStyle() {
        EcConfigData c = data;
        return c == null || c.getMapNaviLayoutStyle() == null ? 0 : c.getMapNaviLayoutStyle();
    }

    @Nullable
    public EcUiConfig getUiConfig() {
        EcConfigData c = data;
        return c == null ? null : c.getUi();
    }

    /** No config value names a talkie-only start, so the app never starts into the talkie. */
    public boolean isDirectStartTalkie() {
        return false;
    }

    public boolean isProviderAmapKey() {
        EcConfigData c = data;
        return c != null && flag(c.getProviderAmapKey(), false);
    }

    public boolean isProviderBaiduKey() {
        EcConfigData c = data;
        return c != null && flag(c.getProviderBaiduKey(), false);
    }

    public boolean isShowPoiSelectOnNi() {
        EcConfigData c = data;
        return c != null && flag(c.getShowPoiSelectOnNi(), false);
    }

    public boolean supportMapHome() {
        EcConfigData c = data;
        return c != null && flag(c.getSupportMapHome(), false);
    }

    public boolean supportBroadcastTTSByNav() {
        EcConfigData c = data;
        return c != null && flag(c.getSupportBroadcastTTSByNav(), false);
    }

    public boolean supportWakeUp() {
        EcConfigData c = data;
        return c != null && flag(c.getSupportWakeUp(), false);
    }

    public boolean supportWakeUpViaPhoneMic() {
        EcConfigData c = data;
        return c != null && flag(c.getSupportWakeUpViaPhoneMic(), false);
    }

    public boolean supportPhoneStatusBarBack() {
        EcConfigData c = data;
        return c != null && flag(c.getSupportPhoneStatusBarBack(), false);
    }

    public boolean supportAboutPage() {
        EcConfigData c = data;
        return c == null || flag(c.getSupportAboutPage(), true);
    }

    public boolean supportCarStatusBar() {
        EcConfigData c = data;
        return c == null || flag(c.getSupportCarStatusBar(), true);
    }

    public boolean supportLockscreenFloating() {
        EcConfigData c = data;
        return c == null || flag(c.getSupportLockscreenFloating(), true);
    }

    public boolean supportMySetting() {
        EcConfigData c = data;
        return c == null || flag(c.getSupportMySetting(), true);
    }

    public boolean supportTouchTips() {
        EcConfigData c = data;
        return c == null || flag(c.getSupportTouchTips(), true);
    }
}
