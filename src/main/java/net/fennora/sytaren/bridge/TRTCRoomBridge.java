package net.fennora.sytaren.bridge;

import net.fennora.sytaren.utils.L;

/**
 * Forwards to the build's TRTCRoomBridgeImpl, loaded by name. Without one the phone is never in a talk room.
 */
public class TRTCRoomBridge implements TRTCRoomBridgeInterface {

    private static volatile TRTCRoomBridgeInterface sInstance;
    private TRTCRoomBridgeInterface mImpl;

    public static TRTCRoomBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (TRTCRoomBridge.class) {
                if (sInstance == null) {
                    sInstance = new TRTCRoomBridge();
                }
            }
        }
        return sInstance;
    }

    private TRTCRoomBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (TRTCRoomBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("TRTCRoomBridge", "not support " + implName);
        }
    }

    @Override
    public void onExitGroup() {
        if (mImpl != null) {
            mImpl.onExitGroup();
        }
    }

    @Override
    public boolean isInTRTCRoom() {
        return mImpl != null ? mImpl.isInTRTCRoom() : false;
    }
}
