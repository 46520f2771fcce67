/*
 * Holds three quick icons, for home, company and gas, each forwarding its click to the
 * OnMapClickListener set from outside. onResume shows the icon row and picks the background
 * drawable from moto mode. PhoneContentView1 calls it on each of its own refreshes, and the
 * constructor calls it once. The constructor also clips the card to rounded corners.
 */
package net.fennora.sytaren.mirror

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import net.fennora.sytaren.ec.R
import net.fennora.sytaren.utils.ConnectHelper
import net.fennora.sytaren.utils.OutlineProvider

/**
 * 手机版地图导航卡片
 * - 家、公司、加油站快捷入口
 */
@Deprecated("")
class PhoneMapCard : ConstraintLayout {
    private val homeIcon: ImageView
    private val companyIcon: ImageView
    private val gasIcon: ImageView

    private var mapClickListener: OnMapClickListener? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // 加载布局
        inflate(context, R.layout.phone_map_card, this)

        // 获取组件引用
        homeIcon = findViewById(R.id.iv_card_moto_home)
        companyIcon = findViewById(R.id.iv_card_moto_company)
        gasIcon = findViewById(R.id.iv_card_moto_gas)

        // 设置点击事件监听器
        homeIcon.setOnClickListener(this::onHomeIconClick)
        companyIcon.setOnClickListener(this::onCompanyIconClick)
        gasIcon.setOnClickListener(this::onGasIconClick)

        // Converts 12dp to pixels and truncates through toInt. For example, a density of 2.75
        // gives 33.0.
        val radius12Dp = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 12f,
            resources.displayMetrics
        ).toInt().toFloat()
        // During construction the card has no parent yet, so rootView is the card itself.
        OutlineProvider.clipRoundRect(rootView, radius12Dp)

        onResume()
    }

    private fun onHomeIconClick(view: View) {
        mapClickListener?.onMapHomeClickListener()
    }

    private fun onCompanyIconClick(view: View) {
        mapClickListener?.onMapCompanyClickListener()
    }

    private fun onGasIconClick(view: View) {
        mapClickListener?.onMapGasClickListener()
    }

    /**
     * Both the row visibility and the background follow the same moto check, so they always switch
     * together.
     */
    fun onResume() {
        // 根据ConnectHelper.isMoto()控制区块的显示或隐藏
        val motoContainer = findViewById<ViewGroup>(R.id.v_layout_moto)
        motoContainer.visibility = if (ConnectHelper.isMoto()) View.VISIBLE else View.GONE
        setBackgroundResource(if (ConnectHelper.isMoto()) R.drawable.home_top_img_map_wgt else R.drawable.home_top_img_map)
    }

    /**
     * Holds a single listener, and each call replaces the previous one.
     */
    fun setCardMapClickListener(mapClickListener: OnMapClickListener) {
        this.mapClickListener = mapClickListener
    }

    interface OnMapClickListener {
        fun onMapHomeClickListener()
        fun onMapCompanyClickListener()
        fun onMapGasClickListener()
    }
}
