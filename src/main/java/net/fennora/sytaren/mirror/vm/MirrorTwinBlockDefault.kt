/*
 * Shows a card for the twin-space virtual machine. It either reports ROM download, install or boot
 * progress in a status row, or, once the machine is powered on or off and has recently opened
 * apps, lists up to three of them as icons followed by a trailing more item. The constructor
 * inflates the layout and registers three listeners with VmFlowManager and VmMirrorAppHelper.
 * Their callbacks, and updateVmState (run from onDisplay and onResume), either go through
 * showVmState or write the status text directly. vmState and recentAppInfoList are shared by these
 * callbacks, showVmState and the adapter, and onDestroy unregisters what init registered.
 */
package net.fennora.sytaren.mirror.vm

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.Collections
import net.fennora.sytaren.bridge.VMBridge
import net.fennora.sytaren.common.base.SplitMirrorManager
import net.fennora.sytaren.common.base.mirror.LayerManager
import net.fennora.sytaren.common.view.OnSingleClickListener
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.ec.twinspace.TwinSpaceAppHistoryUtil
import net.fennora.sytaren.layer.TwinSpaceLauncherLayer
import net.fennora.sytaren.layer.TwinSpaceMoreAppLayer
import net.fennora.sytaren.mirror.MirrorVMCard
import net.fennora.sytaren.mirror.PalaceGridItemTwinSpaceUpdate
import net.fennora.sytaren.theme.Theme
import net.fennora.sytaren.utils.AppIconCacheContainer
import net.fennora.sytaren.utils.ChannelUtil
import net.fennora.sytaren.utils.Config
import net.fennora.sytaren.utils.L
import net.fennora.sytaren.utils.OutlineProvider
import net.fennora.sytaren.utils.SpUtil

/**
 * A click on the twin icon, on the status row or on the card itself runs stateClick; clicks on
 * recent app icons are handled by RecentAppsHolder.
 */
class MirrorTwinBlockDefault @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                       defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr) {
    companion object {
        /**
         * Used for logging and also returned by mVmMessageCallback.TAG().
         */
        private const val TAG = "MirrorTwinBlockDefaultLand"

        const val ROM_STATE_UNKNOWN = -1  // 未知状态
        const val ROM_STATE_INVALID = 0   // 无效状态
        const val ROM_STATE_DOWNLOAD_ING = 1  // 下载中
        const val ROM_STATE_DOWNLOAD_PAUSED = 2  // 已暂停下载
        const val ROM_STATE_INSTALLING = 3  // 安装中
        const val ROM_STATE_BOOTING = 4  // virtual machine is booting
        const val ROM_STATE_POWER_ON = 5     // virtual machine has been powered on
        const val ROM_STATE_POWER_OFF = 6     // virtual machine has been powered off
    }

    /**
     * Size of recentAppInfoList after the last rebuild; showVmState compares it with zero to
     * choose between the status row and the app row.
     */
    private var recentAppCount = 0
    /**
     * Holds one of the ROM_STATE_ constants, written by showVmState and by the listeners; it is
     * read back only inside showVmState and in the click log.
     */
    private var vmState = ROM_STATE_UNKNOWN
    private var recentAppsAdapter: RecentAppsAdapter = RecentAppsAdapter()
    /**
     * Wrapped in a synchronized list. getAppsFromRecentOpenedHistory clears and refills it with at
     * most three apps, and the adapter and holder read it by position.
     */
    private var recentAppInfoList: MutableList<VMBridge.InstallAppInfo> = Collections.synchronizedList(ArrayList())

