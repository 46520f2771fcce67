/*
 * Supplies the landscape default split-screen style: it passes the view_split_screen_default_land
 * layout to SplitScreenMainView and answers its style overrides with fixed color, dimension and
 * drawable resource ids. It differs from the portrait variant in four choices: no fixed dark mode,
 * navigation info follows the main theme, the next-cross arrow is tinted, and no go-home or
 * go-company background is named. The class is open, so a subclass can override any of these
 * values or pass another layout through resId.
 */
package net.fennora.sytaren.mirror

import android.content.Context
import android.util.AttributeSet

import net.fennora.sytaren.ec.R

open class SplitScreenDefaultLand @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        resId: Int = R.layout.view_split_screen_default_land
) : SplitScreenMainView(context, attrs, defStyleAttr, resId) {
    override fun fixUseDark(): Boolean {
        return false
    }

    /**
     * 导航信息样式是否跟随主题
     */
    override fun naviInfoThemeFollowMainTheme(): Boolean {
        return true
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
        // The two leading spaces are part of the returned text and are identical in the portrait
        // variant.
        return "  进入"
    }
    /**
     * 是否使用箭头着色
     */
    override fun enabledNextCrossIconColorFilter(): Boolean {
        return true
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

    override fun getGoHomeBackgroundRes(): Int {
        // Returns 0, which Android never assigns as a resource id, instead of naming a drawable;
        // getGoCompanyBackgroundRes does the same.
        return 0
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
        return 0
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
