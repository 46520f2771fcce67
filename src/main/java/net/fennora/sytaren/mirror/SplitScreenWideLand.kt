/*
 * Wide landscape split-screen view that keeps SplitScreenDefaultLand's behaviour and only changes
 * the default layout resource.
 */
package net.fennora.sytaren.mirror

import android.content.Context
import android.util.AttributeSet
import net.fennora.sytaren.ec.R

class SplitScreenWideLand @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0,
    layoutId: Int = R.layout.view_split_screen_wide_land
) : SplitScreenDefaultLand(context, attributeSet, defStyleAttrs, layoutId) {
}
