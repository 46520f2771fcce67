package net.fennora.sytaren.navi.virtual;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapServiceAreaInfo;

import net.fennora.sytaren.navi.presenter.NavigationInfo;
import net.fennora.sytaren.navi.presenter.NavigationPathData;
import net.fennora.sytaren.navi.presenter.NavigationSetting;
import net.fennora.sytaren.theme.Theme;

/**
 * One content of the car's map-only screen (the map, the navigation, the voice POI pick): its view,
 * its lifecycle, and the navigation changes the screen hands on. A content shows only the changes
 * it needs; the others are ignored.
 */
public interface IMapContent {
    @NonNull
    View rootView();

    void onCreate(@Nullable Bundle savedState);

    void onResume();

    void onDestroy();

    void onThemeChanged(@NonNull Theme theme);

    /** The phone found its location. */
    default void onLocationSuccess() {
    }

    /** The map of the navigation page while it shows, else null. */
    @Nullable
    default AMap getVisibleNaviPageAMap() {
        return null;
    }

    default void onNaviInfoUpdate(NavigationPathData pathData, AMapNaviLocation location, @NonNull NavigationInfo info) {
    }

    default void onTrafficStatusUpdate(NavigationPathData pathData, @NonNull NavigationInfo info) {
    }

    default void onUpdateSpeed(float speed) {
    }

    default void onUpdateSatellites(int satelliteCount) {
    }

    default void onUpdateCarModel(int carModel) {
    }

    default void onServiceAreaUpdate(@Nullable AMapServiceAreaInfo[] infos) {
    }

    default void onShowCross(@Nullable AMapNaviCross cross) {
    }

    default void onHideCross() {
    }

    default void onShowLaneInfo(AMapLaneInfo laneInfo) {
    }

    default void onHideLaneInfo() {
    }

    default void onShowModelCross(Bitmap bitmap) {
    }

    default void onShowModelCross(@Nullable AMapModelCross modelCross) {
    }

    default void onHideModelCross() {
    }

    default void onUpdateCamera(@Nullable AMapNaviCameraInfo[] infos) {
    }

    default void onUpdateIntervalCameraInfo(AMapNaviCameraInfo start, AMapNaviCameraInfo end, int status) {
    }

    default void onUpdateNaviSetting(@NonNull NavigationSetting setting) {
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
