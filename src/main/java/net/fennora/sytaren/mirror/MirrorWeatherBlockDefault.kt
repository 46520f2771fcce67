/*
 * Shows a weather card with the city, current temperature, condition text and icon, and the day's
 * low and high. `startQuery` checks the location permission and the district code, then
 * `queryWeather` posts handler messages for the live and forecast lookups. Each lookup retries
 * through delayed messages until its count runs out, and then the card shows an unknown state.
 * Results arriving from `WeatherPresenter`'s looper listener go through the same
 * `updateLiveWeather` and `updateForecast` paths. `onDestroy` undoes what `onFinishInflate`
 * registers.
 */
package net.fennora.sytaren.mirror

import android.Manifest
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import net.fennora.sytaren.MobclickAgent
import net.fennora.sytaren.baidumap.BMapLocationController
import net.fennora.sytaren.bridge.NaviBridge
import net.fennora.sytaren.common.CustomMadeManager
import net.fennora.sytaren.common.field.NewMotion
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.navi.layer.WeatherLayer
import net.fennora.sytaren.navi.location.LocationProviderProxy
import net.fennora.sytaren.navi.model.LocationInfo
import net.fennora.sytaren.navi.utils.WeatherPresenter
import net.fennora.sytaren.theme.Theme
import net.fennora.sytaren.theme.ThemeManager
import net.fennora.sytaren.utils.L
import net.fennora.sytaren.utils.NetUtils
import net.fennora.sytaren.utils.PermissionCheck
import net.fennora.sytaren.weather.OnWeatherResultListener
import net.fennora.sytaren.weather.entity.Forecasts
import net.fennora.sytaren.weather.entity.Lives
import net.fennora.sytaren.weather.entity.WeatherInfo

