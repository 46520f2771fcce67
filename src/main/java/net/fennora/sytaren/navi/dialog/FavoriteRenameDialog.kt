/*
 * Shows a centred, fixed-size dialog with a text field for giving a saved favorite address a new
 * name. The caller hands over the address and its list position through setAddress and a listener
 * through setActionListener. onCreate inflates the layout and wires the buttons in initView. Save
 * checks the text, writes it into the address's new_name and reports the same address object with
 * its position to the listener. The right-down hardware key runs the same save path by clicking
 * the Save view.
 */
package net.fennora.sytaren.navi.dialog

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import net.fennora.sytaren.ble.listener.OnBleRightDownKeyListener
import net.fennora.sytaren.common.dialog.VirtualBaseDialog
import net.fennora.sytaren.common.dialog.VirtualDialogLayer
import net.fennora.sytaren.common.utils.CToast
import net.fennora.sytaren.common.utils.KTUtils
import net.fennora.sytaren.navi.R
import net.fennora.sytaren.navi.database.model.SearchAddress
import net.fennora.sytaren.navi.driver.view.FavoriteDriverView
import net.fennora.sytaren.theme.Theme

class FavoriteRenameDialog(layer: VirtualDialogLayer?) : VirtualBaseDialog(layer!!), OnBleRightDownKeyListener {
    private lateinit var vRoot: View
    private lateinit var vLine: View
    private lateinit var tvTitle: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvSave: TextView
    private lateinit var etInput: EditText
    private var actionListener: FavoriteDriverView.OnActionListener? = null
    private var address: SearchAddress? = null
    /**
     * List index passed back unchanged to the listener, so the caller can find the edited row;
     * stays 0 until setAddress is called.
     */
    private var position = 0
    fun setActivity(context: Context?) {}
    /**
     * Width and height come from dimension resources and are passed as fixed pixel sizes to the
     * layout params in onCreate.
     */
    fun getDialogWidth(): Int {
        return resources.getDimension(R.dimen.x800).toInt()
    }

    fun getDialogHeight(): Int {
        return resources.getDimension(R.dimen.x480).toInt()
    }

    private fun initView() {
        vRoot = findViewById(R.id.v_root)
        vLine = findViewById(R.id.v_line)
        tvTitle = findViewById(R.id.tv_title)
        tvCancel = findViewById(R.id.tv_cancel)
        tvSave = findViewById(R.id.tv_save)
        etInput = findViewById(R.id.et_input)
        with(KTUtils) {
            tvCancel.ktClick { dismiss() }
            // Save accepts 1 to 12 characters: an empty field shows a toast and a 13-character
            // name shows the length toast, and in both cases the dialog stays open.
            tvSave.ktClick {
                val input = etInput.text.toString()
                if (!TextUtils.isEmpty(input)) {
                    if (input.length > 12) {
                        CToast.show("最大长度超过12位数...")
                    } else {
                        // Without an address the dialog just closes and the listener is not
                        // called.
                        if (address != null) {
                            address!!.new_name = input
                            actionListener!!.onFavoriteRenameClick(address, position)
                        }
                        dismiss()
                    }
                } else {
                    CToast.show("请输入内容...")
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        val lp = FrameLayout.LayoutParams(getDialogWidth(), getDialogHeight())
        lp.gravity = Gravity.CENTER
        // initView must follow setContentView, because the findViewById lookups resolve against
        // the inflated layout.
        setContentView(R.layout.driver_favorite_item_rename_view, lp)
        initView()
    }

    override fun onRightDownKey(keyCode: Int): Boolean {
        // Routes the key press through the Save click handler, so its checks and dismissal apply
        // unchanged.
        tvSave.performClick()
        return false
    }

    /**
     * All the views recoloured here are assigned in initView, so this relies on running after
     * onCreate.
     */
    override fun onThemeChanged(theme: Theme?) {
        super.onThemeChanged(theme)
        vRoot.background = theme!!.drawable(context, R.drawable.theme_phone_dialog_base_bg)
        vLine.setBackgroundColor(theme.color(R.color.C_Pop_Line))
        tvTitle.setTextColor(theme.color(R.color.C_Pop_Text_Title))
        tvCancel.background = theme.drawable(context, R.drawable.theme_phone_dialog_base_cancel_bg)
        tvCancel.setTextColor(theme.color(R.color.C_Pop_Text_Scend))
        tvSave.background = theme.drawable(context, R.drawable.theme_phone_dialog_base_ensure_bg)
        tvSave.setTextColor(theme.color(R.color.C_Pop_Text_Focus))
        etInput.setTextColor(theme.color(R.color.C_InputBox_Txt))
        etInput.setHintTextColor(theme.color(R.color.C_InputBox_Tips))
        etInput.background = theme.drawable(context, R.drawable.theme_input_bg)
    }

    fun setActionListener(actionListener: FavoriteDriverView.OnActionListener) {
        this.actionListener = actionListener
    }

    /**
     * Only stores the values; nothing is shown in the field, which starts empty.
     */
    fun setAddress(address: SearchAddress, position: Int) {
        this.address = address
        this.position = position
    }
}
