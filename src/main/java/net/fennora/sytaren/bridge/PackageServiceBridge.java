package net.fennora.sytaren.bridge;

import net.fennora.sytaren.utils.L;

/**
 * Forwards to the build's PackageServiceBridgeImpl, loaded by name. Without one no update check runs.
 */
public class PackageServiceBridge implements PackageServiceBridgeInterface {

    private static volatile PackageServiceBridgeInterface sInstance;
    private PackageServiceBridgeInterface mImpl;

    public static PackageServiceBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (PackageServiceBridge.class) {
                if (sInstance == null) {
                    sInstance = new PackageServiceBridge();
                }
            }
        }
        return sInstance;
    }

    private PackageServiceBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (PackageServiceBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("PackageServiceBridge", "not support " + implName);
        }
    }

    @Override
    public void checkEcUpdate(boolean userAsked) {
        if (mImpl != null) {
            mImpl.checkEcUpdate(userAsked);
        }
    }
}
