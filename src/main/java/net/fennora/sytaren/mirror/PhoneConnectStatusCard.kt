/*
 * Shows the phone-to-car connection state as a card: it inflates a layout, reads the connection
 * flag and client info from the PXCService instance's pxcForCar, and fills texts and a background
 * image from them. onRefreshStatus and onStatusChanged both rebuild the texts through updateTexts.
 * The first sets the background image, and the second sets which action text is visible for a
 * numeric status. Taps on the connect and disconnect texts are forwarded to the single
 * OnConnectListener registered with setOnConnectListener.
 */
package net.fennora.sytaren.mirror

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CLIENT_INFO
import net.fennora.sytaren.sdk_communication.PXCForCar
import net.fennora.sytaren.sdk_communication.PXCService
import net.fennora.sytaren.utils.Config
import net.fennora.sytaren.utils.ConnectHelper
import net.fennora.sytaren.utils.DensityUtils
import net.fennora.sytaren.utils.L
import net.fennora.sytaren.view.home2.IConnectCardUI

@Deprecated("使用老的连接卡片类")
public class PhoneConnectStatusCard @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), IConnectCardUI {
    /**
     * Bound in init right after inflation and before the first onRefreshStatus call, which already
     * reads them.
     */
    private lateinit var connectText: TextView
    private lateinit var labelText: TextView
    private lateinit var connectBackground: ImageView
    private lateinit var titleText: TextView
    private lateinit var sdkLabelText: TextView
    private lateinit var disconnectText: TextView

    /**
     * Null until setOnConnectListener is called, so taps before then are silently dropped by the
     * safe calls below.
     */
    private var connectListener: OnConnectListener? = null

    init {
        // Inflating with this as root attaches the layout's children to the card, so the
        // findViewById lookups below resolve against them.
        inflate(context, R.layout.phone_connect_standart_card, this)
        // 如果是SDK,需要增加顶部间距
        if (Config.isSdk()) {
            findViewById<View>(R.id.v_root).setPadding(0, DensityUtils.dpToPx(context, 15f), 0, 0)
        }
        connectText = findViewById(R.id.tv_connect)
        labelText = findViewById(R.id.tv_label)
        connectBackground = findViewById(R.id.iv_connect_bg)
        titleText = findViewById(R.id.tv_title)
        sdkLabelText = findViewById(R.id.tv_label_sdk)
        disconnectText = findViewById(R.id.tv_disconnect)
        connectText.setOnClickListener {
            connectListener?.onConnectClickListener()
        }
        disconnectText.setOnClickListener {
            connectListener?.onDisconnectClickListener()
        }
        // Only the texts and background are set here; connect and disconnect visibility keeps the
        // layout defaults until onStatusChanged runs.
        onRefreshStatus()
    }

    /**
     * When isConnecting is true, the USB or Wi-Fi image is chosen by transport type; otherwise the
     * not-connected image is used.
     */
    fun onRefreshStatus() {
        L.d("PhoneConnectStatusCard", "onRefreshStatus")
        updateTexts()
        val isConnected = PXCService.getInstance(context).pxcForCar.isConnecting
        // transport types 0 and 1 are USB connections
        val isUSB = PXCForCar.getTransportType() == ECP_C2P_CLIENT_INFO.ECP_TRANSPORT_ANDROID_USB_ADB
                || PXCForCar.getTransportType() == ECP_C2P_CLIENT_INFO.ECP_TRANSPORT_ANDROID_USB_AOA
        // In SDK mode the image is hidden, but the drawable below is still assigned.
        connectBackground.visibility = if (Config.isSdk()) View.GONE else View.VISIBLE
        if (isConnected) {
            connectBackground.setBackgroundResource(
                if (isUSB) net.fennora.sytaren.ec.R.drawable.home_top_img_usb
                else net.fennora.sytaren.ec.R.drawable.home_top_img_wifi
            )
        } else {
            connectBackground.setBackgroundResource(net.fennora.sytaren.ec.R.drawable.home_top_img_nc)
        }
    }

    /**
     * When connected in SDK mode, the title shows the head unit name and the SDK label shows the
     * connected string. When connected outside SDK mode, only labelText shows it. When
     * disconnected, all three texts are cleared.
     */
    private fun updateTexts() {
        val isSDK = Config.isSdk()
        if (PXCService.getInstance(context).pxcForCar.isConnecting) {
            if (isSDK) {
                // Returning on a missing clientInfo or huName leaves all three texts as a previous
                // call set them.
                val info = PXCService.getInstance(context).pxcForCar.clientInfo ?: return
                val name = info.huName ?: return
                titleText.text = name
                labelText.text = ""
                sdkLabelText.text = context.getString(R.string.fennora_connected)
            } else {
                titleText.text = ""
                sdkLabelText.text = ""
                labelText.text = context.getString(R.string.fennora_connected)
            }
        } else {
            titleText.text = ""
            sdkLabelText.text = ""
            labelText.text = ""
        }
    }

    fun onDestroy() {}

    /**
     * Texts are refreshed first, then connectText is set from status. For example, status 6 shows
     * the screen_mirror string and then hides disconnectText at the end. Statuses outside 1 to 10
     * return after the text refresh without changing visibility.
     */
    override fun onStatusChanged(status: Int) {
        L.d("PhoneConnectStatusCard", "onStatusChanged status= $status")
        updateTexts()
        when (status) {
            1, 2, 3, 4, 5 -> {
                connectText.setText(if (ConnectHelper.isMoto()) R.string.connected_moto else R.string.connected_car)
                connectText.visibility = View.VISIBLE
            }

            6, 7 -> {
                connectText.setText(R.string.screen_mirror)
                connectText.visibility = View.VISIBLE
            }

            8 -> {
                connectText.setText(R.string.again_connect)
                connectText.visibility = View.VISIBLE
            }

            10 -> {
                if (Config.isSdk()) {
                    disconnectText.setText(R.string.easy_conn_disconnect)
                    connectText.visibility = View.INVISIBLE
                    disconnectText.visibility = View.VISIBLE
                    // Returning here skips the final hide, so SDK status 10 is the only path that
                    // leaves disconnectText visible.
                    return
                } else {
                    connectText.visibility = View.INVISIBLE
                }
            }

            9 -> {
                connectText.visibility = View.INVISIBLE
            }

            else -> return
        }
        // Reached by statuses 1 to 9 and by status 10 outside SDK mode.
        disconnectText.visibility = View.INVISIBLE
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    fun setOnConnectListener(onConnectListener: OnConnectListener) {
        this.connectListener = onConnectListener
    }

    companion object

    interface OnConnectListener {
        fun onConnectClickListener()
        fun onDisconnectClickListener()
    }
}
