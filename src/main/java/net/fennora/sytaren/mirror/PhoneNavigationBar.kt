/*
 * A three-tab bottom bar for the phone mirror screen, with connect, navigation and user tabs, each
 * built from a touch area, an icon, a label and an underline. The selected tab is shown by
 * disabling its views, and the other tabs are re-enabled. setItemDisable is the only method that
 * changes those flags, and the isXSelected queries read them back. One shared click listener
 * checks that a car connection is in place for the navigation tab, records the new selection,
 * notifies the OnActionListener, and refreshes the enabled flags. onThemeChanged paints the colors
 * and drawables, and onInterceptTouchEvent closes an active voice session when a touch starts
 * outside the navigation tab.
 */
package net.fennora.sytaren.mirror

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import net.fennora.sytaren.common.base.mirror.MToast
import net.fennora.sytaren.common.view.OnSingleClickListener
import net.fennora.sytaren.config.KeyConfig
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.speech.presenter.VoicePresenter
import net.fennora.sytaren.speech.presenter.VoiceStateProxy
import net.fennora.sytaren.theme.OnThemeChangedListener
import net.fennora.sytaren.theme.Theme
import net.fennora.sytaren.theme.ThemeManager
import net.fennora.sytaren.utils.Config
import net.fennora.sytaren.utils.DimenUtil
import net.fennora.sytaren.utils.OutlineProvider
import net.fennora.sytaren.utils.SpUtil

class PhoneNavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), OnThemeChangedListener {

    /**
     * Kotlin runs init blocks and property initializers in textual order, so this inflation has to
     * stay above the findViewById fields below or they would find nothing.
     */
    init {
        val phoneNavigationBar = R.layout.phone_navigation_bar
        val phoneNavigationMapHomeBar = R.layout.phone_navigation_maphome_bar
        val inflateRes : Int =
            if (KeyConfig.sdkConfig().supportMapHome()){
                phoneNavigationMapHomeBar
            }else{
                phoneNavigationBar
            }
        View.inflate(context, inflateRes, this)
    }

    private val fennoraIcon : ImageView = findViewById(R.HomeCardIds.iv_fennora)
    private val naviIcon : ImageView = findViewById(R.HomeCardIds.iv_navi)
    private val userIcon : ImageView = findViewById(R.HomeCardIds.iv_user)
    private val bottomBar : ConstraintLayout = findViewById(R.HomeCardIds.ll_bottom_bar)
    private val fennoraText: TextView = findViewById(R.HomeCardIds.tv_fennora)
    private val naviText: TextView = findViewById(R.HomeCardIds.tv_navi)
    private val userText: TextView = findViewById(R.HomeCardIds.tv_user)
    private val fennoraLine: ImageView = findViewById(R.HomeCardIds.iv_fennora_line)
    private val naviLine: ImageView = findViewById(R.HomeCardIds.iv_navi_line)
    private val userLine: ImageView = findViewById(R.HomeCardIds.iv_user_line)
    private val fennoraView = findViewById<View>(R.HomeCardIds.v_fennora)
    private val naviView = findViewById<View>(R.HomeCardIds.v_navi)
    private val userView = findViewById<View>(R.HomeCardIds.v_user)

    /**
     * Connect is selected until the user taps another tab.
     */
    private var selectedItem = ITEM_TYPE_CONNECT

    private var actionListener : OnActionListener? = null

    companion object {
        const val ITEM_TYPE_CONNECT = 0
        const val ITEM_TYPE_NAVI = 1
        const val ITEM_TYPE_SETTING = 2
    }
    init {
        // The user tab is hidden only when the SDK config lacks the settings feature and the build
        // is an SDK build.
        if (!(KeyConfig.sdkConfig().supportMySetting()) && Config.isSdk()) {
            userView.visibility = View.GONE
        }

        // Because the selected tab's view is disabled, Android does not deliver clicks to it, so
        // only taps on unselected tabs reach this listener.
        val listener = object : OnSingleClickListener() {
            override fun onSingleClick(view: View?) {
                // The check applies only while CONNECT_FIRST is true, which is also the default
                // when it was never stored. In that state, with no stored Wi-Fi info and
                // Config.isStand() true, a tap on the navigation tab shows a toast and returns
                // before the selection changes. Taps on the other tabs pass through.
                if (SpUtil.getBoolean(context, "CONNECT_FIRST", true)){
                    val wifiName = SpUtil.getString(context,"WIFI_CONNECTED_INFOS","")
                    if (wifiName.isEmpty() && Config.isStand()){
                        if (view?.id == R.HomeCardIds.v_navi) {
                            MToast.show(R.string.connect_to_car)
                            return
                        }
                    }
                }

                if (view != null) {
                    when (view.id) {
                        R.HomeCardIds.v_fennora -> {
                            selectedItem = ITEM_TYPE_CONNECT
                            actionListener?.onFennoraSelected()
                        }
                        R.HomeCardIds.v_navi -> {
                            selectedItem = ITEM_TYPE_NAVI
                            actionListener?.onNaviSelected()
                        }
                        R.HomeCardIds.v_user -> {
                            selectedItem = ITEM_TYPE_SETTING
                            actionListener?.onUserSelected()
                        }
                        else -> {}
                    }
                    // Runs after the listener callback, so the callback still sees the old enabled
                    // flags. For an unknown view id it just reapplies the previous selection.
                    setItemDisable(selectedItem)
                }
            }
        }
        fennoraView.setOnClickListener(listener)
        naviView.setOnClickListener(listener)
        userView.setOnClickListener(listener)
        // The constructor calls this once so that the default connect tab starts out disabled.
        setItemDisable(selectedItem) //初始化，只做一次就好。
        // The current theme is applied once at construction so the bar is painted before any theme
        // change arrives.
        var theme = ThemeManager.get().getTheme(context)
        onThemeChanged(theme)
        // In the map-home layout, the navigation and connect icons get rounded corners of the r_3
        // dimension.
        if(KeyConfig.sdkConfig().supportMapHome()){
            OutlineProvider.clipRoundRect(naviIcon,resources.getDimension(R.dimen.r_3))
            OutlineProvider.clipRoundRect(fennoraIcon,resources.getDimension(R.dimen.r_3))
        }
    }

