package net.fennora.sytaren.navi.layer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviLocation;

import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.MapBaseLayer;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.driver.bean.NavigationCompleteData;
import net.fennora.sytaren.navi.fragment.navi.SpeedView;
import net.fennora.sytaren.navi.fragment.navi.SurplusDataView;
import net.fennora.sytaren.navi.presenter.NaviDataManager;
import net.fennora.sytaren.navi.presenter.NavigationInfo;
import net.fennora.sytaren.navi.presenter.NavigationPathData;
import net.fennora.sytaren.navi.presenter.inter.callback.NavigationDataCallback;
import net.fennora.sytaren.navi.state.NavigationPage;
import net.fennora.sytaren.navi.state.NavigationStopType;
import net.fennora.sytaren.theme.Theme;

/**
 * The page of a running navigation: the map, the speed and camera limit (SpeedView), the distance
 * and time left (SurplusDataView) and an exit button that stops the navigation. It follows
 * NaviDataManager while it lives; when the navigation ends it gives way to the map page.
 */
public class NaviLayer extends MapBaseLayer implements NavigationDataCallback {
    @Nullable
    private MirrorMapView mapView;
    private SpeedView speedView;
    private SurplusDataView surplusDataView;
    private boolean resumed;

    @Override
    public int getLayoutId() {
        return R.layout.navi_layer_navi;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        mapView = new MirrorMapView(getContext());
        ViewGroup mapContainer = view.findViewById(R.id.fl_map_container);
        mapContainer.addView(mapView, new ViewGroup.LayoutParams(-1, -1));
        mapView.onCreate(null);
        speedView = view.findViewById(R.id.navi_speed_view);
        surplusDataView = view.findViewById(R.id.navi_surplus_data_view);
        view.findViewById(R.id.tv_stop_navi).setOnClickListener(v -> NaviDataManager.get().stopNavigation(
                getContext() instanceof Activity ? NavigationPage.MAIN_NAVIGATION : NavigationPage.MIRROR_NAVI_MAIN,
                NavigationStopType.CLICK));
        NaviDataManager manager = NaviDataManager.get();
        manager.registerDataCallback(this);
        if (NaviDataManager.isOnNavigation()) {
            manager.notifyAllInfo(this);
        }
    }

    /** The navigation has stopped: the map page takes this page's place (only this page is closed when it is covered). */
    public void finishByNavigationStop() {
        LayerManagerImpl manager = getLayerManager();
        if (manager == null) {
            return;
        }
        if (manager.getTop() == this) {
            manager.replace(new AMapLayer());
        } else {
            finish();
        }
    }

    @Override
    public AMap getVisibleNaviPageAMap() {
        return resumed && mapView != null ? mapView.getAMap() : null;
    }

    @Override
    public void onNavigationComplete(NavigationCompleteData data) {
        finishByNavigationStop();
    }

    @Override
    public void onNaviInfoUpdate(NavigationPathData pathData, AMapNaviLocation location, NavigationInfo info) {
        surplusDataView.onUpdateNaviInfo(info);
    }

    @Override
    public void onTrafficStatusUpdate(NavigationPathData pathData, NavigationInfo info) {
        surplusDataView.onUpdateNaviInfo(info);
    }

    @Override
    public void onUpdateSpeed(float speed) {
        speedView.updateSpeed(speed);
    }

    @Override
    public void onUpdateSatellites(int satelliteCount) {
        speedView.updateSatellites(satelliteCount);
    }

    @Override
    public void onUpdateCamera(AMapNaviCameraInfo[] infos) {
        speedView.updateSpeedCamera(infos);
    }

    @Override
    public void onUpdateIntervalCameraInfo(AMapNaviCameraInfo start, AMapNaviCameraInfo end, int status) {
        speedView.updateIntervalCameraInfo(start, end, status);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        surplusDataView.onThemeChanged(theme);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NaviDataManager.get().unRegisterDataCallback(this);
        surplusDataView.onRemove();
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }
}
