/*
 * Shows a full-width bottom sheet of actions for one saved favorite: toggle pinning, rename and
 * delete. Each action closes the dialog and reports the shared address, its position and an action
 * code (0 pin, 1 rename, 2 delete) to the listener. onCreate inflates the layout and wires the
 * rows. setAddress fills in the name and the pin label. The dialog slides up from the bottom of
 * the container when shown, and it closes without animation.
 */
package net.fennora.sytaren.navi.dialog

import android.animation.FloatEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import net.fennora.sytaren.common.base.MediaProjectService
import net.fennora.sytaren.common.dialog.VirtualBaseDialog
import net.fennora.sytaren.common.dialog.VirtualDialogLayer
import net.fennora.sytaren.common.utils.KTUtils
import net.fennora.sytaren.navi.R
import net.fennora.sytaren.navi.database.model.SearchAddress
import net.fennora.sytaren.navi.driver.view.FavoriteDriverView
import net.fennora.sytaren.theme.Theme

class FavoriteUpdateDialog(layer: VirtualDialogLayer?) : VirtualBaseDialog(layer!!) {
    private lateinit var vRoot: View
    private lateinit var vLine1: View
    private lateinit var vLine2: View
    private lateinit var vLine3: View
    private var tvName: TextView? = null
    private var tvStick: TextView? = null
    private lateinit var tvRename: TextView
    private lateinit var tvDelete: TextView
    private var llStick: LinearLayout? = null
    private var llRename: LinearLayout? = null
    private var llDelete: LinearLayout? = null
    private var actionListener: FavoriteDriverView.OnActionListener? = null
    private var address: SearchAddress? = null
    private var position = 0
    fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    fun getDialogHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    private fun initView() {
        vRoot = findViewById(R.id.v_root)
        vLine1 = findViewById(R.id.v_line1)
        vLine2 = findViewById(R.id.v_line2)
        vLine3 = findViewById(R.id.v_line3)
        tvName = findViewById(R.id.tv_name)
        tvStick = findViewById(R.id.tv_stick)
        tvRename = findViewById(R.id.tv_rename)
        tvDelete = findViewById(R.id.tv_delete)
        llStick = findViewById(R.id.ll_stick)
        llRename = findViewById(R.id.ll_rename)
        // The rename row is hidden on every creation, so code 1 can only be sent if it is made
        // visible elsewhere.
        llRename?.visibility = View.GONE
        llDelete = findViewById(R.id.ll_delete)
        with(KTUtils) {
            llStick.ktClick {
                if (address != null) {
                    // Flips the pin flag on the caller's own address object before it is reported:
                    // 1 becomes 0, and 0 or any other value becomes 1.
                    address!!.isStick = if (address!!.isStick == 1) 0 else 1
                    dismiss()
                    // The pin row does nothing when no address is set, while the rename and delete
                    // rows still close the dialog and report even with a null address.
                    if (actionListener != null) actionListener!!.onFavoriteUpdateClick(address, position, 0)
                }
            }
            llRename.ktClick {
                dismiss()
                if (actionListener != null) actionListener!!.onFavoriteUpdateClick(address, position, 1)
            }
            llDelete.ktClick {
                dismiss()
                if (actionListener != null) actionListener!!.onFavoriteUpdateClick(address, position, 2)
            }
        }
        // Applies the current projection state once at creation; later changes only take effect if
        // onEasyConnected is called again.
        onEasyConnected(MediaProjectService.getInstance().isProjectionConnected())
    }

    override fun onCreate() {
        super.onCreate()
        val lp = FrameLayout.LayoutParams(getDialogWidth(), getDialogHeight())
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height anchors the sheet to the
        // lower edge at the height of its content.
        lp.gravity = Gravity.BOTTOM
        setContentView(R.layout.driver_favorite_item_update_view, lp)
        initView()
    }

    fun onEasyConnected(isEasyConnected: Boolean) {
        // While projection is connected the rename row is disabled but still laid out as it was.
        llRename?.isEnabled = !isEasyConnected
    }

    override fun onThemeChanged(theme: Theme) {
        super.onThemeChanged(theme)
        vRoot.background = theme.drawable(context, R.drawable.theme_phone_dialog_base_bg)
        vLine1.setBackgroundColor(theme.color(R.color.C_Pop_Line))
        vLine2.setBackgroundColor(theme.color(R.color.C_Pop_Line))
        vLine3.setBackgroundColor(theme.color(R.color.C_Pop_Line))
        tvName?.setTextColor(theme.color(R.color.C_Pop_Text_Title))
        tvRename.setTextColor(theme.color(R.color.C_Pop_Text_Main))
        tvStick?.setTextColor(theme.color(R.color.C_Pop_Text_Main))
        tvDelete.setTextColor(theme.color(R.color.C_Pop_Text_Main))
        llRename?.background = theme.drawable(context, R.drawable.theme_phone_selector_list_item_bg)
        llStick?.background = theme.drawable(context, R.drawable.theme_phone_selector_list_item_bg)
        llDelete?.background = theme.drawable(context, R.drawable.theme_phone_selector_list_item_bg)
    }

    /**
     * Clears the shade and runs the close callback at once, so the sheet disappears with no
     * slide-out.
     */
    override fun runDismissAnimator(runnable: Runnable) {
        vShade.setBackgroundColor(Color.TRANSPARENT)
        runnable.run()
    }

    override fun runShowAnimator() {
        vShade.setBackgroundColor(backgroundShaderColor)
        val r = containerSize
        // With an empty container the shade is still tinted but no slide runs, and the content
        // keeps its current offset.
        if (r.isEmpty) return
        // 从容器底部滑入
        val animator = ValueAnimator.ofObject(FloatEvaluator(), r.height(), 0)
        animator.duration = 200
        animator.addUpdateListener { animation: ValueAnimator ->
            val view = contentView()
            view.translationY = (animation.animatedValue as Float)
        }
        animator.start()
    }

    fun setActionListener(actionListener: FavoriteDriverView.OnActionListener) {
        this.actionListener = actionListener
    }

    fun setAddress(address: SearchAddress, position: Int) {
        this.address = address
        this.position = position
        // tvName and tvStick are only found in initView, so the name and label appear only if this
        // is called after onCreate; a pin flag of 1 shows "取消置顶" and anything else shows "置顶".
        if (address != null) {
            tvName?.text = address.name
            if (address.isStick == 1) tvStick!!.text = "取消置顶" else tvStick!!.text = "置顶"
        }
    }
}