    fun onCreate() {}
    fun onDestroy() {}

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is checked, and the point is tested with raw screen coordinates. A
        // press outside the navigation tab ends a live voice session unless its speechFrom equals
        // 2.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN
            && !DimenUtil.isTouchPointInView(naviView, ev.rawX.toInt(), ev.rawY.toInt())
            && VoicePresenter.getPresenter().isAlive()
            && VoicePresenter.getPresenter().speechFrom != 2) {
            VoiceStateProxy.get().destroyVoice()
        }
        // The result of the superclass is returned unchanged, so the bar never takes touches away
        // from its children.
        return super.onInterceptTouchEvent(ev)
    }

    fun setActionListener(actionListener : OnActionListener?) {
        this.actionListener = actionListener
    }

    fun showNavi(show: Boolean) {
        naviView.visibility = if (show) VISIBLE else GONE
    }

    /**
     * A tab counts as selected only when both its touch area and its icon are disabled, which is
     * the state setItemDisable leaves it in.
     */
    fun isFennoraSelected(): Boolean {
        return !fennoraView.isEnabled && !fennoraIcon.isEnabled
    }

    fun isNaviSelected(): Boolean {
        return !naviView.isEnabled && !naviIcon.isEnabled
    }

    fun isUserSelected(): Boolean {
        return !userView.isEnabled && !userIcon.isEnabled
    }

    interface OnActionListener {
        fun onFennoraSelected()
        fun onNaviSelected()
        fun onUserSelected ()
    }

    /**
     * The labels get a ColorStateList, whose colors can depend on the enabled flag that
     * setItemDisable toggles.
     */
    override fun onThemeChanged(theme: Theme) {
        bottomBar.setBackgroundColor(theme.color(R.color.P_Tab_bar_bg))
        userLine.setImageDrawable((theme.drawable(context, R.drawable.theme_ivi_bottom_bar_line)))
        naviLine.setImageDrawable((theme.drawable(context, R.drawable.theme_ivi_bottom_bar_line)))
        fennoraLine.setImageDrawable((theme.drawable(context, R.drawable.theme_ivi_bottom_bar_line)))
        naviIcon.setImageDrawable(theme.drawable(context, R.drawable.theme_ivi_bottom_navi))
        fennoraIcon.setImageDrawable(theme.drawable(context, R.drawable.theme_ivi_bottom_connect))
        userIcon.setImageDrawable(theme.drawable(context, R.drawable.theme_ivi_bottom_user))
        userText.setTextColor(theme.colorStateList(R.color.theme_tv_bottom_bar_connect))
        naviText.setTextColor(theme.colorStateList(R.color.theme_tv_bottom_bar_connect))
        fennoraText.setTextColor(theme.colorStateList(R.color.theme_tv_bottom_bar_connect))
    }

    /**
     * The given tab's four views are disabled and the others are enabled. For example,
     * ITEM_TYPE_NAVI enables connect, disables navi, and then reaches the user block at the end,
     * which enables user. An unrecognized value changes nothing.
     */
    fun setItemDisable(itemType: Int) {
        when(itemType) {
            ITEM_TYPE_CONNECT -> {
                fennoraView.isEnabled = false
                fennoraIcon.isEnabled = false
                fennoraText.isEnabled = false
                fennoraLine.isEnabled = false

                naviView.isEnabled = true
                naviIcon.isEnabled = true
                naviText.isEnabled = true
                naviLine.isEnabled = true

            }
            ITEM_TYPE_NAVI -> {
                fennoraView.isEnabled = true
                fennoraIcon.isEnabled = true
                fennoraText.isEnabled = true
                fennoraLine.isEnabled = true

                naviView.isEnabled = false
                naviIcon.isEnabled = false
                naviText.isEnabled = false
                naviLine.isEnabled = false
            }
            ITEM_TYPE_SETTING -> {
                fennoraView.isEnabled = true
                fennoraIcon.isEnabled = true
                fennoraText.isEnabled = true
                fennoraLine.isEnabled = true

                naviView.isEnabled = true
                naviIcon.isEnabled = true
                naviText.isEnabled = true
                naviLine.isEnabled = true

                userView.isEnabled = false
                userIcon.isEnabled = false
                userText.isEnabled = false
                userLine.isEnabled = false
                // Returns early so the closing block below cannot re-enable the user tab it just
                // disabled.
                return
            }
            else -> return
        }
        // Only the connect and navi cases reach this point, and both leave the user tab enabled.
        userView.isEnabled = true
        userIcon.isEnabled = true
        userText.isEnabled = true
        userLine.isEnabled = true
    }
}
