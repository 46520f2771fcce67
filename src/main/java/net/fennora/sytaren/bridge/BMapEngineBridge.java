package net.fennora.sytaren.bridge;

import net.fennora.sytaren.utils.L;

/**
 * Forwards to the build's BMapEngineBridgeImpl, loaded by name. Without one there is no Baidu map to show.
 */
public class BMapEngineBridge implements BMapEngineBridgeInterface {

    private static volatile BMapEngineBridgeInterface sInstance;
    private BMapEngineBridgeInterface mImpl;

    public static BMapEngineBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (BMapEngineBridge.class) {
                if (sInstance == null) {
                    sInstance = new BMapEngineBridge();
                }
            }
        }
        return sInstance;
    }

    private BMapEngineBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (BMapEngineBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("BMapEngineBridge", "not support " + implName);
        }
    }

    @Override
    public void showBaiduMapContainer() {
        if (mImpl != null) {
            mImpl.showBaiduMapContainer();
        }
    }

    @Override
    public void setLockView(boolean lock) {
        if (mImpl != null) {
            mImpl.setLockView(lock);
        }
    }
}
