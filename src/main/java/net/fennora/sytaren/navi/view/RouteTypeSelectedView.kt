/*
 * A FrameLayout offering four travel-mode tabs for route planning. It colours the selected tab
 * from the theme and reports each choice to one listener. showType uses a support bitmask, link
 * state and driver binding to decide which tabs appear, and it records a fallback type that
 * selectFirstExceptMoto later applies on the main thread. Every selection goes through
 * setCurrentType, which stores currentType and repaints through refreshTheme. The motorcycle tab
 * first waits for an asynchronous check and selects only if the shared NaviDataManager still holds
 * MOTO.
 */
package net.fennora.sytaren.navi.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import net.fennora.sytaren.CBThreadPoolExecutor
import net.fennora.sytaren.bridge.PsnBridge
import net.fennora.sytaren.common.base.mirror.MirrorLoadingUtils
import net.fennora.sytaren.common.view.OnSingleClickListener
import net.fennora.sytaren.config.KeyConfig
import net.fennora.sytaren.navi.R
import net.fennora.sytaren.navi.presenter.NaviDataManager
import net.fennora.sytaren.navi.state.CarType
import net.fennora.sytaren.navi.state.SupportNaviMode
import net.fennora.sytaren.navi.utils.PSNChecker
import net.fennora.sytaren.theme.OnThemeChangedListener
import net.fennora.sytaren.theme.Theme
import net.fennora.sytaren.theme.ThemeManager
import net.fennora.sytaren.utils.BleConnectHelper
import net.fennora.sytaren.utils.ChannelUtil
import net.fennora.sytaren.utils.L

/**
 * 导航路线出行方式（摩托车、电动车、汽车、自行车）选择 View
 */
class RouteTypeSelectedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), OnThemeChangedListener {
    /**
     * Starts as DEFAULT, which matches no tab, so a repaint clears the selected state on all four
     * views.
     */
    private var currentType: CarType = CarType.DEFAULT

    /**
     * isAutoSelected is true only when selectFirstExceptMoto makes the choice and false for a user
     * tap.
     */
    private var selectedAction:((carType: CarType, isAutoSelected: Boolean) -> Unit)? = null

    private val motoView: View
    private val eleBikeView: View
    private val carView: View
    private val bicycleView: View

    private val motoText: TextView
    private val eleBikeText: TextView
    private val carText: TextView
    private val bicycleText: TextView
    /**
     * Number of tabs that qualified in the last showType call; the whole view is hidden when it is
     * 0 or 1.
     */
    private var supportCount: Int = 0

    /**
     * Sets the card background first, then repaints the tabs with the new theme's colours.
     */
    override fun onThemeChanged(theme: Theme) {
        background = theme.drawable(context, R.drawable.theme_ivi_map_bg_tab_card)
        refreshTheme(theme)
    }

    /**
     * The selected state follows currentType, the selected label gets c_navy and the others get
     * c_t2. The DEFAULT branch deselects every view but leaves the label colours as they were.
     */
    private fun refreshTheme(theme: Theme) {
        L.d("RouteTypeSelectedView", "refreshTheme currentCarType:$currentType")
        motoView.isSelected = (currentType == CarType.MOTO)
        eleBikeView.isSelected = (currentType == CarType.ELE_BIKE)
        carView.isSelected = (currentType == CarType.GASOLINE_CAR)
        bicycleView.isSelected = (currentType == CarType.BICYCLE)
        when (currentType) {
            CarType.GASOLINE_CAR -> {
                motoText.setTextColor(theme.color(R.color.c_t2))
                eleBikeText.setTextColor(theme.color(R.color.c_t2))
                carText.setTextColor(theme.color(R.color.c_navy))
                bicycleText.setTextColor(theme.color(R.color.c_t2))
            }
            CarType.ELE_BIKE -> {
                motoText.setTextColor(theme.color(R.color.c_t2))
                eleBikeText.setTextColor(theme.color(R.color.c_navy))
                carText.setTextColor(theme.color(R.color.c_t2))
                bicycleText.setTextColor(theme.color(R.color.c_t2))
            }
            CarType.BICYCLE -> {
                motoText.setTextColor(theme.color(R.color.c_t2))
                eleBikeText.setTextColor(theme.color(R.color.c_t2))
                carText.setTextColor(theme.color(R.color.c_t2))
                bicycleText.setTextColor(theme.color(R.color.c_navy))
            }
            CarType.MOTO -> {
                motoText.setTextColor(theme.color(R.color.c_navy))
                eleBikeText.setTextColor(theme.color(R.color.c_t2))
                carText.setTextColor(theme.color(R.color.c_t2))
                bicycleText.setTextColor(theme.color(R.color.c_t2))
            }
            CarType.DEFAULT -> {
            }
        }
    }

