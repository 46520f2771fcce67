/*
 * Hosts one split map view inside fl_root and keeps it matched to the map engine the controller
 * reports. onCreate picks a Bd or Gd view from the navigation support flags and the preferred map
 * type, attaches it and registers for map-change callbacks. onCurrentMapChanged, and in neutral
 * builds the custom-made config callback, pause and destroy the current view and attach the other
 * kind. Lifecycle and theme callbacks go to whatever vMapView holds, so onCreate must assign it
 * first.
 */
package net.fennora.sytaren.mirror.custom

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import net.fennora.sytaren.bridge.NaviBridge
import net.fennora.sytaren.common.CustomMadeManager
import net.fennora.sytaren.config.KeyConfig
import net.fennora.sytaren.ec.R
import net.fennora.sytaren.mapengine.MapEngineController
import net.fennora.sytaren.theme.Theme
import net.fennora.sytaren.utils.Config
import net.fennora.sytaren.utils.L
import net.fennora.custom.home.annotation.WidgetView
import net.fennora.custom.home.enums.WidgetSizeType

@WidgetView(key = WidgetMapBig.KEY, title = "大地图", sizeTypes = [WidgetSizeType.S3_6])
open class WidgetMapBig @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseWidgetThemeView(context, attrs, defStyleAttr), MapEngineController.OnCurrentMapChangeListener {

    override fun getLayoutRes(): Int = R.layout.widget_map_default

    lateinit var vMapView: SplitMapView

    override fun onCreate() {
        val supportBaiduNavi = CustomMadeManager.config().supportBaiduNavi()
        val supportGaode = NaviBridge.getImpl().enableNavi() && Config.isSdk() && KeyConfig.get().supportNavi()
        val preMapTypeBd = MapEngineController.get().isPreMapTypeBd()
        // A Bd view is built only when Baidu navigation is supported and the preferred type is Bd;
        // every other combination yields a Gd view. For example, supportBaiduNavi true with
        // isPreMapTypeBd false gives SplitGdMapView.
        vMapView = if (supportBaiduNavi && preMapTypeBd) {
            SplitBdMapView(context)
        } else if (CustomMadeManager.config().supportNavi()) {
            SplitGdMapView(context)
        } else {
            SplitGdMapView(context)
        }
        val flRoot = findViewById<ViewGroup>(R.id.fl_root)
        // In neutral builds the config arrives asynchronously, so the view added below shows first
        // and may be swapped when the response comes.
        if (Config.isNeutral()) {
                CustomMadeManager.get().getCustomMade { response ->
                    L.d(TAG, "response:$response")
                    // With navi support, only a Bd preference triggers a swap to Gd. With
                    // Baidu-only support, only a Gd preference triggers a swap to Bd. Any other
                    // response keeps the current view.
                    if (CustomMadeManager.config().supportNavi()) {
                        if (!MapEngineController.get().isPreMapTypeBd()) {
                            return@getCustomMade
                        }
                        vMapView.onPause()
                        vMapView.onDestroy()
                        vMapView = SplitGdMapView(context)
                        // Attachment is posted to a later UI pass, after 11 and then 10 are passed
                        // to switchNaviEngine; removeAllViews leaves fl_root with only the new
                        // view.
                        flRoot.post {
                            MapEngineController.get().switchNaviEngine(11)
                            MapEngineController.get().switchNaviEngine(10)
                            flRoot.removeAllViews()
                            flRoot.addView(vMapView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                        }
                    } else if (CustomMadeManager.config().supportBaiduNavi() && !CustomMadeManager.config().supportNavi()) {
                        if (!MapEngineController.get().isPreMapTypeGd()) {
                            return@getCustomMade
                        }
                        vMapView.onPause()
                        vMapView.onDestroy()
                        vMapView = SplitBdMapView(context)
                        flRoot.post {
                            MapEngineController.get().switchNaviEngine(11)
                            MapEngineController.get().switchNaviEngine(10)
                            flRoot.removeAllViews()
                            flRoot.addView(vMapView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                        }
                    }
                }
            }
        flRoot.addView(vMapView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        MapEngineController.get().registerMapChangeListener(this)
    }

    /**
     * Type 11 wants SplitBdMapView and any other value wants SplitGdMapView. If vMapView is
     * already that kind, the method returns early, so the live view is neither rebuilt nor resumed
     * again.
     */
    override fun onCurrentMapChanged(type: Int) {
        if (type == 11) {
            if (vMapView is SplitGdMapView) {
                vMapView.onPause()
                vMapView.onDestroy()
                vMapView = SplitBdMapView(context)
                val flRoot = findViewById<ViewGroup>(R.id.fl_root)
                flRoot.removeAllViews()
                flRoot.addView(vMapView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            } else {
                return
            }
        } else {
            if (vMapView is SplitBdMapView) {
                vMapView.onPause()
                vMapView.onDestroy()
                vMapView = SplitGdMapView(context)
                val flRoot = findViewById<ViewGroup>(R.id.fl_root)
                flRoot.removeAllViews()
                flRoot.addView(vMapView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            } else {
                return
            }
        }
        // Reached only after a swap, so the new view resumes at once instead of waiting for the
        // next host resume.
        vMapView.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        vMapView.onDestroy()
        // Unregistering stops later map changes from reaching this widget and rebuilding a view
        // after teardown.
        MapEngineController.get().unRegisterMapChangeListener(this)
    }

    override fun onDisplay() {
        super.onDisplay()
        vMapView.onDisplay()
    }

    override fun onHidden() {
        super.onHidden()
        vMapView.onHidden()
    }

    fun onPXCConnectStateChange(isConnect: Boolean) {
        vMapView.onPXCConnectStateChange(isConnect)
    }

    override fun onPause() {
        super.onPause()
        vMapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        vMapView.onResume()
    }

    override fun onThemeChanged(theme: Theme) {
        super.onThemeChanged(theme)
        vMapView.onThemeChanged(theme)
    }

    companion object {
        private const val TAG = "WidgetMapBig"
        const val KEY = "map_big"
    }
}
