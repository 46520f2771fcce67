/*
 * Combines the status bar, connection card, map card, anti-disconnect card, more-apps card and a
 * key-based grid into one screen. Clicks go either to the OnCardClickListener set from outside or
 * to a ConnectCardPresenter that this view creates with itself as the IConnectCardUI. That
 * presenter reports state back through onStatusChanged, which passes the state to the status bar
 * and the connection card. onResume is the central refresh: it re-checks connection state,
 * recounts the anti-disconnect checks, rebuilds the grid, toggles card visibility and may show the
 * disconnect view. The constructor, onProjectionStatusChanged and refreshConnectState all end in
 * onResume.
 */
package net.fennora.sytaren.mirror

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import net.fennora.sytaren.common.AutoLaunchManager
import net.fennora.sytaren.common.CustomMadeManager
import net.fennora.sytaren.common.base.MainApplication
import net.fennora.sytaren.config.KeyConfig
import net.fennora.sytaren.ec.EcManager
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.music.MusicPlayerStatusManager
import net.fennora.sytaren.sdk_communication.PXCForCar
import net.fennora.sytaren.sdk_communication.PXCService
import net.fennora.sytaren.speech.engine.EngineManager
import net.fennora.sytaren.utils.Config
import net.fennora.sytaren.utils.ConnectHelper
import net.fennora.sytaren.utils.L
import net.fennora.sytaren.utils.LocationUtils
import net.fennora.sytaren.utils.NetUtils
import net.fennora.sytaren.utils.PermissionCheck
import net.fennora.sytaren.utils.SpUtil
import net.fennora.sytaren.utils.SystemStatusMsgManager
import net.fennora.sytaren.view.home2.ConnectCardPresenter
import net.fennora.sytaren.view.home2.IConnectCardUI
import net.fennora.custom.home.palace_grid.PalaceGrid

/**
 * 手机版内容视图组件
 *
 * 主要功能：
 * 1. 整合所有卡片组件（状态栏、连接卡片、地图、防断连、更多应用等）
 * 2. 管理各卡片间的交互和数据传递
 * 3. 提供统一的外部接口供Activity调用
 * 4. 响应系统状态变化并更新界面
 */
@Deprecated("")
class PhoneContentView1 : ConstraintLayout, IConnectCardUI {
    
    /**
     * Stays null until setOnCardClickListener is called, so every card click before then is
     * dropped by the safe calls.
     */
    private var cardClickListener: OnCardClickListener? = null
    
    private val statusBar: PhoneStatusBarNew1
    private val connectStatusCard: PhoneConnectStatusCard
    private val mapCard: PhoneMapCard
    private val antiDisconnectCard: PhoneAntiDisconnectCard
    private val moreAppsCard: PhoneMoreAppsCard

    /**
     * Its entries are not fixed; onResume replaces the whole list on every call.
     */
    private val gridItemView: PhoneGridItemView

