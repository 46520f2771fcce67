/*
 * Answers live or forecast weather queries for a district ID through the AMap WeatherSearch
 * service, with a two-hour in-memory cache for each query type. getWeather turns liveData into
 * query type 1 or 2. queryWeather then either returns the cached result or records the district
 * and time and starts an asynchronous search. Its callback builds a WeatherInfo, stores it in the
 * matching cache only if the district is still the last one requested, and hands it to the
 * listener, or null on failure. The caches, timestamps and district IDs are object fields shared
 * by every caller.
 */
package net.fennora.sytaren.weather.amap

import com.amap.api.services.weather.LocalWeatherForecastResult
import com.amap.api.services.weather.LocalWeatherLiveResult
import com.amap.api.services.weather.WeatherSearch
import com.amap.api.services.weather.WeatherSearchQuery
import com.blankj.utilcode.util.GsonUtils

import net.fennora.sytaren.common.base.MainApplication
import net.fennora.sytaren.utils.L
import net.fennora.sytaren.weather.OnWeatherResultListener
import net.fennora.sytaren.weather.WeatherDataFormatter
import net.fennora.sytaren.weather.entity.Forecasts
import net.fennora.sytaren.weather.entity.Lives
import net.fennora.sytaren.weather.entity.WeatherInfo

object AMapWeatherManager {
    const val TAG = "AMapWeatherManager"

    //最近一次的实时天气缓存
    var weatherInfoLiveCache: WeatherInfo? = null

    //最近一次的预测天气缓存
    var weatherInfoForecastCache: WeatherInfo? = null
    /**
     * Stamped when a network query is sent, not when its result arrives, so the two-hour window
     * counts from the request.
     */
    private var lastLiveCacheTime: Long = 0
    private var lasForecastCacheTime: Long = 0

    //最近一次实时天气的城市ID
    var lastLiveDistrictID = ""
    /**
     * District ID of the most recent forecast query. Together with lasForecastCacheTime it decides
     * whether weatherInfoForecastCache may be returned.
     */
    var lastForecastDistrictID = ""
    /**
     * Same as the four-argument overload with forceQuery false.
     */
    fun getWeather(
        liveData: Boolean,
        districtID: String,
        weatherInfoListener: OnWeatherResultListener
    ) {
        queryWeather(districtID, if (liveData) 1 else 2, false, weatherInfoListener)
    }

    fun getWeather(
        liveData: Boolean,
        districtID: String,
        forceQuery: Boolean,
        weatherInfoListener: OnWeatherResultListener
    ) {
        queryWeather(districtID, if (liveData) 1 else 2, forceQuery, weatherInfoListener)
    }

