package net.fennora.sytaren.mirror.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.mirror.SplitScreenMainView

/**
 * The navigation info block of the car home's map widgets (portrait style): the next turn, what is
 * left and the speed while navigating, else the go-home and go-company entries. The hosting widget
 * hands on its lifecycle.
 */
class SplitMapInfoDefaultPort @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SplitScreenMainView(context, attrs, defStyleAttr, R.layout.view_split_screen_default_port) {

    private var connected = true

    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {
        onNavigationFinish()
    }

    fun onDisplay() {
        visibility = if (connected) View.VISIBLE else View.INVISIBLE
    }

    fun onHidden() {}

    /** The info only means something while a car shows it. */
    fun onPXCConnectStateChange(connected: Boolean) {
        this.connected = connected
        visibility = if (connected) View.VISIBLE else View.INVISIBLE
    }

    override fun fixUseDark(): Boolean = true

    override fun naviInfoThemeFollowMainTheme(): Boolean = false

    override fun getNextCrossDistanceColorRes(): Int = R.color.c_t1

    override fun getNextCrossDistanceDimen(): Int = R.dimen.t_0

    override fun getNextCrossDistanceUnitDimen(): Int = R.dimen.t_1

    override fun getNextCrossDistanceEnterDimen(): Int = R.dimen.t_1

    override fun getNextCrossDistanceEnterColorRes(): Int = R.color.c_t5

    override fun getNextCrossDistanceEnterText(): String = "  进入"

    override fun enabledNextCrossIconColorFilter(): Boolean = false

    override fun getNextRoadNameColorRes(): Int = R.color.c_t1

    override fun getNextRoadNameDimen(): Int = R.dimen.t_1

    override fun getSurplusDistanceTimeColorRes(): Int = R.color.c_t1

    override fun getSurplusDistanceTimeDimen(): Int = R.dimen.t_1

    override fun getSurplusDistanceTimeUnitColorRes(): Int = R.color.c_t1

    override fun getSurplusDistanceTimeUnitDimen(): Int = R.dimen.t_1

    override fun getGoHomeBackgroundRes(): Int = R.drawable.theme_ivi_map_bg_card3

    override fun getGoHomeTextColorRes(): Int = R.color.c_t1

    override fun getGoCompanyTextColorRes(): Int = R.color.c_t1

    override fun getGoCompanyBackgroundRes(): Int = R.drawable.theme_ivi_map_bg_card3
}
