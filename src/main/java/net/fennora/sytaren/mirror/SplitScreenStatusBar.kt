/*
 * Split-screen status bar view that shows time, battery, a marquee view and, on the home instance,
 * live weather. Construction reads the usedType attribute and registers a content callback with
 * SplitScreenStatusBarManager, whose flags drive applyLayout to swap between two constraint sets
 * and toggle views. applyLayout, onResume and the handler loop all call refreshWeather, which
 * reads the saved location, queries WeatherPresenter and reschedules itself on one main-thread
 * handler. onDestroy cancels that loop and unregisters the callback.
 */
package net.fennora.sytaren.mirror

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import net.fennora.sytaren.common.CustomMadeManager
import net.fennora.sytaren.common.base.SplitMirrorManager
import net.fennora.sytaren.common.base.mirror.SplitScreenStatusBarManager
import net.fennora.sytaren.common.base.mirror.StatusBarContentCallback
import net.fennora.sytaren.common.view.BatteryView
import net.fennora.sytaren.config.KeyConfig
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.navi.utils.WeatherPresenter
import net.fennora.sytaren.theme.Theme
import net.fennora.sytaren.utils.L
import net.fennora.sytaren.view.TimeView
import net.fennora.sytaren.weather.OnWeatherResultListener
import net.fennora.sytaren.weather.entity.Lives
import net.fennora.sytaren.weather.entity.WeatherInfo

class SplitScreenStatusBar @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) : BaseSplitScreenStatusBar(context, attr, defStyleAttr) {
    /**
     * Registered only when usedType is 0; passes the manager's home and edit flags straight to
     * applyLayout.
     */
    private val homeCallback: StatusBarContentCallback = StatusBarContentCallback{home, edit->
        applyLayout(home, edit)
    }
    /**
     * Registered only when usedType is 1; handled the same way as the home callback.
     */
    private val layerCallback: StatusBarContentCallback = StatusBarContentCallback { home, edit->
        applyLayout(home, edit)
    }

    /**
     * The only handler for weather polling, so each removeCallbacksAndMessages(null) cancels both
     * the ten-minute refresh and the two-second retry.
     */
    private var handler:Handler = Handler(Looper.getMainLooper())
    private lateinit var rootLayout:ConstraintLayout
    private lateinit var timeView:TimeView
    private lateinit var goldFingerView:GoldFingerView
    private lateinit var weatherContainer:View
    private lateinit var weatherContent:View
    private lateinit var areaText:TextView
    private lateinit var weatherText:TextView
    private lateinit var temperatureText:TextView
    private lateinit var batteryView:BatteryView

    /**
     * Cloned from the freshly inflated layout, so it keeps the expanded arrangement before any
     * collapsed set is applied.
     */
    private lateinit var expandedConstraints: ConstraintSet
    /**
     * Only the constraints of the alternate layout are read here; they are applied onto
     * rootLayout, not inflated.
     */
    private lateinit var collapsedConstraints: ConstraintSet

    private var isHome = false

    init {
        View.inflate(context, R.layout.view_split_screen_status_bar, this)
        val attributes = context.obtainStyledAttributes(attr, R.styleable.SplitScreenStatusBar)
        // Defaults to -1 when the attribute is missing; then no callback is registered and
        // onThemeChanged sets no background.
        usedType = attributes.getInt(R.styleable.SplitScreenStatusBar_usedType, -1)
        attributes.recycle()

        rootLayout = findViewById(R.id.v_root)
        timeView = findViewById(R.id.time_view)
        goldFingerView = findViewById(R.id.v_gold_finger)
        weatherContainer = findViewById(R.id.v_weather_container)
        weatherContent = findViewById(R.id.v_weather_content)
        areaText = findViewById(R.id.tv_area)
        weatherText = findViewById(R.id.tv_weather)
        temperatureText = findViewById(R.id.tv_temperature)
        batteryView = findViewById(R.id.battery_view)
        val sdkConfig = KeyConfig.sdkConfig()
        val uiConfig = sdkConfig.uiConfig
        if (uiConfig != null) {
            val typeface = uiConfig.typeface
            if (typeface != null) {
                areaText.typeface = typeface
                weatherText.typeface = typeface
                temperatureText.typeface = typeface
            }
        }
        expandedConstraints = ConstraintSet()
        expandedConstraints.clone(rootLayout)

        collapsedConstraints = ConstraintSet()
        collapsedConstraints.clone(context, R.layout.view_split_screen_status_bar1)
        when(usedType) {
            0 -> {
                isHome = true
                SplitScreenStatusBarManager.get().setHomeStatusBarContentCallback(homeCallback)
            }
            1 -> {
                isHome = false
                SplitScreenStatusBarManager.get().setLayerStatusBarContentCallback(layerCallback)
            }
        }
    }

    /**
     * Kept as one field so the same Runnable is posted on every ten-minute cycle.
     */
    private val weatherRefresher: Runnable = Runnable{refreshWeather()}

