/*
 * Relays navigation data events to a split-screen main view and builds multi-styled distance and
 * time texts. Construction registers mCallback with NaviDataManager when NaviBridge reports
 * navigation enabled, and each callback forwards to the matching ISplitScreenMain method. destroy
 * unregisters and refreshNavigation requests fresh data, both behind the same check. The text
 * builders split preformatted strings on '/' and style the pieces alternately with the first and
 * second size and color.
 */
package net.fennora.sytaren.mirror.presenter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviLocation
import net.fennora.sytaren.bridge.NaviBridge
import net.fennora.sytaren.mirror.ISplitScreenMain
import net.fennora.sytaren.navi.presenter.NaviDataManager
import net.fennora.sytaren.navi.presenter.NavigationInfo
import net.fennora.sytaren.navi.presenter.NavigationPathData
import net.fennora.sytaren.navi.presenter.bean.AgainNavigationData
import net.fennora.sytaren.navi.presenter.inter.callback.NavigationDataCallback

/**
 * Forwards navigation data to the split-screen main UI and builds styled distance and time texts.
 */
open class SplitScreenMainPresenter(context: Context, ui: ISplitScreenMain) {

    private val view: ISplitScreenMain = ui

    /**
     * Kept as one instance, so destroy unregisters the same object that init registered.
     */
    private val mCallback: NavigationDataCallback = object : NavigationDataCallback {
        override fun noNavigation() {
            view.onNavigationFinish()
        }

        override fun onHideLaneInfo() {
            view.onHideLaneInfo()
        }

        // Only the NavigationInfo reaches the view; path data and location are dropped.
        override fun onNaviInfoUpdate(data: NavigationPathData?, location: AMapNaviLocation?, info: NavigationInfo) {
            view.onNaviInfoUpdate(info)
        }

        // noNavigation also calls onNavigationFinish, so the view cannot tell the two events
        // apart.
        override fun onNavigationFinish(data: AgainNavigationData?) {
            view.onNavigationFinish()
        }

        override fun onNavigationStart(data: NavigationPathData?) {
            view.onNavigationStart()
        }

        override fun onShowLaneInfo(info: AMapLaneInfo?) {
            // Null lane info is dropped here, whereas null camera arrays and camera infos below
            // are forwarded as they are.
            info ?: return
            view.onShowLaneInfo(info)
        }

        override fun onUpdateCamera(infos: Array<out AMapNaviCameraInfo>?) {
            view.onUpdateSpeedCamera(infos)
        }

        override fun onUpdateIntervalCameraInfo(info: AMapNaviCameraInfo?, nextInfo: AMapNaviCameraInfo?, number: Int) {
            view.onUpdateIntervalCameraInfo(info, nextInfo, number)
        }

        override fun onUpdateSatellites(size: Int) {
            view.onUpdateSatellites(size)
        }

        override fun onUpdateSpeed(speed: Float) {
            view.onUpdateSpeed(speed)
        }
    }

    /**
     * With navigation disabled the presenter never touches NaviDataManager, since destroy and
     * refreshNavigation repeat this check.
     */
    init {
        if (NaviBridge.getImpl().enableNavi()) {
            NaviDataManager.get().registerDataCallback(mCallback)
        }
    }

    /**
     * One TextAppearanceSpan covers the whole text. spannedWidth is the span's text size in
     * pixels, and the color becomes a single-state ColorStateList. The null family and null link
     * color leave those to the surrounding text.
     */
    fun createStyledText(text: String, style: Int, spannedWidth: Int, textColor: Int): SpannableString {
        val spannableString = SpannableString(text)
        val textStyle = TextAppearanceSpan(null, style, spannedWidth, ColorStateList.valueOf(textColor), null)
        spannableString.setSpan(
            textStyle, 0, spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    /**
     * Returns null when formatDistance has no '/'. For "1.2/km", "1.2" gets the first style and
     * "km" the second, then a non-empty originalMetricMileageStr is added in the third; pieces
     * after a second '/' are dropped.
     */
    fun buildCrossDistance(
        formatDistance: String, spanOneSize: Int,
        spanOneColor: Int, spanTwoSize: Int, spanTwoColor: Int,
        originalMetricMileageStr: String? = null,
        spanThreeSize: Int = 0,
        spanThreeColor: Int = 0
    ): SpannableStringBuilder? {
        return if (formatDistance.contains("/")) {
            val first = formatDistance.split("/")
            val stringBuilder = SpannableStringBuilder()
            stringBuilder.append(createStyledText(first[0], Typeface.NORMAL, spanOneSize, spanOneColor))
            stringBuilder.append(createStyledText(first[1], Typeface.NORMAL, spanTwoSize, spanTwoColor))
            if (originalMetricMileageStr != null && originalMetricMileageStr.isNotEmpty()) {
                stringBuilder.append(createStyledText(originalMetricMileageStr, Typeface.NORMAL, spanThreeSize, spanThreeColor))
            }
            stringBuilder
        } else null
    }

    /**
     * Returns null when formatDistance has no '/'; otherwise it styles the distance as
     * buildCrossDistance does and appends the time. With distance "3/km" and time "1/h-20/min" the
     * result reads "3km  1h20min", with numbers in the first style and units in the second. Only
     * the part before '-' gets the two-space gap, a side without '/' is skipped, and a time with
     * neither '-' nor '/' adds nothing.
     */
    fun buildSurplusDistanceTime(
        formatDistance: String, formatTime: String, spanOneSize: Int,
        spanOneColor: Int, spanTwoSize: Int, spanTwoColor: Int
    ): SpannableStringBuilder? {
        return if (formatDistance.contains("/")) {
            val first = formatDistance.split("/")
            val stringBuilder = SpannableStringBuilder()
            stringBuilder.append(createStyledText(first[0], Typeface.NORMAL, spanOneSize, spanOneColor))
            stringBuilder.append(createStyledText(first[1], Typeface.NORMAL, spanTwoSize, spanTwoColor))
            if (formatTime.contains("-")) {
                val time = formatTime.split("-")
                if (time[0].contains("/")) {
                    val timeOne = time[0].split("/")
                    stringBuilder.append(createStyledText("  " + timeOne[0], Typeface.NORMAL, spanOneSize, spanOneColor))
                    stringBuilder.append(createStyledText(timeOne[1], Typeface.NORMAL, spanTwoSize, spanTwoColor))
                }
                if (time[1].contains("/")) {
                    val timeOne = time[1].split("/")
                    stringBuilder.append(createStyledText(timeOne[0], Typeface.NORMAL, spanOneSize, spanOneColor))
                    stringBuilder.append(createStyledText(timeOne[1], Typeface.NORMAL, spanTwoSize, spanTwoColor))
                }
            } else if (formatTime.contains("/")) {
                val time = formatTime.split("/")
                stringBuilder.append(createStyledText("  " + time[0], Typeface.NORMAL, spanOneSize, spanOneColor))
                stringBuilder.append(createStyledText(time[1], Typeface.NORMAL, spanTwoSize, spanTwoColor))
            }
            stringBuilder
        } else null
    }

    /**
     * Call this when done with the presenter, or mCallback stays registered with NaviDataManager.
     */
    open fun destroy() {
        if (NaviBridge.getImpl().enableNavi()) {
            NaviDataManager.get().unRegisterDataCallback(mCallback)
        }
    }

    open fun refreshNavigation() {
        if (NaviBridge.getImpl().enableNavi()) {
            NaviDataManager.get().refreshNavigationData()
        }
    }
}
