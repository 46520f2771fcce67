/*
 * Keeps string-keyed registries of home layout classes, widget view classes, and phone and car
 * PalaceGrid instances. Layout and widget classes are stored under the key from their HomeLayout
 * or WidgetView annotation. Later, they are built by key through reflection with a constructor
 * that takes a single Context. Widget classes can also be listed by the size types their
 * annotation declares, either as WidgetData or as keys. The maps are plain mutable maps, so
 * registering a key again replaces the earlier entry, and registration has to come before lookup.
 */
package net.fennora.custom.home.utils

import android.content.Context
import net.fennora.custom.home.annotation.HomeLayout
import net.fennora.custom.home.annotation.SnapshotRes
import net.fennora.custom.home.annotation.SnapshotUrl
import net.fennora.custom.home.annotation.WidgetView
import net.fennora.custom.home.base.BaseHomeLayout
import net.fennora.custom.home.base.BaseWidgetView
import net.fennora.custom.home.enums.WidgetSizeType
import net.fennora.custom.home.model.WidgetData
import net.fennora.custom.home.palace_grid.PalaceGrid

/**
 * 首页各种子视图的工厂
 */
object CustomHomeViewFactory {

    private val layoutClasses: MutableMap<String, Class<out BaseHomeLayout>> = mutableMapOf() // 所有布局

    /**
     * 注册首页布局
     */
    fun registerLayout(viewClass: Class<out BaseHomeLayout>) {
        // The class must carry HomeLayout, because getAnnotation returns null without it and
        // reading key then throws a NullPointerException.
        layoutClasses[viewClass.getAnnotation(HomeLayout::class.java).key] = viewClass
    }

    /**
     * 创建布局
     */
    fun createLayout(context: Context, key: String): BaseHomeLayout? {
        layoutClasses[key]?.let { viewClass ->
            try {
                // Needs a public constructor taking only Context; if that constructor is missing
                // or throws, the exception is printed and null is returned.
                return viewClass.getConstructor(Context::class.java).newInstance(context) as BaseHomeLayout
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    private val widgetClasses: MutableMap<String, Class<out BaseWidgetView>> = mutableMapOf() // 所有插槽组件

    /**
     * 注册插槽组件
     */
    fun registerWidget(viewClass: Class<out BaseWidgetView>) {
        widgetClasses[viewClass.getAnnotation(WidgetView::class.java).key] = viewClass
    }

    /**
     * 创建插槽组件
     */
    fun createWidget(context: Context, key: String): BaseWidgetView? {
        widgetClasses[key]?.let { viewClass ->
            try {
                return viewClass.getConstructor(Context::class.java).newInstance(context) as BaseWidgetView
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * 获取匹配指定sizeType的插槽组件数组
     */
    fun getWidget(sizeType: WidgetSizeType): Array<WidgetData> {
        // Keeps only widget classes whose WidgetView sizeTypes contain the requested type; a
        // missing annotation or a null sizeTypes counts as no match.
        val filterList = widgetClasses.filter { entry ->
            entry.value.getAnnotation(WidgetView::class.java)?.sizeTypes?.contains(sizeType) ?: false
        }.map { entry ->
            entry.value
        }.toMutableList()

        return filterList.map { widget ->
            val widgetView = widget.getAnnotation(WidgetView::class.java)
            val snapshotUrl = widget.getAnnotation(SnapshotUrl::class.java)
            val snapshotRes = widget.getAnnotation(SnapshotRes::class.java)
            // The snapshot URL and resource stay null when the class lacks the matching
            // annotation.
            WidgetData(widgetView.key, widgetView.title, snapshotUrl?.url, snapshotRes?.resId)
        }.toTypedArray()
    }

    /**
     * 获取所有注册好的手机版本宫格
     */
    val phonePalaceGridMap: MutableMap<String, PalaceGrid> = mutableMapOf()

    /**
     * 注册手机版本宫格
     */
    fun registerPhonePalaceGrid(palaceGrid: PalaceGrid) {
        phonePalaceGridMap[palaceGrid.key] = palaceGrid
    }

    /**
     * 获取所有注册好的车机宫格
     */
    val carPalaceGridMap: MutableMap<String, PalaceGrid> = mutableMapOf()

    /**
     * 注册车机版本宫格
     */
    fun registerCarPalaceGrid(palaceGrid: PalaceGrid) {
        carPalaceGridMap[palaceGrid.key] = palaceGrid
    }

    /**
     * 获取匹配指定sizeType的插槽组件key列表
     */
    fun getWidgetKeyBySizeType(sizeType: WidgetSizeType): List<String> {
        return getWidget(sizeType).map { widget -> widget.key }
    }

}
