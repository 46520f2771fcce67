/*
 * Keeps a repeating weather refresh that follows the device location, caches the latest result and
 * pushes it to registered listeners. startWeatherLooper checks the feature switches, clears
 * pending callbacks on the main handler, and schedules weatherLooperTask with a delay. The delay
 * depends on whether a district code and a cached result already exist. The task may first request
 * a one-shot location fix, then queries the weather SDK; when a non-null result arrives while
 * started is true, it calls startWeatherLooper again, which is what makes the loop repeat. Results
 * pass through handleWeatherResult, which fills a missing city name, stores the info and posts it
 * to listeners on the main thread, while stop ends the loop.
 */
package net.fennora.sytaren.navi.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.RunnableWithParameter;
import net.fennora.sytaren.baidumap.BMapLocationController;
import net.fennora.sytaren.bridge.NaviBridge;
import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.navi.model.LocationInfo;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.weather.OnWeatherResultListener;
import net.fennora.sytaren.weather.WeatherSDK;
import net.fennora.sytaren.weather.entity.WeatherInfo;

/**
 * 定位时，获取用户位置，再现查询天气
 */

public class WeatherPresenter {
    private static final String TAG = "WeatherPresenter";
    /**
     * Single shared instance, created on the first getPresenter call.
     */
    private static WeatherPresenter instance;
    /**
     * Set by startWeatherLooper and cleared by stop; the task's callbacks reschedule only while it
     * is true, so a result arriving after stop does not restart the loop.
     */
    private boolean started;
    /**
     * Last non-null result stored by handleWeatherResult; its presence selects the two-hour delay,
     * and it is replayed to newly registered listeners.
     */
    private WeatherInfo weatherInfo;
    /**
     * All scheduling goes through this main-looper handler, so removeCallbacksAndMessages(null)
     * drops every pending run of the task.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Accessed only while synchronized on the list itself; register rejects duplicates.
     */
    private final List<OnWeatherListener> listeners = new ArrayList<>();

    public static WeatherPresenter getPresenter() {
        if (instance == null) {
            synchronized (WeatherPresenter.class) {
                if (instance == null) {
                    instance = new WeatherPresenter();
                }
            }
        }
        return instance;
    }