    private fun refreshWeather() {
        if (CustomMadeManager.config().supportWeather()) {
            // Clearing first keeps at most one pending refresh, however often onResume and
            // applyLayout call in.
            handler.removeCallbacksAndMessages(null)
            if (isHome) {
                L.d("SplitScreenStatusBar", "getWeatherInfo")
                val sp = context.getSharedPreferences("share_data", Context.MODE_PRIVATE)
                val cityName = sp.getString("cityName", "")
                val districtCode = sp.getString("districtCode", "")
                // Both values are required; a missing key returns the empty default and falls into
                // the retry branch.
                if (!cityName.isNullOrEmpty() && !districtCode.isNullOrEmpty()) {
                    WeatherPresenter.getPresenter().getWeatherInfo(true, districtCode, object : OnWeatherResultListener {
                        override fun onWeatherResult(weatherInfo: WeatherInfo?) {
                            L.d("SplitScreenStatusBar", "onWeatherLiveSearched() thread:" + Thread.currentThread().name)
                            // A null result hides the weather block, while a result with no lives
                            // returns early and leaves the current display as it was.
                            if (weatherInfo == null) {
                                weatherContainer.visibility = View.GONE
                                return
                            }
                            val lives: Lives = weatherInfo.lives ?: return
                            weatherContainer.visibility = View.VISIBLE
                            areaText.text = cityName
                            weatherText.text = lives.weather
                            // A temperature of "23" is shown as "23℃".
                            temperatureText.text = String.format("%s℃", lives.temperature)
                            L.d("SplitScreenStatusBar",String.format("city: %s, temperature: %s ", cityName, lives.temperature))
                        }
                    })
                    // refresh the live weather every ten minutes
                    handler.postDelayed(weatherRefresher, 600000L)
                } else {
                    L.d("SplitScreenStatusBar", "districtCode:$districtCode cityName:$cityName")
                    weatherContainer.visibility = View.GONE
                    handler.removeCallbacksAndMessages(null)
                    // Polls every two seconds until a city and district are saved; the lambda is a
                    // new object each time, so only the blanket removal can cancel it.
                    handler.postDelayed({ refreshWeather() }, 2000L)
                }
            } else {
                // Non-home instances never show weather and stop any pending polling.
                weatherContainer.visibility = View.GONE
                handler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * home and edit gives the expanded layout with marquee and right-aligned time; home alone
     * gives the collapsed layout, no marquee and left-aligned time; edit alone shows only the
     * marquee and stops polling; neither leaves the view unchanged. Battery becomes visible only
     * in the first two cases.
     */
    private fun applyLayout(home: Boolean, edit: Boolean) {
        if (home && edit) {
            expandedConstraints.applyTo(rootLayout)
            goldFingerView.visibility = View.VISIBLE
            // Even with the home flag set, weather content appears only on the usedType 0
            // instance.
            weatherContent.visibility = if (isHome) View.VISIBLE else View.GONE
            refreshWeather()
            timeView.visibility = View.VISIBLE
            timeView.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        }else {
            if (home) {
                collapsedConstraints.applyTo(rootLayout)
                goldFingerView.visibility = View.GONE
                timeView.visibility = View.VISIBLE
                timeView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                weatherContent.visibility = if (isHome) View.VISIBLE else View.GONE
                refreshWeather()
            } else if (edit) {
                collapsedConstraints.applyTo(rootLayout)
                goldFingerView.visibility = View.VISIBLE
                timeView.visibility = View.GONE
                weatherContent.visibility = View.GONE
                // No weather is shown in this state, so polling is cancelled.
                handler.removeCallbacksAndMessages(null)
                batteryView.visibility = View.GONE
                return
            } else {
                return
            }
        }
        batteryView.visibility = View.VISIBLE
    }

    /**
     * Without this call the handler keeps rescheduling refreshWeather for this view.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        when(usedType) {
            0 -> SplitScreenStatusBarManager.get().setHomeStatusBarContentCallback(null)
            1 -> SplitScreenStatusBarManager.get().setLayerStatusBarContentCallback(null)
        }
    }

    override fun onResume() {
        refreshWeather()
    }

    override fun onThemeChanged(theme: Theme) {
       when(usedType) {
           0 -> setBackgroundColor(Color.TRANSPARENT)
           1 -> {
               // The layer instance takes the themed background unless mirroring is active, when
               // it stays transparent.
               if (!SplitMirrorManager.getInstance().onMirroring()) {
                   val drawable: Drawable = theme.drawable(context, R.drawable.theme_bg_layer_default)
                   background = drawable
               } else {
                   setBackgroundColor(Color.TRANSPARENT)
               }
           }
       }
        // One theme colour is shared by the time, weather text and battery.
        val color = theme.color(R.color.c_t12)
        timeView.setTextColor(color)
        areaText.setTextColor(color)
        weatherText.setTextColor(color)
        temperatureText.setTextColor(color)
        batteryView.setBatteryColor(color)
        goldFingerView.onThemeChanged(theme)
    }

    override fun startGoldFingerMarquee() {
        // Starts only while the marquee view is shown; stopping is unconditional so it is safe to
        // call in any layout state.
        if (goldFingerView.visibility == View.VISIBLE) {
            goldFingerView.startMarquee()
        }
    }

    override fun stopGoldFingerMarquee() {
        goldFingerView.stopMarquee()
    }

    companion object
}
