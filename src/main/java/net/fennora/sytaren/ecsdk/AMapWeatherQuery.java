/*
 * Fetches weather for the current city code and sends it to the car over PXC, retrying every 2
 * seconds until data arrives. queryWeather2 clears pending work, clears the released flag and
 * posts queryRunnable. queryRunnable requests live weather; on success it either sends that JSON
 * straight away or, for DA products, posts a ForCastRunnable that fetches forecasts, adds the
 * saved live data, and sends the combined JSON. Every retry and stage runs on the main looper
 * through queryHandler. releaseQuery2 clears that handler and sets released, so late results are
 * ignored.
 */
package net.fennora.sytaren.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.bridge.NaviBridge;
import net.fennora.sytaren.navi.utils.WeatherPresenter;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_WEATHER_RESULT;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.DAWeatherManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.weather.OnWeatherResultListener;
import net.fennora.sytaren.weather.entity.Lives;
import net.fennora.sytaren.weather.entity.WeatherInfo;

public class AMapWeatherQuery {
    @NonNull
    public final Handler queryHandler;
    @NonNull
    public final Context appContext;
    // Set by releaseQuery2() so that callbacks of requests still in flight schedule nothing more.
    private boolean released;

    public AMapWeatherQuery(@NonNull Context context) {
        queryHandler = new Handler(Looper.getMainLooper());
        // Only the application context is kept and reused for every PXC call and weather command.
        appContext = context.getApplicationContext();
    }

    /**
     * First stage: live weather. Each outcome ends in a retry, a forecast stage, or a sent
     * command.
     */
    public final Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            String districtCode = WeatherPresenter.getPresenter().getCityCode();
            // A null or empty city code means no request is made; this same runnable reposts
            // itself after 1000 * 2 = 2000 ms.
            if (districtCode != null && districtCode.length() > 0) {
                WeatherPresenter.getPresenter().getWeatherInfo(true, districtCode, new OnWeatherResultListener() {
                    @Override
                    public void onWeatherResult(@Nullable WeatherInfo info) {
                        // A result that arrives after releaseQuery2 is dropped, so it can neither
                        // send data nor schedule another retry.
                        if (released) {
                            return;
                        }
                        if (info != null) {
                            // Pending retries are cleared on success, so no second query fires
                            // after the data is already handled.
                            queryHandler.removeCallbacksAndMessages(null);
                            Lives lives = info.getLives();
                            L.d("AMapWeatherQuery", "onWeatherLiveSearched " + lives);
                            if (lives != null) {
                                PXCForCar p2c = PXCService.getInstance(appContext).getPXCForCar();
                                // DA products get a second, forecast request. Other products are
                                // sent the live-only JSON built from this info.
                                if (p2c.isDAProduct()) {
                                    queryHandler.post(new ForCastRunnable(lives));
                                } else {
                                    p2c.addSendCmdIfConnected(new ECP_P2C_WEATHER_RESULT(appContext, DAWeatherManager.getWeatherJson(info).toString()));
                                }
                            }
                        } else {
                            L.d("AMapWeatherQuery", "onReceiveQueryWeather() onWeatherLiveSearched() failed");
                            // On a null result the whole live query is retried 2 seconds later.
                            queryHandler.postDelayed(queryRunnable, 1000 * 2L);
                        }
                    }
                });
            } else {
                L.d("AMapWeatherQuery", "onReceiveQueryWeather() districtCode: " + districtCode);
                queryHandler.postDelayed(this, 1000 * 2L);
            }
        }
    };

    /**
     * Does nothing when weather is disabled. Otherwise it cancels anything pending and resets
     * released before posting, so calling it again restarts the cycle from the live stage.
     */
    public void queryWeather2() {
        boolean enableWeather = NaviBridge.getImpl().enableWeather();
        L.ps("AMapWeatherQuery", "queryWeather() enableWeather: " + enableWeather + ", mQueryWeatherHandler:" + queryHandler);
        if (enableWeather) {
            this.queryHandler.removeCallbacksAndMessages(null);
            released = false;
            this.queryHandler.post(queryRunnable);
        }
    }

    /**
     * released is set before the handler is cleared, so a callback already in flight stops as soon
     * as it checks the flag.
     */
    public void releaseQuery2() {
        L.d("AMapWeatherQuery", "releaseQuery()");
        released = true;
        this.queryHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Second stage for DA products. It carries the Lives from the first stage so both can be sent
     * together.
     */
    public final class ForCastRunnable implements Runnable {

        @NonNull
        public final Lives lives;

        public ForCastRunnable(@NonNull Lives lives) {
            this.lives = lives;
        }

        @Override
        public void run() {
            String districtCode = WeatherPresenter.getPresenter().getCityCode();
            if (districtCode != null && districtCode.length() > 0) {
                // Requests with false, where queryRunnable passes true.
                WeatherPresenter.getPresenter().getWeatherInfo(false, districtCode, new OnWeatherResultListener() {
                    @Override
                    public void onWeatherResult(@Nullable WeatherInfo info) {
                        if (released) {
                            return;
                        }
                        if (info != null) {
                            queryHandler.removeCallbacksAndMessages(null);
                            // The live data from the first stage replaces the lives on this
                            // result, so the JSON built from info and forecasts carries both.
                            info.setLives(lives);
                            List forecasts = info.getForecasts();
                            L.d("AMapWeatherQuery", "onWeatherLiveSearched " + forecasts);
                            // With null forecasts nothing is sent and, since the handler was just
                            // cleared, no retry follows.
                            if (forecasts != null) {
                                PXCService.getInstance(appContext)
                                        .getPXCForCar()
                                        .addSendCmdIfConnected(new ECP_P2C_WEATHER_RESULT(appContext, DAWeatherManager.getWeatherJson(info, forecasts).toString()));
                            }
                        } else {
                            L.d("AMapWeatherQuery", "onReceiveQueryWeather() onWeatherLiveSearched() failed");
                            // A failure here restarts from queryRunnable, so the live data is
                            // fetched again rather than reused.
                            queryHandler.postDelayed(queryRunnable, 1000 * 2L);
                        }
                    }
                });
            } else {
                L.d("AMapWeatherQuery", "onReceiveQueryWeather() districtCode: " + districtCode);
                // With no city code, this runnable reposts itself after 2 seconds and keeps its
                // saved Lives.
                queryHandler.postDelayed(this, 1000 * 2L);
            }
        }
    }
}