    /**
     * Writes the status text directly instead of going through showVmState, so the visibility of
     * the two rows stays as it was. Error and paused both end in the paused display. Completed
     * only logs, so the last progress text stays until another update replaces it.
     */
    val mVmRomDownloadListener: VMBridge.VmRomDownloadListener = object : VMBridge.VmRomDownloadListener {
        override fun error(romInfoBean: VMBridge.VmRomInfoBean?, error: Int) {
            L.d(TAG, "mVmRomDownloadListener： error: $error")
            vmState = ROM_STATE_DOWNLOAD_PAUSED
            romStateText.text = "已暂停"
            romStateArrow.visibility = View.GONE
        }

        override fun paused(romInfoBean: VMBridge.VmRomInfoBean?, soFarBytes: Int, totalBytes: Int) {
            L.d(TAG, "mVmRomDownloadListener： paused: soFarBytes=$soFarBytes totalBytes=$totalBytes")
            vmState = ROM_STATE_DOWNLOAD_PAUSED
            romStateText.text = "已暂停"
            romStateArrow.visibility = View.GONE
        }

        override fun completed(romInfoBean: VMBridge.VmRomInfoBean?) {
            L.d(TAG, "mVmRomDownloadListener： completed:")
        }

        override fun onProgress(romInfoBean: VMBridge.VmRomInfoBean?, soFarBytes: Int, totalBytes: Int) {
            L.d(TAG, "mVmRomDownloadListener： onProgress: soFarBytes=$soFarBytes totalBytes=$totalBytes")
            vmState = ROM_STATE_DOWNLOAD_ING
            // With totalBytes above zero this is one decimal place, e.g. 512 of 2048 bytes gives
            // 25.0%. With a total of zero the helper returns null, and only the downloading label
            // is shown.
            val strProgress = getDownloadProgress(soFarBytes, totalBytes)
            romStateText.text = String.format("下载中%s", strProgress ?: "")
            romStateArrow.visibility = View.GONE
        }
    }

    val mVmMessageCallback: VMBridge.VmMessageCallback = object : VMBridge.VmMessageCallback {
        override fun TAG(): String {
            return TAG
        }

        override fun onStartVmError(step: VMBridge.StartVmStep?, error: Int, message: String?) {
            L.d(TAG, "mVmMessageCallback: onStartVmError: step=$step error=$error message=$message")
        }

        // For the Install step, progress of 100 or more hands over to showVmState with
        // ROM_STATE_INVALID, which shows the learn-more prompt. Lower progress sets INSTALLING and
        // appends a percentage, e.g. 42 gives 42%. The Launch step changes only the text, not
        // vmState, and other steps only reach the arrow line below.
        override fun onStartVmProgress(step: VMBridge.StartVmStep?, progress: Int) {
            L.d(TAG, "mVmMessageCallback: onStartVmProgress: step=$step progress=$progress")
            if (step == VMBridge.StartVmStep.Install) {
                if (progress >= 100) {
                    // 结束安装, 更新安装状态, 更新 UI
                    showVmState(ROM_STATE_INVALID, null)
                } else {
                    // 更新安装中状态
                    vmState = ROM_STATE_INSTALLING
                    romStateText.text = String.format("安装中%s", getProgressString(progress))
                }
            } else if (step == VMBridge.StartVmStep.Launch) {
                // 更新启动中状态
                romStateText.text = "正在启动..."
            }
            romStateArrow.visibility = View.GONE
        }
    }