open class MirrorWeatherBlockDefault @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(
        context,
        attrs,
        defStyleAttr
    ) {

    /**
     * Each view is looked up on first access, after the `init` block has inflated the layout into
     * this view, so no access may happen before construction finishes.
     */
    val tvAddress: TextView by lazy { findViewById(R.id.tv_address) }
    val tvTemperature: TextView by lazy { findViewById(R.id.tv_temperature) }
    val tvTemperatureUnit: TextView by lazy { findViewById(R.id.tv_temperature_unit) }
    val tvTemperatureRang: TextView by lazy { findViewById(R.id.tv_temperature_rang) }
    val tvWeather: TextView by lazy { findViewById(R.id.tv_weather) }
    val ivWeather: ImageView by lazy { findViewById(R.id.iv_weather) }


    /**
     * Holds the last live condition text so `onThemeChanged` can rebuild the icon for a new theme;
     * while null, the unknown icon is used.
     */
    private var currentWeather: String? = null
    /**
     * Called from `init` during construction, so an override runs before the subclass's own
     * properties are set and should return a constant layout id.
     */
    open fun getLayoutId(): Int {
        return R.layout.widget_weather_default
    }

    /**
     * Read again on each access rather than cached, so every retry sees a code the location source
     * may have delivered since the last attempt.
     */
    private val districtCode: String?
        get() {
            return if (CustomMadeManager.config().supportNavi()) {
                LocationProviderProxy.get().districtCode
            } else if (NaviBridge.getImpl().enableBaidu()) {
                BMapLocationController.get().cityCode
            } else {
                L.e(TAG, "cannot get location because not support amap and bmap")
                null
            }
        }

    var runnableList: ArrayList<Runnable> = ArrayList()

    // what: 1 = query live weather, 2 = query forecast, 3 = wait for the district code
    var mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Every message carries its remaining retry count in `arg1`, and runs on the main looper,
        // so the view updates it triggers happen on the UI thread.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    val retryCount = msg.arg1
                    queryLiveWeather(retryCount)
                }
                2 -> {
                    val retryCount = msg.arg1
                    queryForecastWeather(retryCount)
                }
                3 -> {
                    val retryCount = msg.arg1
                    waitDistrict(retryCount)
                }
            }
        }
    }


    /**
     * Given a code, it starts the live and forecast lookups at once with the same count. Without
     * one, it checks again after 2 seconds. Starting from 2, the calls are queryWeather(2), then
     * waitDistrict(2), then queryWeather(1), and so on. Without a code, that gives three waits
     * (about 6 seconds) before the unknown state. If the code first appears at queryWeather(0),
     * both lookups get 0, so the live one shows unknown at once.
     */
    private fun queryWeather(retryCount: Int) {
        val districtCode = districtCode
        L.d(TAG, "onReceiveQueryWeather() districtCode: $districtCode retryCount = $retryCount")
        if (districtCode.isNullOrEmpty()) {
            val messageWaitDistrict = mHandler.obtainMessage(3)
            messageWaitDistrict.arg1 = retryCount
            // Removing pending messages of the same kind first keeps at most one queued message
            // per kind, so repeated starts do not stack up duplicate lookups.
            mHandler.removeMessages(3)
            mHandler.sendMessageDelayed(messageWaitDistrict, 2000)
        } else {
            val messageLive = mHandler.obtainMessage(1)
            messageLive.arg1 = retryCount
            mHandler.removeMessages(1)
            mHandler.sendMessage(messageLive)

            val messageForecast = mHandler.obtainMessage(2)
            messageForecast.arg1 = retryCount
            mHandler.removeMessages(2)
            mHandler.sendMessage(messageForecast)
        }
    }

    private fun queryForecastWeather(retryForecastCount: Int) {
        // At zero or below the forecast lookup stops silently. The range text stays as it was, and
        // only the live path switches to the unknown state.
        if (retryForecastCount > 0) {
            val districtCode = districtCode
            if (districtCode.isNullOrEmpty()) {
                L.d(TAG, "cannot get forecast weather because districtCode null")
            } else {
                WeatherPresenter.getPresenter().getWeatherInfo(false, districtCode, object : OnWeatherResultListener {
                    override fun onWeatherResult(weatherInfo: WeatherInfo?) {
                        if (null != weatherInfo) {
                            updateForecast(weatherInfo)
                        } else {
                            L.d(TAG, "queryWeather() onWeatherForecastSearched() failed retryForecastCount = $retryForecastCount")
                            // A failed result is retried after 2 seconds with one fewer attempt. A
                            // start count of 2 therefore allows two requests.
                            val messageForecast = mHandler.obtainMessage(2)
                            messageForecast.arg1 = retryForecastCount - 1
                            mHandler.removeMessages(2)
                            mHandler.sendMessageDelayed(messageForecast, 2000)
                        }
                    }
                })
            }
        }
    }

    private fun queryLiveWeather(retryCount: Int) {
        // Here a count that has run out is the only way the card falls back to the unknown state
        // after repeated live failures: 2 allows requests at counts 2 and 1, then 0 lands here.
        if (retryCount <= 0) {
            L.d(TAG, "queryWeather() retryCount <= 0")
            showUnknownWeather(true)
            return
        }
        val districtCode = districtCode
        if (districtCode.isNullOrEmpty()) L.d(TAG, "cannot get live weather because districtCode null")
        else WeatherPresenter.getPresenter().getWeatherInfo(true, districtCode, object : OnWeatherResultListener {
            override fun onWeatherResult(weatherInfo: WeatherInfo?) {
                if (null != weatherInfo) {
                    updateLiveWeather(weatherInfo)
                } else {
                    L.d(TAG, "queryWeather() onWeatherLiveSearched() failed retryCount = $retryCount")
                    val messageLive = mHandler.obtainMessage(1)
                    messageLive.arg1 = retryCount - 1
                    mHandler.removeMessages(1)
                    mHandler.sendMessageDelayed(messageLive, 2000)
                }
            }
        })
    }

    /**
     * Called 2 seconds after a missing code was seen. It uses up one count before asking
     * `queryWeather` to check the code again.
     */
    private fun waitDistrict(retryCount: Int) {
        if (retryCount <= 0) {
            L.d(TAG, "waitDistrict no districtCode")
            showUnknownWeather(true)
        } else queryWeather(retryCount - 1)
    }

    fun updateLiveWeather(weatherInfo: WeatherInfo?) {
        L.d(TAG, "onWeatherLivesRefresh weatherInfo=$weatherInfo")
        weatherInfo?.let { WeatherInfo ->
            WeatherInfo.lives?.let { lives: Lives ->
                val cityName = if (CustomMadeManager.config().supportNavi()) {
                    LocationProviderProxy.get().cityName
                } else if (NaviBridge.getImpl().enableBaidu()) {
                    BMapLocationController.get().currentCity
                } else {
                    L.e(TAG, "cannot get location because not support amap and bmap")
                    null
                }
                // The locating city name is prefixed only when it differs from the weather's city.
                // For example, "A" and "B" give "A-B", while an empty or equal name gives just
                // "B".
                tvAddress.text = (if (cityName.isNullOrEmpty() || cityName == WeatherInfo.city) "" else "$cityName-") + WeatherInfo.city
                tvTemperature.text = lives.temperature
                tvTemperature.visibility = View.VISIBLE
                tvTemperatureUnit.visibility = View.VISIBLE
                tvWeather.visibility = View.VISIBLE
                // Stores the raw value, which may be null, while the text and icon use an empty
                // string in its place.
                currentWeather = lives.weather
                val weather = lives.weather ?: ""
                tvWeather.text = weather
                ivWeather.setImageDrawable(
                    ThemeManager.get().getTheme(context)
                        .drawable(context, WeatherLayer.getWeatherIcon(weather))
                )
            }
        }
    }

    fun refreshIfNull() {
        // Skips the refresh only when both the temperature and the range hold real values. The "—"
        // placeholder or an empty range triggers a new query.
        if (tvTemperature.text.toString() != "—" && !tvTemperatureRang.text.isNullOrEmpty())
            return
        L.d(TAG, "生命周期  空所以再刷新一次")
        startQuery()
    }

    private fun startQuery() {
        if (!PermissionCheck.checkPermissionGrant(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            L.e(TAG, "startQuery no permission")
            showUnknownWeather(true)
            return
        }
        val districtCode = districtCode
        // An empty but non-null code also passes here; `queryWeather` then treats it as missing
        // and waits.
        if (NetUtils.isLocationEnabled(context) || districtCode != null) {
            if (CustomMadeManager.config().supportNavi()) {
                if (districtCode == null) {
                    // Without a code yet, a single location fix is requested. The listener removes
                    // itself before querying so later fixes do not start more queries.
                    LocationProviderProxy.get().startLbsOnce(object : LocationProviderProxy.ILocationListener() {
                        override fun onLbsLocationProvider(location: LocationInfo) {
                            LocationProviderProxy.get().removeLbsLocationProviderListener(this)
                            queryWeather(2)
                        }
                    })
                    return
                }
            } else if (CustomMadeManager.config().supportBaiduNavi()) {
                if (districtCode == null) {
                    // The callback starts the query once the Baidu controller has a city code.
                    BMapLocationController.get().addCityCodeCallback { queryWeather(2) }
                    return
                }
            } else {
                // When neither location source is configured, the card is left as it is and no
                // unknown state is shown.
                return
            }
            queryWeather(2)
        } else {
            L.e(TAG, "startQuery no districtCode")
            showUnknownWeather(true)
        }
    }

    /**
     * With `unknown` false it changes nothing. With true, it replaces the temperature with the "—"
     * placeholder that `refreshIfNull` checks for.
     */
    private fun showUnknownWeather(unknown: Boolean) {
        if (tvTemperature == null)
            return
        if (unknown) {
            PermissionCheck.checkPermissionGrant(context, Manifest.permission.ACCESS_FINE_LOCATION)
            NetUtils.isLocationEnabled(context)
            tvTemperature.text = "—"
            tvTemperatureUnit.visibility = View.INVISIBLE
            ivWeather.setImageDrawable(
                ThemeManager.get().getTheme(context).drawable(context, R.drawable.theme_ivi_weather_ic_unknown)
            )
        }
    }

    /**
     * Undoes the registration made in `onFinishInflate` and drops any pending retry messages, so
     * no delayed lookup fires after teardown.
     */
    fun onDestroy() {
        WeatherPresenter.getPresenter().unRegisterLiveWeatherLooper(weatherListener)
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Pushed updates from the presenter refresh both the live values and the forecast through the
     * same methods used by direct queries.
     */
    private val weatherListener = WeatherPresenter.OnWeatherListener { weatherInfo ->
        updateLiveWeather(weatherInfo)
        updateForecast(weatherInfo)
    }

    init {
        View.inflate(context, getLayoutId(), this)
    }

    /**
     * Registration happens here, so it takes place only when the view is inflated from XML;
     * `onDestroy` must be called to balance it.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        WeatherPresenter.getPresenter().registerLiveWeatherLooper(weatherListener)
        setOnClickListener { v: View? ->
            Log.i("zmin", "普通模式  点击跳转")
            MirrorWeatherCard.performTopClick()
            MobclickAgent.onAction(NewMotion.HOME_CARD_CLICK, "天气")
        }
    }

    /**
     * Title-level texts take color `c_t1` and secondary texts take `c_t2`. The icon is rebuilt
     * from the new theme using the stored condition.
     */
    fun onThemeChanged(theme: Theme) {
        val colorT1 = theme.color(R.color.c_t1)
        val colorT2 = theme.color(R.color.c_t2)
        tvAddress.setTextColor(colorT1)
        tvTemperature.setTextColor(colorT1)
        tvTemperatureUnit.setTextColor(colorT1)
        tvTemperatureRang.setTextColor(colorT2)
        tvWeather.setTextColor(colorT2)
        ivWeather.setImageDrawable(
            ThemeManager.get().getTheme(context).drawable(
                context, currentWeather?.let {
                    WeatherLayer.getWeatherIcon(
                        it
                    )
                } ?: R.drawable.theme_ivi_weather_ic_unknown
            )
        )
    }

    fun updateForecast(weatherInfo: WeatherInfo?) {
        L.d(TAG, "onWeatherForecastRefresh weatherInfo=$weatherInfo")
        weatherInfo?.let { W: WeatherInfo ->
            val weatherForecast = W.forecasts ?: return@let
            if (weatherForecast.isEmpty()) {
                L.d(TAG, "weatherForecast is null or is empty$weatherForecast")
            } else {
                L.d(TAG, "adapter.setWeatherForecast")
                // Only the first entry is used, shown low first. For example, a night temperature
                // of 12 and a day temperature of 20 give "12℃ / 20℃".
                tvTemperatureRang.text = "${weatherForecast[0].nightTemp}℃ / ${weatherForecast[0].dayTemp}℃"
                setFeatureWeather(weatherForecast)
            }
        }

    }

    /**
     * Does nothing here. Subclasses can override it to show the full forecast list, which
     * `updateForecast` passes only when it is non-empty.
     */
    open fun setFeatureWeather(weatherForecast: List<Forecasts>) {}

    companion object {
        private const val TAG: String = "MirrorWeatherBlockDefault"
    }
}
