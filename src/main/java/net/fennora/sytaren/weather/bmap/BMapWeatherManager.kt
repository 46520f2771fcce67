/*
 * Fetches live or daily-forecast weather for a district through the Baidu map SDK's WeatherSearch
 * and delivers a WeatherInfo to OnWeatherResultListener callbacks. getWeather first merges
 * identical requests in pendingRequests under a key from makeKey. It then answers from one of two
 * single-entry caches when the district matches and the entry is at most two hours old. Otherwise
 * it records the district and time and starts an SDK search, whose callback builds the
 * WeatherInfo, may refresh the cache, and drains every listener waiting under the key, passing
 * null when the SDK returns no data.
 */
package net.fennora.sytaren.weather.bmap

import com.baidu.mapapi.search.weather.WeatherDataType
import com.baidu.mapapi.search.weather.WeatherSearch
import com.baidu.mapapi.search.weather.WeatherSearchOption
import com.blankj.utilcode.util.SPUtils
import net.fennora.sytaren.utils.L
import net.fennora.sytaren.weather.OnWeatherResultListener
import net.fennora.sytaren.weather.WeatherDataFormatter
import net.fennora.sytaren.weather.entity.Forecasts
import net.fennora.sytaren.weather.entity.Lives
import net.fennora.sytaren.weather.entity.WeatherInfo

object BMapWeatherManager {

    const val TAG = "BMapWeatherManager"

    /**
     * Caps the forecast days kept; for example, seven returned days are cut to the first four.
     */
    const val MAX_SIZE: Int = 4

    /**
     * Read only when the district matches and the entry is within two hours; set to null when a
     * live search returns no data.
     */
    var weatherInfoLiveCache: WeatherInfo? = null
    var weatherInfoForecastCache: WeatherInfo? = null
    /**
     * Set when a search is sent, not when it answers, so cache age counts from the request time.
     */
    private var lastLiveCacheTime: Long = 0
    private var lasForecastCacheTime: Long = 0
    /**
     * Empty until the first search and changed before the search completes, so a later request for
     * another district stops the earlier reply from being cached.
     */
    var lastLiveDistrictID: String = ""
    var lastForecastDistrictID: String = ""

    /**
     * 待回调的 Listener 列表：key = isLive + "|" + districtID
     */
    private val pendingRequests = mutableMapOf<String, MutableList<OnWeatherResultListener>>()

    /**
     * For a district d, a live request gives "live|d" and a forecast request gives "forecast|d",
     * so live and forecast requests for one district never merge.
     */
    fun makeKey(isLive: Boolean, districtID: String): String =
        "${if (isLive) "live" else "forecast"}|$districtID"

    /**
     * Uses forceQuery false, so a cache entry may answer without a search.
     */
    fun getWeather(isLive: Boolean, districtID: String, weatherInfoListener: OnWeatherResultListener) {
        getWeather(isLive, districtID, false, weatherInfoListener)
    }