    /** Vm已安装应用列表变化状态callback  */
    val mVmAppListStatusCallback: VmAppListStatusCallback = object : VmAppListStatusCallback() {
        override fun onReceiveChannel(appList: List<VMBridge.InstallAppInfo>?) {
            L.d(TAG, "mVmAppListStatusCallback: onReceiveChannel: $appList")
        }

        // Power on and power off both rebuild the recent list inside showVmState; the appList
        // argument is only logged.
        override fun onVmPowerOn(appList: List<VMBridge.InstallAppInfo>?) {
            L.d(TAG, "mVmAppListStatusCallback: onVmPowerOn: $appList")
            showVmState(ROM_STATE_POWER_ON, null)
        }

        override fun onVmPowerOff(appList: List<VMBridge.InstallAppInfo>?) {
            L.d(TAG, "mVmAppListStatusCallback: onVmPowerOff: $appList")
            showVmState(ROM_STATE_POWER_OFF, null)
        }

        override fun onInstallAppStatusChanged(完整appList: List<VMBridge.InstallAppInfo>?, changeApp: VMBridge.InstallAppInfo?, installStatus: Int) {
            L.d(TAG, "mVmAppListStatusCallback: onInstallAppStatusChanged: $changeApp installStatus=$installStatus")
        }

        override fun onUnInstallAppStatusChanged(完整appList: List<VMBridge.InstallAppInfo>?, changeApp: VMBridge.InstallAppInfo?, installStatus: Int) {
            // Only installStatus 2 is acted on; any other value returns without logging.
            if (installStatus == 2) {
                L.d(TAG, "mVmAppListStatusCallback: onUnInstallAppStatusChanged: $changeApp installStatus=$installStatus")

                val index: Int = TwinSpaceAppHistoryUtil.removeRecentOpenedHistory(context, changeApp?.packageName)
                // A value of -1 leaves the list and count untouched. Otherwise the displayed list
                // is rebuilt from the updated history.
                if (index != -1) {
                    // The whole list is rebuilt and recentAppCount updated, so the adapter is told
                    // that all data changed. Row visibility is not revisited here.
                    getAppsFromRecentOpenedHistory()
                    recentAppsAdapter.notifyDataSetChanged()
                }
            }
        }

    }

