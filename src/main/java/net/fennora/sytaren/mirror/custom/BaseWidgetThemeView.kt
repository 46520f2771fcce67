package net.fennora.sytaren.mirror.custom

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.CallSuper
import net.fennora.custom.home.base.BaseWidgetView
import net.fennora.sytaren.theme.OnThemeChangedListener
import net.fennora.sytaren.theme.Theme
import net.fennora.sytaren.theme.ThemeManager

/**
 * A car home widget that follows the theme: it listens to ThemeManager while attached (which
 * hands it the current theme at once), and subclasses re-colour their blocks in onThemeChanged.
 */
abstract class BaseWidgetThemeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseWidgetView(context, attrs, defStyleAttr), OnThemeChangedListener {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ThemeManager.get().addThemeChangeListener(context, this)
    }

    override fun onDetachedFromWindow() {
        ThemeManager.get().removeThemeChangeListener(this)
        super.onDetachedFromWindow()
    }

    @CallSuper
    override fun onThemeChanged(theme: Theme) {
    }
}
