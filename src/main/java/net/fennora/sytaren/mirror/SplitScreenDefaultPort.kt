/*
 * Supplies the portrait default split-screen style by passing the view_split_screen_default_port
 * layout to SplitScreenMainView and returning fixed resource ids for its style overrides. Text
 * colors, sizes and the enter text match the landscape variant. It differs in using fixed dark
 * mode, keeping navigation info independent of the main theme, leaving the next-cross arrow
 * untinted, and giving both go-home and go-company the theme_ivi_map_bg_card3 background. Unlike
 * the landscape class it is not open.
 */
package net.fennora.sytaren.mirror

import android.content.Context
import android.util.AttributeSet

import net.fennora.sytaren.ec.R

/**
 * resId defaults to the portrait layout; a caller can supply another layout id through the same
 * constructor.
 */
class SplitScreenDefaultPort @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        resId: Int = R.layout.view_split_screen_default_port
) : SplitScreenMainView(context, attrs, defStyleAttr, resId) {
    override fun fixUseDark(): Boolean {
        return true
    }

    /**
     * 导航信息样式是否跟随主题
     */
    override fun naviInfoThemeFollowMainTheme(): Boolean {
        return false
    }

    /**
     * 下一路口距离字体颜色
     */
    override fun getNextCrossDistanceColorRes(): Int {
        return R.color.c_t1
    }

    /**
     * 下一路口距离字体字号
     */
    override fun getNextCrossDistanceDimen(): Int {
        return R.dimen.t_0
    }
    /**
     * The distance unit uses t_1, while the distance number itself uses t_0 from
     * getNextCrossDistanceDimen.
     */
    override fun getNextCrossDistanceUnitDimen(): Int {
        return R.dimen.t_1
    }
    /**
     * 下一路口距离“进入”文字字号
     */
    override fun getNextCrossDistanceEnterDimen(): Int {
        return R.dimen.t_1
    }

    override fun getNextCrossDistanceEnterColorRes(): Int {
        return R.color.c_t5
    }

    override fun getNextCrossDistanceEnterText(): String {
        return "  进入"
    }
    /**
     * 是否使用箭头着色
     */
    override fun enabledNextCrossIconColorFilter(): Boolean {
        return false
    }

    /**
     * 下一路口名称字号颜色
     */
    override fun getNextRoadNameColorRes(): Int {
        return R.color.c_t1
    }

    /**
     * 下一路口名称字号
     */
    override fun getNextRoadNameDimen(): Int {
        return R.dimen.t_1
    }


    /**
     * 到目的地时间字体颜色
     */
    override fun getSurplusDistanceTimeColorRes(): Int {
        return R.color.c_t1
    }

    /**
     * 到目的地时间字号
     */
    override fun getSurplusDistanceTimeDimen(): Int {
        return R.dimen.t_1
    }

    /**
     * This is the same drawable id that getGoCompanyBackgroundRes returns, so go-home and
     * go-company share one background.
     */
    override fun getGoHomeBackgroundRes(): Int {
        return R.drawable.theme_ivi_map_bg_card3
    }

    override fun getGoHomeTextColorRes(): Int {
        return R.color.c_t1
    }

    /**
     * 去公司字体颜色
     */
    override fun getGoCompanyTextColorRes(): Int {
        return R.color.c_t1
    }

    /**
     * 去公司背景
     */
    override fun getGoCompanyBackgroundRes(): Int {
        return R.drawable.theme_ivi_map_bg_card3
    }

    /**
     * 到目的地时间字体单位颜色
     */
    override fun getSurplusDistanceTimeUnitColorRes(): Int {
        return R.color.c_t1
    }

    /**
     * 时间单位字号大小
     */
    override fun getSurplusDistanceTimeUnitDimen(): Int {
        return R.dimen.t_1
    }
}
