package net.fennora.sytaren.bridge;

import net.fennora.sytaren.utils.L;

/**
 * Forwards to the build's NavigationStatusBridgeImpl, loaded by name. Without one nobody is told.
 */
public class NavigationStatusBridge implements NavigationStatusBridgeInterface {

    private static volatile NavigationStatusBridgeInterface sInstance;
    private NavigationStatusBridgeInterface mImpl;

    public static NavigationStatusBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (NavigationStatusBridge.class) {
                if (sInstance == null) {
                    sInstance = new NavigationStatusBridge();
                }
            }
        }
        return sInstance;
    }

    private NavigationStatusBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (NavigationStatusBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("NavigationStatusBridge", "not support " + implName);
        }
    }

    @Override
    public void onStartAmapNavi(boolean userClick) {
        if (mImpl != null) {
            mImpl.onStartAmapNavi(userClick);
        }
    }

    @Override
    public void onStopAmapNavi(boolean byVoice) {
        if (mImpl != null) {
            mImpl.onStopAmapNavi(byVoice);
        }
    }

    @Override
    public void onAmapNaviEnd() {
        if (mImpl != null) {
            mImpl.onAmapNaviEnd();
        }
    }

    @Override
    public void onStartBmapNavi(boolean bySpeech) {
        if (mImpl != null) {
            mImpl.onStartBmapNavi(bySpeech);
        }
    }

    @Override
    public void onStopBmapNavi(boolean byVoice) {
        if (mImpl != null) {
            mImpl.onStopBmapNavi(byVoice);
        }
    }

    @Override
    public void onBmapNaviEnd() {
        if (mImpl != null) {
            mImpl.onBmapNaviEnd();
        }
    }
}
