package net.fennora.sytaren.navi.presenter;

import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import net.fennora.sytaren.navi.presenter.bean.AgainNavigationData;
import net.fennora.sytaren.navi.presenter.inter.callback.NavigationDataCallback;

/**
 * A navigation callback in the older start/stop form: the engine's start and finish reach
 * onNaviStartCallback and onNaviStopCallBack.
 */
public abstract class AMapNaviDataCallback implements NavigationDataCallback {

    public abstract void onNaviStartCallback(boolean isSuccess);

    public abstract void onNaviStopCallBack();

    public abstract void onRouteRecalculate();

    public abstract void onNavigationInfoChanged(AMapNaviInfo info);

    public abstract void onRouteLoadMap(NaviLatLng start, NaviLatLng end);

    public abstract void onRouteCalculateFail(boolean recalculated);

    public abstract void onRouteRecalculateStart();

    public abstract void onRouteRecalculateStop();

    public abstract void onUpdateNavi(AMapNaviInfo info);

    @Override
    public void onNavigationStart(NavigationPathData pathData) {
        onNaviStartCallback(pathData != null);
    }

    @Override
    public void onNavigationFinish(AgainNavigationData naviData) {
        onNaviStopCallBack();
    }
}
