/*
 * Shows a centred permission dialog whose two buttons either close it or send the user to the
 * system settings, and exposes the same two actions to the left and right keys of a BLE device.
 * The dialog's width is recomputed from the screen each time it is created. Closing the dialog in
 * any of these ways ends by triggering back navigation on the host activity, which must be a
 * BaseActivity.
 */
package net.fennora.sytaren.phone

import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

import net.fennora.sytaren.ble.listener.OnBleLeftDownKeyListener
import net.fennora.sytaren.ble.listener.OnBleRightDownKeyListener
import net.fennora.sytaren.common.ScreenParams
import net.fennora.sytaren.common.base.BaseActivity
import net.fennora.sytaren.common.base.MediaProjectService
import net.fennora.sytaren.common.base.mirror.MToast
import net.fennora.sytaren.common.dialog.VirtualBaseDialog
import net.fennora.sytaren.common.dialog.VirtualDialogLayer
import net.fennora.sytaren.common.utils.KTUtils
import net.fennora.sytaren.utils.L
import net.fennora.sytaren.utils.PermissionUtils

class PhonePermissionDialog(dialogLayer: VirtualDialogLayer) : VirtualBaseDialog(dialogLayer),
    OnBleLeftDownKeyListener, OnBleRightDownKeyListener {
    private var callBack: PermissionDialogCallBack? = null
    /**
     * Recomputed on every read: the value from ScreenParams.getMin() minus the x100 dimension,
     * with the pixel value truncated to an Int.
     */
    private val dialogWidth: Int
        get() = ScreenParams.getMin() - resources.getDimension(R.dimen.x100).toInt()

    private lateinit var tvCancel: TextView
    private lateinit var tvSetting: TextView

    override fun onCreate() {
        super.onCreate()
        // The content width comes from dialogWidth, the height follows the content, and the
        // content is centred in the layer.
        val layoutParams = FrameLayout.LayoutParams(dialogWidth, FrameLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER
        setContentView(R.layout.dialog_phone_permission, layoutParams)
        initView()
    }

    private fun initView() {
        tvCancel = findViewById(R.id.tv_cancel)
        tvSetting = findViewById(R.id.tv_setting)
        KTUtils.ktClick(tvCancel) { dismiss() }

        KTUtils.ktClick(tvSetting) {
            // The callback fires first on every tap of the setting button, whichever branch below
            // runs.
            callBack?.cancel()
            // When the host activity is not showing and projection is connected, only a toast
            // built from the app name appears and settings are not opened; otherwise settings
            // open, preceded by a hint toast if projection is connected.
            if (!(context as BaseActivity).isShowing && MediaProjectService.getInstance().isProjectionConnected()) {
                val string = String.format(context.getString(R.string.switch_front_and_retry), context.getString(R.string.app_name))
                MToast.show(string)
            } else {
                if (MediaProjectService.getInstance().isProjectionConnected()) {
                    MToast.show(R.string.please_allow_request_of_permission)
                }
                PermissionUtils.skipSetting(context)
            }
            dismiss()
        }
    }

    /**
     * The cast assumes the dialog's context is a BaseActivity, so each dismissal also pops the
     * host screen.
     */
    override fun onDismiss() {
        L.e("tag", "onDismiss")
        (context as BaseActivity).onBackPressed()
    }

    override fun onLeftDownKey(keyCode: Int): Boolean {
        dismiss()
        return true
    }

    /**
     * Unlike tapping tvSetting, this path skips the callback, the projection checks and the
     * toasts.
     */
    override fun onRightDownKey(keyCode: Int): Boolean {
        PermissionUtils.skipSetting(context)
        dismiss()
        return true
    }

    fun setCallBack(permissonCallBack: PermissionDialogCallBack) {
        callBack = permissonCallBack
    }

    interface PermissionDialogCallBack {
        fun cancel()
    }


}
