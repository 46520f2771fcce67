package net.fennora.sytaren.bridge;

import net.fennora.sytaren.utils.L;

/**
 * Forwards to the build's EngineBridgeImpl, loaded by name. Without one there is no speech engine: no wake word and never initialised.
 */
public class EngineBridge implements EngineBridgeInterface {

    private static volatile EngineBridgeInterface sInstance;
    private EngineBridgeInterface mImpl;

    public static EngineBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (EngineBridge.class) {
                if (sInstance == null) {
                    sInstance = new EngineBridge();
                }
            }
        }
        return sInstance;
    }

    private EngineBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (EngineBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("EngineBridge", "not support " + implName);
        }
    }

    @Override
    public boolean supportSpeechWakeup() {
        return mImpl != null ? mImpl.supportSpeechWakeup() : false;
    }

    @Override
    public boolean isEngineInitSuccess() {
        return mImpl != null ? mImpl.isEngineInitSuccess() : false;
    }
}
