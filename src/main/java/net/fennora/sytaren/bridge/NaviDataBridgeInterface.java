package net.fennora.sytaren.bridge;

import com.amap.api.navi.model.NaviInfo;

/**
 * What the navigation engine hands on to whoever shows its guidance elsewhere (the BLE HUD).
 */
public interface NaviDataBridgeInterface {

    /** The guidance changed (turn, distances, road). */
    void onNaviUpdate(NaviInfo naviInfo);

    void onNavigationComplete();
}
