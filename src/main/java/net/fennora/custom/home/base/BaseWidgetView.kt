package net.fennora.custom.home.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

/**
 * A home widget: it inflates getLayoutRes() into itself when built, then calls onCreate. The host
 * drives the other lifecycle calls.
 */
abstract class BaseWidgetView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    abstract fun getLayoutRes(): Int

    open fun initView() {
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true)
        onCreate()
    }

    open fun onCreate() {}

    open fun onResume() {}

    open fun onPause() {}

    open fun onDisplay() {}

    open fun onHidden() {}

    open fun onDestroy() {}
}
