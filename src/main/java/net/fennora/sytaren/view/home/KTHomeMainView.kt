package net.fennora.sytaren.view.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import net.fennora.sytaren.common.home.IHomeView
import net.fennora.sytaren.thirdapp.entity.AppInfo
import net.fennora.sytaren.thirdapp.present.AppInfoManager

/**
 * The phone home's pages of entries (the apps added to the car, then the add cell), PAGE_SIZE a
 * page, with a page indicator; Main2AppUserAction keeps the entries in step with AppInfoManager.
 */
class KTHomeMainView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val homeViews = ArrayList<IHomeView>()
    private val indicator = TextView(context)
    private val pager: ViewPager = object : ViewPager(context) {
        override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
            super.onPageScrolled(position, offset, offsetPixels)
            if (offset == 0f) {
                onPageSelectedNavigator(position)
            }
        }
    }
    val adapter = HomeAdapter(homeViews)
    val blankAppView = KTHomeAppView(context, AppInfo(AppInfoManager.BLANK, ""))
    val appUserAction: Main2AppUserAction

    val currentIndex: Int
        get() = pager.currentItem

    init {
        orientation = VERTICAL
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(indicator)
        pager.adapter = adapter
        appUserAction = Main2AppUserAction(this, adapter, homeViews)
        appUserAction.onLoginAction(AppInfoManager.getInstance().getAllAppInfos())
    }

    fun onPageSelectedNavigator(index: Int) {
        indicator.text = "${index + 1}/${adapter.count}"
    }

    fun onNavigate(index: Int) {
        pager.setCurrentItem(index, false)
    }

    fun moveToEnd() {
        onNavigate(adapter.count - 1)
    }

    /**
     * After a removal, a page index past the last page moves to the last page.
     */
    fun moveToEndWhenRemove(index: Int) {
        if (index >= adapter.count) {
            moveToEnd()
        }
    }

    class HomeAdapter(private val homeViews: List<IHomeView>) : PagerAdapter() {
        override fun getCount(): Int = (homeViews.size + PAGE_SIZE - 1) / PAGE_SIZE

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        /**
         * Pages are rebuilt on every change, since entries move between them.
         */
        override fun getItemPosition(obj: Any): Int = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = LinearLayout(container.context)
            page.orientation = VERTICAL
            val start = position * PAGE_SIZE
            for (i in start until minOf(start + PAGE_SIZE, homeViews.size)) {
                val item = homeViews[i].getItemView()
                (item.parent as? ViewGroup)?.removeView(item)
                page.addView(item, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
            }
            container.addView(page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    companion object {
        const val PAGE_SIZE = 4
    }
}