    public void startWeatherLooper() {
        L.d(TAG, "startWeatherLooper");
        // Returning here leaves started and any pending callbacks as they were.
        if (!NaviBridge.getImpl().enableWeather()) {
            return;
        }
        if (Config.isSdk() && !KeyConfig.get().supportWeather()) {
            return;
        }
        // Clearing first keeps at most one pending run, because the task's own callbacks call back
        // into this method.
        mainHandler.removeCallbacksAndMessages(null);
        started = true;
        if (getCityCode() != null) { // 当前已经获取过位置了
            if (weatherInfo != null) { // 上次有数据>7200000ms后再更新
                // 1000 * 60 * 120 = 7,200,000 ms, two hours; the parameter tells the run whether
                // to request a location fix first, which happens only when navi customization is
                // supported.
                weatherLooperTask.setParameter(CustomMadeManager.config().supportNavi());
                mainHandler.postDelayed(weatherLooperTask, 1000 * 60 * 120);
            } else { // 0.2s 后获取
                // A location is known but no weather is cached, so the run skips the location fix
                // and queries after 200 ms.
                weatherLooperTask.setParameter(false);
                mainHandler.postDelayed(weatherLooperTask, 200);
            }

        } else {
            // No district code yet: retry in 2 s, and when Baidu is enabled start its location so
            // a code may exist by then.
            weatherLooperTask.setParameter(CustomMadeManager.config().supportNavi()); // 有地图，需要获取位置
            mainHandler.postDelayed(weatherLooperTask, 2_000);// 2s后再尝试
            // 尝试去获取位置
            if (NaviBridge.getImpl().enableBaidu()) {
                BMapLocationController.get().startLocation(MainApplication.getInstance());
            }
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * One shared stateful runnable; startWeatherLooper writes the parameter just before each post,
     * so a pending run uses the most recently set value.
     */
    private final RunnableWithParameter<Boolean> weatherLooperTask = new RunnableWithParameter<Boolean>() {
        private boolean parameter = false;

        @Override
        public Boolean getParameter() {
            return parameter;
        }

        @Override
        public void setParameter(Boolean parameter) {
            this.parameter = parameter;
        }

        @Override
        public void run() {
            // Both the success and the error callback of the one-shot fix go to queryWeather, so a
            // failed fix still queries with whatever district code is already known.
            if (getParameter() && CustomMadeManager.config().supportNavi()) {
                LocationProviderProxy.get().startLbsOnce(new LocationProviderProxy.ILocationListener() {
                    @Override
                    public void onLbsLocationProvider(@NonNull LocationInfo locationInfo) {
                        queryWeather();
                    }

                    @Override
                    public void onLocationError(int error, String errorDetail) {
                        L.e(TAG, "onLocationError: " + error + ", " + errorDetail);
                        queryWeather();
                    }
                });
            } else {
                queryWeather();
            }
        }

        // Reads the district code at run time; with a null or empty code and started still true it
        // calls startWeatherLooper, which then schedules the 2 s retry.
        private void queryWeather() {
            String districtCode = getCityCode();
            L.d(TAG, "onReceiveQueryWeather() districtCode: " + districtCode + ", start = " + started);
            if (districtCode != null && districtCode.length() > 0) {
                getWeatherInfo(true, districtCode, new OnWeatherResultListener() {
                    @Override
                    public void onWeatherResult(@Nullable WeatherInfo weatherInfo) {
                        if (NaviBridge.getImpl().enableBaidu()) {
                            // The callback parameter shadows the weatherInfo field here, so this
                            // fills in the city on the fresh result rather than on the cache.
                            if (weatherInfo != null && TextUtils.isEmpty(weatherInfo.getCity())) {
                                weatherInfo.setCity(BMapLocationController.get().getDistrict());
                            }
                        }
                        if (weatherInfo != null) {
                            if (started) {
                                // handleWeatherResult calls this listener before it stores the
                                // field, so on the first successful query the field is still null
                                // and this restart schedules another query after 200 ms; later
                                // restarts use the two-hour delay.
                                startWeatherLooper();
                            }
                            L.d(TAG, "onWeatherLiveSearched " + weatherInfo + ", start = " + started);
                        }
                    }
                });
            } else if (started) {
                startWeatherLooper();
            }
        }
    };

    /**
     * The navi location provider takes precedence over Baidu; returns null when neither is
     * enabled, and the provider's own value may also be null or empty.
     */
    @Nullable
    public String getCityCode() {
        if (NaviBridge.getImpl().enableNavi()) {
            return LocationProviderProxy.get().getDistrictCode();
        }
        if (NaviBridge.getImpl().enableBaidu()) {
            return BMapLocationController.get().getCityCode();
        }
        L.e(TAG, "cannot get location because not support amap and bmap");
        return null;
    }

    public void getWeatherInfo(boolean isLive, String locationCode, @Nullable OnWeatherResultListener listener) {
        getWeatherInfo(isLive, locationCode, false, listener);
    }

    /**
     * Uses the same source precedence as getCityCode and returns 0 when neither source is enabled;
     * getLatitude and getLongitude follow the same pattern.
     */
    public double getAltitude() {
        if (NaviBridge.getImpl().enableNavi()) {
            return LocationProviderProxy.get().getNearestAltitude();
        }
        if (NaviBridge.getImpl().enableBaidu()) {
            return BMapLocationController.get().getAltitude();
        }
        L.e(TAG, "cannot get getAltitude because not support amap and bmap");
        return 0;
    }

    public double getLatitude() {
        if (NaviBridge.getImpl().enableNavi()) {
            return LocationProviderProxy.get().getLatitude();
        }
        if (NaviBridge.getImpl().enableBaidu()) {
            return BMapLocationController.get().getLatitude();
        }
        L.e(TAG, "cannot get getLatitude because not support amap and bmap");
        return 0;
    }

    public double getLongitude() {
        if (NaviBridge.getImpl().enableNavi()) {
            return LocationProviderProxy.get().getLongitude();
        }
        if (NaviBridge.getImpl().enableBaidu()) {
            return BMapLocationController.get().getLongitude();
        }
        L.e(TAG, "cannot get getLongitude because not support amap and bmap");
        return 0;
    }

    /**
     * Copies the Baidu district into the city only when the district is non-empty and the city is
     * blank; the listener is called even for null info, but only non-null info is cached and
     * broadcast.
     */
    private void handleWeatherResult(OnWeatherResultListener listener, WeatherInfo info) {
        if (NaviBridge.getImpl().enableBaidu()) {
            if (info != null && !TextUtils.isEmpty(BMapLocationController.get().getDistrict()) && TextUtils.isEmpty(info.getCity())) {
                info.setCity(BMapLocationController.get().getDistrict());
            }
        }

        if (listener != null)
            listener.onWeatherResult(info);

        if (info != null) {
            this.weatherInfo = info;
            postLiveWeather(info);
        }
    }

    private void postLiveWeather(WeatherInfo info) {
        // Listener callbacks are delivered on the main thread, whichever thread the SDK answers
        // on.
        CBThreadPoolExecutor.runOnMainThread(() -> notifyLiveWeatherListeners(info));
    }

    /**
     * 根据城市编码和天气类型查找天气
     *
     * @param isLive       是否实时天气
     * @param locationCode 城市编码
     * @param isCache      是否从缓存获取
     */
    public void getWeatherInfo(boolean isLive, String locationCode, boolean isCache, @Nullable OnWeatherResultListener listener) {
        // An empty or null code returns without calling the listener, so the caller gets no
        // callback at all.
        if (TextUtils.isEmpty(locationCode)) {
            L.e(TAG, "getWeatherInfo() districtCode is empty");
            return;
        }
        // The three-argument overload reaches this call with isCache false.
        WeatherSDK.INSTANCE.getWeatherInfo(isLive, locationCode, isCache, info -> handleWeatherResult(listener, info));
    }

    /**
     * A listener is added at most once and immediately receives the cached result on the calling
     * thread; a null listener can be stored but is skipped on notify.
     */
    public void registerLiveWeatherLooper(OnWeatherListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        if (weatherInfo != null && listener != null) {
            listener.onLocalWeatherLiveResult(weatherInfo);
        }
    }

    private void notifyLiveWeatherListeners(final WeatherInfo weatherInfo) {
        synchronized (listeners) {
            // Iterates over a copy so that a listener unregistering inside its callback, which
            // re-enters this same lock, does not modify the list being looped over.
            for (OnWeatherListener listener : new ArrayList<>(listeners)) {
                if (listener != null) {
                    listener.onLocalWeatherLiveResult(weatherInfo);
                }
            }
        }
    }

    public void unRegisterLiveWeatherLooper(OnWeatherListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public interface OnWeatherListener {
        void onLocalWeatherLiveResult(WeatherInfo weatherInfo);
    }
}