    /**
     * forceQuery true skips both caches but still merges with a pending request of the same key;
     * listeners run on the caller's thread for cache hits and from the SDK callback otherwise.
     */
    fun getWeather(isLive: Boolean, districtID: String, forceQuery: Boolean, weatherInfoListener: OnWeatherResultListener) {
        val key = makeKey(isLive, districtID)

        //合并相同的请求，所有等待中的请求都会收到结果回调
        synchronized(pendingRequests) {
            // Only the first caller for a key goes on to query; later callers are queued and
            // return, and they get the same result when the key is drained.
            if (pendingRequests.containsKey(key)) {
                //合并相同的请求，加入待回调的列表
                pendingRequests[key]?.add(weatherInfoListener)
                return
            }
            pendingRequests[key] = mutableListOf(weatherInfoListener)
        }

        val weatherDataType = if (isLive) WeatherDataType.WEATHER_DATA_TYPE_REAL_TIME else WeatherDataType.WEATHER_DATA_TYPE_FORECASTS_FOR_DAY
        L.d(TAG, "districtID  002 : " + districtID +
                ", lastLiveDistrictID: " + lastLiveDistrictID +
                ", lastForecastDistrictID: " + lastForecastDistrictID +
                ", weatherInfoLiveCache: " + weatherInfoLiveCache +
                ", weatherInfoForecastCache: " + weatherInfoForecastCache +
                ", lastLiveCacheTime: " + lastLiveCacheTime +
                ", lasForecastCacheTime: " + lasForecastCacheTime +
                " 当前时间:" + System.currentTimeMillis() +
                " ,forceQuery: " + forceQuery)

        L.d(TAG, "time live dx : " + (System.currentTimeMillis() - lastLiveCacheTime))
        L.d(TAG, "time forecast dx : " + (System.currentTimeMillis() - lasForecastCacheTime))

        // 60 * 2 * 60 * 1000 is 7,200,000 ms; a search sent at time t serves cached data until t +
        // 7,200,000, and one millisecond later it misses.
        if (districtID == lastLiveDistrictID
            && !forceQuery
            && weatherInfoLiveCache != null
            && weatherDataType == WeatherDataType.WEATHER_DATA_TYPE_REAL_TIME
            && System.currentTimeMillis() - lastLiveCacheTime <= 60 * 2 * 60 * 1000
        ) {
            L.d(TAG, "queryWeather: baidu weather live cache")
            //从缓存里面取出实时天气，然后回调
            synchronized(pendingRequests) {
                // Removing the key inside the lock hands out the listener list only once;
                // listeners are called while the lock is held.
                pendingRequests.remove(key)?.forEach {
                    it.onWeatherResult(weatherInfoLiveCache)
                }
            }
            return
        }

        if (districtID == lastForecastDistrictID
            && !forceQuery
            && weatherInfoForecastCache != null
            && weatherDataType == WeatherDataType.WEATHER_DATA_TYPE_FORECASTS_FOR_DAY
            && System.currentTimeMillis() - lasForecastCacheTime <= 60 * 2 * 60 * 1000
        ) {
            L.d(TAG, "queryWeather: baidu weather forecast cache")
            //从缓存里面取出预报天气，然后回调
            synchronized(pendingRequests) {
                pendingRequests.remove(key)?.forEach {
                    it.onWeatherResult(weatherInfoForecastCache)
                }
            }
            return
        }

        // Written before the request, so later calls treat this district as current for cache
        // checks and for the callback's cache update.
        if (weatherDataType == WeatherDataType.WEATHER_DATA_TYPE_REAL_TIME) {
            lastLiveCacheTime = System.currentTimeMillis()
            lastLiveDistrictID = districtID
        } else {
            lasForecastCacheTime = System.currentTimeMillis()
            lastForecastDistrictID = districtID
        }

        // Stores the current time under the TAG key through SPUtils; nothing here reads it back.
        SPUtils.getInstance().put(TAG, System.currentTimeMillis())
        val option: WeatherSearchOption = WeatherSearchOption().weatherDataType(weatherDataType).districtID(districtID)
        val mWeatherSearch = WeatherSearch.newInstance()
        // The captured isLive and key choose the branch and which waiting listeners are drained.
        mWeatherSearch?.setWeatherSearchResultListener { weatherSearchResult ->
            L.d(TAG, "getWeather weatherSearchResult status: " + weatherSearchResult.status + " error :" + weatherSearchResult.error)
            if (isLive) {
                val realTimeWeather = weatherSearchResult.realTimeWeather
                if (realTimeWeather != null) {
                    // Temperature and humidity become strings through templates.
                    val live = Lives(realTimeWeather.phenomenon, "${realTimeWeather.temperature}",
                        realTimeWeather.windDirection, realTimeWeather.windPower, "${realTimeWeather.relativeHumidity}", realTimeWeather.updateTime)
                    val weatherInfo = WeatherInfo(weatherSearchResult.location.province,
                        weatherSearchResult.location.districtName,
                        weatherSearchResult.location.districtID, live
                    )
                    L.d(TAG, "getWeather lives: $weatherInfo")
                    // The cache is updated only if no request for another district started since;
                    // the listeners get weatherInfo either way.
                    if (districtID == lastLiveDistrictID) weatherInfoLiveCache = WeatherInfo(
                        weatherSearchResult.location.province,
                        weatherSearchResult.location.districtName,
                        weatherSearchResult.location.districtID, live
                    )
                    synchronized(pendingRequests) {
                        pendingRequests.remove(key)?.forEach {
                            it.onWeatherResult(weatherInfo)
                        }
                    }
                } else {
                    L.e(TAG, "onGetWeatherResult realTimeWeather is null")
                    // Clearing the cache means the next call searches again instead of returning
                    // older data.
                    weatherInfoLiveCache = null
                    //无缓存,清空结果
                    synchronized(pendingRequests) {
                        pendingRequests.remove(key)?.forEach {
                            it.onWeatherResult(null)
                        }
                    }
                }
            } else {
                if (weatherSearchResult.forecasts != null) {
                    // The week is kept both raw and converted through
                    // WeatherDataFormatter.getWeek.
                    var forecastsList: MutableList<Forecasts> = weatherSearchResult.forecasts.map {
                        Forecasts(it.date, WeatherDataFormatter.getWeek(it.week), it.week, it.phenomenonDay,
                            "${it.highestTemp}", it.windDirectionDay, it.windPowerDay,
                            it.phenomenonNight, "${it.lowestTemp}", it.windDirectionNight, it.windPowerNight)
                    }.toMutableList()
                    //最多保留 MAX_SIZE 天的预报
                    if (forecastsList.size > MAX_SIZE) {
                        // subList returns a view over the mapped list, keeping its first MAX_SIZE
                        // entries.
                        forecastsList = forecastsList.subList(0, MAX_SIZE)
                    }
                    val weatherInfo = WeatherInfo(weatherSearchResult.location.province,
                        weatherSearchResult.location.districtName,
                        weatherSearchResult.location.districtID, null, forecastsList
                    )
                    L.d(TAG, "getWeather forecasts: $weatherInfo")
                    if (districtID == lastForecastDistrictID) weatherInfoForecastCache = WeatherInfo(
                        weatherSearchResult.location.province,
                        weatherSearchResult.location.districtName,
                        weatherSearchResult.location.districtID, null, forecastsList
                    )
                    synchronized(pendingRequests) {
                        pendingRequests.remove(key)?.forEach {
                            it.onWeatherResult(weatherInfo)
                        }
                    }
                } else {
                    L.e(TAG, "onGetWeatherResult forecasts is null")
                    // Clearing the cache means the next forecast call searches again.
                    weatherInfoForecastCache = null
                    //无缓存,清空结果
                    synchronized(pendingRequests) {
                        pendingRequests.remove(key)?.forEach {
                            it.onWeatherResult(null)
                        }
                    }
                }
            }
        }
        // Starts the asynchronous search; unless a cache hit already returned, waiting listeners
        // are called only from the result listener set above.
        mWeatherSearch?.request(option)
    }
}
