package net.fennora.sytaren.mirror

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A row of small cards (icon, title, optional label), one per item, in list order. A tap reports
 * the item's key and its position.
 */
class PhoneGridItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /** One card: labelRes 0 shows no label. */
    data class ContentItem(val key: String, @DrawableRes val iconRes: Int, @StringRes val titleRes: Int, @StringRes val labelRes: Int)

    private var itemClickListener: ((String?, Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
    }

    fun setOnGridItemClickListener(listener: (key: String?, position: Int) -> Unit) {
        itemClickListener = listener
    }

    /** Replaces the cards with the given items. */
    fun setContentList(items: List<ContentItem>) {
        removeAllViews()
        items.forEachIndexed { position, item ->
            val card = PhoneSmallCard(context)
            card.setIcon(item.iconRes)
            card.setTitle(context.getString(item.titleRes))
            if (item.labelRes != 0) {
                card.setDescription(context.getString(item.labelRes))
            } else {
                card.setDescriptionVisibility(View.GONE)
            }
            card.setOnClickListener { itemClickListener?.invoke(item.key, position) }
            addView(card, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
