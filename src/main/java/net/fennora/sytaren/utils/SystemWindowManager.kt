/*
 * Sets the system bar look for each activity through a WindowInsetsControllerCompat that
 * onActivityCreate stores. The apply methods read that stored controller, so their bar-appearance
 * changes do nothing for an activity that was never passed to onActivityCreate or was already
 * removed by onActivityDestroy. The nav-bar color setters write the window directly instead. Other
 * helpers set a view's margin or padding from the bar insets and choose the window background.
 */
package net.fennora.sytaren.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.android.material.internal.ViewUtils
import net.fennora.sytaren.common.R
import kotlin.math.abs

object SystemWindowManager {

    /**
     * Keyed by Activity instance. onActivityDestroy removes the entry, so the map does not hold on
     * to destroyed activities.
     */
    private val insetsControllers =
        mutableMapOf<Activity, WindowInsetsControllerCompat>()

    fun onActivityCreate(activity: AppCompatActivity) {
        // A second call for the same activity only logs and leaves its settings as they are.
        if (!insetsControllers.contains(activity)) {
            val insetsController =
                WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            if (insetsController != null) {
                insetsControllers[activity] = insetsController
                // 让你的内容根据系统窗口插入（如 status bar/navigation bar）来决定布局;由系统（通过 WindowInsetsControllerCompat 控制）绘制。
                WindowCompat.setDecorFitsSystemWindows(activity.window, true)
                activity.window.statusBarColor = Color.TRANSPARENT
                // Outside Config.isSdk(), isDark is true, which clears the light-status-bar flag.
                // Under Config.isSdk() the flag is set.
                applyStatusBarAppearance(activity, !Config.isSdk())
                applyNavigationBarBackground(activity)
                insetsControllers[activity]?.isAppearanceLightNavigationBars = false
            }
        } else {
            L.w("SystemWindowManager", "has activity return")
        }
    }

    fun applyMapbox(activity: AppCompatActivity, isDark: Boolean) {
        // Under Config.isSdk() the status bar ignores isDark and always gets the light appearance
        // flag. The navigation bar still follows isDark.
        if (Config.isSdk()) {
            applyStatusBarAppearance(activity, false)
        } else {
            applyStatusBarAppearance(activity, isDark)
        }
        insetsControllers[activity]?.isAppearanceLightNavigationBars = !isDark
    }

    fun applyStatusBarAppearance(activity: AppCompatActivity, isDark: Boolean) {
        insetsControllers[activity]?.isAppearanceLightStatusBars = !isDark
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun applyNavigationBarBackground(activity: AppCompatActivity) {
        activity.window.navigationBarColor =
            activity.getColor(R.color.c_dock)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun applyNavigationBarBackground(activity: AppCompatActivity, @ColorRes navBarColor: Int) {
        activity.window.navigationBarColor = activity.getColor(navBarColor)
    }

    /**
     * insetsView 是占底部导航栏高度的view
     * */
    @SuppressLint("RestrictedApi")
    fun applyNavigationBarMargin(insetsView: View) {
        // Sets the bottom margin to the navigation bar's bottom plus top inset, so bottom 48 and
        // top 0 give 48. The layout params must be MarginLayoutParams, and the insets are returned
        // unchanged.
        ViewUtils.doOnApplyWindowInsets(insetsView) { view, insetsCompat, _ ->
            insetsCompat?.getInsets(WindowInsetsCompat.Type.navigationBars())?.let { barInsets ->
                val height = abs(barInsets.bottom + barInsets.top)
                (view?.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    bottomMargin = height
                }
            }
            insetsCompat!!
        }
    }

    /**
     * insetsView 占状态栏高度的view
     * */
    @SuppressLint("RestrictedApi")
    fun applyStatusBarMargin(insetsView: View) {
        // Adds the status bar height to the recorded initial top padding and applies it. Insets of
        // top 24 and bottom 0 give abs(0 - 24) = 24.
        ViewUtils.doOnApplyWindowInsets(insetsView) { view, insetsCompat, initialPadding ->
            insetsCompat?.getInsets(WindowInsetsCompat.Type.statusBars())?.let { barInsets ->
                val height = abs(barInsets.bottom - barInsets.top)
                initialPadding.top += height
                initialPadding?.applyToView(view)
            }
            insetsCompat!!
        }
    }

    fun applyWindowBackground(context: Context, useColorBg: Boolean) {
        L.d("SystemWindowManager", "applyWindowBackground useColorBg = $useColorBg")
        // Only an AppCompatActivity gets a background; any other context is ignored.
        if (context is AppCompatActivity) {
            context.window.setBackgroundDrawableResource(
                if (useColorBg) R.color.c_bg else R.drawable.theme_ivi_home_img_verticalbg
            )
        }
    }

    fun onActivityDestroy(activity: AppCompatActivity) {
        // Drops the stored controller, so later apply calls for this activity do nothing.
        insetsControllers.remove(activity)
    }
}
