/*
 * Builds a themed card row from the phone_standard_card layout with an icon, title, description,
 * action text and a trailing more icon. Construction runs in declaration order: inflate the
 * layout, look up the child views, then paint them with the current theme through onThemeChanged.
 * Each setter changes one child and takes either a string resource id or plain text. onDestroy
 * removes the card as a theme listener for its context.
 */
package net.fennora.sytaren.mirror

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import net.fennora.sytaren.ec.R
import net.fennora.sytaren.theme.OnThemeChangedListener
import net.fennora.sytaren.theme.Theme
import net.fennora.sytaren.theme.ThemeManager

class PhoneStandardCard @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), OnThemeChangedListener {

    // The layout must be inflated before the views below are looked up
    init {
        View.inflate(context, R.layout.phone_standard_card, this)
    }

    private val icon: ImageView = findViewById(R.id.iv_icon)
    private val title: TextView = findViewById(R.id.tv_title)
    private val description: TextView = findViewById(R.id.tv_description)
    private val action: TextView = findViewById(R.id.tv_action)
    private val moreIcon: ImageView = findViewById(R.id.iv_more)
    private val root: ConstraintLayout = findViewById(R.id.cl_root)

    /**
     * Must stay below the view properties: onThemeChanged dereferences them, and an init block
     * placed earlier would run before they were assigned.
     */
    init {
        val theme = ThemeManager.get().getTheme(context)
        onThemeChanged(theme)
    }

    fun onDestroy() {
        ThemeManager.get().removeThemeChangeListener(context, this)
    }

    /**
     * Re-applies every themed part except the icon: the root background and more arrow come from
     * theme drawables, the title uses the main text color, and description and action share the
     * secondary one.
     */
    override fun onThemeChanged(theme: Theme) {
        root.background = theme.drawable(context, R.drawable.phone_card_bg)
        title.setTextColor(theme.color(R.color.P_Text_main))
        description.setTextColor(theme.color(R.color.P_Text_scend))
        action.setTextColor(theme.color(R.color.P_Text_scend))
        moreIcon.setImageDrawable(theme.drawable(context, R.drawable.home_common_ic_enter))
    }

    fun setActionText(resId: Int) {
        action.text = context.getText(resId)
    }

    fun setActionText(text: String) {
        action.text = text
    }

    fun setActionVisibility(visibility: Int) {
        action.visibility = visibility
    }

    fun setDescription(resId: Int) {
        description.text = context.getText(resId)
    }

    fun setDescription(text: String) {
        description.text = text
    }

    fun setDescriptionVisibility(visibility: Int) {
        description.visibility = visibility
    }

    /**
     * The drawable is resolved through the theme current at call time; onThemeChanged does not
     * touch the icon, so a later theme change leaves this image as set.
     */
    fun setIcon(resId: Int) {
        icon.setImageDrawable(ThemeManager.get().getTheme(context).drawable(context, resId))
    }

    fun setMoreIconVisibility(visibility: Int) {
        moreIcon.visibility = visibility
    }

    fun setTitle(resId: Int) {
        title.text = context.getText(resId)
    }

    fun setTitle(text: String) {
        title.text = text
    }

    companion object

}
