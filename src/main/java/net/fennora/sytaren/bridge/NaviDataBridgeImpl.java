package net.fennora.sytaren.bridge;

import com.amap.api.navi.model.NaviInfo;

import net.fennora.sytaren.navi.hud.HUDManager;
import net.fennora.sytaren.navi.presenter.NaviDataManager;

/**
 * The AMap navigation's guidance to the BLE HUD, loaded by NaviDataBridge: NaviDataManager hands each
 * update on while the HUD shows navigation, as BMapDataController does for the Baidu navigation.
 */
public class NaviDataBridgeImpl implements NaviDataBridgeInterface {

    @Override
    public void onNaviUpdate(NaviInfo naviInfo) {
        BleRespBridge.getImpl().sendNaviInfo(HUDManager.convertPxcSendIcon(naviInfo.getIconType()),
                naviInfo.getCurStepRetainDistance(), naviInfo.getNextRoadName(), naviInfo.getCurrentSpeed(),
                naviInfo.getPathRetainDistance(), naviInfo.getPathRetainTime(), null);
    }

    @Override
    public void onNavigationComplete() {
        if (NaviDataManager.get().isCanStartSendBleHudInfo()) {
            BleRespBridge.getImpl().sendNaviEnd();
        }
    }
}
