package net.fennora.sytaren.bridge;

import net.fennora.sytaren.utils.L;

/**
 * Forwards to the build's TBoxBridgeImpl, loaded by name. Without one no TBox is bound.
 */
public class TBoxBridge implements TBoxBridgeInterface {

    private static volatile TBoxBridgeInterface sInstance;
    private TBoxBridgeInterface mImpl;

    public static TBoxBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (TBoxBridge.class) {
                if (sInstance == null) {
                    sInstance = new TBoxBridge();
                }
            }
        }
        return sInstance;
    }

    private TBoxBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (TBoxBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("TBoxBridge", "not support " + implName);
        }
    }

    @Override
    public boolean isBinded() {
        return mImpl != null && mImpl.isBinded();
    }

    @Override
    public void unboundTbox(boolean byUser) {
        if (mImpl != null) {
            mImpl.unboundTbox(byUser);
        }
    }

    @Override
    public void refreshBindStatus() {
        if (mImpl != null) {
            mImpl.refreshBindStatus();
        }
    }

    @Override
    public void addOnTBoxStatusChangedListener(OnTBoxStatusChangedListener listener) {
        if (mImpl != null) {
            mImpl.addOnTBoxStatusChangedListener(listener);
        }
    }

    @Override
    public void removeOnTBoxStatusChangedListener(OnTBoxStatusChangedListener listener) {
        if (mImpl != null) {
            mImpl.removeOnTBoxStatusChangedListener(listener);
        }
    }
}
