package net.fennora.sytaren.bridge;

import net.fennora.sytaren.utils.L;

/**
 * Forwards to the twin-space build's VM2BridgeImpl, loaded by name. A build without the twin
 * space has none: then no process is a twin-space client.
 */
public class VM2Bridge implements VM2BridgeInterface {

    private static volatile VM2BridgeInterface sInstance;
    private VM2BridgeInterface mImpl;

    public static VM2BridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (VM2Bridge.class) {
                if (sInstance == null) {
                    sInstance = new VM2Bridge();
                }
            }
        }
        return sInstance;
    }

    private VM2Bridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (VM2BridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("VM2Bridge", "not support " + implName);
        }
    }

    @Override
    public boolean isVM2ClientAppProcess(String processName) {
        return mImpl != null && mImpl.isVM2ClientAppProcess(processName);
    }
}