    private val romStateLayout: ConstraintLayout
    private val twinIcon: ImageView
    private val romNameText: TextView
    private lateinit var romStateText: TextView
    private lateinit var romStateArrow: TextView
    private val appStateLayout: ConstraintLayout
    private val vmNameText: TextView
    private val recentRecyclerView: RecyclerView
    init {

        // Inflates the layout from getLayoutId into this view itself, so it must run before the
        // findViewById calls below, which resolve against it.
        inflate(context, getLayoutId(), this)

        romStateLayout = findViewById(R.id.layout_rom_state)
        twinIcon = findViewById(R.id.iv_twin_icon)
        // Rounds the icon corners with radius r_2; the same clipping is applied to every recent
        // app icon on bind.
        OutlineProvider.clipRoundRect(twinIcon,resources.getDimension(R.dimen.r_2))
        romNameText = findViewById(R.id.tv_rom_name)
        romStateText = findViewById(R.id.tv_rom_state)
        romStateArrow = findViewById(R.id.tv_rom_state_arrow)
        appStateLayout = findViewById(R.id.layout_app_state)
        vmNameText = findViewById(R.id.tv_vm_name)
        recentRecyclerView = findViewById(R.id.rv_recent)

        // Recent apps scroll horizontally, in list order, not reversed.
        recentRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recentRecyclerView.adapter = recentAppsAdapter

        // A single listener instance is shared by the three views below, and each of them runs
        // stateClick.
        val clickListener: OnSingleClickListener = object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                L.d(TAG, "tvRomState.OnClickListener: mVmState=$vmState")
                stateClick()
            }
        }
        twinIcon.setOnClickListener(clickListener)
        romStateLayout.setOnClickListener(clickListener)
        setOnClickListener(clickListener)

        // 注册双空间ROM下载监听器
        VmFlowManager.getInstance().addRomDownloadListener(mVmRomDownloadListener)

        // 注册双空间消息回调
        VmFlowManager.getInstance().addMessageCallback(mVmMessageCallback)

        // 注册Vm已安装应用列表变化状态回调
        VmMirrorAppHelper.getInstance().registerVmAppListStatusCallback(mVmAppListStatusCallback)
    }


    /**
     * Maps a state to the UI. For POWER_ON and POWER_OFF it rebuilds the recent list: with at
     * least one app it swaps the status row for the app row, and with none it shows the learn-more
     * prompt with the arrow. Every other state shows the status row with a label chosen by state.
     * value is appended for downloading, installing and booting, e.g. DOWNLOAD_ING with 25.0%
     * shows the downloading label followed by 25.0%.
     */
    private fun showVmState(vmState: Int, value: String?) {
        this.vmState = vmState
        L.d(TAG, "showVmState: vmState=$vmState")
        if (this.vmState == ROM_STATE_POWER_ON || this.vmState == ROM_STATE_POWER_OFF) {
            getAppsFromRecentOpenedHistory()
            if (recentAppCount != 0) {
                romStateLayout.visibility = View.GONE
                appStateLayout.visibility = View.VISIBLE

                L.d(TAG, "getAppList:")
                getAppsFromRecentOpenedHistory()
                if (recentAppCount == 0) {
                    // If the list comes back empty, this call with ROM_STATE_INVALID takes the
                    // else branch below and returns from there.
                    showVmState(ROM_STATE_INVALID, null)
                } else {
                    recentAppsAdapter.notifyDataSetChanged()
                }
            } else {
                romStateLayout.visibility = View.VISIBLE
                appStateLayout.visibility = View.GONE

                // 进入 更多页面
                romStateText.text = "了解更多"
                romStateArrow.visibility = View.VISIBLE
            }
        } else {
            romStateLayout.visibility = View.VISIBLE
            appStateLayout.visibility = View.GONE
            // A value outside the listed cases, such as a number not among the constants, leaves
            // the text and the arrow unchanged.
            when (this.vmState) {
                ROM_STATE_INVALID, ROM_STATE_UNKNOWN -> {
                    // 进入 更多页面
                    romStateText.text = "了解更多"
                    romStateArrow.visibility = View.VISIBLE
                }
                ROM_STATE_DOWNLOAD_PAUSED -> {
                    romStateText.text = "已暂停"
                    romStateArrow.visibility = View.GONE
                }
                ROM_STATE_DOWNLOAD_ING -> {
                    romStateText.text = "下载中${value ?: ""}"
                    romStateArrow.visibility = View.GONE
                }
                ROM_STATE_INSTALLING -> {
                    romStateText.text = "安装中${value ?: ""}"
                    romStateArrow.visibility = View.GONE
                }
                ROM_STATE_BOOTING -> {
                    romStateText.text = "正在启动$value"
                    romStateArrow.visibility = View.GONE
                }
            } //不处理
        }
    }

    /**
     * 获取进度
     */
    private fun getProgressString(progress: Int): String {
        // 显示安装进度
        val strProgress: String = String.format("%d%%", progress)
        L.d(TAG, "getProgressString: strProgress=$strProgress")
        return strProgress
    }
    /**
     * 获取下载的进度
     */
    private fun getDownloadProgress(soFarBytes: Int, totalBytes: Int): String? {
        // A total of zero or below returns null. Both callers in this file then show the label
        // with an empty suffix.
        if (totalBytes > 0) {
            // The multiplication is by a Float, so it cannot overflow Int for large byte counts;
            // e.g. 300 of 1200 gives 25.0%.
            val strProgress: String = String.format("%.1f%%", soFarBytes * 100.0f / totalBytes)
            L.d(TAG, "getDownloadProgress: strProgress=$strProgress")
            return strProgress
        }
        L.d(TAG, "getProgressString: return null")
        return null
    }
    /**
     * App是否能打开
     */
    private fun isOpenState(installAppInfo: VMBridge.InstallAppInfo): Boolean {
        // Only install states 2 and 4 count as openable. This filters both the recent list and
        // item clicks.
        return installAppInfo.vmInstallState == 2
                || installAppInfo.vmInstallState == 4
    }
    /**
     * Stops split mirroring, then sets the package on MirrorVMCard before calling its topClick.
     */
    fun openApp(packageName: String) {
        L.d(TAG, "performClick: packageName=$packageName")
        SplitMirrorManager.getInstance().stopMirror()
        MirrorVMCard.setToClickApp(packageName)
        MirrorVMCard.topClick()
    }

    /**
     * With a virtual launcher it passes false to TwinSpaceLauncherLayer.topClick. Otherwise it
     * stops mirroring, replaces every layer with TwinSpaceMoreAppLayer and shows the VM background
     * layer. It returns false on every path, and no caller in this file reads the result.
     */
    fun stateClick(): Boolean {
        L.d(TAG, "stateClick")
        if (Config.supportVirtualLauncher()) {
            TwinSpaceLauncherLayer.topClick(false)
        } else {
            SplitMirrorManager.getInstance().stopMirror()

            LayerManager.get().replaceAll(TwinSpaceMoreAppLayer())
            MirrorVMCard.showVmBackGroundLayer()
        }
        return false
    }


    /**
     * 最近打开应用列表
     * [ Adapter] 用于列表的更新显示
     * (vm 提供的)已安装列表 的过滤
     * 最新使用历史 应用列表
     * 收集了2类不同来源的数据
     */
    fun getAppsFromRecentOpenedHistory() {
        // Cleared first, so each call reflects only the current history and the current VM app
        // list.
        recentAppInfoList.clear()

        val recentOpenedHistory: List<VMBridge.InstallAppInfo> = TwinSpaceAppHistoryUtil.getRecentOpenedHistory(context)
        val vmAppList: List<VMBridge.InstallAppInfo> = VmMirrorAppHelper.getInstance().getVmAppList()

        // Walks the history in its stored order and keeps an entry only if it is openable and its
        // package also appears in the VM's installed list. TextUtils.equals treats two null names
        // as equal. For example, history A, B, C, D, all openable and installed, yields A, B, C.
        for (appInfo: VMBridge.InstallAppInfo in recentOpenedHistory) {
            if (isOpenState(appInfo)) {
                for (vmApp: VMBridge.InstallAppInfo in vmAppList) {
                    if (TextUtils.equals(vmApp.packageName, appInfo.packageName)) {
                        // 删除掉 已卸载的App
                        recentAppInfoList.add(appInfo)
                        break
                    }
                }
            }
            // Checked after every history entry, whether or not that entry was kept, which caps
            // the list at three.
            if (recentAppInfoList.size >= 3) {
                break
            }
        }
        recentAppCount = recentAppInfoList.size
        L.d(TAG, "addAppFromRecentOpenedHistory: mRecentAppInfoList.size=" + recentAppInfoList.size)
    }


    fun getLayoutId(): Int {
        return R.layout.widget_twin_default_land
    }

    /**
     * Shows the recent apps, and after them one extra more slot whose click leads to stateClick.
     */
    inner class RecentAppsAdapter : RecyclerView.Adapter<RecentAppsHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentAppsHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_widget_twin_recent_app_list,
                    parent, false)
            val holder = RecentAppsHolder(view)
            L.d(TAG, "onBindViewHolder() --> ")
            return holder
        }

        override fun onBindViewHolder(holder: RecentAppsHolder, position: Int) {

            // Positions past the end of the list are the trailing more slot, shown with the more
            // icon.
            if (position < recentAppInfoList.size) {
                val appInfo: VMBridge.InstallAppInfo = recentAppInfoList.get(position)

                // The cache is asked for the icon by package name and iconPath; the bitmap it
                // delivers through the callback is set on this holder.
                AppIconCacheContainer.getInstance().getLocalAppIconWithBitmap(context, appInfo.packageName,
                        { bitmap -> bindIconBitmap(holder, bitmap) }, true, appInfo.iconPath)
            } else {
                holder.iv_icon.setImageResource(R.drawable.theme_ivi_home_ic_more)
            }
            OutlineProvider.clipRoundRect(holder.iv_icon, resources.getDimension(R.dimen.r_2))
        }

        /**
         * Adds the more slot only when at least one app exists: 3 apps give 4 items, and 0 apps
         * give 0 items, so nothing is shown.
         */
        override fun getItemCount(): Int {
            return if (recentAppInfoList.size == 0) {
                0
            } else {
                recentAppInfoList.size + 1
            }
        }

        private fun bindIconBitmap(holder: RecentAppsHolder, bitmap: Bitmap) {
            holder.iv_icon.setImageBitmap(bitmap)
        }

    }

    inner class RecentAppsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_icon: ImageView = itemView.findViewById(R.id.iv_icon)

        private fun handleItemClick(holder: RecentAppsHolder, v: View) {
            // adapterPosition is NO_POSITION while the holder has no valid position, and such
            // clicks are ignored.
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                // A position inside the list opens the app if it is still openable, and otherwise
                // only logs. The position after the list is the more slot.
                if (holder.adapterPosition < recentAppInfoList.size) {
                    val appInfo: VMBridge.InstallAppInfo = recentAppInfoList.get(holder.adapterPosition)
                    L.d(TAG, "RecentAppsHolder: OnClick: $appInfo")
                    if (isOpenState(appInfo)) {
                        val packageName: String = appInfo.packageName
                        openApp(packageName)
                    } else {
                        L.d(TAG, "%s not installed yet")
                    }
                } else {
                    L.d(TAG, "RecentAppsHolder: OnClick: more...")
                    stateClick()
                }
            }
        }

        init {
            // The listener sits on the icon, not on the item view, so only taps on the icon are
            // handled.
            iv_icon.setOnClickListener { v -> handleItemClick(this, v) }
        }
    }
    
    /**
     * 双空间ROM下载/安装状态更新
     */
    private fun updateVmState() {
        val isRomInstalling = VmFlowManager.getInstance().isRomInstalling
        val isRomInstalled = VmFlowManager.getInstance().isRomInstalled
        val isBootCompleted = VmFlowManager.getInstance().isBootCompleted
        val isVmUpdate = PalaceGridItemTwinSpaceUpdate.isVmUpdate
        // Defaults to true when the preference was never written, so a fresh install takes the
        // first-download branch; nothing in this file writes it.
        val isFirstDownload: Boolean = SpUtil.getBoolean(context, "IS_FIRST_DOWNLOAD_VM", true)
        L.d(TAG, "getVmState: isRomInstalled=" + isRomInstalled
                + " isBootCompleted=" + isBootCompleted + " isVmUpdate=" + isVmUpdate)

        if (isFirstDownload) {
            // 判断是否首次下载, 将对应ROM设置为初始状态
            VmFlowManager.getInstance().getToUpdateRomInfo { romInfoBean: VMBridge.VmRomInfoBean? ->
                if (romInfoBean == null) {
                    L.e(TAG, "getRomDownloadState: getToUpdateRomInfo ->romInfoBean is null")
                } else {
                    VmFlowManager.getInstance().getSoFarBytes(romInfoBean)
                    VmFlowManager.getInstance().getDownloadStatus(romInfoBean)
                }
                // 显示VMstate
                showVmState(ROM_STATE_INVALID, null)
            }
        }else {
            // Entered when the ROM is not fully installed (not installed, or installed but still
            // installing) and no VM update is in progress.
            if (!(isRomInstalled && !isRomInstalling) && !isVmUpdate) {
                if (PalaceGridItemTwinSpaceUpdate.isVmUpdate) {
                    // 虚拟机更新过程中, 所有状态都不改变
                } else {
                    // An install in progress takes precedence over any download status.
                    if (VMBridge.getImpl().isRomInstalling) {
                        // 安装中
                        showVmState(ROM_STATE_INSTALLING, null)
                    } else {
                        val downLoadRomInfoBean: VMBridge.VmRomInfoBean? = RomDownLoadManager.getInstance().getDownloadingRomInfoBean()
                        val status = VmFlowManager.getInstance().getDownloadStatus(downLoadRomInfoBean)
                        val soFarBytes = VmFlowManager.getInstance().getSoFarBytes(downLoadRomInfoBean)
                        val totalBytes = VmFlowManager.getInstance().getTotalBytes(downLoadRomInfoBean)
                        // A ROM that exists and is no longer marked as not downloaded is only
                        // logged here; no state is shown.
                        if (!VmFlowManager.getInstance().isRomNotDownloaded && VmFlowManager.getInstance().isRomExist) {
                            // 下载完成
                            L.d(TAG, "getRomInstallState: 下载完成")
                        } else {
                            // 未下载完成
                            L.d(TAG, "getRomInstallState: 未下载完成")
                            // Status codes 1, 3 and 6 are shown as downloading and every other
                            // code as paused. Both pass the formatted progress, e.g. 500 of 1000
                            // bytes gives 50.0%.
                            if (status != 3 && status != 6 && status != 1) {
                                // 已暂停
                                showVmState(ROM_STATE_DOWNLOAD_PAUSED, getDownloadProgress(soFarBytes, totalBytes))
                            } else {
                                // 下载中
                                showVmState(ROM_STATE_DOWNLOAD_ING, getDownloadProgress(soFarBytes, totalBytes))
                            }
                        }

                    }
                }
            } else if (isRomInstalled) {
                // 虚拟机是否运行或启动中
                if (VMBridge.getImpl().isRunning || VMBridge.getImpl().isLaunching()) {
                    // Running is checked before launching, so a machine reporting both shows
                    // POWER_ON. Booting is shown with an ellipsis appended.
                    if (VMBridge.getImpl().isRunning) {
                        // 虚拟机已开机
                        showVmState(ROM_STATE_POWER_ON, null)
                    } else if (VMBridge.getImpl().isLaunching) {
                        // 虚拟机启动中
                        showVmState(ROM_STATE_BOOTING, "...")
                    } else {
                        L.d(TAG, "getVmState: other state: isRomInstalled=$isRomInstalled")
                    }
                } else {
                    // 已安装: 虚拟机未运行
                    showVmState(ROM_STATE_POWER_OFF, null)
                }
            } else {
                L.d(TAG, "getVmState: other state: ")
            }
        }
    }


    /**
     * 显示时刷新状态
     */
    fun onDisplay() {
        // Recomputes the whole state from the managers whenever the card is displayed.
        L.d(TAG, "onDisplay")
        updateVmState()
    }

    fun onResume() {
        L.d(TAG, "onResume")
        // Same refresh as onDisplay; both hooks call updateVmState.
        updateVmState()
    }

    /**
     * Removes the three listeners registered in init. Without this call they stay registered with
     * VmFlowManager and VmMirrorAppHelper after the view is gone.
     */
    fun onDestroy() {
        // 移除ROM下载进度监听器
        VmFlowManager.getInstance().removeRomDownloadListener(mVmRomDownloadListener)

        // 移除双空间消息回调
        VmFlowManager.getInstance().removeMessageCallback(mVmMessageCallback)

        // 取消注册Vm已安装应用列表变化状态回调
        VmMirrorAppHelper.getInstance().unregisterVmAppListStatusCallback(mVmAppListStatusCallback)
    }


    /**
     * Applies theme colors to the title, status and arrow text and to the VM name. It then picks
     * one of two home icons depending on the channel check.
     */
    fun onThemeChanged(theme: Theme) {
        // title 文字
        romNameText.setTextColor(theme.color(R.color.c_t1))
        romStateText.setTextColor(theme.color(R.color.c_map_navi))
        romStateArrow.setTextColor(theme.color(R.color.c_map_navi))
        vmNameText.setTextColor(theme.color(R.color.c_t1))

        // icon
        twinIcon.setImageDrawable(theme.drawable(context,
                if (ChannelUtil.isFordChannel(context)) R.drawable.theme_ivi_home_ic_virhome_ford else R.drawable.theme_ivi_home_ic_virhome))
    }
}
