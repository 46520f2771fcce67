package net.fennora.sytaren.bridge;

import net.fennora.sytaren.utils.L;

/**
 * Forwards to the build's PermissionBridgeImpl, loaded by name. Without one nothing is prepared before a request.
 */
public class PermissionBridge implements PermissionBridgeInterface {

    private static volatile PermissionBridgeInterface sInstance;
    private PermissionBridgeInterface mImpl;

    public static PermissionBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (PermissionBridge.class) {
                if (sInstance == null) {
                    sInstance = new PermissionBridge();
                }
            }
        }
        return sInstance;
    }

    private PermissionBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (PermissionBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("PermissionBridge", "not support " + implName);
        }
    }

    @Override
    public void onReadyRequestPermission() {
        if (mImpl != null) {
            mImpl.onReadyRequestPermission();
        }
    }
}
