package net.fennora.sytaren.bridge;

import net.fennora.sytaren.utils.L;

/**
 * Forwards to the build's GroupTalkBridgeImpl, loaded by name. Without one no group-talk view is ever on top.
 */
public class GroupTalkBridge implements GroupTalkBridgeInterface {

    private static volatile GroupTalkBridgeInterface sInstance;
    private GroupTalkBridgeInterface mImpl;

    public static GroupTalkBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (GroupTalkBridge.class) {
                if (sInstance == null) {
                    sInstance = new GroupTalkBridge();
                }
            }
        }
        return sInstance;
    }

    private GroupTalkBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (GroupTalkBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("GroupTalkBridge", "not support " + implName);
        }
    }

    @Override
    public boolean topViewIsGroupTalkView() {
        return mImpl != null ? mImpl.topViewIsGroupTalkView() : false;
    }
}
