package net.fennora.sytaren.bridge;

import com.amap.api.navi.model.NaviInfo;

import net.fennora.sytaren.utils.L;

/**
 * Forwards to the build's NaviDataBridgeImpl, loaded by name. Without one the guidance goes nowhere
 * else.
 */
public class NaviDataBridge implements NaviDataBridgeInterface {

    private static volatile NaviDataBridgeInterface sInstance;
    private NaviDataBridgeInterface mImpl;

    public static NaviDataBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (NaviDataBridge.class) {
                if (sInstance == null) {
                    sInstance = new NaviDataBridge();
                }
            }
        }
        return sInstance;
    }

    private NaviDataBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (NaviDataBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("NaviDataBridge", "not support " + implName);
        }
    }

    @Override
    public void onNaviUpdate(NaviInfo naviInfo) {
        if (mImpl != null) {
            mImpl.onNaviUpdate(naviInfo);
        }
    }

    @Override
    public void onNavigationComplete() {
        if (mImpl != null) {
            mImpl.onNavigationComplete();
        }
    }
}