    /**
     * The layout must be inflated before the findViewById calls so the child ids resolve. The body
     * ends with onResume so the grid and visibility are correct before the first external call.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // 加载布局
        inflate(context, R.layout.phone_content_view2, this)

        // 获取各个卡片组件引用
        statusBar = findViewById(R.id.status_bar)
        connectStatusCard = findViewById(R.id.card_connect_status)
        mapCard = findViewById(R.id.card_map)

        antiDisconnectCard = findViewById(R.id.card_anti_disconnect)

        moreAppsCard = findViewById(R.id.card_more)
        gridItemView = findViewById(R.id.card_grid_view)

        // 设置状态栏组件
        statusBar.setStatusBarClickListener(object : PhoneStatusBarNew1.OnStatusBarClickListener {

            override fun onBackClickListener() {
                cardClickListener?.onBackClickListener()
            }

            // Both this button and the connection card buttons call onClick with no argument; only
            // the scan button passes the qr_connect string.
            override fun onDisconnectClickListener() {
                connectCardPresenter?.onClick()
            }

            override fun onScanClickListener() {
                connectCardPresenter?.onClick(context.getString(R.string.qr_connect))
            }
        })

        // Connect and disconnect make the same call, so the two buttons are not told apart at this
        // level.
        connectStatusCard.setOnConnectListener(object : PhoneConnectStatusCard.OnConnectListener {
            override fun onConnectClickListener() {
                connectCardPresenter?.onClick()
            }

            override fun onDisconnectClickListener() {
                connectCardPresenter?.onClick()
            }
        })

        mapCard.setOnClickListener(this::onMapCardClick)

        //设置防断连
        antiDisconnectCard.setIcon(R.drawable.home_card_ic_link)
        antiDisconnectCard.setTitle(context.getString(R.string.main_card_anti_disconnect))
        antiDisconnectCard.setDescription(context.getString(R.string.main_card_anti_disconnect_label))
        antiDisconnectCard.setActionVisibility(View.VISIBLE)
        antiDisconnectCard.setOnClickListener(this::onAntiDisconnectClick)

        // Nothing here sets this card back to VISIBLE, so once hidden by either check it stays
        // hidden for the life of the view.
        if (Config.isSdk() && !KeyConfig.get().supportAntiDisconnection()) {
            antiDisconnectCard.visibility = View.GONE
        }
        if (Config.isFord()) {
            antiDisconnectCard.visibility = View.GONE
        }

        //设置更多应用
        val title = context.getString(R.string.main_card_more_app)
        moreAppsCard.setTitle(title)
        moreAppsCard.setOnClickListener(this::onMoreAppsClick)

        // Clicks are dispatched by item key, not by position.
        gridItemView.setOnGridItemClickListener { key, position ->
            onGridItemClick(key, position)

        }

        // The presenter gets this view as its UI, so its updates come back through
        // onStatusChanged.
        connectCardPresenter = ConnectCardPresenter(context, this@PhoneContentView1)
        connectCardPresenter?.checkedConnectState("PhoneContentView - init")


        onResume()

    }

    /**
     * Counts how many of five checks pass: notification listener, location permission, ignored
     * battery optimization, auto-launch and the music player lock. For example, three passing
     * shows "3/5", all five show the completed text and none shows the not-completed text.
     */
    private fun refreshPermissionStatus() {
        antiDisconnectCard.let {
            var status = 0
            if (SystemStatusMsgManager.getInstance().notificationListenerEnable(context)) {
                status++
            }

            if (PermissionCheck.checkPermissionGrant(*LocationUtils.LOCATION_PERMISSION)) {
                status++
            }

            if (EcManager.getEcSettings().hasIgnoreBatteryOptimization()) {
                status++
            }

            if (AutoLaunchManager.getAutoLaunchPermissionIsOpen(context)) {
                status++
            }

            if (MusicPlayerStatusManager.isLocked()) {
                status++
            }

            if (status > 0) {
                if (status != 5) {
                    antiDisconnectCard.setActionText("$status/5")
                } else {
                    antiDisconnectCard.setActionText("已完成")
                }
            } else {
                antiDisconnectCard.setActionText("未完成")
            }
        }
    }

    private fun onMapCardClick(view: View) {
        cardClickListener?.onMapCardClickListener()
    }

    private fun onGridItemClick(key: String?, position: Int) {
        // The keys match those added in onResume. A null or unknown key does nothing.
        when (key) {
            "KEY_SETTING" -> {
                cardClickListener?.onSettingCardClick()
            }
            "KEY_SPEECH" -> cardClickListener?.onSpeechCardClick()
            "KEY_MIRROR" -> {
                cardClickListener?.onPhoneMirrorCardClick()
            }
            "KEY_DRIVE" -> {
                cardClickListener?.onDriveCardClick()
            }
        }
    }

    private fun onAntiDisconnectClick(view: View) {
        cardClickListener?.onAntiDisconnectCardClick()
    }

    private fun onMoreAppsClick(view: View) {
        cardClickListener?.onPhoneMoreCardClick()
    }

    fun addMoreAppList(palaceGridList: List<PalaceGrid>) {
        moreAppsCard.addPalaceGridList(palaceGridList)
    }

