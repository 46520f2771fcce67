/*
 * An abstract dock bar that lays out speech, navigation, music (or another app), twin-space,
 * mirror and menu icons, and passes their clicks to an OnActionListener. The navigation and music
 * slots each keep an Item in the icon's tag. refreshNaviItem and refreshOtherItem draw that item
 * with its corner badge and, outside an Activity context, save it as JSON in SpUtil. refreshItem
 * reads those records back when the bar is built, and uses the local type instead when a record's
 * source is not available. Launch, uninstall and VM delete callbacks swap slots between local,
 * mirror (type 3) and twin-space (type 4) items. Theme, mirror-type and mirrorStatus changes
 * redraw the icons.
 */
package net.fennora.sytaren.mirror

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.RelativeCornerSize
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.shape.ShapeAppearanceModel

import net.fennora.sytaren.bridge.OpenMirrorAppBridgeInterface
import net.fennora.sytaren.bridge.VMBridge
import net.fennora.sytaren.bridge.VoiceBridge
import net.fennora.sytaren.bridge.NaviBridge
import net.fennora.sytaren.common.CustomMadeManager
import net.fennora.sytaren.common.base.MainApplication
import net.fennora.sytaren.common.base.SplitMirrorManager
import net.fennora.sytaren.common.base.mirror.MToast
import net.fennora.sytaren.common.utils.CheckAppTypeUtil
import net.fennora.sytaren.common.view.OnSingleClickListener
import net.fennora.sytaren.config.KeyConfig
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.mapengine.MapEngineController
import net.fennora.sytaren.mirror.presenter.PalaceGridThirdAppHelper
import net.fennora.sytaren.mirror.vm.VmFlowManager
import net.fennora.sytaren.sdk_communication.PXCService
import net.fennora.sytaren.speech.engine.EngineManager
import net.fennora.sytaren.speech.presenter.VoicePresenter
import net.fennora.sytaren.speech.presenter.VoiceStateProxy
import net.fennora.sytaren.theme.OnThemeChangedListener
import net.fennora.sytaren.theme.Theme
import net.fennora.sytaren.theme.ThemeManager
import net.fennora.sytaren.utils.AppIconCacheContainer
import net.fennora.sytaren.utils.AppIconLoadListener
import net.fennora.sytaren.utils.ChannelUtil
import net.fennora.sytaren.utils.Config
import net.fennora.sytaren.utils.DimenUtil
import net.fennora.sytaren.utils.L
import net.fennora.sytaren.utils.NetUtils
import net.fennora.sytaren.utils.NextDrawListener
import net.fennora.sytaren.utils.SpUtil
import net.fennora.custom.home.palace_grid.OnPalaceGridClickListener
import net.fennora.custom.home.palace_grid.PalaceGrid

import org.json.JSONObject

/**
 * Subclasses supply the layout, which must contain the view ids looked up in initViews; any id
 * that is missing leaves its field null, and every use of that field is null-safe.
 */
