/*
 * Mutable holder for one icon: its type, path, title and image given as resource, Bitmap or
 * Drawable, plus sort value, level and status, each with a default.
 */
package net.fennora.custom.home.model

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import net.fennora.custom.home.enums.IconStatusType
import net.fennora.custom.home.enums.IconType

class IconData {

    var type: IconType = IconType.SDK
    var path: String? = null
    var title: String? = null
    var titleRes: Int? = null
    var imageRes: Int? = null
    var imageBitmap: Bitmap? = null
    var imageDrawable: Drawable? = null

    /**
     * 图标自然排序值
     */
    var sort: Int = 0

    /**
     * 是否可排序
     */
    val canSort: Boolean = true

    /**
     * 权重级别
     */
    var level: Int = 0

    var status: IconStatusType = IconStatusType.NORMAL

}