    /**
     * After this the presenter is null, so later onResume calls skip presenter work but still
     * refresh the cards.
     */
    fun onDestroy() {
        statusBar.onDestroy()
        connectStatusCard.onDestroy()
        connectCardPresenter?.destroy()
        connectCardPresenter = null
    }

    fun onResume() {
        L.d(TAG, "onResume()")
        // Clears CONNECT_FIRST on every refresh, not only on the first.
        SpUtil.put(context, "CONNECT_FIRST", false)
        connectCardPresenter?.checkedConnectState("PhoneContentView - onResume()")
        connectCardPresenter?.onPXCConnectStatusChanged("PhoneContentView - onPXCConnectStateChange()")

        refreshPermissionStatus()

        val isConnecting: Boolean = PXCService.getInstance(MainApplication.getInstance()).pxcForCar.isConnecting
        val isEcTrueMirror: Boolean = PXCService.getInstance(MainApplication.getInstance()).pxcForCar.isEcTrueMirror
        val isMoto = ConnectHelper.isMoto()
        val isCustom = CustomMadeManager.config().showSideBar(context)

        val items = mutableListOf<PhoneGridItemView.ContentItem>()

        // The Drive entry needs an active connection, no EcTrueMirror, and a config that is not
        // mirror-only.
        if (isConnecting && !isEcTrueMirror && !Config.isOnlySupportMirror()) {
            items.add(PhoneGridItemView.ContentItem(
                "KEY_DRIVE",
                R.drawable.home_card_icon_drive,
                R.string.main_card_drive,
                R.string.main_card_drive_label
            ))
        }

        // Starts VISIBLE, and any of the checks below can switch it to GONE. Because the last
        // check hides it outside moto mode, speech appears only in moto mode with VR enabled. In
        // an Activity on an SDK build it also needs supportMotoHome off and supportPhoneSpeech on.
        var speechShow = View.VISIBLE

        if (isConnecting && isMoto) {
            items.add(PhoneGridItemView.ContentItem(
                "KEY_MIRROR",
                R.drawable.home_card_icon_phone_mirror,
                R.string.phone_mirror,
                0
            ))
        }

        //语音禁用
        if (EngineManager.isDisableVR()) {
            speechShow = View.GONE
        }
        if (context is Activity && Config.isSdk()) {
            val goneSpeech = KeyConfig.get().supportMotoHome() || !KeyConfig.get().supportPhoneSpeech()
            // The network state is only logged and does not affect goneSpeech.
            L.d(TAG, "goneSpeech = $goneSpeech ,net open = ${NetUtils.isOpenNetWork(context)}")
            if (goneSpeech) {
                speechShow = View.GONE
            }
        }

        //非摩托模式，语音入口不展示
        if (!ConnectHelper.isMoto()) {
            speechShow = View.GONE
        }
        if (speechShow == View.VISIBLE) {
            items.add(PhoneGridItemView.ContentItem(
                "KEY_SPEECH",
                R.drawable.home_card_icon_speech,
                R.string.main_card_speech,
                0
            ))
        }

        // Setting is dropped when the custom side bar shows, except for CF packages, which always
        // get it.
        if (!isCustom || Config.isCFPackage()) {
            items.add(PhoneGridItemView.ContentItem(
                "KEY_SETTING",
                R.drawable.home_card_icon_lcs,
                R.string.main_card_setting,
                0
            ))
        }

        // The grid order is fixed as drive, mirror, speech, setting. For example, a connected moto
        // session with no EcTrueMirror, all speech checks passing and no side bar yields four
        // items.
        gridItemView.setContentList(items)

        val isMotoMode = ConnectHelper.isMoto()
        moreAppsCard.visibility = if (isMotoMode) View.VISIBLE else View.GONE

        // The map card shows if either navigation flag is on.
        val justMirror = CustomMadeManager.config().supportNavi() || CustomMadeManager.config().supportBaiduNavi()
        mapCard.visibility = if (justMirror) View.VISIBLE else View.GONE

        statusBar.onRefreshStatus()
        connectStatusCard.onRefreshStatus()
        mapCard.onResume()

        //检测断开连接视图隐藏显示
        var show = View.GONE
        val connecting = PXCService.getInstance(context).pxcForCar.isConnecting
        val pxcForCar = PXCService.getInstance(MainApplication.getInstance()).pxcForCar
        val transportType = PXCForCar.getTransportType()
        // On SDK builds the stored preference is replaced by the KeyConfig value.
        var quitMirrorOn = SpUtil.getBoolean(MainApplication.getInstance(), "sp_quit_mirror", false)
        if (Config.isSdk()) {
            quitMirrorOn = KeyConfig.get().supportQuitMirror()
        }
        L.d(
            TAG,
            "sp_quit_mirror:$quitMirrorOn, transportType:$transportType"
        )

        // Only transport types 2 and 6 qualify.
        val isMirrorVisible = (transportType == 2 || transportType == 6)
        val destroyItemNeedShow = quitMirrorOn && isMirrorVisible
        // Stand configs ignore the quit-mirror flag and need the LATD05 or DDP01 channel instead.
        // Every path also needs a qualifying transport type and an active connection.
        if (Config.isStand()) {
            val isDDP01OrLATD05 = pxcForCar.channelLATD05() || pxcForCar.channelDDP01()
            if (isMirrorVisible && isDDP01OrLATD05 && connecting) {
                show = View.VISIBLE
            }
        } else if (destroyItemNeedShow && connecting) {
            show = View.VISIBLE
        }

        // The view is only ever shown here, never hidden; hiding it is left to the presenter.
        if (show == View.VISIBLE) {
            L.d(TAG, "showDisconnectView()")
            connectCardPresenter?.showDisconnectView()
        }
    }

