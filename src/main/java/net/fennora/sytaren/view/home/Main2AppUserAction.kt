/*
 * Keeps the home pager's list of IHomeView pages in step with the app list held by AppInfoManager.
 * It registers itself with that manager and reacts to install, delete, move, clear, login and
 * connection callbacks by adding, removing or reordering KTHomeAppView entries. The homeViews list
 * is shared with the adapter, so every change to it is followed by notifyDataSetChanged and
 * usually a navigator refresh on homeView. calculateFull caps the list at the fixed count plus 50
 * by asking AppInfoManager to delete the overflow.
 */
package net.fennora.sytaren.view.home

import android.app.Activity
import android.text.TextUtils
import net.fennora.sytaren.common.base.MainApplication
import net.fennora.sytaren.common.home.IHomeType
import net.fennora.sytaren.common.home.IHomeView
import net.fennora.sytaren.sdk_communication.PXCBasePair
import net.fennora.sytaren.sdk_communication.PXCService
import net.fennora.sytaren.thirdapp.entity.AppInfo
import net.fennora.sytaren.thirdapp.inter.AppNotifyAction
import net.fennora.sytaren.thirdapp.inter.InstallPackageAction
import net.fennora.sytaren.thirdapp.present.AppInfoManager
import net.fennora.sytaren.thirdapp.present.AppListNewPositionHelper

