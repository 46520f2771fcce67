package net.fennora.sytaren.mirror

import android.content.Context
import android.graphics.PorterDuff
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapNaviCameraInfo
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.mirror.presenter.SplitScreenMainPresenter
import net.fennora.sytaren.navi.presenter.NavigationInfo
import net.fennora.sytaren.theme.Theme
import net.fennora.sytaren.theme.ThemeManager

/**
 * The split screen's main panel on the car: while navigating it shows the next turn (distance,
 * road), what is left to the destination, lanes, cameras and speed, as SplitScreenMainPresenter
 * hands them on; otherwise the go-home and go-company entries. Subclasses give the layout and the
 * styles (colours, text sizes, backgrounds).
 */
abstract class SplitScreenMainView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    resId: Int
) : ConstraintLayout(context, attrs, defStyleAttr), ISplitScreenMain {

    private val naviInfo: View
    private val nextCrossIcon: ImageView
    private val nextCrossDistance: TextView
    private val nextRoadName: TextView
    private val surplusDistanceTime: TextView
    private val laneInfo: TextView
    private val camera: TextView
    private val speed: TextView
    private val goHome: TextView
    private val goCompany: TextView
    private val presenter: SplitScreenMainPresenter

    init {
        inflate(context, resId, this)
        naviInfo = findViewById(R.id.v_navi_info)
        nextCrossIcon = findViewById(R.id.iv_next_cross)
        nextCrossDistance = findViewById(R.id.tv_next_cross_distance)
        nextRoadName = findViewById(R.id.tv_next_road_name)
        surplusDistanceTime = findViewById(R.id.tv_surplus_distance_time)
        laneInfo = findViewById(R.id.tv_lane_info)
        camera = findViewById(R.id.tv_camera)
        speed = findViewById(R.id.tv_speed)
        goHome = findViewById(R.id.tv_go_home)
        goCompany = findViewById(R.id.tv_go_company)
        if (getGoHomeBackgroundRes() != 0) goHome.setBackgroundResource(getGoHomeBackgroundRes())
        if (getGoCompanyBackgroundRes() != 0) goCompany.setBackgroundResource(getGoCompanyBackgroundRes())
        goHome.setTextColor(naviTheme().color(getGoHomeTextColorRes()))
        goCompany.setTextColor(naviTheme().color(getGoCompanyTextColorRes()))
        nextRoadName.setTextColor(naviTheme().color(getNextRoadNameColorRes()))
        nextRoadName.textSize = resources.getDimension(getNextRoadNameDimen()) / resources.displayMetrics.scaledDensity
        presenter = SplitScreenMainPresenter(context, this)
        onNavigationFinish()
    }

    abstract fun fixUseDark(): Boolean

    abstract fun naviInfoThemeFollowMainTheme(): Boolean

    abstract fun getNextCrossDistanceColorRes(): Int

    abstract fun getNextCrossDistanceDimen(): Int

    abstract fun getNextCrossDistanceUnitDimen(): Int

    abstract fun getNextCrossDistanceEnterDimen(): Int

    abstract fun getNextCrossDistanceEnterColorRes(): Int

    abstract fun getNextCrossDistanceEnterText(): String

    abstract fun enabledNextCrossIconColorFilter(): Boolean

    abstract fun getNextRoadNameColorRes(): Int

    abstract fun getNextRoadNameDimen(): Int

    abstract fun getSurplusDistanceTimeColorRes(): Int

    abstract fun getSurplusDistanceTimeDimen(): Int

    abstract fun getSurplusDistanceTimeUnitColorRes(): Int

    abstract fun getSurplusDistanceTimeUnitDimen(): Int

    abstract fun getGoHomeBackgroundRes(): Int

    abstract fun getGoHomeTextColorRes(): Int

    abstract fun getGoCompanyTextColorRes(): Int

    abstract fun getGoCompanyBackgroundRes(): Int

    /** Dark when the style says so, else the car's main theme or the map's theme. */
    private fun naviTheme(): Theme = when {
        fixUseDark() -> ThemeManager.get().forceGetDarkTheme()
        naviInfoThemeFollowMainTheme() -> ThemeManager.get().getTheme(context)
        else -> ThemeManager.get().getMapTheme()
    }

    private fun size(dimenRes: Int): Int = resources.getDimensionPixelSize(dimenRes)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        presenter.refreshNavigation()
    }

    override fun onDetachedFromWindow() {
        presenter.destroy()
        super.onDetachedFromWindow()
    }

    override fun onNavigationStart() {
        naviInfo.visibility = View.VISIBLE
        goHome.visibility = View.GONE
        goCompany.visibility = View.GONE
    }

    override fun onNavigationFinish() {
        naviInfo.visibility = View.GONE
        laneInfo.visibility = View.GONE
        camera.visibility = View.GONE
        goHome.visibility = View.VISIBLE
        goCompany.visibility = View.VISIBLE
    }

    override fun onNaviInfoUpdate(info: NavigationInfo) {
        if (naviInfo.visibility != View.VISIBLE) onNavigationStart()
        val theme = naviTheme()
        val cross = presenter.buildCrossDistance(
            distance(info.curStepRetainDistance),
            size(getNextCrossDistanceDimen()), theme.color(getNextCrossDistanceColorRes()),
            size(getNextCrossDistanceUnitDimen()), theme.color(getNextCrossDistanceColorRes())
        )
        nextCrossDistance.text = (cross ?: SpannableStringBuilder()).append(
            presenter.createStyledText(
                getNextCrossDistanceEnterText(), android.graphics.Typeface.NORMAL,
                size(getNextCrossDistanceEnterDimen()), theme.color(getNextCrossDistanceEnterColorRes())
            )
        )
        nextRoadName.text = info.nextRoadName ?: ""
        nextCrossIcon.setImageLevel(info.crossIconType)
        if (enabledNextCrossIconColorFilter()) {
            nextCrossIcon.setColorFilter(theme.color(getNextCrossDistanceColorRes()), PorterDuff.Mode.SRC_IN)
        } else {
            nextCrossIcon.clearColorFilter()
        }
        surplusDistanceTime.text = presenter.buildSurplusDistanceTime(
            distance(info.retainAllDistance), time(info.retainAllTime),
            size(getSurplusDistanceTimeDimen()), theme.color(getSurplusDistanceTimeColorRes()),
            size(getSurplusDistanceTimeUnitDimen()), theme.color(getSurplusDistanceTimeUnitColorRes())
        )
    }

    override fun onShowLaneInfo(info: AMapLaneInfo) {
        laneInfo.text = info.toString()
        laneInfo.visibility = View.VISIBLE
    }

    override fun onHideLaneInfo() {
        laneInfo.visibility = View.GONE
    }

    /** The nearest camera's speed limit, when it has one. */
    override fun onUpdateSpeedCamera(infos: Array<AMapNaviCameraInfo>?) {
        val limit = infos?.firstOrNull { it.cameraSpeed > 0 }?.cameraSpeed ?: 0
        camera.text = if (limit > 0) limit.toString() else ""
        camera.visibility = if (limit > 0) View.VISIBLE else View.GONE
    }

    override fun onUpdateIntervalCameraInfo(info: AMapNaviCameraInfo?, nextInfo: AMapNaviCameraInfo?, number: Int) {
        val limit = info?.cameraSpeed ?: 0
        camera.text = if (limit > 0) limit.toString() else ""
        camera.visibility = if (limit > 0) View.VISIBLE else View.GONE
    }

    /** Without satellites the speed is unknown. */
    override fun onUpdateSatellites(size: Int) {
        if (size <= 0) speed.text = "--"
    }

    override fun onUpdateSpeed(speed: Float) {
        this.speed.text = Math.round(speed).toString()
    }

    companion object {
        /** "850/米", "12.3/公里": the value and unit that the presenter styles apart. */
        fun distance(meters: Int): String =
            if (meters < 1000) "${maxOf(meters, 0)}/米" else String.format(java.util.Locale.CHINA, "%.1f/公里", meters / 1000f)

        /** "20/分钟", "1/小时-2/分钟". */
        fun time(seconds: Int): String {
            val minutes = maxOf(1, (seconds + 59) / 60)
            return if (minutes < 60) "$minutes/分钟" else "${minutes / 60}/小时-${minutes % 60}/分钟"
        }
    }
}
