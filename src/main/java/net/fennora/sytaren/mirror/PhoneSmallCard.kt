/*
 * A rounded card that shows an icon, a title and a description, with each one set through its own
 * setter; the constructor inflates the layout, looks up the three views, and rounds the card's
 * corners.
 */
package net.fennora.sytaren.mirror

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.utils.OutlineProvider

@Deprecated(message="用 car_card_layout 替换掉")
class PhoneSmallCard @JvmOverloads constructor(context: Context,attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    val iconView: ImageView
    val titleView: TextView
    val descriptionView: TextView

    init {
        View.inflate(context, R.layout.phone_small_card, this)
        iconView = findViewById(R.HomeCardIds.iv_icon)
        titleView = findViewById(R.HomeCardIds.tv_title)
        descriptionView = findViewById(R.HomeCardIds.tv_description)
        // The 12dp radius is scaled by the screen density and truncated, so it becomes 24 pixels
        // at density 2.0. Before the card has a parent, rootView is the card itself.
        val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        OutlineProvider.clipRoundRect(rootView, radius.toFloat())
    }

    fun setDescription(description: String) {
        descriptionView.text = description
    }

    fun setDescriptionVisibility(visibility: Int) {
        descriptionView.visibility = visibility
    }

    fun setIcon(@DrawableRes resId: Int) {
        iconView.setImageResource(resId)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    companion object

}
