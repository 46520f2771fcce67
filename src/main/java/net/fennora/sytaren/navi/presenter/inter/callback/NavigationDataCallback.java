package net.fennora.sytaren.navi.presenter.inter.callback;

import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapServiceAreaInfo;

import net.fennora.sytaren.navi.driver.bean.NavigationCompleteData;
import net.fennora.sytaren.navi.presenter.NavigationInfo;
import net.fennora.sytaren.navi.presenter.NavigationPathData;
import net.fennora.sytaren.navi.presenter.NavigationSetting;
import net.fennora.sytaren.navi.presenter.bean.AgainNavigationData;

/**
 * A screen that shows navigation: NaviDataManager tells it each change. Every method has an empty
 * default, so a screen overrides only what it shows.
 */
public interface NavigationDataCallback {
    /** The map of this screen while its navigation page is visible, else null. */
    default AMap getVisibleNaviPageAMap() {
        return null;
    }

    default void noNavigation() {
    }

    default void onNavigationStart(NavigationPathData pathData) {
    }

    default void onNavigationFinish(AgainNavigationData naviData) {
    }

    default void onNavigationComplete(NavigationCompleteData data) {
    }

    default void onNaviInfoUpdate(NavigationPathData pathData, AMapNaviLocation location, NavigationInfo info) {
    }

    default void onTrafficStatusUpdate(NavigationPathData pathData, NavigationInfo info) {
    }

    default void onUpdateSpeed(float speed) {
    }

    default void onUpdateSatellites(int satelliteCount) {
    }

    default void onUpdateCarModel(int carModel) {
    }

    default void onUpdateNaviSetting(NavigationSetting setting) {
    }

    default void onServiceAreaUpdate(AMapServiceAreaInfo[] infos) {
    }

    default void onShowCross(AMapNaviCross cross) {
    }

    default void onHideCross() {
    }

    default void onShowLaneInfo(AMapLaneInfo laneInfo) {
    }

    default void onHideLaneInfo() {
    }

    default void onShowModelCross(Bitmap bitmap) {
    }

    default void onShowModelCross(AMapModelCross modelCross) {
    }

    default void onHideModelCross() {
    }

    default void onUpdateCamera(AMapNaviCameraInfo[] infos) {
    }

    default void onUpdateIntervalCameraInfo(AMapNaviCameraInfo start, AMapNaviCameraInfo end, int status) {
    }

    default void notifyParallelRoad(AMapNaviParallelRoadStatus status) {
    }

    default void onGpsOpen() {
    }

    default void onGpsClose() {
    }

    default void onUpdateLogoPosition() {
    }

    default void onUpdateLockStatus() {
    }
}
