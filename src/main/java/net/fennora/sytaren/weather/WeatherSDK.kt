/*
 * Initialises the Baidu map SDK and routes every weather query to the AMap or the BMap manager,
 * picked by the mutable type field, which starts as AMap. Callers change type before querying to
 * switch platforms. Any other platform value drops the request, and the listener is never called.
 */
package net.fennora.sytaren.weather

import android.app.Application

import com.baidu.mapapi.SDKInitializer

import net.fennora.sytaren.utils.L
import net.fennora.sytaren.weather.amap.AMapWeatherManager
import net.fennora.sytaren.weather.bmap.BMapWeatherManager

object WeatherSDK {
    const val TAG = "WeatherSDK"

    //平台类型
    var type = WeatherPlatformType.AMap

    fun init(application: Application) {
        // Privacy consent is set before initialize is called.
        SDKInitializer.setAgreePrivacy(application, true)
        SDKInitializer.initialize(application)
    }

    /**
     * Passes forceQuery as false, so the chosen manager may answer from its cache.
     */
    fun getWeatherInfo(
        liveData: Boolean,
        districtID: String,
        weatherInfoListener: OnWeatherResultListener
    ) {
        getWeatherInfo(liveData, districtID, false, weatherInfoListener)
    }

    fun getWeatherInfo(
        liveData: Boolean,
        districtID: String,
        forceQuery: Boolean,
        weatherInfoListener: OnWeatherResultListener
    ) {
        L.d(TAG, "getWeatherInfo->liveData: " + liveData + ", districtID: " + districtID)
        when (type) {
            WeatherPlatformType.AMap -> AMapWeatherManager.getWeather(
                liveData,
                districtID,
                forceQuery,
                weatherInfoListener
            )
            WeatherPlatformType.BMap -> BMapWeatherManager.getWeather(
                liveData,
                districtID,
                forceQuery,
                weatherInfoListener
            )
            else -> {
            }
        }
    }
}
