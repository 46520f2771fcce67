/*
 * Shows the home screen map: it inflates a layout holding a VirtualMap, then sets up its AMap with
 * a theme-based map type, 15 fps rendering, no gestures and traffic from settings. It keeps a car
 * overlay in place by following navigation locations. Display and hide map to resume and pause;
 * resume first posts a one-time camera and car placement, then registers followLocationListener
 * 120 ms later, and pause unregisters it. onViewCreate must run before the other callbacks, since
 * it assigns the lateinit views and map.
 */
package net.fennora.sytaren.navi.main

import android.app.Activity
import android.content.Context
import android.location.Location
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.reflect.AMapReflectUtil
import net.fennora.sytaren.CBThreadPoolExecutor
import net.fennora.sytaren.common.database.dao.SettingsDao
import net.fennora.sytaren.navi.R
import net.fennora.sytaren.navi.location.LocationProviderProxy
import net.fennora.sytaren.navi.model.LocationInfo
import net.fennora.sytaren.navi.presenter.FollowOverlayManager
import net.fennora.sytaren.navi.presenter.NaviDataManager
import net.fennora.sytaren.navi.presenter.NavigationSetting
import net.fennora.sytaren.navi.presenter.inter.listener.IFollowLocationListener
import net.fennora.sytaren.navi.virtual.VirtualMap
import net.fennora.sytaren.theme.Theme
import net.fennora.sytaren.theme.ThemeManager

/**
 *  主页地图显示内容
 */
class MainMapContent(context: Context) : AbsMainMapContent(context), AMap.OnMapLoadedListener {
    /**
     * Set only by onMapLoaded; onDestroy reads it to destroy the view inline once loaded, or on a
     * sub thread otherwise.
     */
    var mapLoaded = false
    lateinit var aMap: AMap
    lateinit var virtualMapView: VirtualMap
    lateinit var shadowView: View
    /**
     * Created at the end of onViewCreate; safe-call paths skip overlay work while it is null, but
     * onUpdateCarUpwards uses !! and so requires onViewCreate to have run.
     */
    var followOverlayManager: FollowOverlayManager? = null
    // When set, the car overlay is refreshed with the current theme on each location update
    var themeFollowEnabled = true
    /**
     * Kept in a field so onPause can cancel this same instance with removeCallbacks if the delayed
     * post has not fired yet.
     */
    private val startFollowRunnable = Runnable { startFollowing() }

    /**
     * Registered by startFollowing; each fix that has a coordinate redraws the car at its
     * latitude, longitude and bearing.
     */
    val followLocationListener: IFollowLocationListener = object : IFollowLocationListener {
        override fun onGpsLocationProvider(aMapNaviLocation: AMapNaviLocation?) {
            if (aMapNaviLocation != null) {
                val coord = aMapNaviLocation.coord
                if (coord != null) {
                    followOverlayManager?.drawCarOverlay(coord.latitude, coord.longitude, aMapNaviLocation.bearing)
                    if (themeFollowEnabled) {
                        followOverlayManager?.onThemeChanged(ThemeManager.get().getTheme(context))
                    }
                }
            }
        }

        // 3D wins over head-up: isHeadUp=true with isCar3D=true selects 3D, and north-up is chosen
        // only when both are false.
        override fun onUpdateCarUpwards(isHeadUp: Boolean, isCar3D: Boolean) {
            if (isCar3D) {
                followOverlayManager!!.set3DMode()
            } else if (isHeadUp) {
                followOverlayManager!!.setHeadUp()
            } else {
                followOverlayManager!!.setNorthUp()
            }
        }
    }

    override fun onCreateView(): View {
        return LayoutInflater.from(context).inflate(R.layout.view_main_map_content, null)
    }

    override fun onDisplay() {
        onResume()
    }

    override fun onHidden() {
        onPause()
    }

