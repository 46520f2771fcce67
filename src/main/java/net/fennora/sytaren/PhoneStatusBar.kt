/*
 * A phone-style top bar that inflates its own layout and wires the menu, back and scan buttons. It
 * shows live weather pushed by WeatherPresenter and recolors its icons and text through
 * onThemeChanged. It registers with the weather presenter as soon as it is constructed. The host
 * must call onResume to restart weather polling and re-check the scan button, and onDestroy to
 * unregister from the presenter. refreshConnectState re-evaluates which views are shown after a
 * connection change.
 */
package net.fennora.sytaren

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import net.fennora.sytaren.common.base.MainApplication
import net.fennora.sytaren.common.base.mirror.LayerManager
import net.fennora.sytaren.common.view.OnSingleClickListener
import net.fennora.sytaren.common.CustomMadeManager
import net.fennora.sytaren.config.KeyConfig
import net.fennora.sytaren.dialog.SelectEasyConnectDialog
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.navi.layer.WeatherLayer
import net.fennora.sytaren.navi.utils.WeatherPresenter
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO
import net.fennora.sytaren.sdk_communication.MDNSClient
import net.fennora.sytaren.sdk_communication.PXCForCar
import net.fennora.sytaren.sdk_communication.PXCService
import net.fennora.sytaren.sdk_communication.SDP.SdpBluetoothUtil
import net.fennora.sytaren.system.layer.SettingsLayer
import net.fennora.sytaren.theme.OnThemeChangedListener
import net.fennora.sytaren.theme.Theme
import net.fennora.sytaren.theme.ThemeManager
import net.fennora.sytaren.utils.L
import net.fennora.sytaren.utils.Config
import net.fennora.sytaren.utils.PermissionCheck
import net.fennora.sytaren.view.home2.HomeTitleView
import net.fennora.sytaren.weather.entity.WeatherInfo

class PhoneStatusBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), OnThemeChangedListener,
    WeatherPresenter.OnWeatherListener {

    lateinit var menuIcon: ImageView
    lateinit var backText: TextView
    lateinit var titleText: TextView
    lateinit var weatherIcon: ImageView
    lateinit var temperatureText: TextView
    lateinit var scanIcon: ImageView


    init {
        // Inflation attaches the layout's children to this view, so it must run before the
        // findViewById lookups below or they would return null.
        View.inflate(context, R.layout.view_phone_status_bar, this)
        menuIcon = findViewById(R.id.iv_menu)
        backText = findViewById(R.id.tv_back)
        titleText = findViewById(R.id.tv_title)
        weatherIcon = findViewById(R.id.iv_weather)
        temperatureText = findViewById(R.id.tv_temperature)
        scanIcon = findViewById(R.id.iv_scan)
        menuIcon.setOnClickListener(object :OnSingleClickListener(200){
            override fun onSingleClick(view: View?) {
                // With moto-home support, settings is stacked on top of the current layers;
                // otherwise replaceAll puts it in place of all of them.
                if (KeyConfig.get().supportMotoHome()){
                    LayerManager.get().phoneImpl?.add(SettingsLayer())
                }else {
                    LayerManager.get().phoneImpl?.replaceAll(SettingsLayer())
                }
            }

        })

        backText.setOnClickListener(object :OnSingleClickListener(200){
            override fun onSingleClick(view: View?) {
                // Requires the view to be created with an Activity context, or the cast throws
                // ClassCastException.
                if (KeyConfig.get().supportMotoHome()){
                    (context as Activity).finish()
                }else{
                    (context as Activity).onBackPressed()
                }
            }
        })

        scanIcon.setOnClickListener(object : OnSingleClickListener(200){
            override fun onSingleClick(view: View?) {
                // The grant result is passed on to onBluetoothPermissionResult, which may start a
                // second permission check before opening the QR screen.
                PermissionCheck.startCheckPermission(12){
                    onBluetoothPermissionResult(context, it)
                }

            }
        })
        // The back and title views are only ever switched to visible here, so any other state
        // comes from the inflated layout.
        if (KeyConfig.get().supportPhoneStatusBarBack()){
            backText.visibility = View.VISIBLE
        }
        if (KeyConfig.get().supportMainTitle()){
            titleText.visibility = View.VISIBLE
        }
        updateWeatherVisibility()
        updateScanVisibility()
        // Paired with unRegisterLiveWeatherLooper in onDestroy; if onDestroy is never called, the
        // presenter keeps a reference to this view.
        WeatherPresenter.getPresenter().registerLiveWeatherLooper(this)
    }

    /**
     * Decides scan button visibility in two passes. First it is visible when supportConnect is -1
     * or full connect is on; otherwise it is visible only if BLE or QR is supported. The second
     * pass can then force it hidden. Example: supportConnect 0, BLE false, QR true gives VISIBLE,
     * but a refused device on a non-USB transport turns it to GONE.
     */
    private fun updateScanVisibility() {
        val supportConnect =
            if (Config.isSdk()) {
                PXCForCar.getDefaultSupportConnect()
            } else {
                PXCForCar.getSupportConnect()
            }

        if (supportConnect ==-1 || KeyConfig.sdkConfig().isFullConnect){
            scanIcon.visibility = View.VISIBLE
        }else{
            val supportBle =
                if (Config.isSdk()){
                    SelectEasyConnectDialog.isSupportBle()
                }else{
                    PXCForCar.supportBleConnect()
                }
            val supportQR =
                if (Config.isSdk()){
                    SelectEasyConnectDialog.isSupportQr()
                }else{
                    PXCForCar.supportQrConnect()
                }

            scanIcon.visibility =
                 if (!supportQR && !supportBle) View.GONE else View.VISIBLE
        }
        val hasRefuseDevice = MDNSClient.getInstance().hasRefuseDevice()
        // transport types 0 and 1 are the USB connections
        val isUSB = PXCForCar.getTransportType() == ECP_C2P_CLIENT_INFO.ECP_TRANSPORT_ANDROID_USB_ADB || PXCForCar.getTransportType() == ECP_C2P_CLIENT_INFO.ECP_TRANSPORT_ANDROID_USB_AOA
        // This check runs last, so an active connection or a refused device on a non-USB transport
        // hides the icon whatever the first pass decided.
        if (PXCService.getInstance(context).pxcForCar.isConnecting || (hasRefuseDevice && !isUSB)){
            scanIcon.visibility = View.GONE
        }
        // The logged BLE and QR values always come from PXCForCar, so in SDK mode they can differ
        // from the ones used above.
        L.d(TAG,"showScanVisible supportConnect =  $supportConnect ,hasRefuseDevice = $hasRefuseDevice ,isConnecting = ${PXCService.getInstance(context).pxcForCar.isConnecting} " +
                ",supportBle = ${PXCForCar.supportBleConnect()},supportQRConnect = ${PXCForCar.supportQrConnect()},isUSB = $isUSB")
    }

    private fun updateWeatherVisibility() {
        // The weather icon and the temperature share one visibility value.
        val visibilityType = if (CustomMadeManager.config().supportWeather()) View.VISIBLE else View.GONE
        weatherIcon.visibility = visibilityType
        temperatureText.visibility = visibilityType
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Polling is started whenever the view attaches and again from onResume.
        WeatherPresenter.getPresenter().startWeatherLooper()
    }

    fun onDestroy() {
        WeatherPresenter.getPresenter().unRegisterLiveWeatherLooper(this)
    }

    /**
     * A null result or one without lives leaves the previous temperature and icon on screen.
     */
    override fun onLocalWeatherLiveResult(info: WeatherInfo?) {
        if (info == null) return
        val event = info.lives ?: return
        L.d(TAG, "city:" + info.city + ", adCode:" + info.adCode
                + ", temperature:" + event.temperature
                + ", weather:" + event.weather)

        // For example, a temperature of "23" is shown as "23℃".
        val temperature = String.format("%s℃", event.temperature)
        temperatureText.text =temperature
        // The weather string is kept in the tag so onThemeChanged can resolve the icon again for a
        // new theme.
        weatherIcon.tag = event.weather
        weatherIcon.setImageDrawable(ThemeManager.get().getTheme(context).drawable(context, WeatherLayer.getWeatherIcon(event.weather)))
    }

    fun onResume() {
        WeatherPresenter.getPresenter().startWeatherLooper()
        updateScanVisibility()
    }

    override fun onThemeChanged(theme: Theme) {
        titleText.setTextColor(theme.color(R.color.c_t1))
        menuIcon.setImageDrawable(theme.drawable(context,R.drawable.theme_ivi_navhome_ic_personal))
        scanIcon.setImageDrawable(theme.drawable(context,R.drawable.theme_ivi_navhome_ic_scancode))
        backText.setTextColor(theme.colorStateList(R.color.theme_color_navhome_exitmode))
        backText.setBackground(theme.drawable(context,R.drawable.theme_bg_home_mirror_card))
        backText.setCompoundDrawablesRelativeWithIntrinsicBounds(theme.drawable(context,R.drawable.theme_ivi_navhome_ic_red_point),null,null,null)
        temperatureText.setTextColor(theme.color(R.color.c_t12))
        // The tag is only a String once a weather result has arrived; before that it is null and
        // the icon is left untouched.
        val weatherTag = weatherIcon.tag
        if (weatherTag is String){
            val weatherIconId = WeatherLayer.getWeatherIcon(weatherTag)
            // The icon is taken from ThemeManager's current theme, not from the theme parameter.
            weatherIcon.setImageDrawable(ThemeManager.get().getTheme(context).drawable(context, weatherIconId))
        }
    }

    /**
     * Re-checks both scan and weather visibility, for use after the connection state changes.
     */
    fun refreshConnectState() {
        updateScanVisibility()
        updateWeatherVisibility()
    }

    companion object{
        const val TAG = "PhoneStatusBar"
        /**
         * A denied permission does nothing. On Android 13+ with a target SDK of 13 or higher, a
         * grant starts the Bluetooth lookup and opens the QR screen. Otherwise a second permission
         * check runs first, and only its result leads on to the same steps.
         */
        private fun onBluetoothPermissionResult(context: Context, isRequestOk: Boolean) {
            L.d(TAG, "checkBluetoothPermission() PERMISSION_BLUETOOTH isRequestOk:$isRequestOk")
            if (isRequestOk) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && MainApplication.getInstance().applicationInfo.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                    // The Bluetooth/SDP work runs on a background thread, and the QR screen opens
                    // right away without waiting for it.
                    CBThreadPoolExecutor.runOnSubThread(Runnable {
                        SdpBluetoothUtil.connectToBtAndGetWifiDirectInfo()
                    })
                    HomeTitleView.toQrFragment(context)
                } else {
                    PermissionCheck.startCheckPermission(13) { isRequestOk1: Boolean -> onBluetoothPermissionResultLegacy(context, isRequestOk1) }
                }
            }
        }

        /**
         * Runs after the second permission check on older platforms or targets; it does the same
         * background Bluetooth lookup and QR navigation only if that check succeeds.
         */
        private fun onBluetoothPermissionResultLegacy(context: Context, isRequestOk: Boolean) {
            if (isRequestOk) {
                CBThreadPoolExecutor.runOnSubThread(Runnable {
                    SdpBluetoothUtil.connectToBtAndGetWifiDirectInfo()
                })
                HomeTitleView.toQrFragment(context)
            }
        }

    }
}
