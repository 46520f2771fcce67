package net.fennora.sytaren.bridge;

import net.fennora.sytaren.utils.L;

/**
 * Forwards to the build's UmengBridgeImpl, loaded by name. Without one there is no push registration.
 */
public class UmengBridge implements UmengBridgeInterface {

    private static volatile UmengBridgeInterface sInstance;
    private UmengBridgeInterface mImpl;

    public static UmengBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (UmengBridge.class) {
                if (sInstance == null) {
                    sInstance = new UmengBridge();
                }
            }
        }
        return sInstance;
    }

    private UmengBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (UmengBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("UmengBridge", "not support " + implName);
        }
    }

    @Override
    public String getRegistrationId() {
        return mImpl != null ? mImpl.getRegistrationId() : "";
    }

    @Override
    public void uploadUmengToken(String deviceToken) {
        if (mImpl != null) {
            mImpl.uploadUmengToken(deviceToken);
        }
    }
}