class Main2AppUserAction(
    private val homeView: KTHomeMainView,
    private val adapter: KTHomeMainView.HomeAdapter,
    private val homeViews: ArrayList<IHomeView>
) : InstallPackageAction, AppNotifyAction {

    /**
     * Starts as AppInfoManager's isSupportApp result and changes only in
     * onEasyConnectedStateChange; while false, loadApps adds no app views.
     */
    var showEntry = true
        private set
    /**
     * Set to the size of homeViews at the moment init2CPosition is called and read back through
     * getFistPosition.
     */
    private var firstPosition = 0

    init {
        showEntry = AppInfoManager.getInstance().isSupportApp()
        AppInfoManager.getInstance().apply {
            // Registration happens during construction, so callbacks can reach this instance as
            // soon as it exists.
            addAppActions(this@Main2AppUserAction)
        }
    }

    fun getFistPosition(): Int {
        return firstPosition
    }

    // <editor-fold desc="Effective">
    private fun loadApps() {
        val apps = AppInfoManager.getInstance().getAllAppInfos()
        if (showEntry) {
            apps.forEach {
                val appView = KTHomeAppView(homeView.context, it)
                appView.setAppUserActionListener(this)
                // Each pass builds a new view object, so an entry is skipped only if
                // KTHomeAppView's equality matches a view already in the list.
                if (!homeViews.contains(appView)) {
                    homeViews.add(appView)
                }
            }
        }
        calculateFull()
        adapter.notifyDataSetChanged()
    }

    private fun removeAppViews() {
        val delete = mutableListOf<Int>()
        // Indices are gathered from the end downward so the removals below run from the highest
        // index to the lowest and do not shift indices still pending. For example, app views at 2
        // and 5 give [5, 2]; removing 5 first leaves index 2 pointing at the right view.
        for (index in homeViews.size - 1 downTo 0) {
            if (homeViews[index].getIHomeType() === IHomeType.APP) {
                delete.add(index)
            }
        }
        delete.forEach { i ->
            homeViews.removeAt(i)
        }
    }

    /**
     * Linear scan that returns the first view whose recorded string equals packageName, or null.
     */
    fun findViewByRecordedString(packageName: String): IHomeView? {
        homeViews.forEach {
            if (it.getRecordedString() == packageName) {
                return it
            }
        }
        return null
    }

    /**
     * 超出（固定个数 + 50）的应用从末尾开始删除
     */
    fun calculateFull() {
        // For example, if getTotalFixCount returns 4, the limit is 54, and with 56 views the loop
        // checks indices 55 and then 54.
        val total = AppListNewPositionHelper.getTotalFixCount() + 50

        if (homeViews.size > total) {
            for (i in homeViews.size - 1 downTo total) {
                val homeView = homeViews[i]
                val packageName = homeView.getRecordedString()
                // Empty keys and the blank placeholder are never trimmed.
                if (TextUtils.isEmpty(packageName) || "blank" == packageName) {
                    continue
                }
                val resAppInfoManager = AppInfoManager.getInstance()
                val appInfo = resAppInfoManager.getAppInfo(packageName)
                if (appInfo == null) {
                    continue
                }
                // The view itself is not removed here; the app is handed to AppInfoManager's
                // delete with its stored position.
                resAppInfoManager.onDeleteAction(appInfo.position, appInfo, null)
            }
        }

    }

    fun init2CPosition() {
        firstPosition = homeViews.size
    }

    /**
     * Returns the first index whose recorded string matches, because the forEach returns on its
     * first element; null or no match gives -1.
     */
    fun indexOf(packageName: String?): Int {
        val indices = mutableListOf<Int>()
        packageName?.let {
            repeat (homeViews.size) {
                val homeView = homeViews[it]
                if (packageName == homeView.getRecordedString()) {
                    indices.add(it)
                }
            }
            indices.forEach {
                return it
            }
        }
        return -1
    }
    // </editor-fold>

    // <editor-fold desc="AppNotifyAction">

    fun onInsertBlank(appInfo: AppInfo?) {
        // Accepts only an AppInfo whose package name is "blank"; anything else is ignored.
        if (appInfo == null || "blank" != appInfo.package_name) {
            return
        }
        homeView.blankAppView.setAppUserActionListener(this)
        homeViews.add(homeView.blankAppView)
        calculateFull()
        adapter.notifyDataSetChanged()
        homeView.onPageSelectedNavigator(homeView.currentIndex)
    }

    /**
     * 清除数据成功 -
     */
    @Synchronized
    override fun onClearAction() {

        /**
         * 清除：
         * 1、重置数据
         * 2、刷新数据
         * 3、切换首页
         * 4、刷新底部idc
         */
        (homeView.context as Activity).runOnUiThread {
            // Removes all APP-type entries and reloads them from AppInfoManager, keeping other
            // page types, then jumps to page 0. homeView.context must be an Activity for the cast
            // above.
            removeAppViews()
            loadApps()
            adapter.notifyDataSetChanged()
            homeView.onNavigate(0)
            homeView.onPageSelectedNavigator(homeView.currentIndex)
        }
    }

    /**
     * 删除应用成功 -
     * 1、删除VIEW
     * 2、刷新数据并通知改变
     * 3、设置首页IDC
     */
    @Synchronized
    override fun onDeleteAction(position: Int, packageName: String) {
        findViewByRecordedString(packageName)?.let {
            // The index is read before removal so moveToEndWhenRemove gets the page position from
            // before the list shrank.
            val currentIndex = homeView.currentIndex
            homeViews.remove(it)
            adapter.notifyDataSetChanged()
            homeView.onPageSelectedNavigator(homeView.currentIndex)
            homeView.moveToEndWhenRemove(currentIndex)
        }

    }

    @Synchronized
    override fun onInsertAction(position: Int, packageName: String) {
        val appInfo = AppInfoManager.getInstance().getAppInfo(packageName)
        appInfo?.let {
            val homeViewViewH =
                KTHomeAppView(homeView.context, it)
            homeViewViewH.setAppUserActionListener(this)
            // A new app goes just before the blank placeholder when it is present, otherwise at
            // the end; for [A, B, blank], blankIndex is 2 and the result is [A, B, new, blank].
            val blankIndex = homeViews.indexOf(homeView.blankAppView)
            if (homeViews.size >= 1 && blankIndex != -1) {
                homeViews.add(blankIndex, homeViewViewH)
            } else {
                homeViews.add(homeViewViewH)
            }
            calculateFull()
            adapter.notifyDataSetChanged()
            homeView.onPageSelectedNavigator(homeView.currentIndex)
            homeView.moveToEnd()
        }
    }

    override fun onPackageAdd(appInfo: AppInfo?) {

    }

    @Synchronized
    override fun onPackageRemove(appInfo: AppInfo?) {
        appInfo?.let {
            val currentIndex = homeView.currentIndex
            // If no view matches the package, the method returns before notifying the adapter.
            val index = indexOf(it.package_name)
            if (index != -1) {
                homeViews.removeAt(index)
            } else {
                return
            }
            adapter.notifyDataSetChanged()
            homeView.onPageSelectedNavigator(homeView.currentIndex)
            homeView.moveToEndWhenRemove(currentIndex)
        }
    }

    override fun getInstallActionOrder(): Int {
        return 1
    }

    override fun onInsertAction(position: Int, appInfos: List<AppInfo>) {
        // 该lambda在下方被调用
        val toInsertHomeView = {
            appInfos
                .filter { !TextUtils.isEmpty(it.package_name) }
                .forEach {
                    // Packages that already have a view are skipped, so repeated callbacks do not
                    // add duplicate pages.
                    if (findViewByRecordedString(it.package_name!!) == null) {
                        val appView = KTHomeAppView(homeView.context, it)
                        appView.setAppUserActionListener(this)
                        homeViews.add(appView)
                    }
                }
        }
        toInsertHomeView()
        adapter.notifyDataSetChanged()
        calculateFull()
    }

    /**
     * 登录后
     */
    @Synchronized
    override fun onLoginAction(appInfos: MutableList<AppInfo>?) {
        (homeView.context as Activity).runOnUiThread {
            removeAppViews()
            loadApps()
            adapter.notifyDataSetChanged()
            homeView.onNavigate(0)
            homeView.onPageSelectedNavigator(homeView.currentIndex)
        }
    }

    /**
     * 隐藏与显示app入口
     */
    @Synchronized
    fun onEasyConnectedStateChange(show: Boolean) {
        // The change applies only while the car pairing reports isConnecting; otherwise the show
        // value is dropped and showEntry stays as it was.
        val masterPair: PXCBasePair = PXCService.getInstance(MainApplication.getInstance()).pxcForCar
        if (masterPair.isConnecting) {
            val currentIndex = homeView.currentIndex
            showEntry = show
            removeAppViews()
            // When hiding, app views are removed and not reloaded, and moveToEndWhenRemove
            // receives the page index from before the change.
            if (showEntry) loadApps()
            adapter.notifyDataSetChanged()
            homeView.onPageSelectedNavigator(homeView.currentIndex)
            if (!showEntry) {
                homeView.moveToEndWhenRemove(currentIndex)
            }
        }
    }

    fun onDeleteBlank(index: Int) {
        // Removes by position without checking the entry type; an index outside the list makes
        // removeAt throw.
        homeViews.removeAt(index)
        adapter.notifyDataSetChanged()
        homeView.onPageSelectedNavigator(homeView.currentIndex)
    }

    /**
     * 删除多个app
     */
    override fun onDeleteAction(position: Int, appInfos: List<AppInfo>) {
        // 该lambda在下方被调用
        val toRemoveHomeView = {
            val indices = (appInfos.size - 1 downTo 0)
                .filter { !TextUtils.isEmpty(appInfos[it].package_name) }
                .map { appInfos[it].package_name!! }
            var packageName: String?
            indices.forEach {
                packageName = it
                // Names are taken in reverse order of appInfos; a package with no view gives
                // remove(null), which leaves the list unchanged.
                homeViews.remove(findViewByRecordedString(packageName!!))
            }
        }
        toRemoveHomeView()
        adapter.notifyDataSetChanged() // refresh
        val currentIndex = homeView.currentIndex
        homeView.onPageSelectedNavigator(currentIndex)
    }

    /**
     * 移动应用：
     *  1、删除来源项，插入到目标项的位置
     *  2、通知adapter改变
     */
    @Synchronized
    override fun onMoveAction(fromPosition: Int, toPosition: Int) {
        // Both positions are resolved through AppInfoManager and then mapped to views by package
        // name; if either lookup fails, nothing moves.
        val fromAppInfo = AppInfoManager.getInstance().getAppInfo(fromPosition) ?: return
        val toAppInfo = AppInfoManager.getInstance().getAppInfo(toPosition) ?: return

        val toId = toAppInfo.package_name
        val toHomeView = findViewByRecordedString(toId!!)
        val fromId = fromAppInfo.package_name
        val fromHomeView = findViewByRecordedString(fromId!!)

        fromHomeView?.let {
            toHomeView?.let {

                // 移动App排序
                val index = homeViews.indexOf(toHomeView)
                // The target index is taken before the source is removed. For [A, B, C], moving A
                // onto C gives index 2, then [B, C], then [B, C, A]; moving C onto A gives [C, A,
                // B].
                homeViews.remove(fromHomeView) // 删除一个后重新定位
                homeViews.add(index, fromHomeView)

                // 重新插入blank项
                if (!homeViews.contains(homeView.blankAppView) && showEntry) {
                    // The blank placeholder is appended again only if it is missing and app
                    // entries are shown.
                    homeViews.add(homeView.blankAppView)
                }
                adapter.notifyDataSetChanged()
                homeViews.forEach {
                    // After the refresh, every view has its animation cleared and is told the
                    // rearrangement has finished.
                    it.getItemView().clearAnimation()
                    it.reArrangeFinish()
                }

            }
        }


    }

    // </editor-fold>

}
