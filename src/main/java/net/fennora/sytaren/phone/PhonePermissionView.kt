/*
 * Inflates a permission notice into this RelativeLayout and sets its text through setDesc. Tapping
 * the setting button first calls show() on the host activity and then opens the system settings.
 * The host context must be a BaseActivity.
 */
package net.fennora.sytaren.phone

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import net.fennora.sytaren.common.base.BaseActivity
import net.fennora.sytaren.common.utils.KTUtils
import net.fennora.sytaren.utils.PermissionUtils

class PhonePermissionView : RelativeLayout {

    var tvDesc: TextView
    var tvSetting: TextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes)

    /**
     * With no primary constructor, this block runs inside both secondary constructors after the
     * superclass call, so both views are always assigned.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_phone_permission, this)
        tvDesc = findViewById(R.id.tv_desc)
        tvSetting = findViewById(R.id.tv_setting)
        KTUtils.ktClick(tvSetting) {
            (context as BaseActivity).show()
            PermissionUtils.skipSetting(context)
        }
    }

    fun setDesc(desc: CharSequence) {
        tvDesc.text = desc
    }
}
