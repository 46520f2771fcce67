/*
 * A rounded card that shows a title above a horizontal row of app icons built from PalaceGrid
 * entries. The constructor inflates the card layout, looks up the title and list views, and rounds
 * the card's corners. addPalaceGridList rebuilds the row on every call. For each entry it inflates
 * an icon row, picks an icon source, rounds the icon, and attaches a click handler. The handler
 * opens a mirrored app by package name for AppInfo entries and hands every other entry to
 * PalaceGridItemLocal.
 */
package net.fennora.sytaren.mirror

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import net.fennora.sytaren.bridge.OpenMirrorAppBridge
import net.fennora.sytaren.common.base.MainApplication
import net.fennora.sytaren.common.view.OnSingleClickListener
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.thirdapp.entity.AppInfo
import net.fennora.sytaren.utils.AppIconCacheContainer
import net.fennora.sytaren.utils.OutlineProvider
import net.fennora.custom.home.CornerRadiusImageView
import net.fennora.custom.home.palace_grid.PalaceGrid

/**
 * 镜像页，手机常用 卡片
 */
@Deprecated(message="用 car_more_card 替换掉")
@SuppressLint("ClickableViewAccessibility")
class PhoneMoreAppsCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    val titleView: TextView
    val moreListView: LinearLayout

    init {
        // The card's children come from this layout, so the two findViewById lookups below depend
        // on it running first.
        View.inflate(context, R.layout.phone_more_apps_card, this)
        titleView = findViewById(R.HomeCardIds.tv_title)
        moreListView = findViewById(R.HomeCardIds.lv_more_view)
        // applyDimension multiplies the dp value by the screen density and toInt truncates the
        // result, so at a density of 1.5 the 12dp corner becomes 18 pixels.
        val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        // During construction the card has no parent yet, so rootView resolves to the card itself
        // and the clip rounds this card.
        OutlineProvider.clipRoundRect(rootView, radius.toFloat())
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addPalaceGridList(palaceGridList: List<PalaceGrid>){
        // Existing rows are removed first, so each call replaces the row contents instead of
        // adding to them, and an empty list leaves the row blank.
        moreListView.removeAllViews()
        for (palaceGrid in palaceGridList){
            // The row is inflated without a parent, so its width and height come only from the
            // layout params passed to addView at the end of the loop.
            val inflate = LayoutInflater.from(context).inflate(R.layout.phone_more_apps_card_list,null,false)
            val ivAppIcon = inflate.findViewById<CornerRadiusImageView>(R.HomeCardIds.iv_icon)
            // An explicit resource id wins; mirrored-app entries fall back to the cached launcher
            // icon; anything else gets a generic mirror drawable.
            if (palaceGrid.iconResId > 0) {
                val drawable = AppCompatResources.getDrawable(context, palaceGrid.iconResId)
                ivAppIcon.setImageDrawable(drawable)
            } else if (palaceGrid.itemClass == PalaceGridItemMirrorApp::class.java) {
                val appInfo: AppInfo? = palaceGrid.`object` as AppInfo?
                if (appInfo != null) {
                    // The bitmap arrives through the callback, so the icon stays empty until the
                    // cache delivers it; a null AppInfo leaves it empty.
                    AppIconCacheContainer.getInstance().getLocalAppIconWithBitmap(context, appInfo.package_name, {
                        bitmap: Bitmap -> ivAppIcon.setImageBitmap(bitmap) }, false, null)
                }
            } else {
                // This drawable is resolved from the application's resources, not from the view's
                // own context.
                val resources = MainApplication.getInstance().resources
                val drawable = ResourcesCompat.getDrawable(resources, R.drawable.theme_ivi_home_ic_mirror_subscript, null)
                ivAppIcon.setImageDrawable(drawable)
            }
            //圆角
            val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
            OutlineProvider.clipRoundRect(ivAppIcon, radius.toFloat())
            ivAppIcon.setOnClickListener(object : OnSingleClickListener(100){
                override fun onSingleClick(v: View?) {
                    // Dispatch depends on the object's runtime type, not on itemClass, so an
                    // AppInfo entry always opens through the mirror bridge whatever icon path it
                    // took.
                    if (palaceGrid.`object` is AppInfo){
                        val appInfo : AppInfo = palaceGrid.`object` as AppInfo
                        (OpenMirrorAppBridge.getImpl()).openMirrorApp(context,appInfo.package_name)
                    }else{
                        PalaceGridItemLocal.performGridItem(context, palaceGrid)

                    }

                }

            })
            // Rows wrap their content horizontally and fill the list's height.
            moreListView.addView(inflate,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT)
        }

    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    companion object

}