abstract class SplitScreenNavigationBar (
    context: Context, attrs: AttributeSet?, defStyleAttr: Int, @LayoutRes layoutResId: Int,
): ConstraintLayout(context, attrs, defStyleAttr), OnThemeChangedListener, OnPalaceGridClickListener, OpenMirrorAppBridgeInterface.OnAppStatusCallback {

    private var speechIcon: ShapeableImageView? = null// 语音人工点击
    private var naviIcon: ShapeableImageView? = null// 镜像/车机地图 返回定位
    private var musicIcon: ShapeableImageView? = null// 本地音乐/镜像/车机音乐
    private var naviSubscript: ShapeableImageView? = null// 车机地图/镜像角标
    private var musicSubscript: ShapeableImageView? = null// 真实音乐/镜像/真实视频 角标

    private var twinSpaceIcon: ShapeableImageView? = null// 双空间入口
    private var mirrorIcon: ShapeableImageView? = null// 投屏入口
    private var menuIcon: ShapeableImageView? = null// 菜单
    /**
     * Stays null until setActionListener is called, so clicks before then do nothing.
     */
    private var actionListener: OnActionListener? = null

    /**
     * Time of the last ACTION_DOWN seen by onInterceptTouchEvent. It is updated on every down
     * event, whether or not that event was intercepted.
     */
    private var lastTouchTime: Long = 0
    /**
     * Passed unchanged to onMirrorClick. When the overlay mirror type is active, it also chooses
     * between the open and closed overlay drawables.
     */
    private var mirrorStatus = MIRROR_STATUS_CLOSE// 镜像短按标识
    /**
     * STATUS_SWITCH makes the menu icon call onSwitchPageClick; any other value makes it call
     * onHomeClick.
     */
    private var menuStatus = STATUS_SWITCH// 菜单状态
    /**
     * Works with menuIconType to pick the menu drawable in resumeType.
     */
    private var polymerize = true
    private var menuIconType: Int = MENU_TYPE_MAIN_CARD

    /**
     * Stays null when the VM is not supported, so attach and detach register nothing.
     */
    private var vmMessageCallback: VMBridge.VmMessageCallback? = null

    /**
     * The order matters: the layout must be inflated before initViews can find the icons, and
     * updateVisibility must run last because it reads the icons' visibility and restores the saved
     * items.
     */
    init {
        inflate(context, layoutResId, this)
        val theme = ThemeManager.get().getTheme(context)
        setBackgroundColor(theme.color(if (VirtualScreenRootSplitMirror.isCPlusFlavor()) R.color.c_dock_c_plus else R.color.c_dock))
        initViews()
        updateVisibility()
    }

    private fun initViews() {
        // This corner radius is shared by all six main icons, so they all get the same
        // rounded-rectangle clip.
        val cornerRadius = DimenUtil.getDimension(context, R.dimen.r_3)
        // 创建圆角形状模型
        val shapeAppearanceModelV2 = ShapeAppearanceModel.builder()
            .setAllCorners(CornerFamily.ROUNDED, cornerRadius.toFloat())
            .build()

        // A corner size of 0.5 relative to the view's size turns each badge into a circle or pill.
        val subscriptShapeAppearanceModel = ShapeAppearanceModel.Builder()
            .setAllCorners(RoundedCornerTreatment())
            .setAllCornerSizes(RelativeCornerSize(0.5f))
            .build()

        // While pressed, the icon is tinted with ripple_pressed. When not pressed, a transparent
        // tint under SRC_ATOP leaves the image unchanged.
        val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf(-android.R.attr.state_pressed))
        val colors = intArrayOf(resources.getColor(R.color.ripple_pressed), Color.TRANSPARENT)
        val colorStateList = ColorStateList(states, colors)

        speechIcon = findViewById(R.id.iv_speech)
        speechIcon?.apply {
            shapeAppearanceModel = shapeAppearanceModelV2
            imageTintList = colorStateList
            imageTintMode = PorterDuff.Mode.SRC_ATOP
        }
        naviIcon = findViewById(R.id.iv_navi)
        naviIcon?.apply {
            shapeAppearanceModel = shapeAppearanceModelV2
            imageTintList = colorStateList
            imageTintMode = PorterDuff.Mode.SRC_ATOP
        }
        musicIcon = findViewById(R.id.iv_music)
        musicIcon?.apply {
            shapeAppearanceModel = shapeAppearanceModelV2
            imageTintList = colorStateList
            imageTintMode = PorterDuff.Mode.SRC_ATOP
        }
        twinSpaceIcon = findViewById(R.id.iv_twin_space)
        twinSpaceIcon?.apply {
            shapeAppearanceModel = shapeAppearanceModelV2
            imageTintList = colorStateList
            imageTintMode = PorterDuff.Mode.SRC_ATOP
        }
        mirrorIcon = findViewById(R.id.iv_mirror)
        mirrorIcon?.apply {
            shapeAppearanceModel = shapeAppearanceModelV2
            imageTintList = colorStateList
            imageTintMode = PorterDuff.Mode.SRC_ATOP
        }
        menuIcon = findViewById(R.id.iv_menu)
        menuIcon?.apply {
            shapeAppearanceModel = shapeAppearanceModelV2
            imageTintList = colorStateList
            imageTintMode = PorterDuff.Mode.SRC_ATOP
        }

        naviSubscript = findViewById(R.id.iv_navi_subscript)
        naviSubscript?.apply {
            shapeAppearanceModel = subscriptShapeAppearanceModel
        }
        musicSubscript = findViewById(R.id.iv_music_subscript)
        musicSubscript?.apply {
            shapeAppearanceModel = subscriptShapeAppearanceModel
        }

        speechIcon?.setOnClickListener(object : OnSingleClickListener("speechAction", 600) {
            override fun onSingleClick(v: View?) {
                // The open type is -100 for an Activity context and 2 for any other context. The
                // value is passed through to onSpeechClick unchanged.
                val openType: Int = when (context) {
                    is Activity -> {
                        -100
                    }

                    else -> {
                        2
                    }
                }
                // While VoiceBridge reports a call in progress, a toast is shown and the listener
                // is not told about the click.
                if (VoiceBridge.getImpl().isCalling) {
                    MToast.show(R.string.voice_start_fail)
                    return
                }
                actionListener?.onSpeechClick(openType)
            }
        })
        // The tag decides the action: a type 3 item opens the mirror app and a type 4 item opens
        // the twin-space app, each by package name. No tag, or any other type, falls through to
        // onNaviClick.
        naviIcon?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                naviIcon?.apply {
                    if (tag is Item) {
                        when ((tag as Item).type) {
                            3 -> { // 镜像地图入口
                                // The package name is non-null for type 3 and 4 items: launch
                                // callbacks pass a name, and parseItem uses optString, which gives
                                // "" rather than null.
                                actionListener?.onMirrorAppClick((tag as Item).packageName!!)
                                return
                            }
                            4 -> { // 双空间地图
                                actionListener?.onTwinSpaceAppClick((tag as Item).packageName!!)
                                return
                            }
                        }

                    }
                    actionListener?.onNaviClick()
                }
            }
        })
        // Unlike the navi handler, every tagged type is handled here. Types other than 3 and 4 go
        // to onLocalTypeClick with their own type, and an untagged icon opens local music.
        musicIcon?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                musicIcon?.apply {
                    if (tag is Item) {
                        when ((tag as Item).type) {
                            3 -> { // 本地镜像入口
                                actionListener?.onMirrorAppClick((tag as Item).packageName!!)
                            }
                            4 -> { // 双空间的播放器
                                actionListener?.onTwinSpaceAppClick((tag as Item).packageName!!)
                            }
                            else -> { // 其他
                                actionListener?.onLocalTypeClick((tag as Item).type)
                            }
                        }

                    } else {
                        actionListener?.onLocalTypeClick(TYPE_OTHER_MUSIC_LOCAL)
                    }
                }

            }
        })
        twinSpaceIcon?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                actionListener?.onTwinSpaceClick()
            }
        })
        // Sends the current mirrorStatus, so the listener can tell whether mirroring is open or
        // closed when it is clicked.
        mirrorIcon?.setOnClickListener(object : OnSingleClickListener("splitMirror", 600) {
            override fun onSingleClick(v: View?) {
                actionListener?.onMirrorClick(mirrorStatus)
            }
        })
        // Reads menuStatus at click time, so setMenuStatus takes effect on the next click without
        // any redraw.
        menuIcon?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                actionListener?.let {
                    if (menuStatus == STATUS_SWITCH) {
                        it.onSwitchPageClick()
                    } else {
                        it.onHomeClick()
                    }
                }
            }
        })
        // 双空间应用删除后清除对应的记录
        if (VMBridge.getImpl().supportVM()) {
            // When twin-space apps are deleted, any saved record of type 4 is blanked.
            // updateVisibility then calls refreshItem, which finds "" for those keys, gets null
            // from parseItem, and shows local navi or local music instead.
            vmMessageCallback = object : VMBridge.VmMessageCallback {
                override fun TAG(): String {
                    return "TwinSpaceLauncherLayer"
                }

                override fun onDeleteComplete() {
                    val naviItem = parseItem(SpUtil.getString(context, KEY_NAVI_RECORD, ""))
                    if (naviItem?.type == 4) {
                        SpUtil.put(context, KEY_NAVI_RECORD, "")
                    }
                    val musicItem = parseItem(SpUtil.getString(context, KEY_OTHER_RECORD, ""))
                    if (musicItem?.type == 4) {
                        SpUtil.put(context, KEY_OTHER_RECORD, "")
                    }
                    updateVisibility()
                }

            }
            // Created only when the VM is supported. onAttachedToWindow registers it and
            // onDetachedFromWindow removes it under the same condition.
        }
    }

    /**
     * If the voice presenter is alive, a new touch first closes the voice dialog and destroys the
     * voice session. Returning true takes over that gesture, so no child icon receives the press.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if(ev.action == MotionEvent.ACTION_DOWN){
            val nowTime=System.currentTimeMillis()
            // Example: voice alive, lastTouchTime 0, down at t=1000 gives 1000 > 600, so the touch
            // is intercepted. A second down at t=1400 gives a gap of 400, so it goes through to
            // the children.
            if(VoicePresenter.getPresenter().isAlive&&nowTime-lastTouchTime>600){
                VoiceStateProxy.get().dismissMyDialog()
                VoiceStateProxy.get().destroyVoice()
                lastTouchTime=nowTime
                return true
            }else{
                lastTouchTime=nowTime
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * resumeType redraws straight away with the current theme, so a new menu type is visible at
     * once.
     */
    fun setMenuIconType(mType:Int) {
        L.d(TAG, "setMenuIconType mType->" + menuIconType)
        this.menuIconType = mType
        val theme = ThemeManager.get().getTheme(context)
        resumeType(theme)
    }

    /**
     * With polymerize on and a type other than MENU_TYPE_MAIN_CARD, MENU_TYPE_MAIN_GATHER shows
     * the hp icon and any other type returns, keeping the current drawable. In every other case
     * the palace icon is shown. Example: polymerize false with type 4 gives palace; polymerize
     * true with type 4 gives hp; with type 5 the drawable is unchanged.
     */
    open fun resumeType(theme: Theme){
        L.d(TAG, "resumeType mType->" + menuIconType)
        val drawableId: Int = if (polymerize && menuIconType != MENU_TYPE_MAIN_CARD) {
            if (menuIconType == MENU_TYPE_MAIN_GATHER) {
                R.drawable.theme_ivi_home_ic_hp
            } else {
                return
            }
        } else {
            R.drawable.theme_ivi_home_ic_palace
        }
        menuIcon?.setImageDrawable(theme.drawable(context, drawableId))
    }


    fun setMotoMenuChecked(isChecked: Boolean) {

    }

    /**
     * 双空间点击事件
     */
    fun setTwinSpaceChecked() {
        // Disabling the icon while it is selected means a second tap on twin space sends no
        // further click.
        twinSpaceIcon?.isSelected = true
        twinSpaceIcon?.isEnabled = false
    }

    /**
     * 音乐点击事件
     */
    fun setMusicChecked() {
        // Only the twin-space icon is reset here; the music icon's state is left as it is.
        twinSpaceIcon?.isSelected = false
        twinSpaceIcon?.isEnabled = true
    }

    /**
     * 导航点击事件
     */
    fun setNaviChecked() {
        // This resets the navi slot to the local map and, outside an Activity context, saves that
        // choice over any saved mirror or twin-space map.
        refreshNaviItem(Item(TYPE_NAVI_LOCAL, null))
        twinSpaceIcon?.isSelected = false
        twinSpaceIcon?.isEnabled = true
    }

    /**
     * 去除选中状态
     */
    open fun resetChecked() {
        twinSpaceIcon?.isSelected = false
        twinSpaceIcon?.isEnabled = true
        naviIcon?.isSelected = false
        naviIcon?.isEnabled = true
        musicIcon?.isSelected = false
        musicIcon?.isEnabled = true
    }

    // 跟主板交互的顶层页面按钮
    fun topClickMusic() {
        // performClick goes through the icon's own click listener, so the result matches a tap.
        // Hidden icons ignore the request.
        musicIcon?.apply {
            if (visibility == View.VISIBLE) {
                performClick()
            }
        }
    }

    fun topClickNavi() {
        naviIcon?.apply {
            if (visibility == View.VISIBLE) {
                performClick()
            }
        }
    }

    fun topClickMenu() {
        menuIcon?.apply {
            if (visibility == View.VISIBLE) {
                performClick()
            }
        }
    }

    /**
     * Unlike the other top clicks, this calls the listener directly, whatever the mirror icon's
     * visibility.
     */
    fun topClickMirror() {
        actionListener?.onMirrorClick(mirrorStatus)
    }

    /**
     * The change is applied on the next draw. refreshNaviItem also sets naviIcon's visibility in a
     * next-draw callback for local items, so the two calls can overwrite each other.
     */
    fun showNavi(isShow: Boolean) {
        naviIcon?.let { icon ->
            NextDrawListener.onNextDraw(icon) {
                icon.visibility = if (isShow) View.VISIBLE else View.GONE
            }
        }
    }

    open fun refreshSpeechVisible() {
        speechIcon?.apply {
            visibility = getSpeechVisibility(context)
        }
    }

    /**
     * The SDK checks can only hide the icon. When VR is disabled the result is always GONE. When
     * it is enabled, it is VISIBLE unless, under Config.isSdk, moto home is on, phone speech is
     * off, or speechEngine is -1.
     */
    fun getSpeechVisibility(context: Context): Int {
        val defaultVisibility = if (EngineManager.isDisableVR()) View.GONE else View.VISIBLE
        if (Config.isSdk()) {
            val goneSpeech = KeyConfig.get().supportMotoHome() || !KeyConfig.get().supportPhoneSpeech()
                    || KeyConfig.sdkConfig().speechEngine == -1
            L.d(TAG, "goneSpeech = " + goneSpeech + " ,net open = " + NetUtils.isOpenNetWork(context))
            if (goneSpeech) {
                return View.GONE
            }
        }
        return defaultVisibility
    }

    /**
     * Mirror visibility is set before refreshItem because refreshItem replaces saved type 3 items
     * with local ones when the mirror icon is not visible. An Activity context always hides the
     * mirror icon.
     */
    private fun updateVisibility() {
        if (KeyConfig.get().supportMotoHome()) {
            musicIcon?.visibility = View.GONE
        }else{
            musicIcon?.visibility = if (KeyConfig.get().supportLocalMusic()) View.VISIBLE else View.GONE
        }
        refreshTwinSpaceVisible()
        var isSupportMirroring = PXCService.getInstance(MainApplication.getInstance()).pxcForCar.supportScreenMirroring()
        if (context is Activity) {
            isSupportMirroring = false
        }
        mirrorIcon?.apply {
            visibility = if (isSupportMirroring) View.VISIBLE else View.GONE
        }
        refreshItem()
    }

    //首页(全局)双空间部分
    open fun refreshTwinSpaceVisible(){
        //项目支持双系统
        val twinSpaceVisibility = if (VMBridge.getImpl().supportVM()) {
            (if (context is Activity) {
                //车机端是否允许使用双空间
                VMBridge.getImpl().isAllowUseVmPhoneOnly
            }else {
                //首页是否支持虚拟桌面
                Config.supportVirtualLauncher()
            })
        }else{
            false
        }
        val iconVisibility = if (twinSpaceVisibility) View.VISIBLE else View.GONE
        L.d(TAG, "refreshTwinSpaceVisible() visibility:$iconVisibility")
        twinSpaceIcon?.let {
            it.visibility = iconVisibility
            it.postInvalidate()
        }
    }

    /**
     * The saved mirror type defaults to 2 when split mirror is supported and to 0 otherwise.
     */
    private fun refreshMirrorIcon(){
        var defaultType = if (SplitMirrorManager.getInstance().supportSplitMirror()) 2 else 0
        val clickMirrorType = SpUtil.getInt(context, MIRROR_FLOAT_OR_MIRROR_OVERLAY, defaultType)
        L.d(TAG, "clickMirrorType:" + clickMirrorType +" defaultMirrorType"+defaultType)
        val theme = ThemeManager.get().getTheme(context)
        // Type 2 with split mirror supported shows the overlay drawable for MIRROR_STATUS_OPEN or
        // MIRROR_STATUS_CLOSE. Any other status returns and keeps the current image. Type 2
        // without support shows the phone mirror icon.
        mirrorIcon?.setImageDrawable(when (clickMirrorType){
            2 -> {
                if (!SplitMirrorManager.getInstance().supportSplitMirror()){
                    // key 设置为了分屏镜像 但是没有授权
                    theme.drawable(context, R.drawable.theme_ivi_home_ic_phone_mirror)
                }else{
                    when(mirrorStatus){
                        MIRROR_STATUS_OPEN -> theme.drawable(context, R.drawable.theme_ivi_home_img_overlay_mirror2)
                        MIRROR_STATUS_CLOSE -> theme.drawable(context, R.drawable.theme_ivi_home_img_overlay_mirror)
                        else ->{
                            return
                        }
                    }
                }
            }

            else -> {
                // Example: saved type 1 with floating mirror supported gives the float icon. Type
                // 1 without support, or types 0 or 3, give the phone mirror icon.
                if (PXCService.getInstance(MainApplication.getInstance()).pxcForCar.supportFloatingMirror() && clickMirrorType == 1) {
                    theme.drawable(context, R.drawable.theme_ivi_home_ic_float_mirror)
                } else {
                    theme.drawable(context, R.drawable.theme_ivi_home_ic_phone_mirror)
                }
            }
        })
    }

    /**
     * The status is stored before the redraw because refreshMirrorIcon reads mirrorStatus.
     */
    fun setMirrorStatus(status: Int) {
        mirrorStatus = status
        refreshMirrorIcon()
    }

    /**
     * The bar keeps no navigation logic of its own: every icon click is passed to this listener,
     * which the host must implement.
     */
    interface OnActionListener {
        fun onSpeechClick(openType: Int)
        fun onNaviClick()
        fun onLocalTypeClick(musicType: Int)
        fun onTwinSpaceClick()
        fun onMirrorClick(mirrorStatus: Int)
        fun onSwitchPageClick()
        fun onHomeClick()
        fun onMirrorAppClick(packageName: String)
        fun onTwinSpaceAppClick(packageName: String)
    }

    fun setActionListener(actionListener: OnActionListener) {
        this.actionListener = actionListener
    }

    fun setMenuStatus(status: Int) {
        this.menuStatus = status
    }

    /**
     * 设置本地音频类型 即点击音乐按钮时，打开的是哪一个app
     */
    fun setOtherLocalType(type: Int) {
        L.d(TAG, "setOtherLocalType() type = $type")
        if (Config.isFord()) {
            refreshOtherItem(Item(TYPE_OTHER_MUSIC_LOCAL, null))
        } else {
            refreshOtherItem(Item(type, null))
        }
    }

    /**
     * Registration uses the same condition as removal in onDetachedFromWindow, so each attach adds
     * the callback once and each detach takes it away.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (VMBridge.getImpl().supportVM() && vmMessageCallback != null) {
            VmFlowManager.getInstance().addMessageCallback(vmMessageCallback)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (VMBridge.getImpl().supportVM() && vmMessageCallback != null) {
            VmFlowManager.getInstance().removeMessageCallback(vmMessageCallback)
        }
    }

    /**
     * Describes what a slot opens. In the shown code, type 3 is a mirror app and type 4 is a
     * twin-space app, both with a package name. The TYPE_ constants (9 and up) are local targets
     * with a null package.
     */
    inner class Item(val type: Int, val packageName:String?){
        /**
         * org.json drops a key whose value is null, so a local item is saved as just its type,
         * e.g. {"type":9}.
         */
        fun item2Json(): JSONObject {
            val json = JSONObject()
            json.put("type", type)
            json.put("packageName", packageName)
            return json
        }

        override fun toString(): String {
            return "Item(type=$type, packageName=$packageName)"
        }
    }

    /**
     * Returns null for a null or empty string. A missing type reads as 0 and a missing package
     * name as "". Example: {"type":10} becomes Item(10, ""). A string that is not valid JSON makes
     * the JSONObject constructor throw.
     */
    private fun parseItem(str:String?): Item? {
        if (str.isNullOrEmpty()){
            return null
        }
        val json = JSONObject(str)
        val type = json.optInt("type")
        val packageName = json.optString("packageName")
        return Item(type, packageName)
    }

    /**
     * In an Activity context the saved records are not read, and both slots are set to the local
     * defaults.
     */
    fun refreshItem(){
        val naviItem = if (context is Activity) null else parseItem(SpUtil.getString(context, KEY_NAVI_RECORD, ""))
        // A saved item is kept only when its source is still available. Type 4 needs VM support. A
        // type 3 map needs a visible mirror icon and supportDisplayThirdApp. Any other type is
        // kept as it is. Because refreshNaviItem saves what it shows, a fallback overwrites the
        // saved record.
        refreshNaviItem(when {
            context is Activity ->  Item(TYPE_NAVI_LOCAL, null)
            naviItem == null -> Item(TYPE_NAVI_LOCAL, null)
            naviItem.type == 4 -> {
                if (VMBridge.getImpl().supportVM()) {
                    naviItem
                } else {
                    Item(TYPE_NAVI_LOCAL, null)
                }
            }
            naviItem.type == 3 -> if (mirrorIcon?.visibility != View.VISIBLE || !PalaceGridThirdAppHelper.supportDisplayThirdApp(context)) Item(TYPE_NAVI_LOCAL, null) else naviItem
            else -> naviItem
        })
        val musicItem = if (context is Activity) null else parseItem(SpUtil.getString(context, KEY_OTHER_RECORD, ""))
        // The music slot uses the same fallback checks, plus browser, theme-store and telephone
        // support. For example, a saved TYPE_OTHER_PHONE item without telephone support becomes
        // local music and is saved again that way.
        refreshOtherItem(when {
            context is Activity -> Item(TYPE_OTHER_MUSIC_LOCAL, null)
            musicItem == null -> Item(TYPE_OTHER_MUSIC_LOCAL, null)
            musicItem.type == 4 -> if (VMBridge.getImpl().supportVM()) musicItem else Item(TYPE_OTHER_MUSIC_LOCAL, null)
            musicItem.type == 3 -> if (mirrorIcon?.visibility != View.VISIBLE) Item(TYPE_OTHER_MUSIC_LOCAL, null) else musicItem
            musicItem.type == TYPE_OTHER_BROWSER -> if (CustomMadeManager.config().supportBrowse()) musicItem else Item(TYPE_OTHER_MUSIC_LOCAL, null)
            musicItem.type == TYPE_THEME_STORE -> if (KeyConfig.get().supportThemeStore(context)) musicItem else Item(TYPE_OTHER_MUSIC_LOCAL, null)
            musicItem.type == TYPE_OTHER_PHONE && !KeyConfig.get().supportTelephone() -> Item(TYPE_OTHER_MUSIC_LOCAL, null)
            else -> musicItem
        })
    }

    /**
     * Redraws from the saved mirror type and the current mirrorStatus.
     */
    fun refreshMirrorStatus(status: Int) {
        refreshMirrorIcon()
    }

    fun setNaviLocalType() {
        refreshNaviItem(Item(TYPE_NAVI_LOCAL, null))
    }

    /*
    * 双空间App回收 地图App或者音乐App被回收了
    * */
    fun onTwinSpaceAppUninstall(packageName:String){
        if (CheckAppTypeUtil.isMapType(packageName)) {
            if (naviIcon?.tag is Item && (naviIcon?.tag as Item).type == 4) {
                val naviPackageName = (naviIcon?.tag as Item).packageName
                if (packageName == naviPackageName) {
                    refreshNaviItem(Item(TYPE_NAVI_LOCAL, null))
                }
            }
        } else {
            if (musicIcon?.tag is Item && (musicIcon?.tag as Item).type == 4) {
                val musicPackageName = (musicIcon?.tag as Item).packageName
                if (packageName == musicPackageName) {
                    refreshOtherItem(Item(TYPE_OTHER_MUSIC_LOCAL, null))
                }
            }
        }
    }

    /*
    * 镜像App回收 地图App或者音乐App被回收了
    * */
    fun onMirrorAppUninstall(packageName:String){
        if (CheckAppTypeUtil.isMapType(packageName)) {
            if (naviIcon?.tag is Item && (naviIcon?.tag as Item).type == 3) {
                val naviPackageName = (naviIcon?.tag as Item).packageName
                if (packageName == naviPackageName) {
                    refreshNaviItem(Item(TYPE_NAVI_LOCAL, null))
                }
            }
        } else {
            if (musicIcon?.tag is Item && (musicIcon?.tag as Item).type == 3) {
                val musicPackageName = (musicIcon?.tag as Item).packageName
                if (packageName == musicPackageName) {
                    refreshOtherItem(Item(TYPE_OTHER_MUSIC_LOCAL, null))
                }
            }
        }
    }
    /**
     * APP启动之后的回调
     */
    override fun onMirrorAppLaunch(packageName: String) {
        L.d(TAG, "onMirrorAppLaunch() packageName = $packageName")
        if (CheckAppTypeUtil.isMapType(packageName)) {
            refreshNaviItem(Item(3, packageName))
        } else {
            refreshOtherItem(Item(3, packageName))
        }
    }

    /**
     * Packages in FILTER_TWIN_SPACE_APP (the launcher and input methods) never take over a slot.
     */
    override fun onTwinSpaceAppLaunch(packageName: String) {
        L.d(TAG, "onTwinSpaceAppLaunch() packageName = $packageName")
        if (FILTER_TWIN_SPACE_APP.contains(packageName)) {
            return
        }
        if (CheckAppTypeUtil.isMapType(packageName)) {
            refreshNaviItem(Item(4, packageName))
        } else {
            refreshOtherItem(Item(4, packageName))
        }
    }

    /**
     * Only an Activity context resets the navi slot here; any other context ignores this call.
     */
    fun onReceiveClientInfo(){
        if (context is Activity){
            refreshNaviItem(Item(TYPE_NAVI_LOCAL, null))
        }
    }

    override fun onPalaceGridClick(palaceGrid: PalaceGrid) {
        L.d(TAG, "palaceGrid:" + palaceGrid.title)
    }

    /**
     * The card id is saved as the mirror type that refreshMirrorIcon reads later, where 1 and 2
     * select the float and overlay branches.
     */
    override fun onMirrorStatusChange(cardId: Int) {
        L.d(TAG, "cardId:$cardId")
        SpUtil.put(context, MIRROR_FLOAT_OR_MIRROR_OVERLAY, cardId)
        refreshMirrorStatus(cardId)
    }


    /**
     * Subclasses that override this must call it, because it repaints the background and the
     * shared icons. Outside an Activity context, the navi and music slots are not redrawn here and
     * keep their current images.
     */
    @CallSuper
    override fun onThemeChanged(theme: Theme) {
        setBackgroundColor(theme.color(if (VirtualScreenRootSplitMirror.isCPlusFlavor()) R.color.c_dock_c_plus else R.color.c_dock))
        speechIcon?.setImageDrawable(theme.drawable(context, R.drawable.theme_ivi_home_ic_voice))
        if (context is Activity){// 镜像/车机的情况 音乐重新设置为默认音乐端
            refreshNaviItem(Item(TYPE_NAVI_LOCAL, null))
            musicIcon?.setImageDrawable(theme.drawable(context, R.drawable.theme_ivi_home_ic_localmusic))
        }
        twinSpaceIcon?.setImageDrawable(theme.drawable(context, if (ChannelUtil.isFordChannel(context)) R.drawable.theme_ivi_home_ic_virhome_ford else R.drawable.theme_ivi_home_ic_virhome))
        refreshMirrorIcon()
        resumeType(theme)
    }


    /**
     * 刷新导航图标
     */
    fun refreshNaviItem(item: Item) {
        L.d(TAG, "refreshNaviItem() item = $item")
        naviIcon?.apply {
            tag = item
            val theme = ThemeManager.get().getTheme(context)
            when (item.type) {
                TYPE_NAVI_LOCAL -> {
                    naviSubscript?.setImageResource(R.drawable.transparent)
                    NextDrawListener.onNextDraw(this) {
                        val isSupportBaiduMap = CustomMadeManager.config().supportBaiduNavi()
                        val isSupportGDMap = NaviBridge.getImpl().enableNavi()
                        val lastIsBaidu = MapEngineController.get().isPreMapTypeBd
                        L.d(TAG, "TYPE_NAVI_LOCAL : isSupportBaiduMap:" + isSupportBaiduMap + "  isSupportGDMap:" + isSupportGDMap + " lastIsBaidu:" + lastIsBaidu)
                        // This condition is true whenever either map is supported. Example: Baidu
                        // supported, navi bridge disabled and lastIsBaidu false gives VISIBLE;
                        // both maps unsupported gives GONE.
                        if (isSupportBaiduMap && (lastIsBaidu || !isSupportGDMap) || isSupportGDMap) {
                            visibility = View.VISIBLE
                            setImageDrawable(theme.drawable(context, R.drawable.theme_ivi_home_ic_nav))
                        } else {
                            visibility = View.GONE
                            L.d(TAG, "TYPE_NAVI_LOCAL :  设置为空")
                        }
                    }
                }
                // Types 3 and 4 load the app's icon through AppIconCacheContainer and set the
                // matching badge, but do not change visibility. A type other than 9, 3 or 4
                // changes only the tag and the saved record.
                4 -> { // 双空间地图
                    naviSubscript?.setImageResource(R.drawable.theme_ivi_home_ic_virhome_subscript)
                    AppIconCacheContainer.getInstance().getLocalAppIconWithBitmap(context, item.packageName, AppIconLoadListener { bitmap: Bitmap ->
                        setImageBitmap(bitmap)
                    }, true, null)
                }
                3 -> { // 镜像地图
                    naviSubscript?.setImageResource(R.drawable.theme_ivi_home_ic_mirror_subscript)
                    AppIconCacheContainer.getInstance().getLocalAppIconWithBitmap(context, item.packageName, AppIconLoadListener { bitmap: Bitmap -> setImageBitmap(bitmap) }, false, null)
                }
                else -> {}
            }
            // An Activity context skips saving, so records are written only from a non-Activity
            // context.
            if (context is Activity){// 车机端不记录
                return
            }
            val str = item.item2Json().toString()
            SpUtil.put(context, KEY_NAVI_RECORD, str)
        }
    }

    /**
     * 刷新本地音频等类型的图标
     */
    fun refreshOtherItem(musicItem: Item) {
        L.d(TAG, "refreshOtherItem() item = $musicItem")
        val musicItemConfig = if (musicItem.type == TYPE_OTHER_MUSIC_QQ && !PhoneGridCardShower.isQQMusicSupported()) {
            L.w(TAG, "qq music disable, refresh to local music")
            Item(TYPE_OTHER_MUSIC_LOCAL, null)
        } else {
            musicItem
        }
        musicIcon?.apply {
            tag = musicItemConfig
            val theme = ThemeManager.get().getTheme(context)
            // Every local type clears the badge and sets a fixed themed drawable. Types 3 and 4
            // load the app's icon and set their own badge. Any other type changes only the tag and
            // the saved record.
            when (musicItemConfig.type) {
                TYPE_OTHER_MUSIC_LOCAL -> {
                    musicSubscript?.setImageResource(R.drawable.transparent)
                    setImageDrawable(theme.drawable(context, R.drawable.theme_ivi_home_ic_localmusic))
                }
                TYPE_OTHER_MUSIC_QQ -> {
                    musicSubscript?.setImageResource(R.drawable.transparent)
                    setImageDrawable(theme.drawable(context, R.drawable.theme_ivi_home_ic_qqmusic))
                }
                TYPE_OTHER_MUSIC_XMLY -> {
                    musicSubscript?.setImageResource(R.drawable.transparent)
                    setImageDrawable(theme.drawable(context, R.drawable.theme_ivi_home_ic_himalaya))
                }
                TYPE_OTHER_MUSIC_XMLY_RADIO -> {
                    musicSubscript?.setImageResource(R.drawable.transparent)
                    setImageDrawable(theme.drawable(context, R.drawable.theme_ivi_home_ic_radio))
                }
                TYPE_OTHER_WEATHER -> {
                    musicSubscript?.setImageResource(R.drawable.transparent)
                    setImageDrawable(theme.drawable(context, R.drawable.theme_ivi_home_ic_weather))
                }
                TYPE_OTHER_SETTINGS -> {
                    musicSubscript?.setImageResource(R.drawable.transparent)
                    setImageDrawable(theme.drawable(context, R.drawable.theme_ivi_home_ic_personal))
                }
                TYPE_OTHER_PHONE -> {
                    musicSubscript?.setImageResource(R.drawable.transparent)
                    setImageDrawable(theme.drawable(context, R.drawable.theme_ivi_home_ic_tel))
                }
                TYPE_OTHER_BROWSER -> {
                    musicSubscript?.setImageResource(R.drawable.transparent)
                    setImageDrawable(theme.drawable(context, R.drawable.theme_ivi_home_ic_web))
                }
                TYPE_THEME_STORE -> {
                    musicSubscript?.setImageResource(R.drawable.transparent)
                    setImageDrawable(theme.drawable(context, R.drawable.theme_ivi_cardhome_ic_dtp))
                }
                3 -> { // 镜像应用
                    musicSubscript?.setImageResource(R.drawable.theme_ivi_home_ic_mirror_subscript)
                    AppIconCacheContainer.getInstance().getLocalAppIconWithBitmap(context, musicItemConfig.packageName, AppIconLoadListener { bitmap: Bitmap -> setImageBitmap(bitmap) }, false, null)
                }
                4 -> { // 双空间应用
                    musicSubscript?.setImageResource(R.drawable.theme_ivi_home_ic_virhome_subscript)
                    AppIconCacheContainer.getInstance().getLocalAppIconWithBitmap(context, musicItemConfig.packageName, AppIconLoadListener { bitmap: Bitmap -> setImageBitmap(bitmap) }, true, null)
                }
                else -> {}
            }
            if (context is Activity){// 车机端不记录
                return
            }
            val str = musicItemConfig.item2Json().toString()
            SpUtil.put(context, KEY_OTHER_RECORD, str)
        }
    }

    /**
     * Redraws the menu icon at once, because resumeType depends on polymerize.
     */
    fun showPolymerize(polymerize: Boolean) {
        this.polymerize = polymerize
        val theme = ThemeManager.get().getTheme(context)
        resumeType(theme)
    }

    companion object {
        const val TAG = "SplitScreenNavigationBar"
        /**
         * These are compared with menuIconType in resumeType, so a menu type other than these two
         * gives the palace icon only when polymerize is off.
         */
        const val MENU_TYPE_MAIN_CARD = 3
        const val MENU_TYPE_MAIN_GATHER = 4
        const val STATUS_SWITCH = 1
        const val STATUS_HOME = 2
        /**
         * These SpUtil keys hold the JSON of the last navi and music Items. An empty string means
         * no record.
         */
        const val KEY_NAVI_RECORD = "KEY_NAVI_RECORD"
        const val KEY_OTHER_RECORD = "KEY_OTHER_RECORD"
        const val MIRROR_FLOAT_OR_MIRROR_OVERLAY = "MIRROR_FLOAT_OR_MIRROR_OVERLAY"
        // 地图
        const val TYPE_NAVI_LOCAL = 9
        // music others
        const val TYPE_OTHER_MUSIC_LOCAL = 10
        /**
         * The local TYPE_ values run from 10 to 18 for the music slot, apart from TYPE_NAVI_LOCAL,
         * which is 9. They stay clear of the 3 and 4 used for mirror and twin-space items inside
         * Item.type.
         */
        const val TYPE_OTHER_MUSIC_QQ = 11
        const val TYPE_OTHER_MUSIC_XMLY = 12
        const val TYPE_OTHER_MUSIC_XMLY_RADIO = 13
        const val TYPE_OTHER_WEATHER = 14
        const val TYPE_OTHER_SETTINGS = 15
        const val TYPE_OTHER_PHONE = 16
        const val TYPE_OTHER_BROWSER = 17
        const val TYPE_THEME_STORE = 18
        // mirror start
        const val MIRROR_STATUS_OPEN = 10
        /**
         * These mirror status values are compared only with mirrorStatus, so sharing the value 10
         * with TYPE_OTHER_MUSIC_LOCAL causes no clash.
         */
        const val MIRROR_STATUS_CLOSE = 11
        // mirror end
        val NAVI_APP: List<String> = listOf(
            "com.autonavi.minimap",// 高德地图
            "com.autonavi.amapauto",// 高德车机版
            "com.baidu.BaiduMap",// 百度地图
            "com.baidu.naviauto",// 百度车机版
            "com.tencent.map",// 腾讯地图
            "com.google.android.apps.maps",// 谷歌地图
            "com.ovital.ovitalMap",// 奥维互动地图
            "com.hema.wxdtdh",
            "com.momorufeng.jiejing",// 街景地图
            "com.aowei.maptools",
            "cld.navi.mainframe"
        )

        /**
         * Checked by exact package name in onTwinSpaceAppLaunch before any slot is changed.
         */
        val FILTER_TWIN_SPACE_APP: List<String> = listOf(
            "com.android.launcher3",
            "com.iflytek.inputmethod", // 讯飞输入法
            "com.iflytek.inputmethod.oem", // 讯飞输入法定制版
            "org.fcitx.fcitx5.android"// fcitx5
        )

    }
}
