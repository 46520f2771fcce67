/*
 * Holds a container's size type, whether it can be edited and its default widget key, given
 * directly or copied from a HomeContainer annotation.
 */
package net.fennora.custom.home.model

import net.fennora.custom.home.annotation.HomeContainer
import net.fennora.custom.home.enums.WidgetSizeType

data class ContainerProp(
    var sizeType: WidgetSizeType,
    var canEdit: Boolean = true,
    var defaultWidgetKey: String = ""
) {

    /**
     * 初始化
     */
    constructor(annotation: HomeContainer) : this(
        sizeType = annotation.sizeType,
        canEdit = annotation.canEdit,
        defaultWidgetKey = annotation.defaultWidget
    )

}