    override fun onViewCreate(rootView: View) {
        super.onViewCreate(rootView)
        shadowView = rootView.findViewById(R.id.v_map_shadow)
        // Both shadow layers take the color for the current theme's night flag, which matches the
        // map type set below.
        rootView.findViewById<View>(R.id.v_map_shadow_bg)
            .setBackgroundColor(AMapReflectUtil.getMapShadowColor(ThemeManager.get().getTheme(context).isMapNight))
        shadowView.setBackgroundColor(AMapReflectUtil.getMapShadowColor(ThemeManager.get().getTheme(context).isMapNight))
        virtualMapView = rootView.findViewById(R.id.virtual_map)
        // One-time listener: the first action hides the shadow and then detaches itself, so later
        // actions do nothing here.
        virtualMapView.setActionListener {
            shadowView.visibility = View.GONE
            virtualMapView.setActionListener(null)
        }
        virtualMapView.create(null)
        aMap = virtualMapView.map
        onThemeChanged(ThemeManager.get().getTheme(context))
        aMap.setRenderFps(15)
        val uiSettings = aMap.uiSettings
        if (uiSettings != null) {
            uiSettings.isZoomControlsEnabled = false
            uiSettings.isIndoorSwitchEnabled = false
            uiSettings.isScaleControlsEnabled = true
            // With every gesture off, the camera moves only through the moveCamera calls in this
            // class.
            uiSettings.setAllGesturesEnabled(false)
        }
        val currentLocation = LocationProviderProxy.get().currentLocation
        // Starts centered at zoom 16 on the proxy location when one exists; otherwise the camera
        // stays at its default.
        if (currentLocation != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation.point, 16f))
        }
        aMap.addOnMapLoadedListener(this)
        followOverlayManager = FollowOverlayManager(context, virtualMapView, virtualMapView.resources)
        applyTrafficSetting()
    }

    override fun onUpdateNaviSetting(navigationSetting: NavigationSetting) {
        val currentOpenTraffic = navigationSetting.isCurrentTrafficOpen
        // Writes only when the new value differs from the map's current state.
        if (currentOpenTraffic != aMap.isTrafficEnabled) {
            aMap.isTrafficEnabled = currentOpenTraffic
        }
    }

    private fun applyTrafficSetting() {
        // Reads the stored traffic flag, so each resume goes back to the stored value, even if
        // onUpdateNaviSetting changed traffic in between.
        aMap.isTrafficEnabled = SettingsDao.getInstance(context).queryCurrentTraffic(context)
    }

    override fun onResume() {
        virtualMapView.onResume()
        // The posted resumeFollow places the camera and car from the last known fix right away,
        // and the listener starts receiving fixes 120 ms later.
        postResumeFollow()
        virtualMapView.postDelayed(startFollowRunnable, 120)
        applyTrafficSetting()
    }

    private fun postResumeFollow() {
        virtualMapView.post {  resumeFollow() }
    }

    fun firstResume() {
        followOverlayManager?.onMapLoaded()
    }

    private fun startFollowing() {
        NaviDataManager.get().startFollow(followLocationListener)
    }

    override fun onPause() {
        // Cancels a pending start, so a quick resume followed by pause does not register the
        // listener after it was stopped.
        virtualMapView.removeCallbacks(startFollowRunnable)
        NaviDataManager.get().stopFollow(followLocationListener)
        followOverlayManager?.pauseOverLay(true)
    }

    override fun onPhonePause() {
        if (context is Activity) {
            virtualMapView.onPause()
        }
    }

    override fun onDestroy() {
        // Runs the pause path first, so the listener is unregistered before the overlay is
        // released.
        onPause()
        followOverlayManager?.release()
        aMap.removeOnMapLoadedListener(this)
        if (mapLoaded) {
            virtualMapView.destroy()
        } else {
            CBThreadPoolExecutor.runOnSubThread { destroyMapView() }
        }
    }

    private fun destroyMapView(){
        virtualMapView.destroy()
    }

    private fun resumeFollow() {
        // For a navigation fix at (30.1, 120.2) with bearing 90, the camera centers there and the
        // car is drawn heading 90; with no location, nothing moves.
        val location: Location? = getCurrentLocation()
        if (location != null) {
            Log.i("MainMapContent", "大地图 resumeFollow: 22 " + location.getLatitude() + "    ,  " + location.getLongitude())
        }
        if (location != null) {
            Log.i("MainMapContent", "大地图 resumeFollow: 33")
            aMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(location.getLatitude(), location.getLongitude())))
            followOverlayManager?.drawCarOverlay(location.getLatitude(), location.getLongitude(), location.getBearing())
            if (themeFollowEnabled) {
                followOverlayManager?.onThemeChanged(ThemeManager.get().getTheme(context))
            }
        }
    }

    /**
     * Prefers NaviDataManager's fix when it has a coordinate, then falls back to
     * LocationProviderProxy and uses its angle as the bearing; returns null when neither source
     * has a location.
     */
    fun getCurrentLocation(): Location? {
        val gpsLocation = NaviDataManager.get().currentLocation
        if (gpsLocation != null) {
            val coord = gpsLocation.getCoord()
            if (coord != null) {
                val location: Location = Location("gps")
                location.setLatitude(coord.latitude)
                location.setLongitude(coord.longitude)
                location.setBearing(gpsLocation.getBearing())
                return location
            }
        }
        val locationProxy: LocationInfo? = LocationProviderProxy.get().currentLocation
        if (locationProxy != null) {
            val location: Location = Location("gps")
            location.setLatitude(locationProxy.latitude)
            location.setLongitude(locationProxy.longitude)
            location.setBearing(locationProxy.angle)
            return location
        }
        return null
    }

    override fun onMapLoaded() {
        mapLoaded = true
        // Checked for null because the overlay manager is created after this listener is
        // registered in onViewCreate.
        if (followOverlayManager != null) {
            followOverlayManager!!.onMapLoaded()
        }
        joinRoom()
    }

    fun joinRoom() {
        virtualMapView.joinRoom(true)
    }

    /**
     * The shadow colors set in onViewCreate are not updated here.
     */
    override fun onThemeChanged(theme: Theme) {
        aMap.setMapType(if (theme.isMapNight) AMap.MAP_TYPE_NIGHT else AMap.MAP_TYPE_NORMAL)
        if (followOverlayManager != null) {
            followOverlayManager!!.onThemeChanged(theme)
        }
    }
}