    /**
     * Fallback type chosen by showType, or null when no tab qualified.
     */
    private var firstSelectType: CarType? = null

    /**
     * Passes motoAccOn = 1, so only bit 1 is set and the electric-bike tab can never qualify
     * through this overload.
     */
    fun showType(supportNaviMode: Int) {
        showType(supportNaviMode, 1)
    }

    /**
     * motoAccOn is a bitmask where bit 1 enables motorcycle and bit 2 enables electric bike.
     */
    fun showType(supportNaviMode: Int, motoAccOn: Int) {
        val linkHandShakeResponse = BleConnectHelper.get().linkHandShakeResponse
        val linked = ChannelUtil.isLinked(context)
        // Counts as on when the channel is linked or a handshake response exists, and is forced on
        // by the provider-key check below.
        var isAccOn = linked || linkHandShakeResponse != null
        if (KeyConfig.get().isProviderAmapKey) {
            isAccOn = true
        }
        // The motorcycle tab needs all of these: isAccOn, bit 1 of motoAccOn, a bound driver of
        // kind 1, and every bit of MOTO_ONLY in supportNaviMode.
        val showMotoSelected = (isAccOn
                && motoAccOn and 1 != 0
                && NaviDataManager.get().isBindDriver(1)
                && supportNaviMode and SupportNaviMode.MOTO_ONLY.value() == SupportNaviMode.MOTO_ONLY.value())
        val showEleBikeSelected = (isAccOn
                && motoAccOn and 2 != 0
                && NaviDataManager.get().isBindDriver(2)
                && supportNaviMode and SupportNaviMode.ELE_BIKE.value() == SupportNaviMode.ELE_BIKE.value())
        // Car and bicycle depend only on their bits in supportNaviMode, not on link state or
        // driver binding.
        val showCarSelected = ((supportNaviMode and SupportNaviMode.DEFAULT.value()) == SupportNaviMode.DEFAULT.value())
        val showBicycleSelected = ((supportNaviMode and SupportNaviMode.BICYCLE.value()) == SupportNaviMode.BICYCLE.value())
        supportCount = 0
        this.firstSelectType = null
        // Any later qualifying type overwrites MOTO, and among the others the first in the order
        // electric bike, car, bicycle wins. With moto and bicycle the result is BICYCLE, with
        // electric bike and car it is ELE_BIKE, and with moto alone it is MOTO.
        if (showMotoSelected) {
            supportCount = supportCount + 1
            this.firstSelectType = CarType.MOTO
        }
        if (showEleBikeSelected) {
            if (this.firstSelectType == null || this.firstSelectType == CarType.MOTO) {
                this.firstSelectType = CarType.ELE_BIKE
            }
            supportCount = supportCount + 1
        }
        if (showCarSelected) {
            if (this.firstSelectType == null || this.firstSelectType == CarType.MOTO) {
                this.firstSelectType = CarType.GASOLINE_CAR
            }
            supportCount = supportCount + 1
        }
        if (showBicycleSelected) {
            if (this.firstSelectType == null || this.firstSelectType == CarType.MOTO) {
                this.firstSelectType = CarType.BICYCLE
            }
            supportCount = supportCount + 1
        }
        L.d("RouteTypeSelectedView", "showMotoSelect:$showMotoSelected   showCarSelect:$showCarSelected   showBicycleSelect:$showBicycleSelected, showEleBike:$showEleBikeSelected,supportCount:$supportCount")
        // A tab shows only if at least one other tab also qualifies, so one supported mode leaves
        // every tab GONE.
        motoView.setVisibility(if ((showMotoSelected && (showCarSelected || showBicycleSelected || showEleBikeSelected))) VISIBLE else GONE)
        eleBikeView.setVisibility(if ((showEleBikeSelected && (showCarSelected || showBicycleSelected || showMotoSelected))) VISIBLE else GONE)
        carView.setVisibility(if ((showCarSelected && (showMotoSelected || showBicycleSelected || showEleBikeSelected))) VISIBLE else GONE)
        bicycleView.setVisibility(if ((showBicycleSelected && (showMotoSelected || showCarSelected || showEleBikeSelected))) VISIBLE else GONE)
        visibility = if (supportCount <= 1) GONE else VISIBLE
    }

