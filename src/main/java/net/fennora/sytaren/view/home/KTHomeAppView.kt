package net.fennora.sytaren.view.home

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import net.fennora.sytaren.BackgroundStartActivity
import net.fennora.sytaren.common.home.IHomeType
import net.fennora.sytaren.common.home.IHomeView
import net.fennora.sytaren.thirdapp.entity.AppInfo
import net.fennora.sytaren.thirdapp.present.AppInfoManager
import net.fennora.sytaren.utils.AppIconCacheContainer

/**
 * An app added to the car, on the phone home: its icon and label; a tap opens it. The "blank"
 * entry is the add cell at the end of the apps.
 */
class KTHomeAppView(context: Context, val appInfo: AppInfo) : LinearLayout(context), IHomeView {
    private var appUserAction: Main2AppUserAction? = null
    private val icon = ImageView(context)
    private val label = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(icon, LayoutParams(dp(48), dp(48)))
        addView(label)
        if (AppInfoManager.BLANK == appInfo.package_name) {
            label.text = "+"
        } else {
            label.text = appInfo.name
            AppIconCacheContainer.getInstance().getLocalAppIconWithBitmap(context, appInfo.package_name,
                { bitmap -> icon.setImageBitmap(bitmap) }, false, null)
            setOnClickListener {
                (context as? Activity)?.let { BackgroundStartActivity.launch(it, appInfo.package_name) }
            }
        }
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    fun setAppUserActionListener(listener: Main2AppUserAction) {
        appUserAction = listener
    }

    override fun getIHomeType(): IHomeType = IHomeType.APP

    override fun getRecordedString(): String? = appInfo.package_name

    override fun getItemView(): View = this

    override fun reArrangeFinish() {
        translationX = 0f
        translationY = 0f
    }
}
