/*
 * Shows the phone-side status bar: a back icon, a scan icon, a disconnect text and a title or app
 * name, with clicks on the three controls forwarded to a single OnStatusBarClickListener.
 * onRefreshStatus derives the scan icon's visibility from connection-support flags, connecting
 * state, refused devices and transport type. It then fills the title area differently in SDK and
 * non-SDK mode. onStatusChanged drives the disconnect text. Whenever scan or disconnect is made
 * visible the other is hidden, but hiding one never shows the other.
 */
package net.fennora.sytaren.mirror

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import net.fennora.sytaren.common.base.MainApplication
import net.fennora.sytaren.common.view.OnSingleClickListener
import net.fennora.sytaren.config.KeyConfig
import net.fennora.sytaren.dialog.SelectEasyConnectDialog
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO
import net.fennora.sytaren.sdk_communication.MDNSClient
import net.fennora.sytaren.sdk_communication.PXCForCar
import net.fennora.sytaren.sdk_communication.PXCService
import net.fennora.sytaren.theme.ThemeManager
import net.fennora.sytaren.utils.AppInfoUtil
import net.fennora.sytaren.utils.Config
import net.fennora.sytaren.utils.L
import net.fennora.sytaren.view.home2.IConnectCardUI

@Deprecated("")
class PhoneStatusBarNew1 @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), IConnectCardUI {

    private var title: TextView? = null
    private var scan: ImageView? = null
    private var disconnect: TextView? = null
    private var back: ImageView? = null
    private var name: TextView? = null
    private var listener: OnStatusBarClickListener? = null

    init {
        Config.isSdk()
        View.inflate(context, R.layout.phone_status_bar_new, this)

        title = findViewById<TextView>(R.id.tv_title)
        scan = findViewById<ImageView>(R.id.iv_scan)
        disconnect = findViewById<TextView>(R.id.tv_disconnect)
        back = findViewById<ImageView>(R.id.iv_back)
        name = findViewById<TextView>(R.id.tv_name)

        // Clicks that arrive before setStatusBarClickListener is called are dropped, because
        // listener is still null.
        scan?.setOnClickListener(object : OnSingleClickListener(200) {
            override fun onSingleClick(v: View?) {
                listener?.onScanClickListener()
            }
        })

        back?.setOnClickListener(object : OnSingleClickListener(200) {
            override fun onSingleClick(v: View?) {
                listener?.onBackClickListener()
            }
        })

        disconnect?.setOnClickListener(object : OnSingleClickListener(200) {
            override fun onSingleClick(v: View?) {
                listener?.onDisconnectClickListener()
            }
        })
        // Runs after the findViewById calls above, so the initial visibility reflects the state at
        // construction.
        onRefreshStatus()
    }

    fun onRefreshStatus() {
        val supportConnect =
                if (Config.isSdk()) PXCForCar.getDefaultSupportConnect() else PXCForCar.getSupportConnect()
        // A value of -1 or full-connect mode shows scan without checking QR or BLE support.
        // Otherwise scan is hidden only when both are missing; for example, QR unsupported with
        // BLE supported gives hide = false and VISIBLE.
        if (supportConnect == -1 || KeyConfig.sdkConfig().isFullConnect) {
            // 不隐藏扫码入口
            setScanVisibility(View.VISIBLE)
        } else {
            val supportBle =
                    if (Config.isSdk()) SelectEasyConnectDialog.isSupportBle() else PXCForCar.supportBleConnect()
            val hide = (if (Config.isSdk()) !SelectEasyConnectDialog.isSupportQr() else !PXCForCar.supportQrConnect())
                    && !supportBle
            setScanVisibility(if (hide) View.GONE else View.VISIBLE)
        }
        // 连接中，或被拒绝且非USB的情况下，隐藏扫码按钮
        val hasRefuseDevice = MDNSClient.getInstance().hasRefuseDevice()
        val isUSB = PXCForCar.getTransportType() == ECP_C2P_CLIENT_INFO.ECP_TRANSPORT_ANDROID_USB_ADB
                || PXCForCar.getTransportType() == ECP_C2P_CLIENT_INFO.ECP_TRANSPORT_ANDROID_USB_AOA
        val isConnecting = PXCService.getInstance(context).pxcForCar.isConnecting()
        // Applied after the choice above, so it wins: even in full-connect mode a connecting
        // session hides scan, and a refused device hides it unless the transport is USB ADB or
        // AOA.
        if (isConnecting || (hasRefuseDevice && !isUSB)) {
            setScanVisibility(View.GONE)
        }
        // The BLE and QR flags logged here always come from PXCForCar, even in SDK mode where the
        // decision used SelectEasyConnectDialog.
        L.d("PhoneStatusBarNew", "showScanVisible supportConnect =  " + supportConnect
                + " ,hasRefuseDevice = " + hasRefuseDevice + " ,isConnecting = " + isConnecting
                + " ,supportBle = " + PXCForCar.supportBleConnect()
                + ",supportQRConnect = " + PXCForCar.supportQrConnect()
                + ",isUSB = " + isUSB)

        // SDK mode sets the themed back icon and the app's own name and leaves the title as it is.
        // Non-SDK mode shows the head unit name only while connecting and hides the title
        // otherwise.
        if (Config.isSdk()) {
            val theme = ThemeManager.get().getTheme(context)
            val backDrawable = theme.drawable(context, R.drawable.theme_ivi_common_title_ic_back)
            back?.setImageDrawable(backDrawable)
            name?.text = AppInfoUtil.getSelfAppName(context)
        } else {
            val isConnecting = PXCService.getInstance(MainApplication.getInstance()).pxcForCar.isConnecting()
            if (isConnecting) {
                val clientInfo = PXCService.getInstance(context).pxcForCar.clientInfo
                title?.text = clientInfo?.getHUName()
            } else {
                title?.text = ""
            }
            title?.visibility = if (isConnecting) View.VISIBLE else View.GONE
        }
    }

    override fun onStatusChanged(status: Int) {
        L.d("PhoneStatusBarNew", "onStatusChanged status= $status")
        // Only status 10 shows disconnect and hides scan. Any other status hides disconnect and
        // leaves scan unchanged.
        val visibility = if (status == 10) View.VISIBLE else View.GONE
        disconnect?.visibility = visibility
        if (visibility == View.VISIBLE) {
            scan?.visibility = View.GONE
        }
    }

    /**
     * 显示/隐藏扫描入口
     *
     * @param visibility 0：显示；8：隐藏
     */
    private fun setScanVisibility(visibility: Int) {
        scan?.visibility = visibility
        if (visibility == View.VISIBLE) {
            disconnect?.visibility = View.GONE
        }
    }

    fun onDestroy() {

    }

    interface OnStatusBarClickListener {
        fun onScanClickListener()
        fun onBackClickListener()
        fun onDisconnectClickListener()
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    fun setStatusBarClickListener(listener: OnStatusBarClickListener) {
        this.listener = listener
    }

    companion object

}