    /**
     * Enables or disables only the four tab views; the labels are not touched.
     */
    fun setClickEnable(canClick: Boolean) {
        motoView.isEnabled = canClick
        eleBikeView.isEnabled = canClick
        carView.isEnabled = canClick
        bicycleView.isEnabled = canClick
    }

    /**
     * Does nothing when firstSelectType is null or MOTO, or when the type is already current.
     * Otherwise it selects the type and notifies the listener with isAutoSelected = true. The type
     * is read before posting, so a showType call made meanwhile does not change what the queued
     * runnable applies.
     */
    fun selectFirstExceptMoto() {
        L.d("RouteTypeSelectedView", "selectFirstExceptMoto firstSelectType:" + this.firstSelectType)
        val firstType = this.firstSelectType
        if (firstType != null) {
            val runnable = Runnable {
                if (!(firstType == CarType.MOTO)) {
                    if (this.currentType != firstType) {
                        setCurrentType(firstType)
                        selectedAction?.invoke(firstType, true)
                    }
                    L.d("RouteTypeSelectedView", "selectFirstExceptMoto performClick")
                }
            }
            CBThreadPoolExecutor.runOnMainThread(runnable)
        }
    }

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    fun setOnSelectedListener(selectedAction:(carType: CarType, isAutoSelected: Boolean) -> Unit) {
        this.selectedAction = selectedAction
    }

    /**
     * Stores the type and repaints with the current map theme but never calls the listener, so
     * callers that need a notification invoke selectedAction themselves.
     */
    fun setCurrentType(carType: CarType) {
        currentType = carType
        refreshTheme(ThemeManager.get().mapTheme)
    }

    /**
     * Inflates the layout and binds the views; each tab listener reads currentType at tap time.
     */
    init {
        inflate(context, R.layout.view_route_type_selected, this)
        motoView = findViewById(R.id.v_moto)
        eleBikeView = findViewById(R.id.v_ele_bike)
        carView = findViewById(R.id.v_car)
        bicycleView = findViewById(R.id.v_bicycle)
        // A motorcycle tap shows the loading overlay and writes MOTO into NaviDataManager right
        // away. The view changes only later, in the check's callback.
        motoView.setOnClickListener(object: net.fennora.sytaren.common.view.OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                MirrorLoadingUtils.show(this@RouteTypeSelectedView.context)
                NaviDataManager.get().setCurrentCarType(CarType.MOTO)
                PSNChecker.checkCarMotoPSN(PsnBridge.getImpl().getCallback()) { selectMotoIfCurrent(this@RouteTypeSelectedView) }
            }

            // Dismisses the loading overlay and selects MOTO only if the manager still reports
            // MOTO and this view is not already on MOTO, so the selection may never happen.
            private fun selectMotoIfCurrent(routeTypeSelectedView: RouteTypeSelectedView)  {
                MirrorLoadingUtils.dismiss()
                if (NaviDataManager.get().getNavigationSetting().getCurrentCarType() == CarType.MOTO && routeTypeSelectedView.currentType != CarType.MOTO) {
                    routeTypeSelectedView.setCurrentType(CarType.MOTO)
                    routeTypeSelectedView.selectedAction?.invoke(CarType.MOTO, false)
                }
            }
        })
        // The other tabs select at once and notify with isAutoSelected = false; tapping the tab
        // that is already current does nothing.
        eleBikeView.setOnClickListener(object : net.fennora.sytaren.common.view.OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                if (currentType != CarType.ELE_BIKE) {
                    setCurrentType(CarType.ELE_BIKE)
                    selectedAction?.invoke(CarType.ELE_BIKE, false)
                }
            }
        })
        carView.setOnClickListener(object : net.fennora.sytaren.common.view.OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                if (currentType != CarType.GASOLINE_CAR) {
                    setCurrentType(CarType.GASOLINE_CAR)
                    selectedAction?.invoke(CarType.GASOLINE_CAR, false)
                }
            }
        })
        bicycleView.setOnClickListener(object : net.fennora.sytaren.common.view.OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                if (currentType != CarType.BICYCLE) {
                    setCurrentType(CarType.BICYCLE)
                    selectedAction?.invoke(CarType.BICYCLE, false)
                }
            }
        })
        motoText = findViewById<View>(R.id.tv_moto) as TextView
        eleBikeText = findViewById<View>(R.id.tv_ele_bike) as TextView
        carText = findViewById<View>(R.id.tv_car) as TextView
        bicycleText = findViewById<View>(R.id.tv_bicycle) as TextView
        motoText.isClickable = false
        carText.isClickable = false
        bicycleText.isClickable = false
    }
}