    /**
     * Only recounts the checks; the grid and visibility wait for the next onResume.
     */
    fun onPause() {
        refreshPermissionStatus()
    }

    /**
     * 投屏状态变化时更新界面
     */
    fun onProjectionStatusChanged(isProjecting: Boolean) {
        // The presenter is notified first, then the full refresh runs.
        connectCardPresenter?.onProjectionStatusChanged("PhoneContentView  - onProjectionStatusChanged()")
        onResume()
    }

    /**
     * Passes the presenter's state to both cards that display connection state.
     */
    override fun onStatusChanged(state: Int) {
        statusBar.onStatusChanged(state)
        connectStatusCard.onStatusChanged(state)
    }

    /**
     * Although declared after the constructor, this null initializer runs before the secondary
     * constructor body, so the assignment made there is kept.
     */
    var connectCardPresenter: ConnectCardPresenter? = null

    /**
     * 刷新连接状态
     */
    fun refreshConnectState() {
        connectCardPresenter?.checkedConnectState("PhoneContentView - refreshConnectState()")
        onResume()
    }

    /**
     * 设置卡片点击事件监听器
     */
    fun setOnCardClickListener(listener: OnCardClickListener) {
        this.cardClickListener = listener
    }

    /**
     * 设置地图卡片点击监听器
     */
    fun setCardMapClickListener(cardMapListener: PhoneMapCard.OnMapClickListener) {
        // Only the home, company and gas icons use this listener. A tap on the card body goes to
        // onMapCardClickListener instead.
        mapCard.setCardMapClickListener(cardMapListener)
    }

    /**
     * 卡片点击事件接口
     */
    interface OnCardClickListener {
        fun onMapCardClickListener()

        /**
         * 权限卡片点击事件
         */
        fun onPermissionCardClick()

        /**
         * 桌面设置卡片点击事件
         */
        fun onDesktopSettingCardClick()

        /**
         * 防断连接卡片被点击
         */
        fun onAntiDisconnectCardClick()

        /**
         * 更多应用卡片被点击
         */
        fun onPhoneMoreCardClick()

        /**
         * 返回按钮被点击
         */
        fun onBackClickListener()

        /**
         * 语音按钮
         */
        fun onSpeechCardClick()

        fun onSettingCardClick()

        fun onTwinSpaceCardClick()

        /**
         * 驾驶模式
         */
        fun onDriveCardClick()
        /**
         *  手机镜像
         */
        fun onPhoneMirrorCardClick()
    }

    companion object {
        private const val TAG = "PhoneContentView"
    }
}