    /**
     * A cache is used only when the district matches, forceQuery is false, that cache is non-null
     * and the query type matches. If the cache has expired, control falls through to a fresh
     * network query.
     */
    private fun queryWeather(
        districtID: String,
        queryType: Int,
        forceQuery: Boolean,
        listener: OnWeatherResultListener
    ) {
        L.d(
            TAG, "districtID  002 : " + districtID
                    + ", lastLiveDistrictID: " + lastLiveDistrictID
                    + ", lastForecastDistrictID: " + lastForecastDistrictID
                    + ", weatherInfoLiveCache: " + weatherInfoLiveCache
                    + ", weatherInfoForecastCache: " + weatherInfoForecastCache
                    + ", lastLiveCacheTime: " + lastLiveCacheTime
                    + ", lasForecastCacheTime: " + lasForecastCacheTime
                    + " 当前时间: " + System.currentTimeMillis()
                    + ", forceQuery: " + forceQuery
        )
        L.d(TAG, "time live dx : " + (System.currentTimeMillis() - lastLiveCacheTime))
        L.d(
            TAG,
            "time forecast dx : " + (System.currentTimeMillis() - lasForecastCacheTime)
        )
        // queryType 1 = live weather, 2 = forecast
        if (districtID == lastLiveDistrictID && !forceQuery && weatherInfoLiveCache != null && queryType == 1) {
            //实时天气有效的数据缓存时间为2小时
            if (System.currentTimeMillis() - lastLiveCacheTime <= 2 * 1000 * 60 * 60) {
                // Age limit is 2*1000*60*60 = 7,200,000 ms. A live cache stamped 7,000,000 ms ago
                // is returned here, and one stamped 7,300,000 ms ago is queried again.
                L.d(TAG, "queryWeather: GaoDe weather live cache")
                // On a cache hit the listener runs synchronously, before queryWeather returns. On
                // the network path it is called later, from the search callback.
                listener.onWeatherResult(weatherInfoLiveCache)
                return
            }
        } else if (districtID == lastForecastDistrictID && !forceQuery && weatherInfoForecastCache != null && queryType == 2) {
            //预测天气数据有效时间为2小时
            if (System.currentTimeMillis() - lasForecastCacheTime <= 2 * 1000 * 60 * 60) {
                L.d(TAG, "queryWeather: GaoDe weather forecast cache")
                listener.onWeatherResult(weatherInfoForecastCache)
                return
            }
        }
        // The district and time are recorded before the search starts, whether or not it later
        // succeeds. For the same district the previous cache is kept, so later cache hits still
        // return it until a new result replaces it.
        if (queryType == 1) {
            lastLiveCacheTime = System.currentTimeMillis()
            // Clearing on a district change keeps one district's data from being served for
            // another.
            if (districtID != lastLiveDistrictID) weatherInfoLiveCache = null
            lastLiveDistrictID = districtID
        } else {
            lasForecastCacheTime = System.currentTimeMillis()
            if (districtID != lastForecastDistrictID) weatherInfoForecastCache = null
            lastForecastDistrictID = districtID
        }
        val query = WeatherSearchQuery(districtID, queryType)
        // A new WeatherSearch per call, so each callback keeps its own districtID and listener.
        val weatherSearch = WeatherSearch(MainApplication.getInstance())
        // The integer code passed to both callbacks is not checked. Success is judged only by a
        // non-null result object.
        weatherSearch.setOnWeatherSearchListener(object : WeatherSearch.OnWeatherSearchListener {
            override fun onWeatherLiveSearched(weatherLiveResult: LocalWeatherLiveResult?, i: Int) {
                L.d(
                    TAG,
                    "onWeatherLiveSearched: " + GsonUtils.toJson(weatherLiveResult?.liveResult)
                )
                if (weatherLiveResult != null && weatherLiveResult.liveResult != null) {
                    val liveResult = weatherLiveResult.liveResult
                    val lives = Lives(
                        liveResult.weather, liveResult.temperature, liveResult.windDirection,
                        liveResult.windPower, liveResult.humidity, liveResult.reportTime
                    )
                    val weatherInfo = WeatherInfo(liveResult.province, liveResult.city, liveResult.adCode, lives)
                    // A late reply for an earlier district still reaches its own listener but does
                    // not overwrite the cache of the newer district. The cached WeatherInfo is a
                    // separate object that shares the same Lives.
                    if (districtID == lastLiveDistrictID) weatherInfoLiveCache = WeatherInfo(liveResult.province, liveResult.city, liveResult.adCode, lives)
                    listener.onWeatherResult(weatherInfo)
                } else {
                    L.d(TAG, "weatherLiveResult is null")
                    // The cache is left as it was when no result comes back.
                    listener.onWeatherResult(null)
                }
            }

            override fun onWeatherForecastSearched(
                weatherForecastResult: LocalWeatherForecastResult?,
                i: Int
            ) {
                L.d(
                    TAG,
                    "onWeatherForecastSearched: " + GsonUtils.toJson(
                        weatherForecastResult?.forecastResult
                    )
                )
                if (weatherForecastResult != null && weatherForecastResult.forecastResult != null) {
                    val forecastResult = weatherForecastResult.forecastResult
                    // Each forecast day also gets a display weekday from getShowWeek, so a week of
                    // "3" gives "星期三".
                    val forecasts = forecastResult.weatherForecast.map { item ->
                        Forecasts(
                            item.date,
                            item.week,
                            WeatherDataFormatter.getShowWeek(item.week),
                            item.dayWeather,
                            item.dayTemp,
                            item.dayWindDirection,
                            item.dayWindPower,
                            item.nightWeather,
                            item.nightTemp,
                            item.nightWindDirection,
                            item.nightWindPower
                        )
                    }.toMutableList()
                    // Forecast results leave the live part null, and live results carry no
                    // forecasts.
                    val weatherInfo = WeatherInfo(
                        forecastResult.province,
                        forecastResult.city,
                        forecastResult.adCode,
                        null,
                        forecasts
                    )
                    // Same guard as the live branch: only a reply for the latest requested
                    // forecast district is cached.
                    if (districtID == lastForecastDistrictID) weatherInfoForecastCache =
                        WeatherInfo(forecastResult.province, forecastResult.city, forecastResult.adCode, null, forecasts)
                    listener.onWeatherResult(weatherInfo)
                } else {
                    L.d(TAG, "weatherForecastResult is null")
                    listener.onWeatherResult(null)
                }
            }
        })
        weatherSearch.setQuery(query)
        // Returns right away; the result comes only through the listener set above.
        weatherSearch.searchWeatherAsyn() // Asynchronous
    }
}
