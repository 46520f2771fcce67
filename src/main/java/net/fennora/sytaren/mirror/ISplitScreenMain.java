package net.fennora.sytaren.mirror;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;

import net.fennora.sytaren.navi.presenter.NavigationInfo;

/**
 * The split-screen main view as SplitScreenMainPresenter drives it with the navigation's data.
 */
public interface ISplitScreenMain {

    void onNavigationStart();

    void onNavigationFinish();

    void onNaviInfoUpdate(@NonNull NavigationInfo info);

    void onShowLaneInfo(@NonNull AMapLaneInfo info);

    void onHideLaneInfo();

    void onUpdateSpeedCamera(@Nullable AMapNaviCameraInfo[] infos);

    void onUpdateIntervalCameraInfo(@Nullable AMapNaviCameraInfo info, @Nullable AMapNaviCameraInfo nextInfo, int number);

    void onUpdateSatellites(int size);

    void onUpdateSpeed(float speed);
}
